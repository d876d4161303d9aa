package com.mivalio.activity;

import com.mivalio.models.userdata.Item;
import com.mivalio.structure.BaseActivity;

public class SignupCustomFieldsActivity extends BaseActivity {

    public void setCustomFieldPosition(Item item) {
    }

    public void deleteCustomFieldImage(int position) {
    }
}
