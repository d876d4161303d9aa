/*
 * Fetches the super categories once on creation and shows them on the view pager through
 * OfferingPagerAdapter, with the incoming UserData. The static flag
 * UIManager.isGetSuperCategoriesInProgress is set just before the request and cleared in both
 * callbacks, so it marks exactly the time a fetch is waiting for its reply.
 */
package com.mivalio.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.adapter.OfferingPagerAdapter;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.userdata.Datum;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.UIManager;

import java.util.ArrayList;

/**
 * The customer's offerings (super categories) on a pager; choosing one is the adapter's work.
 */
public class MultipleWorkflowActivity extends BaseActivity {

    private UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_workflow);
        ((TextView) findViewById(R.id.tvHeading)).setText(R.string.choose_offering);
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        getSuperCategories();
    }

    private void getSuperCategories() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .build();
        // Set before enqueue, so the flag is already on when the call is queued.
        UIManager.isGetSuperCategoriesInProgress = true;
        RestClient.getApiInterface(this).getSuperCategories(commonParams.getMap())
                .enqueue(new ResponseResolver<BaseModel>(this, true, true) {
                    @Override
                    public void success(BaseModel baseModel) {
                        // Cleared first in both callbacks, so the flag never stays set after a
                        // reply.
                        UIManager.isGetSuperCategoriesInProgress = false;
                        // Turns whatever baseModel.data holds into an ArrayList<Datum>. It
                        // serializes the data back to JSON and parses it with a TypeToken, because
                        // a generic list type can't be named with a class literal.
                        ArrayList<Datum> offerings = new Gson().fromJson(new Gson().toJson(baseModel.data),
                                new TypeToken<ArrayList<Datum>>() {
                                }.getType());
                        ((ViewPager) findViewById(R.id.vpOfferings)).setAdapter(
                                new OfferingPagerAdapter(mActivity, offerings, userData));
                    }

                    @Override
                    public void failure(APIError error) {
                        UIManager.isGetSuperCategoriesInProgress = false;
                        // An unreachable server (status 0) has already been told by the resolver.
                        if (error.getStatusCode() != 0) {
                            // Every failure with a real status code shows its message in a dialog.
                            new AlertDialog.Builder(mActivity).message(error.getMessage()).build().show();
                        }
                    }
                });
    }
}
