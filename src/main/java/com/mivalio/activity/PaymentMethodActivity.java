/*
 * Shows the shared side-menu page under the payment methods heading and leaves its details text as
 * the layout has it.
 */
package com.mivalio.activity;

import android.os.Bundle;

import com.mivalio.R;
import com.mivalio.structure.BaseActivity;

/**
 * The payment methods screen.
 */
public class PaymentMethodActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileActivity.showPage(this, R.string.payment_methods);
    }
}
