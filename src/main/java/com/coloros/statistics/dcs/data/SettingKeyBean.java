/*
 * Declares no members and does not implement StatisticBean.
 */
package com.coloros.statistics.dcs.data;

public class SettingKeyBean {
}
