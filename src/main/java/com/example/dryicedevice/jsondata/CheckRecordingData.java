/*
 * Holds a JSON record whose top level carries ten String fields plus a list of ChecksBean entries,
 * all through plain accessors with no validation. Its scalar fields are the same set
 * CheckData.CarBean holds. Each ChecksBean flattens a CheckData-style record and those same car
 * fields into one object. The class test builds a Gson TypeToken for this type, which yields the
 * Type passed to Gson's fromJson.
 */
package com.example.dryicedevice.jsondata;

import com.example.dryicedevice.base.JsonDataBase;

import java.util.List;

/**
 * Nothing here overrides or adds behaviour to JsonDataBase, so the state declared in this class is
 * the fields below.
 */
public class CheckRecordingData extends JsonDataBase {

    /**
     * Every scalar is raw text and stays null until set, not an empty string.
     */
    private String addr;
    private String cgls;
    private String cph;
    private String cpl;
    private String cpp;
    private String cxh;
    private String cxl;
    /**
     * This record's own id; each ChecksBean carries its own id and a carid, and nothing here ties
     * either back to this value.
     */
    private String id;
    private String name;
    private String tel;
    /**
     * The setter stores the caller's list reference and the getter returns it unchanged, so
     * outside edits show here; null when never set.
     */
    private List<ChecksBean> checks;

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

    public List<ChecksBean> getChecks() {
        return checks;
    }

    public void setChecks(List<ChecksBean> checks) {
        this.checks = checks;
    }

    /**
     * Unlike CheckData, checkCars here is a single String, not a list, and a JSON array under that
     * key would not bind to it; the car fields sit directly on each entry rather than in a nested
     * object.
     */
    public static class ChecksBean {

        private String bz;
        private String carid;
        /**
         * Plain String, so any structure inside it must be parsed by the caller; CheckData keeps
         * the same key as List<CheckCarsBean>.
         */
        private String checkCars;
        private String deviceid;
        private String id;
        private String jcdh;
        private String qxsj;
        private String roleid;
        private String scsj;
        private String userid;
        /**
         * From here down the fields repeat the car fields, with the same names as
         * CheckData.CarBean, stored flat on each entry.
         */
        private String addr;
        private String cgls;
        private String cph;
        private String cpl;
        private String cpp;
        private String cxh;
        private String cxl;
        private String name;
        private String tel;

        public String getBz() {
            return bz;
        }

        public void setBz(String bz) {
            this.bz = bz;
        }

        public String getCarid() {
            return carid;
        }

        public void setCarid(String carid) {
            this.carid = carid;
        }

        public String getCheckCars() {
            return checkCars;
        }

        public void setCheckCars(String checkCars) {
            this.checkCars = checkCars;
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
}
