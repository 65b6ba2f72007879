package com.elnoren.fanya.common.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A bean of the course ("gear") API. BeanListParser fills the plain fields with Gson, keeps the
 * item's JSON and then calls parseJsonData for the nested lists.
 */
public class BaseGearBean implements Serializable {

    public transient JSONObject jsonData;
    public String id;

    public JSONObject getJsonData() {
        return jsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    /**
     * Reads what Gson cannot map from getJsonData().
     */
    public void parseJsonData() {
    }

    /**
     * Appended to this bean's field list when the request names the fields to return.
     */
    public String appendUrlParms() {
        return "";
    }
}
