/*
 * Declares an empty interface named Appendable, with no members.
 */
package com.email.sdk.customUtil.io

interface Appendable
