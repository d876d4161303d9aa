package com.mivalio.activity;

import com.mivalio.models.taskdetails.TaskData;
import com.mivalio.models.userdata.UserData;
import com.mivalio.structure.BaseActivity;

public class TaskDetailsActivity extends BaseActivity {

    public UserData userData;

    public void setDeliveryTask(TaskData taskData) {
    }
}
