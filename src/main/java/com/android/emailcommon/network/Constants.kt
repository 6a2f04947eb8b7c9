/*
 * Groups four empty nested interfaces, each holding only an empty companion object.
 */
package com.android.emailcommon.network

object Constants {
	interface Common {
		companion object
	}

	interface HttpStatus {
		companion object
	}

	interface HttpParams {
		companion object
	}

	interface HttpScheme {
		companion object
	}
}
