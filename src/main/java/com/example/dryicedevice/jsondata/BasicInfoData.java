/*
 * Gson builds the object through its no-argument constructor, so the field initializers run and
 * any key missing from the reply keeps its default. The object can then be written out as one
 * serialized graph.
 */
package com.example.dryicedevice.jsondata;

import java.io.Serializable;

/**
 * The current user from /system/currentUserInfo, {"data":{...}}. Serializable because it is
 * cached; getData never returns null, and the user fields start as "" so a missing key is sent
 * back empty.
 */
public class BasicInfoData implements Serializable {

    /**
     * An explicit "data":null in the reply overwrites this default with null, which getData
     * replaces on its first call.
     */
    private DataBean data = new DataBean();

    public DataBean getData() {
        if (data == null) {
            data = new DataBean();
        }
        return data;
    }

    /**
     * Must be Serializable too, since it is stored inside BasicInfoData, or writing the outer
     * object fails. Neither class declares serialVersionUID, so changing the fields makes copies
     * serialized earlier unreadable.
     */
    public static class DataBean implements Serializable {
        /**
         * An explicit null in the reply replaces "" here; only data itself is guarded against
         * null.
         */
        private String userId = "";
        private String account = "";
        private String name = "";
        private String phone = "";
        private String email = "";
        private String deptId = "";
        private String deptName = "";

        public String getUserId() {
            return userId;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getDeptId() {
            return deptId;
        }

        public void setDeptId(String deptId) {
            this.deptId = deptId;
        }

        public String getDeptName() {
            return deptName;
        }

        public void setDeptName(String deptName) {
            this.deptName = deptName;
        }
    }
}
