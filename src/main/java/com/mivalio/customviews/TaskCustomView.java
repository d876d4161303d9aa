/*
 * Builds and runs one task card on the checkout screen. render inflates the card and binds its
 * text fields, time pickers and deliver-now box directly to JobDetails setters, then
 * renderCustomFields draws an editor for each shown Item. Later changes redraw the custom fields
 * from the items' data. Every tap that can start a picker first calls touch, and for custom fields
 * also setCustomFieldPosition, so that the results CheckOutActivity passes to setTaskAddress,
 * onCameraImagePicked, onGalleryImagePicked, onDocumentPicked or onBarcodeScanned reach this card
 * and currentItem. The set…Error methods open the card, mark the field and scroll it into view.
 */
package com.mivalio.customviews;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.mivalio.R;
import com.mivalio.activity.AddressPickerActivity;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.adapter.SignupCustomFieldChecklistAdapter;
import com.mivalio.adapter.SignupCustomFieldImagesAdapter;
import com.mivalio.appdata.Dependencies;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.CustomFieldCheckListItem;
import com.mivalio.models.ImageListItem;
import com.mivalio.models.userdata.Category;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.DocumentUtils;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The card of one pickup (layout 3), delivery (layout 4) or appointment (layouts 1 and 2) on the
 * checkout screen. It attaches itself to its JobDetails and writes into it what the customer
 * enters, each custom field's value going into its Item's data (images and documents as a JSON
 * array of paths). The pickers it starts answer through CheckOutActivity, which hands each result
 * to the card last touched.
 */
public class TaskCustomView implements Item.Listener, CustomFieldListener {

    private final CheckOutActivity activity;
    private final UserData userData;
    private JobDetails jobDetails;
    private NestedScrollView scrollView;
    private View view;
    /**
     * llTaskDetails is the collapsible body that the header click and closeTaskDetails toggle;
     * llCustomFields is emptied and refilled on every renderCustomFields.
     */
    private LinearLayout llTaskDetails, llCustomFields;
    private TextView tvAddress, tvStartTime, tvEndTime;
    private EditText etPhone, etEmail;
    /**
     * True for every layout except 4, so appointment cards (layouts 1 and 2) also report
     * themselves to CheckOutActivity as pickups.
     */
    private boolean isPickup;
    /** The custom field that the customer worked on last. */
    private Item currentItem;
    /**
     * The file the camera was told to write into, set just before the capture starts and read back
     * by onCameraImagePicked.
     */
    private String cameraImagePath;

    /**
     * Lets bindText and pickDate write a picked or typed value through a method reference such as
     * jobDetails::setUsername or item::setData.
     */
    private interface Setter<T> {
        void set(T value);
    }

    public TaskCustomView(CheckOutActivity activity, UserData userData, List<Category> categories) {
        this.activity = activity;
        this.userData = userData;
    }

