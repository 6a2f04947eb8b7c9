/*
 * Contract shared by the statistic records: a numeric type code that tells record kinds apart.
 */
package com.coloros.statistics.dcs.data;

public interface StatisticBean {
    int getType();
}
