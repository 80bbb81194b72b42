/*
 * Gson fills the three fields by key; isSuccess gives the outcome, and code and message return the
 * server's values unchanged.
 */
package com.example.dryicedevice.jsondata;

/**
 * Reply of /mgr/changePwd: {"success","code","message"}, as sent by the server (JsonDataBase's
 * fields are transient and never filled by Gson).
 */
public class ChangePwdData {

    private boolean success;
    private int code;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
