/*
 * Shows one task's details: driver, customer, schedule, one-time code, status badge, history,
 * custom fields and fare, with call, message and tracking actions. The task either comes
 * serialized in the arguments or, in delivery mode, is fetched by job and vendor id through the
 * REST client. Both paths store it in currentTask and call render, which fills every view from it.
 * onCreateView reads the arguments before init looks up the views, and init then calls render.
 * render does nothing while currentTask is null, so a fetched task is drawn only when its
 * asynchronous callback calls render again.
 */
package com.mivalio.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hippo.ChatByUniqueIdAttributes;
import com.hippo.HippoConfig;
import com.mivalio.R;
import com.mivalio.activity.TaskDetailsActivity;
import com.mivalio.activity.WebViewActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.customviews.CustomFieldDocumentView;
import com.mivalio.customviews.TaskDetailsCustomField;
import com.mivalio.customviews.TaskDetailsCustomFieldImage;
import com.mivalio.customviews.TaskHistoryCustomView;
import com.mivalio.fragment.BaseFragment;
import com.mivalio.models.BaseModel;
import com.mivalio.models.taskdetails.FleetMovement;
import com.mivalio.models.taskdetails.TaskData;
import com.mivalio.models.taskdetails.TaskDetails;
import com.mivalio.models.taskdetails.TaskHistory;
import com.mivalio.models.userdata.Item;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers itself as the click listener for the call, message, navigation and receipt views; the
 * metadata keys interface only contributes constants.
 */
public class TaskDetailsFragment extends BaseFragment implements View.OnClickListener, Keys.MetaDataKeys {

    private ImageView ivNavigation;
    private AppCompatImageButton ivDriverCall, ivDriverMessage;
    private TextView tvFareText, tvFareValue, tvDriverName, tvDriverNotes, tvTaskId, tvCustomerName,
            tvAddress, tvDateTime, tvContact, tvEmail, tvTaskStatus, tvHistoryLabel;
    private TextView tvViewReceipt, tvTaskOtp;
    private LinearLayout llCustomFields, llTaskHistory, llCallButtons;
    /**
     * Host activity, cast to TaskDetailsActivity. It is set again in readBundle, init and
     * updateFragment(int, int), and serves as the context for requests and views, as the source of
     * userData and as the receiver of setDeliveryTask.
     */
    private TaskDetailsActivity activity;
    /**
     * Task currently displayed; while it is null, render returns before touching any view.
     */
    private TaskData currentTask;
    /**
     * Set to true only in the fetch success callback and never reset, so getPath returns fleet
     * movement only once a fetch has succeeded.
     */
    private boolean isDataInCurrentTask = false;

