/*
 * Declares a class with no fields or methods.
 */
package com.huawei.email.report;

public class EmailBigDataReport {
}
