/*
 * Room entity for the ReceiveTime table, holding one timing sample: client and server timestamps
 * around a message exchange, plus app version, OS version, protocol, frequency and network type.
 * Every field except id carries Expose, so Gson set to require that annotation serializes all of
 * them but the key. ReceiveTimeDao_Impl binds and reads these fields through their ColumnInfo
 * names.
 */
package com.velberia.email.receivetime;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;

@Entity(tableName = "ReceiveTime")
public class ReceiveTime {

    @PrimaryKey(autoGenerate = true)
    private int id;
    @Expose
    @ColumnInfo(name = "uuId")
    private String uuid;
    /**
     * Stored under the column name sendDomain, not the field name.
     */
    @Expose
    @ColumnInfo(name = "sendDomain")
    private String sd;
    // 客户端发消息时间戳
    @Expose
    @ColumnInfo(name = "clientSendTime")
    private long rs;
    // 客户端收消息时间戳
    @Expose
    @ColumnInfo(name = "clientReceiveTime")
    private long rc;
    // 服务器接收消息时间戳
    @Expose
    @ColumnInfo(name = "serverReceiveTime")
    private long sc;
    // 服务器发送消息时间戳
    @Expose
    @ColumnInfo(name = "serverSendTime")
    private long ss;
    @Expose
    @ColumnInfo(name = "appVersion")
    private String av;
    @Expose
    @ColumnInfo(name = "receiveProtocol")
    private String rp;
    // 收取频率 - 负数为手动更新
    @Expose
    @ColumnInfo(name = "fre")
    private int fre;
    @Expose
    @ColumnInfo(name = "osVersion")
    private String ov;
    /**
     * Has no ColumnInfo, so its column takes the field name netWorkType, which is the name the
     * DAO's SQL uses.
     */
    @Expose
    private int netWorkType;

    /**
     * Values for fre: -1 is manual, matching the negative rule noted above fre, and 0 is
     * automatic.
     */
    public static int FRE_MANUAL = -1;
    public static int FRE_AUTO = 0;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getRs() {
        return rs;
    }

    public void setRs(long rs) {
        this.rs = rs;
    }

    public long getRc() {
        return rc;
    }

    public void setRc(long rc) {
        this.rc = rc;
    }

    public long getSc() {
        return sc;
    }

    public void setSc(long sc) {
        this.sc = sc;
    }

    public long getSs() {
        return ss;
    }

    public void setSs(long ss) {
        this.ss = ss;
    }

    public String getAv() {
        return av;
    }

    public void setAv(String av) {
        this.av = av;
    }

    public String getRp() {
        return rp;
    }

    public void setRp(String rp) {
        this.rp = rp;
    }


    public String getOv() {
        return ov;
    }

    public void setOv(String ov) {
        this.ov = ov;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFre() {
        return fre;
    }

    public void setFre(int fre) {
        this.fre = fre;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    /**
     * Ignore keeps Room from building rows through this constructor, so reads go through the
     * no-argument constructor and the setters. id stays 0 here, so an insert gets a fresh key.
     */
    @Ignore
    public ReceiveTime(String uuid, String sd, long rs,
                       long rc, long sc, long ss,
                       String av, String rp, int fre, String ov, int netWorkType) {
        this.uuid = uuid;
        this.sd = sd;
        this.rs = rs;
        this.rc = rc;
        this.sc = sc;
        this.ss = ss;
        this.av = av;
        this.rp = rp;
        this.fre = fre;
        this.ov = ov;
        this.netWorkType = netWorkType;
    }

    /**
     * Used when rows are read back; each field is then filled by its setter.
     */
    public ReceiveTime() {
    }

    public int getNetWorkType() {
        return netWorkType;
    }

    public void setNetWorkType(int netWorkType) {
        this.netWorkType = netWorkType;
    }
}
