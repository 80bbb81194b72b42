/*
 * Gson target for a brand's series, two levels deep: result is a list of groups by index letter,
 * and each group's list holds its ListBean series.
 */
package com.example.dryicedevice.jsondata;

import java.util.List;

/**
 * Series of one brand (assets db/car_model/<brandId>.json): result holds groups, each with its
 * series in list.
 */
public class CarSysData {

    private int status;
    private String msg;
    private List<ResultBean> result;

    public int getStatus() {
        return status;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * One group; initial is the letter its series are listed under.
     */
    public static class ResultBean {
        private String initial;
        private List<ListBean> list;

        public String getInitial() {
            return initial;
        }

        public List<ListBean> getList() {
            return list;
        }
    }

    /**
     * One series; its id names the file of its models.
     */
    public static class ListBean {
        private int id;
        private String name;
        /**
         * fullname comes from its own key; nothing here builds it from name.
         */
        private String fullname;
        private String logo;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getFullname() {
            return fullname;
        }

        public String getLogo() {
            return logo;
        }
    }
}
