package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * A resource of the app (course, group, app, ...): its catalogue id and key, and its content as a JSON string.
 * contents holds the content parsed into its model; parent and subResource link the resource tree.
 */
public class Resource implements Parcelable {
    /** The category of courses that can be joined. */
    public static final String CATA_COURSE = "100000034";

    private String cataid;
    private String key;
    private String cataName;
    private String content;
    private int topsign;
    private Resource parent;
    private List<Resource> subResource;
    private transient Object contents;

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public Resource getParent() {
        return parent;
    }

    public void setParent(Resource parent) {
        this.parent = parent;
    }

    public List<Resource> getSubResource() {
        return subResource;
    }

    public void setSubResource(List<Resource> subResource) {
        this.subResource = subResource;
    }

    /** The content as its model; a course's content is read from the JSON text when nothing set it. */
    public Object getContents() {
        if (contents == null && content != null && CATA_COURSE.equals(cataid)) {
            contents = new Gson().fromJson(content, ResXyCourse.class);
        }
        return contents;
    }

    public void setContents(Object contents) {
        this.contents = contents;
    }

    /** Parcelled as its JSON, without the parent link. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getDeclaringClass() == Resource.class && "parent".equals(f.getName());
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Resource.class);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
