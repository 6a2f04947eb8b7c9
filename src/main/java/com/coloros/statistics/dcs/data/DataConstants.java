/*
 * Declares no members; the class only occupies the name in the data package.
 */
package com.coloros.statistics.dcs.data;

public class DataConstants {
}
