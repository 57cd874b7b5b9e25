/*
 * Runs once per process, before any activity or service is created. Every singleton manager gets
 * the application context here, and the stored user is restored before the first screen reads it.
 * The call monitor starts last, once the session is ready.
 */
package com.cynerix.goup;

import android.app.Application;
import android.content.Intent;

import com.cynerix.goup.manager.ActivityManager;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.FriendManager;
import com.cynerix.goup.manager.HeartRateManager;
import com.cynerix.goup.manager.HostLocationManager;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.SleepManager;
import com.cynerix.goup.manager.TempHumManager;
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.manager.WebClientManager;
import com.cynerix.goup.manager.WebUserManager;
import com.cynerix.goup.manager.WorkoutManager;
import com.cynerix.goup.service.CallMonitorService;
import com.cynerix.goup.signup.RegistrationManager;

/**
 * Sets up the session and the managers before any screen or service runs, loads the stored user
 * and starts the phone bridge (CallMonitorService).
 */
public class GoUpApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Session is the first to get its context, but its loadUser call waits until every manager
        // below has been set up.
        Session.getInstance().setUp(this);
        UserManager.getInstance().setUp(this);
        DeviceInfoManager.getInstance().setUp(this);
        WebUserManager.getInstance().setUp(this);
        RunManager.getInstance().setUp(this);
        SleepManager.getInstance().setUp(this);
        ActivityManager.getInstance().setUp(this);
        HeartRateManager.getInstance().setUp(this);
        TempHumManager.getInstance().setUp(this);
        DeviceManager.getInstance().setUp(this);
        WorkoutManager.getInstance().setUp(this);
        RegistrationManager.getInstance().setUp(this);
        WebClientManager.getInstance().setUp(this);
        FriendManager.getInstance().setUp(this);
        HostLocationManager.getInstance().setUp(this);
        Session.getInstance().loadUser();
        // startService keeps the call monitor running apart from any screen; a second start while
        // it runs only delivers another start command to it.
        startService(new Intent(this, CallMonitorService.class));
    }
}
