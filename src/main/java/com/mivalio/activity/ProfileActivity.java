package com.mivalio.activity;

import com.mivalio.structure.BaseActivity;

public class ProfileActivity extends BaseActivity {
}
