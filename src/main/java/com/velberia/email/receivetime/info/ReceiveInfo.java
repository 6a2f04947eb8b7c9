/*
 * Room entity for one receive-time sample: server and client receive times, network type,
 * frequency, protocol, app version, domain, sync flag and OS version. Samples are grouped by uuid,
 * which the DAO uses to list, fetch and delete them. Apart from the public id, every field is
 * private and is read and written through getters and setters, which the DAO calls when binding
 * and mapping rows. Fields without @ColumnInfo use their own names as column names.
 */
package com.velberia.email.receivetime.info;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 接收时间info
 */
@Entity
public class ReceiveInfo {

    /**
     * An id of 0 means the row is not yet stored; the insert maps 0 to NULL so SQLite generates
     * the id.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    /**
     * The column is named "uuId" while the DAO queries write "uuid"; SQLite matches column names
     * case-insensitively, so both refer to this column.
     */
    @ColumnInfo(name = "uuId")
    private String uuid;

    // 服务器接收时间
    @ColumnInfo(name = "serverReceiveTime")
    private long srTime;

    // 客户端接收时间
    @ColumnInfo(name = "clientReceiveTime")
    private long crTime;

    // 网络状态
    private int netWorkType;

    // 拉信频率
    private int frequency;

    // 协议
    private String protocol;

    // 应用版本号
    private String appVersion;

    // 域名
    private String domain;

    private int syncFlag;

    // 系统版本号
    private String osVersion;

    public String getUuid() {
        return uuid;
    }

    public long getSrTime() {
        return srTime;
    }

    public long getCrTime() {
        return crTime;
    }

    public int getNetWorkType() {
        return netWorkType;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDomain() {
        return domain;
    }

    public int getSyncFlag() {
        return syncFlag;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setSrTime(long srTime) {
        this.srTime = srTime;
    }

    public void setCrTime(long crTime) {
        this.crTime = crTime;
    }

    public void setNetWorkType(int netWorkType) {
        this.netWorkType = netWorkType;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
