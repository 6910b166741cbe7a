/*
 * Keeps the logged-in user as Gson JSON under key "user" in a lazily created singleton Model, with
 * a static in-memory copy filled on first read.
 */
package com.gs.android.base.model;

import android.content.Context;

import com.google.gson.Gson;

public class UserModel extends Model {

    public static final String action = "login";

    public static final String key = "user";

    private static volatile UserModel userModel;

    private static volatile User currentUser;

    public static UserModel getInstance() {
        if (userModel == null) {
            synchronized (UserModel.class) {
                if (userModel == null) {
                    userModel = new UserModel(GameModel.getApplicationContext());
                }
            }
        }
        return userModel;
    }

    private UserModel(Context c) {
        super(c, action, false);
    }

    public User getUser() {
        if (currentUser != null) {
            return currentUser;
        } else {
            try {
                Gson json = new Gson();
                // Any parse failure is swallowed and leaves currentUser null; a null stored string
                // also ends with null here.
                currentUser = json.fromJson(super.get(key), User.class);
            } catch (Throwable ex) {

            }
            return currentUser;
        }
    }

    public void saveUser(User user) {
        // The cache is cleared first, so the next getUser re-reads storage even when nothing is
        // written below.
        currentUser = null;

        // A user without uid or access_key is not stored, so the previously saved JSON stays in
        // place.
        if (user!=null && user.getUid() != null && user.getAccess_key() != null) {
            Gson json = new Gson();
            String serStr = json.toJson(user);
            super.put(key, serStr);
        }

    }

    public void clearUser() {
        currentUser = null;
        super.put(key, null);

    }

}
