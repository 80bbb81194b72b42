/*
 * Gson target for the brand list: status and msg report the outcome, and result holds the brands
 * in reply order, each read through getters only.
 */
package com.example.dryicedevice.jsondata;

import java.util.List;

/**
 * Car brand list (assets db/car_brand.json or the car list service): status 0 means usable.
 */
public class CarListData {

    private int status;
    private String msg;
    /**
     * Null when the reply has no result key, so test status and null before iterating.
     */
    private List<ResultBean> result;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * One brand; initial is its index letter.
     */
    public static class ResultBean {
        private int id;
        private String name;
        private String initial;
        private String logo;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getInitial() {
            return initial;
        }

        public String getLogo() {
            return logo;
        }
    }
}
