/*
 * Holds a reply of app groups. The outer list holds the groups in reply order, and each
 * MicroRecord carries a classify id, a classify name and that group's own list of apps.
 */
package com.elnoren.mobile.study.home.mainpage2.bean;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * The apps of a unit (getFidApps), grouped by classify.
 */
public class MicroRecordData {
    private List<MicroRecord> list;

    public List<MicroRecord> getList() {
        return list;
    }

    public static class MicroRecord {
        private String classifyId;
        private String classifyName;
        private List<Resource> appList;

        public String getClassifyId() {
            return classifyId;
        }

        public String getClassifyName() {
            return classifyName;
        }

        public List<Resource> getAppList() {
            return appList;
        }
    }
}
