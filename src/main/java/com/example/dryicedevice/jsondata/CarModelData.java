/*
 * Gson target for one series: result is a single object, unlike the lists in CarListData and
 * CarSysData, holding the series' index letter and its models as ListBean entries.
 */
package com.example.dryicedevice.jsondata;

import java.util.List;

/**
 * Models of one series (assets db/car_sys/<seriesId>.json): result is the series, its models in
 * list.
 */
public class CarModelData {

    private int status;
    private String msg;
    private ResultBean result;

    public int getStatus() {
        return status;
    }

    public ResultBean getResult() {
        return result;
    }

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
     * Declared beside ResultBean rather than inside it; Gson resolves it from the List<ListBean>
     * field type either way.
     */
    public static class ListBean {
        private int id;
        private String name;
        private String logo;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }
    }
}
