/*
 * Exposes the inherited custom-field image delete as a public method.
 */
package com.mivalio.activity;

public class MoreInfoActivity extends SignupCustomFieldsActivity {

    public void deleteCustomFieldImageSignup(int position) {
        deleteCustomFieldImage(position);
    }
}
