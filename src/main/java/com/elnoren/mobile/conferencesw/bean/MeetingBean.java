/*
 * Holds one meeting's identity, display strings, statistics upload intervals and URLs, member
 * limits and nested settings objects, and copies them to and from an Android Parcel. The Parcel
 * constructor and writeToParcel walk the fields in one fixed order: six strings, seven ints, three
 * URL strings, four nested parcelables, the tokens string, then the group info. Any change to a
 * field has to be made at the same place in both methods, or every later value is read into the
 * wrong field.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingBean implements Parcelable {
    public String puid;
    public String qrcode_url;
    public String qrcode;
    public String title;
    public String createrName;
    public String uuid;

    /**
     * Field initializers run before the constructor body, which then replaces these defaults with
     * the values read from the parcel.
     */
    public int statInterval = 60;                      //上传质量统计信息间隔时间（秒　
    public int statTalkInterval = 10;                  //上传音量统计信息间隔时间（秒
    public int sharePointerInterval = 5;               //上传当前共享演讲者信息间隔时间（秒
    public int id;
    public int hosterLimit = 10000;                    //设置云会议主持人数上限
    public int compareMemLimit = 500;                  // (观摩模式)候选人总人数上限
    public int compareChosenMemLimit = 500;            //观摩人员类别可加入人数上限
    public String statPointerURL;
    public String statTalkPointerURL;
    public String sharePointerURL;
    public MeetClass meetClass;
    public MeetExtend meetExtend;                          //会议额外设置信息
    public MeetForward forwardCon;                     //前置会议
    public MeetAuth meetAuth;                          //认证信息
    public String tokens;                      //认证信息加密字符串
    public MeetGroupInfo groupInfo;

    public MeetingBean(Parcel in) {
        puid = in.readString();
        qrcode_url = in.readString();
        qrcode = in.readString();
        title = in.readString();
        createrName = in.readString();
        uuid = in.readString();
        statInterval = in.readInt();
        statTalkInterval = in.readInt();
        sharePointerInterval = in.readInt();
        id = in.readInt();
        hosterLimit = in.readInt();
        compareMemLimit = in.readInt();
        compareChosenMemLimit = in.readInt();
        statPointerURL = in.readString();
        statTalkPointerURL = in.readString();
        sharePointerURL = in.readString();
        // Each nested object is read with its own class's loader, and any of them written as null
        // comes back as null.
        meetClass = in.readParcelable(MeetClass.class.getClassLoader());
        meetExtend = in.readParcelable(MeetExtend.class.getClassLoader());
        forwardCon = in.readParcelable(MeetForward.class.getClassLoader());
        meetAuth = in.readParcelable(MeetAuth.class.getClassLoader());
        // The tokens string sits between meetAuth and groupInfo both here and in writeToParcel, so
        // it is read between the two nested objects rather than with the other strings.
        tokens = in.readString();
        groupInfo = in.readParcelable(MeetGroupInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(puid);
        dest.writeString(qrcode_url);
        dest.writeString(qrcode);
        dest.writeString(title);
        dest.writeString(createrName);
        dest.writeString(uuid);
        dest.writeInt(statInterval);
        dest.writeInt(statTalkInterval);
        dest.writeInt(sharePointerInterval);
        dest.writeInt(id);
        dest.writeInt(hosterLimit);
        dest.writeInt(compareMemLimit);
        dest.writeInt(compareChosenMemLimit);
        dest.writeString(statPointerURL);
        dest.writeString(statTalkPointerURL);
        dest.writeString(sharePointerURL);
        dest.writeParcelable(meetClass, flags);
        dest.writeParcelable(meetExtend, flags);
        dest.writeParcelable(forwardCon, flags);
        dest.writeParcelable(meetAuth, flags);
        dest.writeString(tokens);
        dest.writeParcelable(groupInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this CREATOR by name to rebuild MeetingBean objects and arrays from a parcel.
     */
    public static final Creator<MeetingBean> CREATOR = new Creator<MeetingBean>() {
        @Override
        public MeetingBean createFromParcel(Parcel in) {
            return new MeetingBean(in);
        }

        @Override
        public MeetingBean[] newArray(int size) {
            return new MeetingBean[size];
        }
    };
}
