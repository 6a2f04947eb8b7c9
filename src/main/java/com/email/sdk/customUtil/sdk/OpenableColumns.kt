/*
 * Declares an empty marker interface with no members.
 */
package com.email.sdk.customUtil.sdk

interface OpenableColumns
