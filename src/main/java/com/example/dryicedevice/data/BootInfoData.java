/*
 * Gson fills the four private fields from the decrypted JSON by name, and the getters hand them
 * back unchanged; with no setters, nothing here alters them after parsing.
 */
package com.example.dryicedevice.data;

/**
 * Contents of a decrypted boot code, read by Gson. Times are epoch milliseconds, both ends
 * inclusive; imei only counts when bind is true.
 */
public class BootInfoData {

    private boolean bind;
    private String imei;
    private long startTime;
    private long endTime;

    public boolean isBind() {
        return bind;
    }

    public String getIMEI() {
        return imei;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
