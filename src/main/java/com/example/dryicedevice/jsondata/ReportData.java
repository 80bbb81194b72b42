/*
 * Holds one JSON record with twelve String fields and two nested Serializable beans, CarBean and
 * CheckCarBean, all reached through plain getters and setters without checks or conversion. The
 * outer field names start lower-case while the nested beans use all-caps names, so wherever
 * name-based mapping fills them the keys must match that casing. CarBean merges the car fields
 * with most of CheckData's record fields. CheckCarBean mirrors RecordingChildData but stores ZT as
 * an int. Unset String fields stay null, while each int ZT defaults to 0, which cannot be told
 * apart from a real 0.
 */
package com.example.dryicedevice.jsondata;

import com.example.dryicedevice.base.JsonDataBase;

import java.io.Serializable;

/**
 * Only the two nested beans declare Serializable, so whether a ReportData instance itself can go
 * through Java serialization depends on JsonDataBase.
 */
public class ReportData extends JsonDataBase {

    /**
     * Holds text only; no decoding happens here, so any conversion to bytes is the caller's job,
     * and the whole value stays in memory as one String.
     */
    private String base64;
    /**
     * Upper-case keys inside this object bind to CarBean's fields; under case-sensitive name
     * mapping, lower-case keys like those of CheckData.CarBean would leave them all null.
     */
    private CarBean car;
    /**
     * A single object here, where CheckData holds a list of the equivalent entries.
     */
    private CheckCarBean checkCar;
    /**
     * Separate from id, and nothing here checks it against car or checkCar.
     */
    private String checkid;
    private String deviceid;
    private String fullName;
    private String id;
    private String name;
    private String roleid;
    private String sgwj;
    private String sj;
    private String fwgw;
    private String sgdw;
    /**
     * Lower-case here but also present as QXSJ inside CarBean; the two are independent fields and
     * can differ.
     */
    private String qxsj;

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public CarBean getCar() {
        return car;
    }

    public void setCar(CarBean car) {
        this.car = car;
    }

    public CheckCarBean getCheckCar() {
        return checkCar;
    }

    public void setCheckCar(CheckCarBean checkCar) {
        this.checkCar = checkCar;
    }

    public String getCheckid() {
        return checkid;
    }