    /**
     * The first task of its list takes the delivery type's custom fields when they have arrived.
     */
    public View render(JobDetails jobDetails, NestedScrollView scrollView, boolean isFirstTask) {
        this.jobDetails = jobDetails;
        this.scrollView = scrollView;
        // The job keeps this card as its listener, and getView answers with the card itself.
        jobDetails.setListener(this);
        int layoutType = jobDetails.getLayoutType();
        // Example: layout 1 or 2 gives isAppointment and isPickup both true, layout 3 gives a
        // pickup only, and layout 4 gives a delivery.
        boolean isAppointment = layoutType == 1 || layoutType == 2;
        isPickup = layoutType != 4;
        // Inflated against the scroll view for layout parameters but not attached, because render
        // returns the view for the caller to add.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_task_item, scrollView, false);
        llTaskDetails = view.findViewById(R.id.llTaskDetails);
        llCustomFields = view.findViewById(R.id.llCustomFields);
        ((TextView) view.findViewById(R.id.tvTaskTitle)).setText(isAppointment ? R.string.task_appointment
                : isPickup ? R.string.task_pickup : R.string.task_delivery);

        View tvRemove = view.findViewById(R.id.tvRemoveTask);
        tvRemove.setVisibility(jobDetails.isHideRemove() ? View.GONE : View.VISIBLE);
        // CheckOutActivity identifies the card by its root view and pickup flag, both for removal
        // and in touch.
        tvRemove.setOnClickListener(v -> activity.onTaskRemoved(view, isPickup));
        view.findViewById(R.id.llTaskHeader).setOnClickListener(v -> {
            // open is read before closeOtherItems runs, so the click toggles this card's own
            // state: a closed card opens and an open one closes.
            boolean open = llTaskDetails.getVisibility() != View.VISIBLE;
            touch();
            activity.closeOtherItems(view, isPickup);
            llTaskDetails.setVisibility(open ? View.VISIBLE : View.GONE);
        });

        tvAddress = view.findViewById(R.id.tvTaskAddress);
        tvAddress.setText(jobDetails.getAddress());
        // touch inside start marks this card first, so the address picked for request 513 can come
        // back through setTaskAddress.
        tvAddress.setOnClickListener(v -> start(new Intent(activity, AddressPickerActivity.class), 513));
        // Every edit goes straight into the job. Only phone and email are kept as fields, because
        // only they receive errors later.
        bindText(view.findViewById(R.id.etTaskName), jobDetails.getUsername(), jobDetails::setUsername);
        etPhone = bindText(view.findViewById(R.id.etTaskPhone), jobDetails.getPhoneNumber(), jobDetails::setPhoneNumber);
        etEmail = bindText(view.findViewById(R.id.etTaskEmail), jobDetails.getEmail(), jobDetails::setEmail);

        tvStartTime = view.findViewById(R.id.tvStartTime);
        tvEndTime = view.findViewById(R.id.tvEndTime);
        tvStartTime.setHint(isAppointment ? R.string.task_start_date_time : R.string.date_time);
        // The earliest selectable date is now and there is no upper bound (0). After a pick,
        // setDateTime(true) may push the end time forward.
        tvStartTime.setOnClickListener(v -> pickDate(tvStartTime, true, System.currentTimeMillis(), 0,
                jobDetails.getPickupTime(), time -> {
                    jobDetails.setPickupTime(time);
                    setDateTime(true);
                }));
        tvEndTime.setVisibility(isAppointment ? View.VISIBLE : View.GONE);
        // An end earlier than start + span is reset by setDateTime(true) to exactly start + span.
        tvEndTime.setOnClickListener(v -> pickDate(tvEndTime, true, System.currentTimeMillis(), 0,
                jobDetails.getDeliveryTime(), time -> {
                    jobDetails.setDeliveryTime(time);
                    setDateTime(true);
                }));

        // Deliver-now takes effect only in workflow 0 (CheckOutActivity.getTaskJSONArray), where it
        // gives a pickup now + 15 minutes and a delivery the latest pickup + 15 minutes.
        CheckBox cbDeliverNow = view.findViewById(R.id.cbDeliverNow);
        cbDeliverNow.setVisibility(Dependencies.isOrderNow(activity)
                && userData.getData().getFormSettings().get(0).getWorkFlow() == 0 ? View.VISIBLE : View.GONE);
        cbDeliverNow.setOnCheckedChangeListener((button, checked) -> {
            touch();
            jobDetails.setDeliverNow(checked);
            tvStartTime.setEnabled(!checked);
            if (checked) {
                // A pickup gets now + 15 minutes. A delivery gets CheckOutActivity's latest pickup
                // + 15 minutes, so a latest pickup at 10:00 gives 10:15. Unchecking re-enables the
                // start picker and leaves the time unchanged.
                jobDetails.setPickupTime((isPickup ? System.currentTimeMillis() : activity.getMaxPickupTime()) + 15 * 60000L);
                setDateTime(true);
            }
        });
        // Called with true so that an end time already long enough is kept on the first draw.
        setDateTime(true);

        // Only the first task that has no items of its own takes the template.
        // renderCustomFields(true) then gives it its own Item copies, so its edits do not reach
        // the template's objects.
        if (isFirstTask && jobDetails.getItems() == null && activity.getDeliveryTypeTemplateItems() != null) {
            jobDetails.setItems(activity.getDeliveryTypeTemplateItems());
            renderCustomFields(true);
        } else {
            renderCustomFields(false);
        }
        return view;
    }

