/*
 * Read-only Gson target: the six fields are filled by key and returned by their getters unchanged.
 */
package com.example.dryicedevice.jsondata;

import com.example.dryicedevice.base.JsonDataBase;

/**
 * One device of the account, from /app/device/{account}. Field names equal the JSON keys.
 */
public class DeviceData extends JsonDataBase {

    private String sbxh;
    /**
     * An int, so a reply without this key reads as 0 rather than null.
     */
    private int zt;
    private String ccrq;
    private String sbbh;
    private String bz;
    private String gs;

    public String getSbxh() {
        return sbxh;
    }

    public int getZt() {
        return zt;
    }

    public String getCcrq() {
        return ccrq;
    }

    public String getSbbh() {
        return sbbh;
    }

    public String getBz() {
        return bz;
    }

    public String getGs() {
        return gs;
    }
}
