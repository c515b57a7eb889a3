/*
 * Data record for one minute of snore measurements (snore value, peak, ratio, eng and stop level),
 * tied to user, device, MAC, date strings and an upload flag. The @Expose marks choose which
 * fields Gson includes when it is built with excludeFieldsWithoutExposeAnnotation. id and addDate
 * carry no mark, so such a Gson instance neither writes nor reads them. The class holds no logic
 * beyond plain getters and setters.
 */
package com.quasafen.earwornsnoring.entity;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class SnoreDetails {

    /**
     * This and the other boxed Integer fields stay null when unset or absent from input, so
     * callers must check before unboxing.
     */
    @Expose
    private Integer source;

    @Expose
    private Integer peak;

    @Expose
    private Integer ratio;

    @Expose
    private Integer eng;

    @Expose
    private String mac;

    @Expose
    private String deviceid;

    @Expose
    private int minute;

    @Expose
    private String datadate;

    /**
     * Local id, left out of exposed JSON in both directions, so a parsed object keeps null here.
     */
    private Integer id;

    /**
     * A String here but an int in Sleep, so moving the value between the two records needs a
     * conversion.
     */
    @Expose
    private String userid;

    @Expose
    private String date;

    /**
     * Primitive float, so it reads 0 rather than null when never set, unlike the boxed Integer
     * fields.
     */
    @Expose
    private float snore;

    @Expose
    private Integer stopLevel;

    /**
     * 是否上传至服务器
     */
    @Expose
    private int upflag;

    /**
     * 在数据库中的添加时间
     */
    private Date addDate;

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Integer getPeak() {
        return peak;
    }

    public void setPeak(Integer peak) {
        this.peak = peak;
    }

    public Integer getRatio() {
        return ratio;
    }

    public void setRatio(Integer ratio) {
        this.ratio = ratio;
    }

    public Integer getEng() {
        return eng;
    }

    public void setEng(Integer eng) {
        this.eng = eng;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getDatadate() {
        return datadate;
    }

    public void setDatadate(String datatate) {
        this.datadate = datatate;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getSnore() {
        return snore;
    }

    public void setSnore(float snore) {
        this.snore = snore;
    }

    public Integer getStopLevel() {
        return stopLevel;
    }

    public void setStopLevel(Integer stopLevel) {
        this.stopLevel = stopLevel;
    }

    public int getUpflag() {
        return upflag;
    }

    public void setUpflag(int upflag) {
        this.upflag = upflag;
    }

    public Date getAddDate() {
        return addDate;
    }

    public void setAddDate(Date addDate) {
        this.addDate = addDate;
    }
}
