/*
 * Wraps two SharedPreferences files. LOGIN holds the signed-in user's fields, the login and
 * registration flags, and the id of the open chat. SECRET_PREF holds the token and its status
 * flags. The constructor creates one editor per file, and every setter reuses it and then calls
 * apply, which writes asynchronously. The navigation helpers cast the context to Activity, so they
 * need an Activity context, while logout clears LOGIN, wipes the user tables and restarts at
 * Login.
 */
package com.cydatec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.s50.activities.Login;
import com.s50.activities.Main;

import java.util.HashMap;

public class SessionManager {

    private static final String IS_LOGIN = "IS_LOGIN";
    private static final String IS_REGISTRATION_PENDING = "IS_REGISTRATION_PENDING";
    private static final String ID = "ID";
    private static final String NAME = "NAME";
    private static final String USERNAME = "USERNAME";
    private static final String PROFILE_IMG = "PROFILE_IMG";
    private static final String STATUS = "STATUS";
    private static final String GENDER = "GENDER";
    private static final String BADGE = "BADGE";
    private static final String PASSWORD = "PASSWORD";
    private static final String PRIVATE_LOGIN_TOKEN = "PRIVATE_LOGIN_TOKEN";
    private static final String TOKEN = "TOKEN";
    private static final String TOKEN_STATUS = "TOKEN_STATUS";
    private static final String IS_STORED = "IS_STORED";
    private static final String NOTIFICATION_COUNT = "NOTIFICATION_COUNT";

    private final Context context;
    private final SharedPreferences loginPrefs;
    private final SharedPreferences secretPrefs;

    /**
     * These editors live as long as this object, so values put by one method stay pending in the
     * editor until an apply or commit writes them.
     */
    private final SharedPreferences.Editor loginEditor;
    private final SharedPreferences.Editor secretEditor;

    public SessionManager(Context context) {
        this.context = context;
        loginPrefs = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        secretPrefs = context.getSharedPreferences("SECRET_PREF", Context.MODE_PRIVATE);
        loginEditor = loginPrefs.edit();
        secretEditor = secretPrefs.edit();
    }

    public String getLoginToken() {
        // This returns null when no session has been saved.
        return loginPrefs.getString(PRIVATE_LOGIN_TOKEN, null);
    }

    public void openMainIfLoggedIn() {
        // On a screen that a signed-in user should skip, this opens Main and finishes the current
        // Activity.
        if (isLoggedIn()) {
            Intent i = new Intent(context, Main.class);
            context.startActivity(i);
            ((Activity) context).finish();
        }
    }

    public void requireLogin() {
        // This is the reverse guard: without a session it opens Login and finishes the current
        // screen.
        if (!isLoggedIn()) {
            Intent i = new Intent(context, Login.class);
            context.startActivity(i);
            ((Activity) context).finish();
        }
    }

    public void saveUserSession(long id, String name, String username, String profile_img, String status, String gender, String private_login_token, int badge_count) {
        // clear() drops every LOGIN key, including a pending registration's fields and the open
        // chat id, and the new session is then written in a single apply.
        loginEditor.clear();

        loginEditor.putBoolean(IS_LOGIN, true);
        loginEditor.putLong(ID, id);
        loginEditor.putString(NAME, name);
        loginEditor.putString(USERNAME, username);
        loginEditor.putString(PROFILE_IMG, profile_img);
        loginEditor.putString(STATUS, status);
        loginEditor.putString(GENDER, gender);
        loginEditor.putInt(BADGE, badge_count);
        loginEditor.putString(PRIVATE_LOGIN_TOKEN, private_login_token);

        loginEditor.apply();
    }

    public void savePendingRegistration(String name, String username, String gender, String password) {
        // Nothing is cleared first and IS_LOGIN is not set, so isLoggedIn stays false while the
        // registration is pending.
        loginEditor.putBoolean(IS_REGISTRATION_PENDING, true);
        loginEditor.putString(NAME, name);
        loginEditor.putString(USERNAME, username);
        loginEditor.putString(GENDER, gender);
        loginEditor.putString(PASSWORD, password);
        loginEditor.apply();
    }

