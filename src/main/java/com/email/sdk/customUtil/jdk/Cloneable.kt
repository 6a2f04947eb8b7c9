/*
 * Declares Cloneable as an empty marker interface in the jdk package.
 */
package com.email.sdk.customUtil.jdk

interface Cloneable
