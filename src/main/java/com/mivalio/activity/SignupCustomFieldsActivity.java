/*
 * Shows the customer's sign-up custom fields, rebuilding the whole list from fields each time
 * something changes, and writes fields back through Dependencies.saveSignupTemplates whenever the
 * screen pauses. Image and Document fields draw on getEntries, which builds one entry list per
 * field and then reuses it, so a re-render keeps each entry's upload state. Checklist fields are
 * parsed anew from their data on each render. Deleting goes through CustomFieldListener:
 * setCustomFieldPosition must name the field before deleteCustomFieldDocument removes an entry and
 * re-renders.
 */
package com.mivalio.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.adapter.SignupCustomFieldChecklistAdapter;
import com.mivalio.adapter.SignupCustomFieldImagesAdapter;
import com.mivalio.appdata.Dependencies;
import com.mivalio.customviews.CustomFieldDocumentView;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.CustomFieldCheckListItem;
import com.mivalio.models.ImageListItem;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;
import com.mivalio.structure.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The customer's sign-up custom fields (Image, Checklist and Document), opened by sign-up with
 * the UserData extra. Changes are kept with Dependencies.saveSignupTemplates when the screen
 * pauses.
 */
public class SignupCustomFieldsActivity extends BaseActivity implements CustomFieldListener {

    /**
     * Entries of each Image or Document field, looked up with Item's own equals and hashCode; the
     * map lives as long as the activity, so its lists survive every renderFields call.
     */
    private final HashMap<Item, ArrayList<ImageListItem>> entries = new HashMap<>();
    private ArrayList<Item> fields;
    /**
     * The field whose entry is to be deleted, set by setCustomFieldPosition; it stays null until
     * that call.
     */
    private Item customField;
    private LinearLayout llCustomFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_custom_fields);
        llCustomFields = findViewById(R.id.llCustomFields);
        // The intent must carry the UserData extra; without it the next line dereferences null.
        UserData userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        fields = userData.getData().getSignupTemplateData();
        renderFields();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the Item objects themselves, so data rewritten by a delete is kept; it runs on
        // every pause, not only when leaving the screen.
        Dependencies.saveSignupTemplates(fields, this);
    }

    private void renderFields() {
        // Clearing first lets every call rebuild the list without doubling views; a data type
        // other than the three cases gets no view.
        llCustomFields.removeAllViews();
        for (Item item : fields) {
            switch (item.getDataType()) {
                case "Image":
                    llCustomFields.addView(CustomFieldDocumentView.renderList(this, item.getDisplayName(),
                            new SignupCustomFieldImagesAdapter(this, getEntries(item), item), true));
                    break;
                case "Checklist":
                    // The checklist is decoded from the field's data, whether that is JSON text or
                    // a value Gson already read into the Item.
                    ArrayList<CustomFieldCheckListItem> checkList = CustomFieldDocumentView.fromJson(item.getData(),
                            new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                            }.getType());
                    llCustomFields.addView(CustomFieldDocumentView.renderList(this, item.getDisplayName(),
                            new SignupCustomFieldChecklistAdapter(checkList, item), false));
                    break;
                case "Document":
                    // Mode 0 lets this activity, as the listener, delete documents.
                    llCustomFields.addView(new CustomFieldDocumentView(this, this, 0).render(item, getEntries(item)));
                    break;
            }
        }
    }

    /**
     * The images or documents of a field with their upload state, made once from its data.
     */
    public ArrayList<ImageListItem> getEntries(Item field) {
        // Built from the field's data only on the first request; later calls return the same list,
        // which deleteCustomFieldDocument edits in place.
        if (!entries.containsKey(field)) {
            entries.put(field, CustomFieldDocumentView.entries(field));
        }
        return entries.get(field);
    }

    @Override
    public void setCustomFieldPosition(Item item) {
        customField = item;
    }

    public void deleteCustomFieldImage(int position) {
        deleteCustomFieldDocument(position);
    }

    /**
     * Removes the entry from the field's data, which stays a list of URLs or paths.
     */
    @Override
    public void deleteCustomFieldDocument(int position) {
        // Needs setCustomFieldPosition first. Example: entries for paths a, b and c with position
        // 1 leave the cached list as a and c, and the data as those two paths.
        ArrayList<ImageListItem> list = getEntries(customField);
        list.remove(position);
        ArrayList<String> paths = new ArrayList<>();
        for (ImageListItem entry : list) {
            paths.add(entry.getImageUrl());
        }
        // Rewrites the data from the remaining entries' image URLs so the saved templates match
        // what is shown.
        customField.setData(paths);
        renderFields();
    }
}
