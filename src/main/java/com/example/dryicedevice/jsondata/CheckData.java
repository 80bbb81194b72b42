/*
 * Holds one JSON record: a flat set of String fields, one nested CarBean object and a list of
 * CheckCarsBean entries, all reached through plain getters and setters with no checks or
 * conversion. Nothing here validates or derives values, so every field stays null until a setter
 * or a mapper fills it, and callers must null-check before use. The setters store the passed car
 * object and checkCars list by reference, so later changes a caller makes to them show through the
 * getters.
 */
package com.example.dryicedevice.jsondata;

import com.example.dryicedevice.base.JsonDataBase;

import java.util.List;

/**
 * If this is read with Gson, as the class test does for CheckRecordingData through a TypeToken,
 * each JSON key binds to the field of the same name by default, so renaming a field silently
 * leaves that value null.
 */
public class CheckData extends JsonDataBase {

    /**
     * Kept as raw text like every scalar here; any numeric content arrives unparsed, so callers
     * must convert it themselves.
     */
    private String bz;
    /**
     * A single nested object that is null when never set; its ten fields use the same names as
     * CheckRecordingData's top-level scalars.
     */
    private CarBean car;
    /**
     * Stored independently of car.getId(); no code here keeps the two in step.
     */
    private String carid;
    private String deviceid;
    /**
     * One of three separate id fields a record can carry, alongside CarBean's id and each
     * CheckCarsBean's id.
     */
    private String id;
    private String jcdh;
    private String qxsj;
    private String roleid;
    private String scsj;
    private String userid;
    /**
     * Null, not empty, when never set, so iterate only after a null check; its element fields
     * match RecordingChildData one for one.
     */
    private List<CheckCarsBean> checkCars;

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public CarBean getCar() {
        return car;
    }

    public void setCar(CarBean car) {
        this.car = car;
    }

    public String getCarid() {
        return carid;
    }

    public void setCarid(String carid) {
        this.carid = carid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJcdh() {
        return jcdh;
    }

    public void setJcdh(String jcdh) {
        this.jcdh = jcdh;
    }

    public String getQxsj() {
        return qxsj;
    }

    public void setQxsj(String qxsj) {
        this.qxsj = qxsj;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getScsj() {
        return scsj;
    }

    public void setScsj(String scsj) {
        this.scsj = scsj;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Returns the stored list itself, so adding or removing through it changes this record.
     */
    public List<CheckCarsBean> getCheckCars() {
        return checkCars;
    }

    public void setCheckCars(List<CheckCarsBean> checkCars) {
        this.checkCars = checkCars;
    }

    /**
     * Static nested, so it can be created and filled without a CheckData instance; its field names
     * equal CheckRecordingData's scalars, which lets values be copied across by name.
     */
    public static class CarBean {

        private String addr;
        private String cgls;
        private String cph;
        private String cpl;
        private String cpp;
        private String cxh;
        private String cxl;
        private String id;
        private String name;
        private String tel;

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public String getCgls() {
            return cgls;
        }

        public void setCgls(String cgls) {
            this.cgls = cgls;
        }

        public String getCph() {
            return cph;
        }

        public void setCph(String cph) {
            this.cph = cph;
        }

        public String getCpl() {
            return cpl;
        }

        public void setCpl(String cpl) {
            this.cpl = cpl;
        }

        public String getCpp() {
            return cpp;
        }

        public void setCpp(String cpp) {
            this.cpp = cpp;
        }

        public String getCxh() {
            return cxh;
        }

        public void setCxh(String cxh) {
            this.cxh = cxh;
        }

        public String getCxl() {
            return cxl;
        }

        public void setCxl(String cxl) {
            this.cxl = cxl;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }
    }

    /**
     * Has the same fourteen field names as RecordingChildData and, in upper case,
     * ReportData.CheckCarBean; the numbered qxh and qxq fields are four separate slots each, not
     * arrays, so code looping over them must call each getter by name.
     */
    public static class CheckCarsBean {

        private String bz;
        private String id;
        private String jcfdh;
        private String jcxmmc;
        private String jczdh;
        private String qxh;
        private String qxh2;
        private String qxh3;
        private String qxh4;
        private String qxq;
        private String qxq2;
        private String qxq3;
        private String qxq4;
        /**
         * A String here, while ReportData.CheckCarBean holds ZT as an int, so moving a value
         * between them needs an explicit parse.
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
}
