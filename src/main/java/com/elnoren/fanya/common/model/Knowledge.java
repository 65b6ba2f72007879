/*
 * Models one node of a course catalog tree: it holds its children in childList, a transient
 * parentKnowledge back-link, display state such as expansion and showStatus, and the node's cards
 * and attachments. appendUrlParms builds a suffix naming the card fields, and parseJsonData fills
 * cardList and attachmentList from the matching child arrays of the bean's JSON.
 */
package com.elnoren.fanya.common.model;

import lib.common.data.json.parse.BeanListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 课程目录
 */
public class Knowledge extends BaseGearBean {
    public static final long serialVersionUID = 4040005071813716923L;

    public boolean isExpanded;

    public long begintime;
    public ArrayList<Knowledge> childList = new ArrayList<>();
    public long createtime;
    public String description;
    public long endtime;

    public int indexorder;
    public String label;
    public long lastmodifytime;
    public int layer;
    public String name;
    public String parentnodeid;
    public String status;
    /**
     * Java serialization skips transient fields, so a deserialized node has a null parent.
     */
    public transient Knowledge parentKnowledge;
    public int listPosition;
    public KnowledgeShowStatus showStatus = KnowledgeShowStatus.LOCK;
    public List<Card> cardList;
    public int jobcount;
    public int jobfinishcount;

    @Override
    public String appendUrlParms() {
        BeanListParser<Card> cardGson = new BeanListParser<>((Card.class));
        StringBuilder cardBuilder = new StringBuilder();
        // Yields ",card.fields(<fields>).contentcard(all)", with the field list taken from a Card
        // parser.
        cardBuilder.append(",card.fields(").append(cardGson.getFields()).append(")").append(".contentcard(all)");
        return cardBuilder.toString();
    }

    public void sortCards() {
        // Zero or one card is left as it is; otherwise Card's natural ordering decides the order.
        if (cardList != null && cardList.size() >= 2) {
            Collections.sort(cardList);
        }
    }

    @Override
    public void parseJsonData() {
        BeanListParser<Card> cardGson = new BeanListParser<>(Card.class);
        BeanListParser<Attachment> attachmentGson = new BeanListParser<>(Attachment.class);
        JSONObject jsonData = getJsonData();
        // Without JSON both lists keep their current values, which start as null and an empty
        // list.
        if (jsonData != null) {
            cardList = cardGson.parseChildList(jsonData, "card");
            attachmentList = attachmentGson.parseChildList(jsonData, "attachment");
        }
    }

    public KnowledgeShowStatus getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(KnowledgeShowStatus showStatus) {
        this.showStatus = showStatus;
    }

    public int openlock;
    public ArrayList<Attachment> attachmentList = new ArrayList<>(); // json列表字段

    public int clickcount = 0;

    public int jobUnfinishedCount = 0;

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }
}
