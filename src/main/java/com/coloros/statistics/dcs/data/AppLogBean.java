/*
 * Statistic record holding a tag and a free-form body, both fixed at construction, and reported
 * under type code 4.
 */
package com.coloros.statistics.dcs.data;

public class AppLogBean implements StatisticBean {
    private String tag = "";
    private String body = "";

    public AppLogBean(String tag, String body) {
        this.tag = tag;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        // Prints only the type and body; the tag is left out of the text.
        return "type is :" + getType() + "\nbody is :" + getBody() + "\n";
    }

    @Override
    public int getType() {
        return 4;
    }
}
