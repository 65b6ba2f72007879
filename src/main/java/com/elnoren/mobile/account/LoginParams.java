/*
 * Parcels a from code and an optional nested Params2 that holds a message, so both can travel in
 * an Intent. create sets only from; params2 stays null unless the caller fills it.
 */
package com.elnoren.mobile.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why the sign-in screen was opened: from == 1 when the user asked for it (back returns), from == 2 with a
 * message to show (params2).
 */
public class LoginParams implements Parcelable {
    public int from;
    public Params2 params2;

    public LoginParams() {
    }

    /**
     * Fields must be read in the order writeToParcel writes them: the int first, then the nested
     * parcelable.
     */
    protected LoginParams(Parcel in) {
        from = in.readInt();
        // Params2's class loader is needed to rebuild the nested object; a null params2 is written
        // and read back as null.
        params2 = in.readParcelable(Params2.class.getClassLoader());
    }

    public static LoginParams create(int from) {
        LoginParams params = new LoginParams();
        params.from = from;
        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(from);
        dest.writeParcelable(params2, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginParams> CREATOR = new Creator<LoginParams>() {
        @Override
        public LoginParams createFromParcel(Parcel in) {
            return new LoginParams(in);
        }

        @Override
        public LoginParams[] newArray(int size) {
            return new LoginParams[size];
        }
    };

    /**
     * Its message is written with writeString, which keeps a null message null after the round
     * trip.
     */
    public static class Params2 implements Parcelable {
        public String message;

        public Params2() {
        }

        protected Params2(Parcel in) {
            message = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(message);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Params2> CREATOR = new Creator<Params2>() {
            @Override
            public Params2 createFromParcel(Parcel in) {
                return new Params2(in);
            }

            @Override
            public Params2[] newArray(int size) {
                return new Params2[size];
            }
        };
    }
}
