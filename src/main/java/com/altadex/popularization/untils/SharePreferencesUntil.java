/*
 * Wraps one private SharedPreferences file that holds a login flag and the current User as Gson
 * JSON, shared through a synchronized singleton. getInstance always keys on the application
 * context and builds a new wrapper only when that context differs. Writes use apply(), so they
 * return before reaching disk but later reads see them at once.
 */
package com.altadex.popularization.untils;

import android.content.Context;
import android.content.SharedPreferences;

import com.altadex.popularization.api.models.user.User;
import com.google.gson.Gson;

public class SharePreferencesUntil {
    private static final String IS_LOGIN = "IS_LOGIN";
    private static SharePreferencesUntil instance;
    private final Context context;
    private final SharedPreferences preferences;

    private SharePreferencesUntil(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("popularization", Context.MODE_PRIVATE);
    }

    public static synchronized SharePreferencesUntil getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new SharePreferencesUntil(app);
        }
        return instance;
    }

    public boolean isLogin() {
        return preferences.getBoolean(IS_LOGIN, false);
    }

    public void setLogin(boolean login) {
        preferences.edit().putBoolean(IS_LOGIN, login).apply();
    }

    public User getUser() {
        // Returns null when no user was saved, since Gson maps a null string to null.
        return new Gson().fromJson(preferences.getString(Constants.USER_BEAN, null), User.class);
    }

    public void setUserBean(User user) {
        preferences.edit().putString(Constants.USER_BEAN, new Gson().toJson(user)).apply();
    }
}
