/*
 * Holds fourteen String fields, with the same names as CheckData.CheckCarsBean, as a standalone
 * JsonDataBase subclass rather than a nested class, through plain getters and setters with no
 * checks.
 */
package com.example.dryicedevice.jsondata;

import com.example.dryicedevice.base.JsonDataBase;

/**
 * Has no list or nested object, so one instance is a single entry, and nothing here links it to a
 * parent record.
 */
public class RecordingChildData extends JsonDataBase {

    private String bz;
    private String id;
    private String jcfdh;
    private String jcxmmc;
    private String jczdh;
    /**
     * qxh to qxh4 and qxq to qxq4 are eight separate slots, not arrays; a fifth would need a new
     * field and accessor pair here and, to keep the field sets matching, in CheckCarsBean and
     * ReportData.CheckCarBean.
     */
    private String qxh;
    private String qxh2;
    private String qxh3;
    private String qxh4;
    private String qxq;
    private String qxq2;
    private String qxq3;
    private String qxq4;
    /**
     * Kept as a String, unlike the int ZT in ReportData.CheckCarBean.
     */
    private String zt;

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJcfdh() {
        return jcfdh;
    }

    public void setJcfdh(String jcfdh) {
        this.jcfdh = jcfdh;
    }

    public String getJcxmmc() {
        return jcxmmc;
    }

    public void setJcxmmc(String jcxmmc) {
        this.jcxmmc = jcxmmc;
    }

    public String getJczdh() {
        return jczdh;
    }

    public void setJczdh(String jczdh) {
        this.jczdh = jczdh;
    }

    public String getQxh() {
        return qxh;
    }

    public void setQxh(String qxh) {
        this.qxh = qxh;
    }

    public String getQxh2() {
        return qxh2;
    }

    public void setQxh2(String qxh2) {
        this.qxh2 = qxh2;
    }

    public String getQxh3() {
        return qxh3;
    }

    public void setQxh3(String qxh3) {
        this.qxh3 = qxh3;
    }

    public String getQxh4() {
        return qxh4;
    }

    public void setQxh4(String qxh4) {
        this.qxh4 = qxh4;
    }

    public String getQxq() {
        return qxq;
    }

    public void setQxq(String qxq) {
        this.qxq = qxq;
    }

    public String getQxq2() {
        return qxq2;
    }

    public void setQxq2(String qxq2) {
        this.qxq2 = qxq2;
    }

    public String getQxq3() {
        return qxq3;
    }

    public void setQxq3(String qxq3) {
        this.qxq3 = qxq3;
    }

    public String getQxq4() {
        return qxq4;
    }

    public void setQxq4(String qxq4) {
        this.qxq4 = qxq4;
    }

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }

}
