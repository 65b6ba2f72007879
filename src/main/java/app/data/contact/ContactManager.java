package app.data.contact;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.group.UserProfile;
import com.google.gson.Gson;

/**
 * The contact information kept on this device for users, by puid.
 */
public class ContactManager {
    private static ContactManager instance;
    private final SharedPreferences store;

    private ContactManager(Context context) {
        store = context.getSharedPreferences("contact_user_info", Context.MODE_PRIVATE);
    }

    public static synchronized ContactManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The kept information of the user, or null. */
    public String getUserInfo(String puid) {
        return store.getString(puid, null);
    }

    /** Keeps the user's profile, by puid. */
    public void cacheUserProfile(UserProfile profile) {
        store.edit().putString(profile.getPuid(), new Gson().toJson(profile)).apply();
    }
}
