/*
 * Shows the shared side-menu page under the refer-and-earn heading and leaves its details text as
 * the layout has it.
 */
package com.mivalio.activity;

import android.os.Bundle;

import com.mivalio.R;
import com.mivalio.structure.BaseActivity;

/**
 * The refer-and-earn screen.
 */
public class ReferActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileActivity.showPage(this, R.string.refer_and_earn);
    }
}
