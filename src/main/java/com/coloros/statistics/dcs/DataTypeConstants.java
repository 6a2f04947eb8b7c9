/*
 * Declares an empty public class that has no fields or methods.
 */
package com.coloros.statistics.dcs;

public class DataTypeConstants {
}
