package com.email.sdk.provider

import batch.BatchOperation
import batch.ContentResult

internal class ApplyBatchLambda(
	private val numOperations: Int,
	private val results: Array<ContentResult?>,
	private val operations: List<BatchOperation>,
	private val provider: EmailProvider
	) : () -> Unit {
	/**
	 * Runs the operations in list order; numOperations must not exceed the size of operations or
	 * of results.
	 */
	override fun invoke() {
		for (j in 0 until numOperations) {
			// each result is stored in the array, which is also handed to the following operations
			results[j] = operations[j].apply(provider, results, j)
		}
	}
}
