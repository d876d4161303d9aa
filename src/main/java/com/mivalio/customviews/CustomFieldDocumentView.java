package com.mivalio.customviews;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.adapters.CustomFieldDocumentAdapter;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.ImageListItem;
import com.mivalio.models.userdata.Item;

import org.json.JSONArray;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A Document custom field as a labelled horizontal list of its documents. The data of an Image or
 * Document field is a JSON array of URLs or local paths.
 */
public class CustomFieldDocumentView {

    private final Activity activity;
    private final CustomFieldListener listener;
    /** 0: the listener deletes documents (checkout, sign-up); 1: shown only (task details). */
    private final int mode;

    public CustomFieldDocumentView(Activity activity, CustomFieldListener listener, int mode) {
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
    }

    public View render(Item item) {
        return render(item, entries(item));
    }

    /**
     * Shows the given entries of the field, so that an owner keeps their upload state.
     */
    public View render(Item item, ArrayList<ImageListItem> documents) {
        Item shown = item;
        if (mode == 1) {
            // A read-only copy: the adapter then hides the delete control.
            shown = new Item(item);
            shown.setReadableFromProfile(true);
        }
        return renderList(activity, item.getDisplayName(), new CustomFieldDocumentAdapter(activity, documents, listener, shown), true);
    }

    /**
     * A custom field's list under its label.
     */
    public static View renderList(Activity activity, String label, RecyclerView.Adapter<?> adapter, boolean horizontal) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_custom_field_list, null);
        ((TextView) view.findViewById(R.id.tvLabel)).setText(label);
        RecyclerView rvList = view.findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(activity, horizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
        rvList.setAdapter(adapter);
        return view;
    }

    /**
     * The field's images or documents, each named after its file.
     */
    public static ArrayList<ImageListItem> entries(Item item) {
        ArrayList<ImageListItem> entries = new ArrayList<>();
        ArrayList<String> paths = fromJson(item.getData(), new TypeToken<ArrayList<String>>() {
        }.getType());
        for (String path : paths) {
            entries.add(new ImageListItem(path, null, new File(path).getName()));
        }
        return entries;
    }

    /**
     * A list held in a field's data, either as JSON text (or a JSONArray) or as the value Gson
     * read into it.
     */
    public static <T> ArrayList<T> fromJson(Object data, Type type) {
        Gson gson = new Gson();
        ArrayList<T> list = gson.fromJson(data instanceof String || data instanceof JSONArray ? data.toString() : gson.toJson(data), type);
        return list == null ? new ArrayList<>() : list;
    }
}
