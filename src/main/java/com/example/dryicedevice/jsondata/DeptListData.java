/*
 * Gson fills id and name by key for each department entry; the getters return them unchanged and
 * there are no setters.
 */
package com.example.dryicedevice.jsondata;

import com.example.dryicedevice.base.JsonDataBase;

/**
 * One department of /dept/tree. Ids are kept as Strings, like the user's deptId.
 */
public class DeptListData extends JsonDataBase {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
