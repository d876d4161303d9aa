/*
 * Shows a single task by placing TaskDetailsFragment in the layout for the job id from the intent,
 * using the vendor id of the customer passed as the UserData extra; the back button leaves through
 * Transition.exit.
 */
package com.mivalio.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.fragments.TaskDetailsFragment;
import com.mivalio.models.taskdetails.TaskData;
import com.mivalio.models.userdata.UserData;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;

/**
 * Hosts TaskDetailsFragment for one of the customer's tasks (extra "job_id"), which the fragment
 * loads through the job-details request.
 */
public class TaskDetailsActivity extends BaseActivity {

    public UserData userData;
    private TaskData deliveryTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        ((TextView) findViewById(R.id.tvHeading)).setText(R.string.task_details);
        findViewById(R.id.ibBack).setOnClickListener(view -> Transition.exit(this));
        // A missing job_id extra gives 0. The replace runs on every onCreate, so a recreated
        // screen swaps the container's fragment instead of stacking another.
        getSupportFragmentManager().beginTransaction().replace(R.id.flTaskDetails, TaskDetailsFragment.newInstance(null,
                userData.getData().getVendorDetails().getVendorId(), getIntent().getIntExtra("job_id", 0), true)).commit();
    }

    /**
     * Keeps the task the fragment loaded.
     */
    public void setDeliveryTask(TaskData taskData) {
        deliveryTask = taskData;
    }
}
