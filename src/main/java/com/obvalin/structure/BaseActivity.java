package com.obvalin.structure;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obvalin.appdata.AppManager;
import com.obvalin.utility.ObvalinExceptionHandler;

/**
 * Base of the app's screens: registers the app with {@link AppManager} so it tracks the current
 * activity and whether the app is in the foreground.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getAppManager().attach(this);
        // A crash is reported by mail (ObvalinExceptionHandler) before the app goes down.
        Thread.setDefaultUncaughtExceptionHandler(ObvalinExceptionHandler.getInstance(this));
        super.onCreate(savedInstanceState);
    }

    public AppManager getAppManager() {
        return AppManager.getInstance();
    }
}
