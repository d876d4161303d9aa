package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mivalio.models.userdata.UserData;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

/**
 * The start: opens the home screen for the customer that sign-in saved, or finishes when there is
 * none.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserData userData = Utils.getUserInfo(this);
        if (userData != null) {
            Intent intent = new Intent(this, Transition.launchHomeActivity());
            intent.putExtra(UserData.class.getName(), userData);
            startActivity(intent);
        }
        finish();
    }
}
