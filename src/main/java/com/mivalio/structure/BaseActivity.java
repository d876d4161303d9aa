/*
 * Base screen that records itself as mActivity and makes sure the shared analytics instance exists
 * before any subclass code runs.
 */
package com.mivalio.structure;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.appdata.Dependencies;

public class BaseActivity extends AppCompatActivity {

    /**
     * getClass() gives the running subclass, so each screen's TAG is its own simple class name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Only the first activity to be created sets the shared FirebaseAnalytics instance. It is
        // built from the application context, so it does not hold on to this activity.
        if (Dependencies.mFirebaseAnalytics == null) {
            Dependencies.mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        }
    }
}
