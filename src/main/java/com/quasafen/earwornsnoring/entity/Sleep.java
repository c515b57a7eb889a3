/*
 * Plain data record for one minute of sleep measurements (sound level, motion sensor value,
 * posture and sleep state), keyed by user, device, date string and minute, with an upload flag and
 * an add timestamp. It holds no logic, and every field is read and written only through its
 * matching getter and setter.
 */
package com.quasafen.earwornsnoring.entity;

import java.util.Date;

public class Sleep {

    /**
     * Boxed Integer, unlike the other numeric fields, so it stays null until set; unboxing the
     * result of getSource without a check would throw.
     */
    private Integer source;

    /**
     * 是否需要上传至服务器
     */
    private int upflag;

    /**
     * Kept as an int here, while SnoreDetails stores userid as a String, so copying between the
     * two records needs a parse or format step.
     */
    private int userid;

    private String deviceid;

    /**
     * Primitive, so it reads 0 until setId is called.
     */
    private int id;

    /**
     * 呼吸数据所属分钟
     */
    private int minute;

    /**
     * 呼吸数据所属日期
     */
    private String datadate;

    /**
     * 分贝数值
     */
    private int sound;

    /**
     * 六轴数据
     */
    private int gsensor;

    /**
     * 体位
     */
    private int posture;

    /**
     * 睡眠状态
     * 0 清醒状态
     * 1 浅睡
     * 2 深睡
     */
    private int sleepstate;

    /**
     * Date is mutable and is stored by reference, so changing the passed object later also changes
     * this record.
     */
    private Date add_date;

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public int getUpflag() {
        return upflag;
    }

    public void setUpflag(int upflag) {
        this.upflag = upflag;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setDatadate(String datadate) {
        this.datadate = datadate;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public int getGsensor() {
        return gsensor;
    }

    public void setGsensor(int gsensor) {
        this.gsensor = gsensor;
    }

    public int getPosture() {
        return posture;
    }

    public void setPosture(int posture) {
        this.posture = posture;
    }

    public int getSleepstate() {
        return sleepstate;
    }

    public void setSleepstate(int sleepstate) {
        this.sleepstate = sleepstate;
    }

    public Date getAdd_date() {
        return add_date;
    }

    public void setAdd_date(Date add_date) {
        this.add_date = add_date;
    }
}
