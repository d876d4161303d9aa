/*
 * Loads the vendor's tasks once on creation and inflates one row per task into a linear layout.
 * Each row, and its recurring-rule link, carries the task as its view tag. onClick reads that tag
 * to decide what to open. The incoming UserData goes into every bundle this screen sends. When the
 * recurring-rule screen returns, its message shows as a snackbar.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.models.alltaskdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

/**
 * The customer's bookings, one row per task. A row opens the task's details; a repeating one also
 * opens its recurring rule, whose message shows here when the rule is deleted.
 */
public class AllTasksActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to tell the recurring-rule screen's result apart.
     */
    private static final int REQUEST_RECURRING_RULE = 520;

    private UserData userData;
    private LinearLayout llTasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_tasks);
        // UserData arrives as a serializable extra keyed by its class name. It is used right away:
        // for the heading, where the customer's own word for a task replaces the default one, and
        // later for the vendor id.
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        ((TextView) findViewById(R.id.tvHeading)).setText(getString(R.string.tasks_en)
                .replace(getString(R.string.task_en), Utils.getCallTaskAs(userData, true, true)));
        llTasks = findViewById(R.id.llTasks);
        Utils.setOnClickListener(this, findViewById(R.id.ibBack));
        // The only call that fills the list. Rows are not reloaded on resume, so they stay as
        // first fetched.
        getAllTasks();
    }

    private void getAllTasks() {
        // The request carries the access token, the device type and the vendor id of the logged-in
        // customer.
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .build();

        RestClient.getApiInterface(this).getAllTasks(params.getMap())
                .enqueue(new ResponseResolver<BaseModel>(this, true, true) {
                    @Override
                    public void success(BaseModel baseModel) {
                        // Converts the response data into an array of tasks. An empty array shows
                        // the no-data text, and a non-empty one hides it.
                        Data[] tasks = baseModel.toResponseModel(Data[].class);
                        findViewById(R.id.tvNoData).setVisibility(tasks.length == 0 ? View.VISIBLE : View.GONE);
                        // Rows are appended in the order the server sends them. This runs once per
                        // screen, so rows are not duplicated.
                        for (Data task : tasks)
                            llTasks.addView(renderTask(task));
                    }

                    @Override
                    public void failure(APIError error) {
                        Utils.snackBar(AllTasksActivity.this, error.getMessage());
                    }
                });
    }

    private View renderTask(Data task) {
        // Inflated with llTasks as parent but not attached, so the row gets the parent's layout
        // params. The caller adds it.
        View row = getLayoutInflater().inflate(R.layout.item_all_task, llTasks, false);
        ((TextView) row.findViewById(R.id.tvTaskId)).setText(getString(R.string.hash_sign) + task.getJobId());
        ((TextView) row.findViewById(R.id.tvTaskStatus)).setText(Constants.TaskStatus.getTaskStatusByValue(task.getJobStatus()).passiveResourceId);
        ((TextView) row.findViewById(R.id.tvAddress)).setText(task.getJobAddress());
        ((TextView) row.findViewById(R.id.tvDateTime)).setText(DateUtils.getInstance().parseDateAs(task.getJobPickupDatetime(), "dd MMM, yyyy, hh:mm aa"));
        View tvRecurringRule = row.findViewById(R.id.tvRecurringRule);
        // The recurring-rule link shows only for a task that has a recurring id.
        tvRecurringRule.setVisibility(task.getRecurringId() == null ? View.GONE : View.VISIBLE);
        // Both views carry the task, so onClick can reach it whichever of the two was tapped.
        row.setTag(task);
        tvRecurringRule.setTag(task);
        Utils.setOnClickListener(this, row, tvRecurringRule);
        return row;
    }

    @Override
    public void onClick(View view) {
        // Taps that Utils.preventMultipleClicks rejects are dropped, so a fast double tap opens
        // only one screen.
        if (!Utils.preventMultipleClicks())
            return;

        // The bundle is built before the switch, so both destinations get the customer's UserData.
        // The back case ignores it.
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        switch (view.getId()) {
            case R.id.ibBack:
                Transition.exit(this);
                break;
            case R.id.tvRecurringRule:
                bundle.putSerializable("current_task", (Data) view.getTag());
                Transition.transitForResult(this, RecurringRuleActivity.class, REQUEST_RECURRING_RULE, bundle);
                break;
            // Any other clicked view is a task row. Only its job id is passed, and the details
            // screen works from that id.
            default:
                bundle.putInt("job_id", ((Data) view.getTag()).getJobId());
                Transition.startActivity(this, TaskDetailsActivity.class, bundle, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The snackbar shows only when the rule screen returned OK with data. Its text comes from
        // "key_message".
        if (requestCode == REQUEST_RECURRING_RULE && resultCode == RESULT_OK && data != null)
            Utils.snackBar(this, data.getStringExtra("key_message"));
    }
}