    public String getOpenedChat() {
        // "0" means no chat is marked open.
        return loginPrefs.getString("openedChat", "0");
    }

    public void setOpenedChat(String chatThread) {
        loginEditor.putString("openedChat", chatThread);
        loginEditor.apply();
    }

    // getters
    public String getGender() {
        return loginPrefs.getString(GENDER, null);
    }

    public int getGenderIndex() {
        // A stored gender is required here, because a null from getGender is dereferenced. Any
        // value other than exactly "Male" maps to 1.
        return getGender().equals("Male") ? 0 : 1;
    }

    public long getUserId() {
        // 0 means no user id is stored.
        return loginPrefs.getLong(ID, 0);
    }

    public String getToken() {
        // This is read from SECRET_PREF, so logout leaves it in place.
        return secretPrefs.getString(TOKEN, null);
    }

    public String getName() {
        return loginPrefs.getString(NAME, null);
    }

    public String getPassword() {
        return loginPrefs.getString(PASSWORD, null);
    }

    public String getUsername() {
        return loginPrefs.getString(USERNAME, null);
    }

    public HashMap<String, String> getUserData() {
        HashMap<String, String> user = new HashMap<>();

        // The id is turned into text, giving "0" when no session exists, while the other missing
        // values map to null.
        user.put(ID, String.valueOf(loginPrefs.getLong(ID, 0)));
        user.put(NAME, loginPrefs.getString(NAME, null));
        user.put(USERNAME, loginPrefs.getString(USERNAME, null));
        user.put(PROFILE_IMG, loginPrefs.getString(PROFILE_IMG, null));
        user.put(STATUS, loginPrefs.getString(STATUS, null));
        user.put(GENDER, loginPrefs.getString(GENDER, null));

        return user;
    }

    public String getProfileImage() {
        return loginPrefs.getString(PROFILE_IMG, null);
    }

    public int getBadge() {
        return loginPrefs.getInt(BADGE, 0);
    }

    // setters
    public void setProfileImage(String profileImage) {
        loginEditor.putString(PROFILE_IMG, profileImage);
        loginEditor.apply();
    }

    public void setToken(String token) {
        secretEditor.putString(TOKEN, token);
        secretEditor.apply();
    }

    public void setTokenStatus(boolean newTokenStatus) {
        secretEditor.putBoolean(TOKEN_STATUS, newTokenStatus);
        secretEditor.apply();
    }

    public void setStored(boolean stored) {
        secretEditor.putBoolean(IS_STORED, stored);
        secretEditor.apply();
    }

    public void clearNotificationCount() {
        // The count is reset to zero in LOGIN, so logout also removes it.
        loginEditor.putInt(NOTIFICATION_COUNT, 0);
        loginEditor.apply();
    }

    // status getters
    public boolean isLoggedIn() {
        // Only saveUserSession sets this flag to true, and logout clears it.
        return loginPrefs.getBoolean(IS_LOGIN, false);
    }

    public boolean isRegistrationPending() {
        return loginPrefs.getBoolean(IS_REGISTRATION_PENDING, false);
    }

    public boolean isStored() {
        return secretPrefs.getBoolean(IS_STORED, false);
    }

    // clear login prefs and user data on logout
    public void logout(Context context) {
        loginEditor.clear();
        // commit writes synchronously, so the cleared state is stored before Login starts.
        // SECRET_PREF keys such as the token are kept.
        loginEditor.commit();

        // open Login Activity
        Intent i = new Intent(context, Login.class);
        // CLEAR_TASK with NEW_TASK removes the current task's activities, so Back cannot return to
        // signed-in screens. NEW_TASK also lets a non-Activity context start Login.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // This clears the user, block, notification and save tables but keeps chats and
        // conversations.
        new DatabaseHelper(context).clearUserData();
        context.startActivity(i);
    }
}
