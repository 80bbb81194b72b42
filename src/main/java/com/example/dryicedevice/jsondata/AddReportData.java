/*
 * Gson fills all four fields by name, but only success and code have getters, so message and data
 * cannot be read through this class.
 */
package com.example.dryicedevice.jsondata;

/**
 * Reply of /app/check/add: {"success","code","message","data"}, data being the new check id. The
 * server's own success and code are kept here, not in JsonDataBase whose fields Gson skips.
 */
public class AddReportData {

    private boolean success;
    private int code;
    private String message;
    private String data;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }
}
