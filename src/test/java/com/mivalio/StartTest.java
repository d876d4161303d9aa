package com.mivalio;

import android.widget.TextView;

import com.mivalio.activity.CheckOutActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {

    @Test
    public void startOpensCheckoutForTheSavedCustomer() {
        signIn(customer());
        CheckOutActivity checkout = launch();
        assertEquals("Details", ((TextView) checkout.findViewById(com.wassit.customer.R.id.tvHeading)).getText().toString());
    }
}
