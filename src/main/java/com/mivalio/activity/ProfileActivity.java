package com.mivalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.VendorDetails;
import com.mivalio.structure.BaseActivity;

/**
 * The customer's name, email and phone. Leaving hands the customer back with RESULT_OK, so the
 * side menu that opened this screen is drawn again.
 */
public class ProfileActivity extends BaseActivity {

    private UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        VendorDetails vendorDetails = userData.getData().getVendorDetails();
        showPage(this, R.string.profile).setText(getString(R.string.profile_details, vendorDetails.getFirstName(),
                vendorDetails.getLastName(), vendorDetails.getEmail(), vendorDetails.getPhoneNo()));
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent().putExtra(UserData.class.getName(), userData));
        super.onBackPressed();
    }

    /**
     * Shows a side menu screen: its heading with a back arrow, over the text view it returns.
     */
    static TextView showPage(Activity activity, int heading) {
        activity.setContentView(R.layout.activity_side_menu_page);
        ((TextView) activity.findViewById(R.id.tvHeading)).setText(heading);
        activity.findViewById(R.id.ivBack).setOnClickListener(v -> activity.onBackPressed());
        return activity.findViewById(R.id.tvDetails);
    }
}
