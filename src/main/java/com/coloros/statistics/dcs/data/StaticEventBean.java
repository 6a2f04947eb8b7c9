/*
 * Event record pairing an upload mode with a text body, both set by the constructor and reported
 * under type code 11.
 */
package com.coloros.statistics.dcs.data;

public class StaticEventBean implements StatisticBean {
    private String body = "";
    /**
     * The 0 default is always replaced by the constructor argument.
     */
    private int uploadMode = 0;

    public StaticEventBean(int uploadMode, String body) {
        this.uploadMode = uploadMode;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public int getUploadMode() {
        return uploadMode;
    }

    @Override
    public String toString() {
        return "uploadMode is :" + uploadMode + "\nbody is :" + getBody() + "\n";
    }

    @Override
    public int getType() {
        return 11;
    }
}
