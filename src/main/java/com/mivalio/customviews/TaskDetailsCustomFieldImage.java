/*
 * Builds a read-only row for an Image custom field. When the item's data is a list, each element's
 * text becomes both the path and the shown value of an image entry. The entries appear in a
 * horizontal strip under the field's name.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mivalio.adapter.SignupCustomFieldImagesAdapter;
import com.mivalio.models.ImageListItem;
import com.mivalio.models.userdata.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only display of an Image custom field: its name above a strip of the images its data lists.
 */
public class TaskDetailsCustomFieldImage {

    private final Activity activity;

    public TaskDetailsCustomFieldImage(Activity activity) {
        this.activity = activity;
    }

    public View renderImages(Item item) {
        ArrayList<ImageListItem> images = new ArrayList<>();
        // Data other than a List, including null, leaves the strip empty.
        if (item.getData() instanceof List) {
            for (Object url : (List<?>) item.getData())
                images.add(new ImageListItem(url.toString(), url.toString(), ""));
        }
        RecyclerView rvImages = new RecyclerView(activity);
        rvImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rvImages.setAdapter(new SignupCustomFieldImagesAdapter(activity, images, item));

        // A null value hides the row's value text, and the strip is appended below the label.
        ViewGroup view = (ViewGroup) TaskDetailsCustomField.labelValue(activity, item.getDisplayName(), null);
        view.addView(rvImages);
        return view;
    }
}