    /**
     * The is_delivery flag picks the source. True starts a network fetch with the stored ids, and
     * Bundle.getInt yields 0 for a missing key. False takes the serialized TaskData, which can be
     * null. A null bundle leaves currentTask as it was.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            boolean isDelivery = bundle.getBoolean("is_delivery");
            if (isDelivery) {
                activity = (TaskDetailsActivity) getActivity();
                int jobId = bundle.getInt("job_id");
                int vendorId = bundle.getInt("vendor_id");
                getTaskDetails(jobId, vendorId);
            } else {
                currentTask = (TaskData) bundle.getSerializable(TaskData.class.getName());
            }
        }
    }

    /**
     * All four values are always stored, but readBundle uses the ids only when isDelivery is true
     * and the task only when it is false.
     */
    public static TaskDetailsFragment newInstance(TaskData taskData, int vendorId, int jobId, boolean isDelivery) {

        Bundle args = new Bundle();
        args.putSerializable(TaskData.class.getName(), taskData);
        args.putInt("vendor_id", vendorId);
        args.putInt("job_id", jobId);
        args.putBoolean("is_delivery", isDelivery);
        TaskDetailsFragment fragment = new TaskDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the task and redraws at once. render dereferences the views found in init, so this
     * must run only after onCreateView.
     */
    public void updateFragment(TaskData taskData) {
        this.currentTask = taskData;
        render();
    }

    /**
     * Refreshes by fetching again. The new task appears only when the asynchronous success
     * callback runs render.
     */
    public void updateFragment(int jobId, int vendorId) {
        activity = (TaskDetailsActivity) getActivity();
        getTaskDetails(jobId, vendorId);
    }

    /**
     * Sends the device type and access token from Dependencies together with both ids to
     * getJobDetails. The call is enqueued, so it returns before any result exists.
     */
    private void getTaskDetails(int jobId, int vendorId) {

        CommonParams params = new CommonParams.Builder()
                .add("app_device_type", Dependencies.getDeviceType(activity))
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("vendor_id", vendorId)
                .add("job_id", jobId)
                .build();

        RestClient.getApiInterface(activity)
                .getJobDetails(params.getMap())
                .enqueue(new ResponseResolver<BaseModel>(activity, false, false) {
                    @Override
                    public void success(BaseModel baseModel) {
                        TaskDetails taskDetails = new TaskDetails();

                        // The body is parsed as a TaskData array. A parse failure is only printed
                        // and leaves taskDetails without the parsed list, so the emptiness check
                        // below ends the callback.
                        try {
                            TaskData[] data = baseModel.toResponseModel(TaskData[].class);
                            taskDetails.setData(new ArrayList<TaskData>(Arrays.asList(data)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A screen already left, or an answer with no task, leaves nothing to
                        // draw.
                        if (!isAdded() || Utils.isEmpty(taskDetails.getData()))
                            return;
                        // Only the first returned task is used; any further entries are ignored.
                        // The flag set next lets getPath expose this task's fleet movement.
                        currentTask = taskDetails.getData().get(0);
                        isDataInCurrentTask = true;
                        render();

                        // Passes the fetched task to the host activity, which receives only tasks
                        // that came from a fetch.
                        if (activity != null)
                            activity.setDeliveryTask(currentTask);

                        // Logs a Firebase Analytics event whose name and item_id are both
                        // "api_success".
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", bundle);
                    }

                    @Override
                    public void failure(APIError error) {
                        // A failed fetch only logs an analytics event; the views and any earlier
                        // task stay as they were.
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", bundle);
                    }
                });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // readBundle runs before init so that a serialized task is already in currentTask when
        // init ends with render.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_task_details, container, false);

        readBundle(getArguments());
        init(view);

        return view;
    }

    /**
     * Must run after inflation; every field it assigns is dereferenced later by render and the
     * render helpers.
     */
    private void init(ViewGroup view) {
        activity = (TaskDetailsActivity) getActivity();

        tvHistoryLabel = view.findViewById(R.id.tvHistoryLabel);
        tvFareText = view.findViewById(R.id.tvFareText);
        tvFareValue = view.findViewById(R.id.tvFareValue);
        tvViewReceipt = view.findViewById(R.id.tvViewReceipt);
        TextView tvDriverLabel = view.findViewById(R.id.tvDriverLabel);
        tvTaskOtp = view.findViewById(R.id.task_details_fragment_tv_otp);
        // The driver label depends on the package name: "healthcare" shows the doctor string and
        // "ecommerce" the agent string. Otherwise the driver_en word inside the Driver string is
        // replaced with the name that Utils.callFleetAs returns.
        if (activity.getPackageName().contains("healthcare")) {
            tvDriverLabel.setText(R.string.doctor);
        } else if (activity.getPackageName().contains("ecommerce")) {
            tvDriverLabel.setText(R.string.agent);
        } else {
            tvDriverLabel.setText(getString(R.string.Driver).replace(getString(R.string.driver_en), Utils.callFleetAs(activity, true)));
        }
        tvDriverName = view.findViewById(R.id.tvDriverName);
        tvDriverNotes = view.findViewById(R.id.tvDriverNotes);
        tvTaskId = view.findViewById(R.id.tvTaskId);
        tvCustomerName = view.findViewById(R.id.tvCustomerName);
        tvAddress = view.findViewById(R.id.tvAddress);
        tvDateTime = view.findViewById(R.id.tvDateTime);
        tvContact = view.findViewById(R.id.tvContact);
        tvEmail = view.findViewById(R.id.tvEmail);
        llCustomFields = view.findViewById(R.id.llCustomFields);
        llTaskHistory = view.findViewById(R.id.llTaskHistory);
        llCallButtons = view.findViewById(R.id.llCallButtons);
        ivDriverCall = view.findViewById(R.id.ivDriverCall);
        ivDriverMessage = view.findViewById(R.id.ivDriverMessage);
        ivNavigation = view.findViewById(R.id.ivNavigation);
        ivDriverMessage.setImageResource(R.drawable.ic_icon_driver_message);
        tvTaskStatus = view.findViewById(R.id.tvTaskStatus);

        // The receipt view gets a listener, but it starts hidden, and setFareValues only ever
        // hides it.
        Utils.setOnClickListener(this, tvViewReceipt, ivDriverCall, ivDriverMessage, ivNavigation);
        Utils.setVisibility(View.GONE, tvViewReceipt);
        render();
    }

    private void render() {
        if (currentTask == null)
            return;

        // There are three cases. With masking on and chat off, the message button is hidden and
        // the call button shown, and calls go through callAgentByMasking. With no fleet phone,
        // both buttons are hidden. Otherwise call, message and navigation are all shown.
        // Navigation visibility changes only in the last case.
        if (AppConfig.getConfig(activity).isMasking() && !AppConfig.getConfig(activity).getIsHippoChatEnabled()) {
            Utils.setVisibility(View.GONE, ivDriverMessage);
            ivDriverCall.setVisibility(View.VISIBLE);
        } else if (Utils.isEmpty(currentTask.getFleetPhone()))
            Utils.setVisibility(View.GONE, ivDriverCall, ivDriverMessage);
        else
            Utils.setVisibility(View.VISIBLE, ivDriverCall, ivDriverMessage, ivNavigation);

        tvDriverName.setText(currentTask.getFleetName() == null ? "-" : currentTask.getFleetName());

        // Notes are hidden when empty and set only when present, so stale text can remain in the
        // hidden view.
        tvDriverNotes.setVisibility(currentTask.getFleetNotes().isEmpty() ? View.GONE : View.VISIBLE);
        if (!currentTask.getFleetNotes().isEmpty())
            tvDriverNotes.setText(currentTask.getFleetNotes());

        // The whole button row follows the task's call flag and overrides the visibility of the
        // individual buttons chosen above.
        llCallButtons.setVisibility(currentTask.isCallBtnEnabled() ? View.VISIBLE : View.GONE);

        // The job id is shown after the hash_sign string.
        tvTaskId.setText(getString(R.string.hash_sign) + currentTask.getJobId());
        tvCustomerName.setText(currentTask.getCustomerUsername().isEmpty() ? "-" : currentTask.getCustomerUsername());
        tvAddress.setText(currentTask.getJobAddress());

        // Appointment and mobile-workforce tasks show a "pickup - delivery" range. If formatting
        // either end throws, only the pickup time is shown. Pick-up tasks show the pickup time and
        // every other type the delivery time. All use day, short month, year and a 12-hour time
        // with an AM/PM marker.
        String dateTime;
        if (Constants.TaskType.getTaskByValue(currentTask.getJobType()) == Constants.TaskType.APPOINTMENT || Constants.TaskType.getTaskByValue(currentTask.getJobType()) == Constants.TaskType.MOBILE_WORKFORCE) {
            try {
                DateUtils dateUtils = DateUtils.getInstance();
                String fromDate = dateUtils.parseDateAs(currentTask.getJobPickupDatetime(), "dd MMM, yyyy, hh:mm aa");
                dateTime = fromDate + " - " + DateUtils.getInstance().parseDateAs(currentTask.getJobDeliveryDatetime(), "dd MMM, yyyy, hh:mm aa");
            } catch (Exception e) {
                e.printStackTrace();
                dateTime = DateUtils.getInstance().parseDateAs(currentTask.getJobPickupDatetime(), "dd MMM, yyyy, hh:mm aa");
            }
        } else
            dateTime = currentTask.getJobType() == Constants.TaskType.PICK_UP.value ? DateUtils.getInstance().parseDateAs(currentTask.getJobPickupDatetime(), "dd MMM, yyyy, hh:mm aa") : DateUtils.getInstance().parseDateAs(currentTask.getJobDeliveryDatetime(), "dd MMM, yyyy, hh:mm aa");

        // The code appears only when it is non-zero and the task is not completed. For a code of
        // 4821 the text reads the localized prefix, then " : ", then 4821 in bold primary colour.
        if (currentTask.getCustomerTaskOtp() != 0 && !currentTask.isCompleted()) {
            tvTaskOtp.setVisibility(View.VISIBLE);
            tvTaskOtp.setText(getString(R.string.your_otp_is_text));
            tvTaskOtp.append(" : ");
            tvTaskOtp.append(getColoredString(String.valueOf(currentTask.getCustomerTaskOtp()), ContextCompat.getColor(activity, R.color.colorPrimary)));
        } else {
            tvTaskOtp.setVisibility(View.GONE);
        }

        tvDateTime.setText(dateTime);
        tvEmail.setText(Utils.assign(currentTask.getCustomerEmail(), "-"));
        // An empty phone and the literal "0" both display as "-".
        tvContact.setText(currentTask.getCustomerPhone().isEmpty() || currentTask.getCustomerPhone().equalsIgnoreCase("0") ? "-" : currentTask.getCustomerPhone());

        // The size check guards get(0). The scheduled label is used when
        // Utils.isShowScheduledStatus approves it, given the unassigned flag, the first history
        // entry's creation time, the pickup time, the schedule offset from the first form setting
        // in the host's user data, and the vertical. Otherwise the label comes from the job
        // status.
        if (currentTask.getTaskHistory().size() > 0 && Utils.isShowScheduledStatus(activity, currentTask.isJobUnassigned(), currentTask.getTaskHistory().get(0).getCreationDatetime(),
                currentTask.getJobPickupDatetime(),
                activity.userData.getData().getFormSettings().get(0).getScheduleOffsetTime(), currentTask.getJobVertical()))

            tvTaskStatus.setText(getString(Constants.TaskStatus.SCHEDULED.passiveResourceId));
        else
            tvTaskStatus.setText(getString(Constants.TaskStatus.getTaskStatusByValue(currentTask.getJobStatus()).passiveResourceId));
        // The badge colour always comes from the real job status, even when the label reads
        // scheduled.
        tvTaskStatus.setBackground(getTaskStatusDrawable(Constants.TaskStatus.getColorRes(currentTask.getJobStatus())));

        // Each of these helpers clears its container before adding views, so repeated renders do
        // not duplicate rows.
        renderTaskHistory();
        renderCustomFields(currentTask.getFields().getCustomField());
        setFareValues(currentTask.getFields().getCustomField());
    }

    /**
     * Colours and bolds the whole text. A span covering the full length is fixed at creation and
     * does not grow with text appended to the TextView.
     */
    private Spannable getColoredString(String text, int color) {
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * Builds a filled rounded rectangle with a 3dp corner radius. Before API 23 the colour is
     * resolved through ContextCompat, and from API 23 through Resources.getColor with no theme.
     */
    private Drawable getTaskStatusDrawable(int colorRes) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(Utils.convertDpToPixels(activity, 3f));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            drawable.setColor(ContextCompat.getColor(activity, colorRes));
        else
            drawable.setColor(activity.getResources().getColor(colorRes, null));
        return drawable;
    }

    /**
     * Before a successful fetch this returns a fresh empty list, even if a serialized task is
     * shown.
     */
    public List<FleetMovement> getPath() {
        if (isDataInCurrentTask)
            return currentTask.getFleetMovement();
        else
            return new ArrayList<>();
    }

    /**
     * Keeps task_assignment entries and state_changed entries whose description contains neither
     * the localized created nor the localized modified string. All other types are dropped. The
     * header is hidden when no row was added.
     */
    private void renderTaskHistory() {
        llTaskHistory.removeAllViews();

        for (TaskHistory taskHistory : currentTask.getTaskHistory()) {

            if (taskHistory.getType().equals("task_assignment"))
                llTaskHistory.addView(new TaskHistoryCustomView(activity).render(taskHistory));

            if (taskHistory.getType().equals("state_changed") && (!taskHistory.getDescription().contains(activity.getString(R.string.created)) && !taskHistory.getDescription().contains(activity.getString(R.string.modified)))) {
                llTaskHistory.addView(new TaskHistoryCustomView(activity).render(taskHistory));
            }
        }

        tvHistoryLabel.setVisibility(llTaskHistory.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Only items flagged to show are drawn, and each one is marked readable-from-profile first,
     * which changes the task's own Item. Type names must match exactly. Text-like and date types
     * share one view, while images and documents get their own. An unknown type leaves fieldView
     * null and is skipped.
     */
    private void renderCustomFields(List<Item> customFields) {
        llCustomFields.removeAllViews();

        for (final Item item : customFields) {
            if (item.isShow()) {
                item.setReadableFromProfile(true);

                View fieldView = null;
                switch (item.getDataType()) {
                    case "Text":
                    case "Email":
                    case "Telephone":
                    case "URL":
                    case "Number":
                    case "Barcode":
                    case "Dropdown":
                    case "Checkbox":
                    case "Date":
                    case "Date-Future":
                    case "Date-Past":
                    case "Date-Today":
                    case "Date-Time":
                    case "Datetime-Future":
                    case "Datetime-Past":
                        fieldView = new TaskDetailsCustomField(activity, activity.userData).render(item);
                        break;
                    case "Image":
                        fieldView = new TaskDetailsCustomFieldImage(activity).renderImages(item);
                        break;
                    case "Document":
                        fieldView = new CustomFieldDocumentView(activity, null, 1).render(item);
                        break;
                }

                if (fieldView != null)
                    llCustomFields.addView(fieldView);
            }
        }
    }

    /**
     * Labels match case-insensitively, and a later duplicate overwrites an earlier one. Each value
     * gets a trailing space, so currency "$" and fare "12.50" display as "$ 12.50 ". The fare
     * shows only for successful or cancelled tasks that have a fare. Otherwise the fare views and
     * the receipt are hidden.
     */
    private void setFareValues(List<Item> items) {
        String fareValue = "", currency = "";

        for (Item item : items) {
            if (item.getLabel().equalsIgnoreCase("totalFare"))
                fareValue = item.getData() + " ";
            else if (item.getLabel().equalsIgnoreCase("currencySymbol"))
                currency = item.getData() + " ";
        }

        if ((currentTask.isTaskSuccessful() || currentTask.isTaskCanceled()) && !fareValue.isEmpty()) {
            Utils.setVisibility(View.VISIBLE, tvFareText, tvFareValue);
            tvFareValue.setText(String.format("%s%s", currency, fareValue));
        } else
            Utils.setVisibility(View.GONE, tvFareText, tvFareValue, tvViewReceipt);
    }

    @Override
    public void onClick(View view) {
        // A false result from the click throttle drops the click entirely.
        if (!Utils.preventMultipleClicks())
            return;

        switch (view.getId()) {
            case R.id.ivDriverCall:
                // With masking the server arranges the call; otherwise the dialer opens with the
                // fleet phone.
                if (AppConfig.getConfig(activity).isMasking())
                    callAgentByMasking();
                else
                    Utils.openCallDialer(getActivity(), currentTask.getFleetPhone());
                break;
            case R.id.ivDriverMessage:
                // With chat enabled, the chat opens for this job, using the job id as both
                // transaction id and channel. The user key is "cust" plus the order id, and the
                // other key is "driver" plus the fleet id as an int, so fleet id "42" gives
                // "driver42". Otherwise a messaging app opens for the fleet phone.
                if (AppConfig.getConfig(getActivity()).getIsHippoChatEnabled()) {
                    ArrayList<String> tags = new ArrayList<>();
                    tags.add("Customer Support");
                    tags.add("Tookan");

                    ArrayList<String> otherUserUniqueKeys = new ArrayList<>();
                    otherUserUniqueKeys.add("driver" + (Utils.toInt(currentTask.getFleetId())));

                    ChatByUniqueIdAttributes attributes = new
                            ChatByUniqueIdAttributes.Builder()
                            .setTransactionId(String.valueOf(currentTask.getJobId()))
                            .setUserUniqueKey("cust" + currentTask.getOrderId()) /*unique key of your user.*/
                            .setOtherUserUniqueKeys(otherUserUniqueKeys) /* unique id of other user*/
                            .setChannelName(String.valueOf(currentTask.getJobId()))
                            .setTags(tags)
                            .build();
                    HippoConfig.getInstance().openChatByUniqueId(attributes);

                } else {
                    Utils.openMessagingApplication(getActivity(), currentTask.getFleetPhone());
                }
                break;
            case R.id.ivNavigation:
                // Without a tracking link a snackbar explains the error. Otherwise the link opens
                // in WebViewActivity with a tracking header and a slide transition.
                if (Utils.isEmpty(currentTask.getTrackingLink())) {
                    Utils.snackBar(activity, activity.getString(R.string.tracking_link_error), ivNavigation);
                } else {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url_webview", currentTask.getTrackingLink());
                    intent.putExtra("header_webview", activity.getString(R.string.tracking));
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;
        }
    }

    /**
     * Sends the job id, the access token under the "app_access_token" key and the device type to
     * the masking endpoint. On success the server's message appears in a snackbar over the
     * window's content view. The failure override adds no handling of its own.
     */
    private void callAgentByMasking() {
        CommonParams params = new CommonParams.Builder()
                .add("job_id", currentTask.getJobId())
                .add("app_access_token", Dependencies.getAccessToken(activity))
                .add("app_device_type", Dependencies.getDeviceType(activity))
                .build();

        RestClient.getApiInterface(activity).setCustomerMasking(params.getMap())
                .enqueue(new ResponseResolver<BaseModel>(activity, true, true) {
            @Override
            protected void success(BaseModel baseModel) {
                Utils.snackbarSuccess(activity, baseModel.getMessage(),
                        activity.getWindow().getDecorView().findViewById(android.R.id.content));
            }

            @Override
            protected void failure(APIError error) {
            }
        });
    }
}