    @Override
    public Object getView() {
        return this;
    }

    /** Makes this card the one that CheckOutActivity hands results to. */
    private void touch() {
        activity.setTaskItemPosition(view, isPickup);
    }

    private void start(Intent intent, int requestCode) {
        touch();
        // touch must come before the launch, because the result arrives later through
        // CheckOutActivity and is routed to whichever card was touched last.
        activity.startActivityForResult(intent, requestCode);
    }

    private EditText bindText(EditText editText, String value, Setter<String> setter) {
        // The initial setText runs before the watcher is attached, so filling the field does not
        // write back through setter; only the user's edits do.
        editText.setText(value);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setter.set(s.toString());
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                touch();
            }
        });
        return editText;
    }

    private static void show(TextView field, String text) {
        field.setText(text);
        // Also clears any error mark that showError left on the field.
        field.setError(null);
    }

    /**
     * A date picker, then a time picker when withTime; min and max (0 for none) bound the date.
     */
    private void pickDate(TextView field, boolean withTime, long min, long max, long current, Setter<Long> setter) {
        touch();
        Calendar calendar = Calendar.getInstance();
        // With current at 0, the dialogs open on the present moment.
        if (current != 0) {
            calendar.setTimeInMillis(current);
        }
        // Seconds and milliseconds are zeroed so that every picked value is a whole minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        DatePickerDialog dialog = new DatePickerDialog(activity, (picker, year, month, day) -> {
            // Only the date changes here. The hour and minute of the starting calendar stay until
            // the time picker sets them.
            calendar.set(year, month, day);
            if (!withTime) {
                setter.set(calendar.getTimeInMillis());
                field.setError(null);
                return;
            }
            // The 24-hour time picker opens on the calendar's hour and minute.
            new TimePickerDialog(activity, (timePicker, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                setter.set(calendar.getTimeInMillis());
                field.setError(null);
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // A bound of 0 means none. Date-Future passes now as min, so today and later dates can be
        // chosen.
        if (min != 0) {
            dialog.getDatePicker().setMinDate(min);
        }
        if (max != 0) {
            dialog.getDatePicker().setMaxDate(max);
        }
        dialog.show();
    }

    private static String format(long millis, String pattern) {
        // A time of 0 means unset and shows as empty text, which leaves the hint visible.
        return millis == 0 ? "" : DateUtils.getInstance().getFormattedDate(millis, pattern);
    }

    /**
     * Shows the task's times. For appointments the end follows the start by at least the minimum
     * span (the cart products' durations × quantities, else 15 minutes, as CheckOutActivity checks
     * it): kept when long enough when isInitial, set to exactly that span when the cart changed.
     */
    public void setDateTime(boolean isInitial) {
        long start = jobDetails.getPickupTime();
        long span = 0;
        for (com.mivalio.models.ProductCatalogueData.Datum product : Dependencies.getSelectedProductsArrayList()) {
            if (product.hasDuration()) {
                // span is in milliseconds, since it is added to start. Example: one product of 1
                // 800 000 ms with quantity 2 and another with quantity 1 give 5 400 000 ms, which
                // is 90 minutes.
                span += product.getDuration() * product.getSelectedQuantity();
            }
        }
        // Without any durations the span is 900 000 ms, which is 15 minutes.
        span = span == 0 ? 900000L : span;
        int layoutType = jobDetails.getLayoutType();
        // Example with start 10:00 and span 15 minutes: when isInitial is true, an end of 10:05
        // becomes 10:15 and an end of 11:00 stays; when it is false, the end becomes 10:15 either
        // way. Nothing changes while start is 0.
        if (start != 0 && (layoutType == 1 || layoutType == 2)
                && (!isInitial || jobDetails.getDeliveryTime() < start + span)) {
            jobDetails.setDeliveryTime(start + span);
        }
        show(tvStartTime, format(start, "dd MMM yyyy, HH:mm"));
        // The end row is filled for every layout, although it is only visible for appointments.
        show(tvEndTime, format(jobDetails.getDeliveryTime(), "dd MMM yyyy, HH:mm"));
    }

    /**
     * Draws the custom fields again from the items' data. After the items changed (isUpdated) the
     * card takes its own copies, so that no other card shares its values.
     */
    public void renderCustomFields(boolean isUpdated) {
        // Every call rebuilds all field views, so their listeners and adapters are created again
        // from the items' current data.
        llCustomFields.removeAllViews();
        if (jobDetails.getItems() == null) {
            return;
        }
        if (isUpdated) {
            ArrayList<Item> copies = new ArrayList<>();
            for (Item item : jobDetails.getItems()) {
                copies.add(new Item(item));
            }
            jobDetails.setItems(copies);
        }
        // Hidden items keep their data but get no view and no error listener in this pass.
        for (Item item : jobDetails.getItems()) {
            if (item.isShow()) {
                renderField(item);
            }
        }
    }

    /**
     * One custom field: its label and the view that edits its data. The view that shows the
     * field's error is what the item's listener returns.
     */
    private void renderField(Item item) {
        String type = item.getDataType();
        String value = String.valueOf(item.getData());
        boolean editable = !item.isReadOnly();
        TextView label = new TextView(activity, null, 0, R.style.TaskLabel);
        label.setText(item.getDisplayName());
        llCustomFields.addView(label);
        // field starts as the label and is replaced by whatever view each type builds. Its final
        // value becomes the item's error target.
        TextView field = label;
        switch (type) {
            case "Text":
            case "Email":
            case "Telephone":
            case "URL":
            case "Number":
                field = bindText(new EditText(activity), value, item::setData);
                // Number accepts decimals. Text, the only other type reaching this case, gets
                // plain text input.
                field.setInputType(type.equals("Email") ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        : type.equals("Telephone") ? InputType.TYPE_CLASS_PHONE
                        : type.equals("URL") ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI
                        : type.equals("Number") ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        : InputType.TYPE_CLASS_TEXT);
                field.setEnabled(editable);
                llCustomFields.addView(field);
                break;

            case "Dropdown":
                // The option strings are rebuilt from the item's dropdown on every tap. A choice
                // stores its value text and shows it on the picker, clearing any error.
                field = picker(item, value, R.string.task_select, editable, v -> {
                    String[] options = new String[item.getDropdown().size()];
                    for (int i = 0; i < options.length; i++) {
                        options[i] = item.getDropdown().get(i).getValue();
                    }
                    new AlertDialog.Builder(activity).setTitle(item.getDisplayName()).setItems(options, (dialog, which) -> {
                        item.setData(options[which]);
                        show((TextView) v, options[which]);
                    }).show();
                });
                break;

            case "Checkbox":
                CheckBox checkBox = new CheckBox(activity);
                // The data is stored as the text "true" or "false". Any other text reads as
                // unchecked.
                checkBox.setChecked(Boolean.parseBoolean(value));
                checkBox.setEnabled(editable);
                checkBox.setOnCheckedChangeListener((button, checked) -> {
                    touch();
                    item.setData(String.valueOf(checked));
                });
                llCustomFields.addView(checkBox);
                field = checkBox;
                break;

            case "Barcode":
                // The scan result is not read here. tappable has already set currentItem, so
                // onBarcodeScanned writes the code into this item.
                field = picker(item, value, R.string.task_scan, editable, v -> new IntentIntegrator(activity).initiateScan());
                break;

            case "Image":
                // paths converts the data into its JSONArray form before the strip entries are
                // read from it.
                paths(item);
                ArrayList<ImageListItem> images = CustomFieldDocumentView.entries(item);
                RecyclerView strip = new RecyclerView(activity);
                strip.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                strip.setAdapter(new SignupCustomFieldImagesAdapter(activity, images, item));
                // The image viewer deletes through CheckOutActivity, which asks this card.
                strip.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                        // Returns false so the touch still reaches the images. It only records the
                        // item and the card before the viewer can delete.
                        setCustomFieldPosition(item);
                        touch();
                        return false;
                    }
                });
                llCustomFields.addView(strip);
                if (editable) {
                    // Request codes 2 and 4 reach onRequestPermissionsResult, directly if the
                    // permission is already held.
                    action(item, R.string.task_camera, v -> askPermission(Manifest.permission.CAMERA, 2));
                    action(item, R.string.task_gallery, v -> askPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 4));
                }
                break;

            case "Document":
                // The document view shows the field's label itself.
                llCustomFields.removeView(label);
                paths(item);
                llCustomFields.addView(new CustomFieldDocumentView(activity, this, 0).render(item));
                if (editable) {
                    // Request 546 accepts any openable file. The path comes back through
                    // onDocumentPicked into currentItem, which tappable set before the launch.
                    field = action(item, R.string.task_add_document, v -> start(new Intent(Intent.ACTION_GET_CONTENT)
                            .setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), 546));
                }
                break;

            case "Checklist":
                // Data that is not yet a String, such as a list Gson read, is turned back into
                // JSON text first.
                String json = item.getData() instanceof String ? value : new Gson().toJson(item.getData());
                // Kept as the JSON text that a tick writes, not as the list Gson read.
                item.setData(json);
                ArrayList<CustomFieldCheckListItem> checkList = new Gson().fromJson(json,
                        new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                        }.getType());
                RecyclerView list = new RecyclerView(activity);
                list.setLayoutManager(new LinearLayoutManager(activity));
                // fromJson gives null for empty input, so an empty list is passed instead.
                list.setAdapter(new SignupCustomFieldChecklistAdapter(checkList == null ? new ArrayList<>() : checkList, item));
                llCustomFields.addView(list);
                break;

            default:
                // Date, Date-Future, Date-Past, Date-Today, Date-Time, Datetime-Future, Datetime-Past
                if (type.startsWith("Date")) {
                    // Example: Datetime-Past gives withTime true, the pattern with seconds, and
                    // now as the max date. Date-Today sets both min and max to now, so only today
                    // can be chosen.
                    boolean withTime = type.toLowerCase().contains("time");
                    String pattern = withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
                    boolean future = type.endsWith("Future") || type.endsWith("Today");
                    boolean past = type.endsWith("Past") || type.endsWith("Today");
                    field = picker(item, value, R.string.task_select, editable, v -> {
                        long now = System.currentTimeMillis();
                        // current is 0, so the picker opens on now rather than on the stored
                        // value.
                        pickDate((TextView) v, withTime, future ? now : 0, past ? now : 0, 0, time -> {
                            item.setData(format(time, pattern));
                            ((TextView) v).setText(item.getData().toString());
                        });
                    });
                } else {
                    // Any other type shows its value read-only in a disabled picker whose click
                    // does nothing.
                    field = picker(item, value, R.string.task_select, false, v -> {
                    });
                }
                break;
        }
        // A final copy is needed because the lambda cannot capture field, which is reassigned
        // above.
        TextView errorView = field;
        item.setListener(() -> errorView);
    }

    /** A text that starts something for its field when tapped. */
    private TextView tappable(int style, Item item, String text, View.OnClickListener listener) {
        TextView tappable = new TextView(activity, null, 0, style);
        tappable.setText(text);
        tappable.setOnClickListener(v -> {
            // currentItem is set before touch and the action, so any result the action starts
            // comes back to this item.
            setCustomFieldPosition(item);
            touch();
            listener.onClick(v);
        });
        llCustomFields.addView(tappable);
        return tappable;
    }

    private TextView picker(Item item, String value, int hint, boolean editable, View.OnClickListener listener) {
        TextView picker = tappable(R.style.TaskPicker, item, value, listener);
        picker.setHint(hint);
        // A disabled picker does not respond to clicks, so read-only fields cannot open their
        // dialogs.
        picker.setEnabled(editable);
        return picker;
    }

    private TextView action(Item item, int text, View.OnClickListener listener) {
        return tappable(R.style.TaskAction, item, activity.getString(text), listener);
    }

    /**
     * The field's paths as a JSONArray, which the booking sends as JSON; the data becomes that
     * very array.
     */
    private static JSONArray paths(Item item) {
        // A List, such as one Gson read, is copied into a new JSONArray. Any other value,
        // including null or a string, becomes an empty array. Afterwards the data and the returned
        // array are the same object, so put and remove change the item directly.
        if (!(item.getData() instanceof JSONArray)) {
            item.setData(new JSONArray(item.getData() instanceof List ? (List<?>) item.getData() : new ArrayList<>()));
        }
        return (JSONArray) item.getData();
    }

    private void addPath(String path) {
        // Nothing happens when the path could not be resolved or no field was touched. Otherwise
        // the path is appended and the fields are redrawn to show it.
        if (path != null && currentItem != null) {
            paths(currentItem).put(path);
            renderCustomFields(false);
        }
    }

    private void askPermission(String permission, int requestCode) {
        // If the permission is already held, a granted result is passed straight to the handler,
        // so both branches end in the same code.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * With the permission granted, 2 opens the camera (the picture goes to a file of the app's,
     * through its FileProvider) and 4 the gallery.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // The millisecond timestamp in the name gives each capture a new file in the app's
            // files directory.
            File file = new File(activity.getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            cameraImagePath = file.getAbsolutePath();
            Uri uri = FileProvider.getUriForFile(activity, "com.wassit.customer.provider", file);
            // The write grant on the content URI lets the camera app save into that file. The path
            // is added only when onCameraImagePicked is called.
            start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 502);
        } else if (requestCode == 4) {
            start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 503);
        }
    }

    public void onCameraImagePicked() {
        // Adds the path that was recorded when the capture started.
        addPath(cameraImagePath);
    }

    public void onGalleryImagePicked(Uri uri) {
        // The content URI is first turned into a file path; a null result is dropped by addPath.
        addPath(DocumentUtils.getFilePath(activity, uri));
    }

    public void onDocumentPicked(String filePath) {
        addPath(filePath);
    }

    public void onBarcodeScanned(String barcode) {
        if (currentItem != null) {
            // The scanned code replaces the field's data rather than being appended.
            currentItem.setData(barcode);
            renderCustomFields(false);
        }
    }

    public void setTaskAddress(String address, double latitude, double longitude) {
        // Writes the address and its coordinates into the job, and showing the address also clears
        // its error.
        jobDetails.setAddress(address);
        jobDetails.setLatitude(latitude);
        jobDetails.setLongitude(longitude);
        show(tvAddress, address);
    }

    @Override
    public void setCustomFieldPosition(Item item) {
        currentItem = item;
    }

    @Override
    public void deleteCustomFieldDocument(int position) {
        // Removes the entry at position from the path array of the item touched last, then redraws
        // the fields.
        paths(currentItem).remove(position);
        renderCustomFields(false);
    }

    public void deleteImage(int position) {
        // Images and documents use the same path array, so deleting an image is the same removal.
        deleteCustomFieldDocument(position);
    }

    /** Opens the card and shows the error on the field, scrolled into sight. */
    private void showError(TextView field, String error) {
        // The card is opened first so the field can be laid out.
        llTaskDetails.setVisibility(View.VISIBLE);
        field.setError(error);
        field.requestFocus();
        // Scrolling is posted so it runs after that layout pass. offsetDescendantRectToMyCoords
        // converts the field's rect into scroll-view coordinates, making rect.top the scroll
        // target.
        scrollView.post(() -> {
            Rect rect = new Rect();
            field.getDrawingRect(rect);
            scrollView.offsetDescendantRectToMyCoords(field, rect);
            scrollView.smoothScrollTo(0, rect.top);
        });
    }

    public void setStartTimeError(String error) {
        showError(tvStartTime, error);
    }

    public void setEndTimeError(String error) {
        showError(tvEndTime, error);
    }

    public void setAddressError(String error) {
        showError(tvAddress, error);
    }

    public void setPhoneError(String error) {
        showError(etPhone, error);
    }

    public void setEmailError(String error) {
        showError(etEmail, error);
    }

    public void setCustomFieldTextViewError(String error, Item item) {
        // Uses the view the item's listener returns, which renderField registered, so the item
        // must already have been drawn.
        showError((TextView) item.getView(), error);
    }

    public void closeTaskDetails() {
        llTaskDetails.setVisibility(View.GONE);
    }
}
