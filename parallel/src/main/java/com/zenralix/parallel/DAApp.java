package com.zenralix.parallel;

import android.app.Application;

import com.zenralix.md.service.DAActivityManager;
import com.zenralix.md.service.DAPackageManager;
import com.zenralix.parallel.utility.Logger;

/**
 * The application and the app's start: it starts md and picks the virtual user the app works in.
 */
public class DAApp extends Application {
    private static DAApp instance;
    private int currentVuid;

    public static DAApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DAPackageManager packageManager = DAActivityManager.getInstance(this).getPackageManager();
        // The current user is the lowest id the engine has; the first start creates one.
        int[] users = packageManager.getUsers();
        if (users == null || users.length == 0) {
            currentVuid = packageManager.createUser();
        } else {
            currentVuid = users[0];
            for (int user : users) {
                currentVuid = Math.min(currentVuid, user);
            }
        }
        Logger.info("DAApp", "started md, current virtual user %d", currentVuid);
    }

    /**
     * The virtual user that installs and uninstalls go to.
     */
    public int getCurrentVuid() {
        return currentVuid;
    }
}
