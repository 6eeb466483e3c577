/*
 * Keeps one instance, created on first request, that holds the current User. The user is loaded
 * from SharedPreferences as Gson JSON when the instance is built and written back on every save.
 * Login and VIP status are read from that in-memory user, and logout clears both memory and
 * storage. refreshUser re-sends the stored username and password and, on the main thread, replaces
 * the user and posts a UserEvent so that listeners can update.
 */
package com.brivitro.overtime.calculator.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivitro.overtime.calculator.App;
import com.brivitro.overtime.calculator.loginAndVip.model.ApiModel;
import com.brivitro.overtime.calculator.loginAndVip.model.User;
import com.brivitro.overtime.calculator.loginAndVip.model.UserEvent;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

import rxhttp.wrapper.param.RxHttp;

/**
 * The signed-in user, kept on the device across starts.
 */
public final class UserManager {
    private static final String PREFS = "user";
    private static final String KEY_USER = "user";
    private static UserManager instance;
    private final Gson gson = new Gson();
    private User user;

    private UserManager() {
        String json = prefs().getString(KEY_USER, null);
        user = json == null ? null : gson.fromJson(json, User.class);
    }

    /**
     * synchronized, so two threads asking at once cannot build two instances.
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return user != null;
    }

    public boolean isVip() {
        // An isVip value of 1 marks a member; any other value, or no user, does not.
        return user != null && user.getIsVip() == 1;
    }

    public User getCurUser() {
        return user;
    }

    public void saveUser(User user) {
        this.user = user;
        // apply writes to disk asynchronously, while the in-memory user changes at once.
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    public void logout() {
        user = null;
        prefs().edit().remove(KEY_USER).apply();
    }

    /**
     * Brings the saved user up to date from the backend with the saved credentials; a failed
     * request keeps the saved user.
     */
    public void refreshUser() {
        final User saved = user;
        if (saved == null) {
            return;
        }
        RxHttp.postForm("api/dologin").add("appid", "YOUR_APP_ID").add("username", saved.getUsername())
                .add("pwd", saved.getPassword()).add("packageName", App.getContext().getPackageName())
                .asClass(ApiModel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(apiModel -> {
                    // user == saved drops the reply if the user logged out or was replaced while
                    // the request ran.
                    if (apiModel.getCode() == 200 && apiModel.getObj() != null && user == saved) {
                        User fresh = apiModel.getObj();
                        // The saved password is carried over to the fresh object so the next
                        // refresh sends the same credentials.
                        fresh.setPassword(saved.getPassword());
                        saveUser(fresh);
                        EventBus.getDefault().post(new UserEvent());
                    }
                }, error -> {
                });
    }
}