    public void setCheckid(String checkid) {
        this.checkid = checkid;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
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

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getSgwj() {
        return sgwj;
    }

    public void setSgwj(String sgwj) {
        this.sgwj = sgwj;
    }

    public String getSj() {
        return sj;
    }

    public void setSj(String sj) {
        this.sj = sj;
    }

    public String getFwgw() {
        return fwgw;
    }

    public void setFwgw(String fwgw) {
        this.fwgw = fwgw;
    }

    public String getSgdw() {
        return sgdw;
    }

    public void setSgdw(String sgdw) {
        this.sgdw = sgdw;
    }

    public String getQxsj() {
        return qxsj;
    }

    public void setQxsj(String qxsj) {
        this.qxsj = qxsj;
    }

    /**
     * Combines the ten car fields with CheckData's record fields except deviceid, plus JCFDH,
     * JCXMMC and JCZDH, all upper-case. It has only String fields and one int, so default Java
     * serialization can write it with no extra code.
     */
    public static class CarBean implements Serializable {

        private String ADDR;
        private String BZ;
        private String CARID;
        private String CGLS;
        private String CPH;
        private String CPL;
        private String CPP;
        private String CXH;
        private String CXL;
        private String ID;
        private String JCDH;
        private String JCFDH;
        private String JCXMMC;
        private String JCZDH;
        private String NAME;
        private String QXSJ;
        private String ROLEID;
        private String SCSJ;
        private String TEL;
        private String USERID;
        /**
         * A primitive int, so it defaults to 0 when never set and cannot be null; a caller cannot
         * tell an absent value from 0.
         */
        private int ZT;

        /**
         * Accessors follow a different order from the fields and keep all-caps suffixes, so bean
         * introspection sees properties named SCSJ, CARID and so on, since names starting with two
         * capitals are not decapitalized.
         */
        public String getSCSJ() {
            return SCSJ;
        }

        public void setSCSJ(String SCSJ) {
            this.SCSJ = SCSJ;
        }

        public String getCARID() {
            return CARID;
        }

        public void setCARID(String CARID) {
            this.CARID = CARID;
        }

        public String getCPP() {
            return CPP;
        }

        public void setCPP(String CPP) {
            this.CPP = CPP;
        }

        public String getJCFDH() {
            return JCFDH;
        }

        public void setJCFDH(String JCFDH) {
            this.JCFDH = JCFDH;
        }

        public String getNAME() {
            return NAME;
        }

        public void setNAME(String NAME) {
            this.NAME = NAME;
        }


        public String getADDR() {
            return ADDR;
        }

        public void setADDR(String ADDR) {
            this.ADDR = ADDR;
        }

        public String getCXH() {
            return CXH;
        }

        public void setCXH(String CXH) {
            this.CXH = CXH;
        }

        public String getCGLS() {
            return CGLS;
        }

        public void setCGLS(String CGLS) {
            this.CGLS = CGLS;
        }

        public String getCXL() {
            return CXL;
        }

        public void setCXL(String CXL) {
            this.CXL = CXL;
        }

        public String getJCZDH() {
            return JCZDH;
        }

        public void setJCZDH(String JCZDH) {
            this.JCZDH = JCZDH;
        }

        public String getQXSJ() {
            return QXSJ;
        }

        public void setQXSJ(String QXSJ) {
            this.QXSJ = QXSJ;
        }

        public String getBZ() {
            return BZ;
        }

        public void setBZ(String BZ) {
            this.BZ = BZ;
        }

        public String getUSERID() {
            return USERID;
        }

        public void setUSERID(String USERID) {
            this.USERID = USERID;
        }

        public String getTEL() {
            return TEL;
        }

        public void setTEL(String TEL) {
            this.TEL = TEL;
        }

        public String getCPH() {
            return CPH;
        }

        public void setCPH(String CPH) {
            this.CPH = CPH;
        }

        public int getZT() {
            return ZT;
        }

        public void setZT(int ZT) {
            this.ZT = ZT;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getROLEID() {
            return ROLEID;
        }

        public void setROLEID(String ROLEID) {
            this.ROLEID = ROLEID;
        }

        public String getJCXMMC() {
            return JCXMMC;
        }

        public void setJCXMMC(String JCXMMC) {
            this.JCXMMC = JCXMMC;
        }

        public String getCPL() {
            return CPL;
        }

        public void setCPL(String CPL) {
            this.CPL = CPL;
        }

        public String getJCDH() {
            return JCDH;
        }

        public void setJCDH(String JCDH) {
            this.JCDH = JCDH;
        }
    }

    /**
     * Same fourteen fields as RecordingChildData, in upper case, with ZT as an int rather than a
     * String; it holds only String and int fields, so default serialization covers it.
     */
    public static class CheckCarBean implements Serializable {

        private String BZ;
        private String ID;
        private String JCFDH;
        private String JCXMMC;
        private String JCZDH;
        /**
         * QXH to QXH4 and QXQ to QXQ4 are eight separate slots, each with its own accessor pair;
         * they are not indexed, so generic code must name each one.
         */
        private String QXH;
        private String QXH2;
        private String QXH3;
        private String QXH4;
        private String QXQ;
        private String QXQ2;
        private String QXQ3;
        private String QXQ4;
        /**
         * Defaults to 0 when unset; copying from a String zt needs Integer.parseInt, which throws
         * NumberFormatException on null or non-numeric text.
         */
        private int ZT;

        public String getJCFDH() {
            return JCFDH;
        }

        public void setJCFDH(String JCFDH) {
            this.JCFDH = JCFDH;
        }

        public String getJCZDH() {
            return JCZDH;
        }

        public void setJCZDH(String JCZDH) {
            this.JCZDH = JCZDH;
        }

        public int getZT() {
            return ZT;
        }

        public void setZT(int ZT) {
            this.ZT = ZT;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getJCXMMC() {
            return JCXMMC;
        }

        public void setJCXMMC(String JCXMMC) {
            this.JCXMMC = JCXMMC;
        }

        public String getBZ() {
            return BZ;
        }

        public void setBZ(String BZ) {
            this.BZ = BZ;
        }

        public String getQXQ() {
            return QXQ;
        }

        public void setQXQ(String QXQ) {
            this.QXQ = QXQ;
        }

        public String getQXQ2() {
            return QXQ2;
        }

        public void setQXQ2(String QXQ2) {
            this.QXQ2 = QXQ2;
        }

        public String getQXQ3() {
            return QXQ3;
        }

        public void setQXQ3(String QXQ3) {
            this.QXQ3 = QXQ3;
        }

        public String getQXQ4() {
            return QXQ4;
        }

        public void setQXQ4(String QXQ4) {
            this.QXQ4 = QXQ4;
        }

        public String getQXH() {
            return QXH;
        }

        public void setQXH(String QXH) {
            this.QXH = QXH;
        }

        public String getQXH2() {
            return QXH2;
        }

        public void setQXH2(String QXH2) {
            this.QXH2 = QXH2;
        }

        public String getQXH3() {
            return QXH3;
        }

        public void setQXH3(String QXH3) {
            this.QXH3 = QXH3;
        }

        public String getQXH4() {
            return QXH4;
        }

        public void setQXH4(String QXH4) {
            this.QXH4 = QXH4;
        }
    }
}
