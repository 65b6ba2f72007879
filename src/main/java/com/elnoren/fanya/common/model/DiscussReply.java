/*
 * Holds one discussion reply with its author, time, role and essence flag; parseJsonData turns the
 * "secondresults" array of the bean's JSON into SecondDiscussReply beans stored in
 * list_secondresults.
 */
package com.elnoren.fanya.common.model;

import lib.common.data.json.parse.BeanListParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class DiscussReply extends BaseGearBean {

    public static final long serialVersionUID = -2474316784844668444L;

    // 回复的内容
    public String content;

    // 创建者id
    public String creatorid;

    // 创建时间
    public long createtime;
    public String chaoxingid;

    public String secondresults;
    public ArrayList<SecondDiscussReply> list_secondresults;
    public int role;
    public String creatorname;

    // 是否为精华
    public int essence;

    @Override
    public void parseJsonData() {
        // optJSONArray gives null when the key is missing or is not an array, and that null is
        // passed to parseList unchanged.
        JSONArray jsonArray = getJsonData().optJSONArray("secondresults");
        list_secondresults = new BeanListParser<SecondDiscussReply>(SecondDiscussReply.class).parseList(jsonArray);
    }
}
