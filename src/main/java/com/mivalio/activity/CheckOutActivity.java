/*
 * Runs the checkout screen where a booking is put together, checked and sent. It shows one form
 * per pickup, delivery or appointment, chosen by the first form setting's workflow number. It also
 * takes a vehicle with its load and materials, an optional repeat rule and a delivery-type
 * template. When submit is pressed, the vehicle check, field validation and (for workflow 0) a
 * pickup-to-delivery distance lookup run in that order. Then one request-parameter map is built
 * and the flow either prices the job and opens payment or agent selection, or creates the task
 * directly. The two JobDetails lists stay index-aligned with the child views of the two task
 * containers, and a remembered list and position send results from other screens back to the form
 * that started them.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.hippo.HippoConfig;
import com.hippo.UnreadCount;
import com.mivalio.R;
import com.mivalio.adapter.SosAdapter;
import com.mivalio.adapter.VehicleAdapter;
import com.mivalio.adapters.CartAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.customviews.TaskCustomView;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.BottomOptionChooser;
import com.mivalio.listener.JobItemListener;
import com.mivalio.location.LocationUtils;
import com.mivalio.mapfiles.HttpRequester;
import com.mivalio.mapfiles.MapUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.SendPaymentTask.Data;
import com.mivalio.models.SendPaymentTask.SendPaymentForTask;
import com.mivalio.models.UniversalPojo;
import com.mivalio.models.VehicleData;
import com.mivalio.models.pricing.CustomPricing;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.models.userdata.Category;
import com.mivalio.models.userdata.Datum;
import com.mivalio.models.userdata.Dropdown;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.JobDetails;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.UserOptions;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.DocumentUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.SideMenuTransition;
import com.mivalio.utility.Transition;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for its own buttons, as the task forms' listener (position,
 * collapse, removal), as the vehicle list's selection callback and as the SOS list's number
 * callback.
 */
public class CheckOutActivity extends BaseActivity implements View.OnClickListener, JobItemListener,
        VehicleAdapter.VehicleInteractionInterface, SosAdapter.SosAdapterInterface {
    /**
     * Row that opens the delivery-type template chooser; it is shown only when at least one
     * template name is configured.
     */
    private LinearLayout llDeliveryType;
    /**
     * Index of the task form that last reported itself through setTaskItemPosition; with
     * isPickupPosition it tells getCustomTaskView() which form gets camera, gallery, barcode,
     * document, address and permission results.
     */
    private int currentTaskPosition;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; a second press within
     * 2000 ms of it leaves the app.
     */
    private long lastBackPressed;
    private LinearLayout llCartChild,llPickupTaskList,llDeliveryTaskList;
    private DrawerLayout mDrawerLayout;
    private TextView tvQuantityAgents, tvNumberOfAgents, tvProceedToPay;
    private NestedScrollView svCheckout;
    private TextView tvCartAction, tvSubTotal, tvCartSize, tvHippoChatCount, tvDeliveryTypeValue;
    private RecyclerView rvCart;
    private ImageView ibArrow;
    private EditText etDescription;
    private View llNumberOfAgents;
    /**
     * True when the form last reported through setTaskItemPosition belongs to the pickup
     * container, false for the delivery container.
     */
    private boolean isPickupPosition;

    /**
     * One JobDetails per pickup form, or per appointment form in workflows 1 and 2, kept in the
     * same order as the children of llPickupTaskList so a child index is also a list index.
     */
    private ArrayList<JobDetails>pickupArrayList;
    private TextView tvAddPickup,tvAddDelivery;
    /**
     * One JobDetails per delivery form, in the same order as the children of llDeliveryTaskList; a
     * delivery's scheduled time is stored in its pickup-time field.
     */
    private ArrayList<JobDetails>deliveryArrayList;
    /**
     * Requested agent count, kept between 1 and 9 by the plus and minus buttons and sent as
     * no_of_agents.
     */
    private int agentNumber = 1;
    /**
     * Pricing result from the server; its toll list is copied by index onto deliveries when
     * parameters are built, and it is set to null when the payment or agent screen returns.
     */
    private SendPaymentForTask sendPaymentForTask;
    /**
     * Data of the user option labelled percentage; it is passed on to the payment screen.
     */
    private String mEarningPercentage;
    /**
     * Account and form settings from the launching intent; the first form setting decides
     * workflow, N-level and forced pickup-and-delivery behaviour throughout.
     */
    private UserData userData;
    /**
     * True when Utils.getValuePayment gives a non-zero value; it makes submit go through a pricing
     * request before payment.
     */
    private boolean paymentMethodEnabled = false;
    /**
     * Decides whether the payment-method row is shown; set in showPaymentSlider.
     */
    private boolean isPaymentSliderEnabled = false;
    private ToggleButton tbRepeatTask;
    private RelativeLayout rlRepeatTask;
    /**
     * Repeat rule returned by RepeatTaskActivity; null until one comes back, and only sent when
     * the repeat toggle is also on.
     */
    private RepeatTaskModel repeatTaskModel;
    private TextView tvRepeatTaskSummary;
    /**
     * Name of the delivery-type template whose fields loaded successfully; it is sent as
     * template_name and stays unchanged when a load fails.
     */
    private String selectedDeliveryType;
    /**
     * Template names parsed once from the app config and then reused.
     */
    private List<String> templateList;
    /**
     * Custom field items of the selected template, placed on the first pickup and the first
     * delivery.
     */
    private ArrayList<Item> deliveryTypeTemplate;

    /**
     * Services chosen before this screen, from the intent; used for the description and the
     * subtotal in multi-category apps.
     */
    private List<Category> seletedServicesArrayList;
    /**
     * Payment value from Utils.getValuePayment; 0 means no payment step, and it is sent as
     * payment_method when non-zero.
     */
    private int valueEnabledPayment;
    private RecyclerView mVehicleRecyclerView;
    private RecyclerView.Adapter mVehicleAdapter;
    /**
     * Route length in kilometres from the distance lookup, reset to 0 before each submit and sent
     * in the job_distance custom field.
     */
    private double totalDistance;
    /**
     * Route duration in whole minutes from the same lookup, at least 1 when the lookup succeeds.
     */
    private Double totalTime;
    /**
     * Name of the chosen vehicle; empty means none has been chosen, and checkVehicleSelected then
     * blocks submit.
     */
    private String mVehicleName = "";
    /**
     * Maps a vehicle name to its comma-separated load options; replaced by the map built in
     * vehicleTemplateFields.
     */
    private HashMap<String, String> vehicleLoadRanges = new HashMap<>();
    /**
     * Index of the chosen load option, reset to 0 each time a vehicle is picked.
     */
    private int loadRangeSelectedPosition;
    /**
     * Custom field label that receives loadValue when fields are serialized, set from the chosen
     * vehicle name.
     */
    private String vehicleLabel = "";
    /**
     * Load option picked in the load dialog and sent as the data of the field named by
     * vehicleLabel.
     */
    private String loadValue;
    /**
     * Material options split on commas from the Type_De_Materiaux user option; openMaterialDialog
     * reads it.
     */
    private String[] materialList;
    /**
     * Checked state of each material option, rebuilt every time the material dialog opens.
     */
    private boolean[] materialTypes;
    /**
     * Materials confirmed in the last material dialog, joined with ", " into the Type_De_Materiaux
     * field.
     */
    private ArrayList<String> selectedMaterialArray = new ArrayList<>();
    private String[] materialValue;
    private HashMap<String, String> mSosMap = new HashMap<>();
    /**
     * Data of each user option whose label contains SOS, shown as a list in the SOS dialog.
     */
    private ArrayList<String> mSosList = new ArrayList<>();
    /**
     * Load options keyed by vehicle display name, filled from user options labelled with the
     * vehicle name and _Load.
     */
    private HashMap<String, String> mLoadList = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        Log.e("activity", "Checkout Activity");
        mActivity = this;
        // Clears the shared UIManager flag for the category fetch when this screen starts.
        UIManager.isGetSuperCategoriesInProgress = false;

        sendPaymentForTask = new SendPaymentForTask();
        // The intent must carry UserData with data and at least one form setting, because most of
        // this screen calls getFormSettings().get(0) on it.
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        Utils.initializeHippo(this, userData);

        // List of services chosen on the previous screen, read from the same extras;
        // getJobDescription and getSubTotal iterate it in multi-category apps.
        seletedServicesArrayList = (List<Category>) getIntent().getExtras().getSerializable("selected_services_list");

        // A success message from the launching screen takes precedence; the failure message is
        // shown only when there is no success message.
        if (getIntent().getStringExtra("success_message") != null) {
            Utils.snackbarSuccess(mActivity, getIntent().getStringExtra("success_message"), findViewById(R.id.etDescription));
        } else if (getIntent().getStringExtra("failure_message") != null){
            Utils.snackBar(mActivity, getIntent().getStringExtra("failure_message"), findViewById(R.id.etDescription));
        }

        // In multi-workflow, multi-category or N-level apps the top-left button is a back arrow
        // and the drawer is locked closed, so onClick sends that button to performBackAction
        // instead of opening the drawer.
        if (AppConfig.isMultipleWorkflow(mActivity) || Utils.isMultipleCategoryApp() ||
                userData.getData().getFormSettings().get(0).getIsNlevel()) {
            ((AppCompatImageButton) findViewById(R.id.ibBack)).setImageResource(R.drawable.ic_back);
            ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            ((AppCompatImageButton) findViewById(R.id.ibBack)).setImageResource(R.drawable.ic_icon_menu_white);
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);

        pickupArrayList = new ArrayList<>();
        deliveryArrayList = new ArrayList<>();

        // initializeFields sets the submit label while paymentMethodEnabled is still false; the
        // label is set again below, after showPaymentSlider has set the flag.
        initializeFields();
        showPaymentSlider();

        hippoNotificationHandle();
        setHippoCount();
        // Replaces the default driver word in the agent-count label with the app's own name for
        // its fleet.
        String strNoOfDriver = getString(R.string.number_of_drivers).
                replace(getString(R.string.Driver),
                        Utils.callFleetAs(this, true));
        tvNumberOfAgents.setText(strNoOfDriver);
        // Scrolls to the top now and again after the cart list's next layout pass, because adding
        // the list can move the scroll position.
        rvCart.post(new Runnable() {
            public void run() {
                svCheckout.scrollTo(0, 0);
            }
        });
        svCheckout.scrollTo(0, 0);
        // Only N-level apps may keep provider selection; for the others the setting is switched
        // off before it is read below.
        if(!userData.getData().getFormSettings().get(0).getIsNlevel()){
            AppConfig.setShowServiceProviders(mActivity,false);
        }
        // The agent-count row is shown only when no provider is picked on a later screen and the
        // multiple-agents setting equals 1, which matches when no_of_agents is sent.
        if (!AppConfig.isShowServiceProviders(this) && AppConfig.getIsMultipleAgents(this) == 1) {
            llNumberOfAgents.setVisibility(View.VISIBLE);
        }
        // With provider selection the button reads as a select-driver label, otherwise
        // proceed-to-pay when payment is on, or submit.
        if (AppConfig.isShowServiceProviders(mActivity)) {
            String strSelectDriver = getString(R.string.select_driver_text).replace(getString(R.string.driver_en),
                    Utils.callFleetAs(this, true));
            tvProceedToPay.setText(strSelectDriver);
        } else {
            if (paymentMethodEnabled) {
                tvProceedToPay.setText(getString(R.string.proceed_to_pay));
            } else {
                tvProceedToPay.setText(getString(R.string.submit));
            }
        }

        // Needs the add buttons and task containers from initializeFields, so it runs after it.
        setPredefinedTasks();
        // Null picks the first configured template, if any exist.
        setupDeliveryTypeTemplates(null);
        // Fills the load and material options before the vehicle list can report a choice through
        // vehicleName.
        vehicleTemplateFields();
        mVehicleRecyclerView = findViewById(R.id.rvVehicleList);
        mVehicleRecyclerView.setHasFixedSize(false);
        mVehicleRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Nine fixed vehicles; the names given here must match the keys written in
        // vehicleTemplateFields and the names tested in vehicleName, or no load options are found.
        ArrayList<VehicleData> vehicleDataList = new ArrayList<>();
        vehicleDataList.add(new VehicleData(R.mipmap.selected_moto, R.mipmap.deselect_moto, "Moto"));
        vehicleDataList.add(new VehicleData(R.mipmap.selected_herbine, R.mipmap.deselect_herbine, "Camionnette"));
        vehicleDataList.add(new VehicleData(R.mipmap.selected_moyen, R.mipmap.deselect_moyen, "Fourgon"));
        vehicleDataList.add(new VehicleData(R.mipmap.selected_jac, R.mipmap.deselect_jac, "Camion Plateau"));
        vehicleDataList.add(new VehicleData(R.mipmap.selected_benne, R.mipmap.deselect_benne, "Camion à benne"));
        vehicleDataList.add(new VehicleData(R.mipmap.selected_chamber, R.mipmap.deselect_chamber, "Camion Frigo"));
        vehicleDataList.add(new VehicleData(R.mipmap.selected_citerne, R.mipmap.deselect_citerne, "Camion citèrne"));
        vehicleDataList.add(new VehicleData(R.mipmap.selected_depannage, R.mipmap.deselect_depannage, "Camion dépannage"));
        vehicleDataList.add(new VehicleData(R.mipmap.selected_ciment, R.mipmap.deselect_ciment, "Cocotte de ciment"));

        mVehicleAdapter = new VehicleAdapter(this, vehicleDataList, this);
        mVehicleRecyclerView.setAdapter(mVehicleAdapter);

        // Collects SOS numbers from user options for openSosDialog.
        getSosDetails();
    }

    private void setPredefinedTasks() {
        // Workflow values as the request builder sends them: 0 is pickup and delivery, 1 and 2 are
        // appointments, 3 is pickup only, 4 is delivery only. When several tasks are allowed,
        // workflows 0, 3 and 4 start with only add buttons; otherwise the fixed forms are added
        // now with remove hidden.
        switch (userData.getData().getFormSettings().get(0).getWorkFlow()) {
            case 0:
                if (AppConfig.isMultipleTaskAllowed(this)) {
                    tvAddPickup.setVisibility(View.VISIBLE);
                    tvAddDelivery.setVisibility(View.VISIBLE);
                } else {
                    if (userData.getData().getFormSettings().get(0).getForcePickupDelivery() == 1) {
                        // When pickup and delivery are forced and only one of each is allowed,
                        // both forms are pre-added without a remove option.
                        addAnotherPickup(true);
                        addAnotherDelivery(true);
                    } else {
                        tvAddPickup.setVisibility(View.VISIBLE);
                        tvAddDelivery.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case 1:
            case 2:
                // Appointment workflows get one pre-added form with remove hidden, whatever the
                // multiple-task setting is.
                addAnotherPickup(true);
                break;

            case 3:
                if (AppConfig.isMultipleTaskAllowed(this)) {
                    tvAddPickup.setVisibility(View.VISIBLE);
                } else {
                    addAnotherPickup(true);
                }
                break;

            case 4:
                if (AppConfig.isMultipleTaskAllowed(this)) {
                    tvAddDelivery.setVisibility(View.VISIBLE);
                } else {
                    addAnotherDelivery(true);
                }
                break;
        }
    }

    /**
     * Opens the conversations when the chat's notification started this screen.
     */
    private void hippoNotificationHandle() {
        // Reads a flag set by a chat notification; when it is absent, nothing is opened.
        if (getIntent().getBooleanExtra("hippo_notification", false)) {
            HippoConfig.getInstance().showConversations(this, getString(R.string.support));
        }
    }

    private void setHippoCount() {
        // The badge starts hidden and only the callback below can show it.
        tvHippoChatCount.setVisibility(View.GONE);
        // The chat library reports unread counts here; a count above 0 shows it on the badge and 0
        // hides the badge.
        HippoConfig.getInstance().setCallbackListener(new UnreadCount() {
            @Override
            public void count(int count) {
                Log.e(SideMenuTransition.class.getName(), "Count :: " + count);
                tvHippoChatCount.setText(String.valueOf(count));
                tvHippoChatCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initializeFields() {
        TextView tvHeading = findViewById(R.id.tvHeading);
        tvProceedToPay = findViewById(R.id.tvProceedToPay);
        svCheckout = findViewById(R.id.svCheckout);
        tvHippoChatCount = mActivity.findViewById(R.id.tvHippoCount);
        LinearLayout llCartView = findViewById(R.id.llCartView);
        RelativeLayout rlCartHeader = findViewById(R.id.rlCartHeader);
        llCartChild = findViewById(R.id.llCartChild);
        tvCartAction = findViewById(R.id.tvCartAction);
        tvSubTotal = findViewById(R.id.tvSubTotal);
        rvCart = findViewById(R.id.rvCart);
        tvCartSize = findViewById(R.id.tvCartSize);
        ibArrow = findViewById(R.id.ibArrow);
        etDescription = findViewById(R.id.etDescription);
        llNumberOfAgents = findViewById(R.id.ll_number_of_agents);
        ImageButton ibAddQuantity = findViewById(R.id.ibAddButton_agents);
        ImageButton ibMinusQuantity = findViewById(R.id.ibMinusButton_agents);
        tvQuantityAgents = findViewById(R.id.tvQuantity_agents);
        tvNumberOfAgents = findViewById(R.id.tvNumberOfAgents);
        llPickupTaskList = findViewById(R.id.llPickupTaskList);
        llDeliveryTaskList = findViewById(R.id.llDeliveryTaskList);
        tvAddPickup = findViewById(R.id.tvAddPickup);
        tvAddDelivery = findViewById(R.id.tvAddDelivery);
        tbRepeatTask = findViewById(R.id.tbRepeatTask);
        rlRepeatTask = findViewById(R.id.rlRepeatTask);
        llDeliveryType = findViewById(R.id.llDeliveryType);
        tvDeliveryTypeValue = findViewById(R.id.tvDeliveryTypeValue);

        // The repeat-task row exists only when recurring tasks are enabled in the app config.
        if (AppConfig.isRecurringTask(this)) {
            rlRepeatTask.setVisibility(View.VISIBLE);
        } else {
            rlRepeatTask.setVisibility(View.GONE);
        }
        tvRepeatTaskSummary = findViewById(R.id.tvRepeatTaskSummary);
        // N-level apps show a checkout heading and others a details heading.
        if (userData.getData().getFormSettings().get(0).getIsNlevel()) {
            tvHeading.setText(getString(R.string.checkout));
        } else {
            tvHeading.setText(getString(R.string.details));
        }

        rvCart.setLayoutManager(new LinearLayoutManager(mActivity));
        rvCart.setNestedScrollingEnabled(false);
        // The cart lists the shared selected products from Dependencies, which are also what
        // setCartSize counts and checkTaskFields reads durations from.
        CartAdapter cartAdapter = new CartAdapter(this, Dependencies.getSelectedProductsArrayList());
        rvCart.setAdapter(cartAdapter);

        Utils.setOnClickListener(this, findViewById(R.id.ibBack), tvProceedToPay, rlCartHeader, tvCartAction,
                ibAddQuantity, ibMinusQuantity, tvAddPickup, tvAddDelivery, rlRepeatTask, llDeliveryType);

        // Switching the toggle on with no rule yet opens the repeat screen through the row's
        // click; onActivityResult turns it back off if that screen returns no rule.
        tbRepeatTask.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (repeatTaskModel == null) {
                    Log.e(TAG, "On Check Changed :: Repeat Task Click");
                    rlRepeatTask.performClick();
                } else {
                    tvRepeatTaskSummary.setVisibility(!Utils.isEmpty(repeatTaskModel.getSummary()) ? View.VISIBLE : View.GONE);
                }
            } else {
                tvRepeatTaskSummary.setVisibility(View.GONE);
            }
        });

        // N-level apps show the subtotal in the collapsed cart header.
        if (AppConfig.getIsNLevelApp(mActivity)) {
            tvCartAction.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(getSubTotal()));
        }
        setCartSize();
        // An arrow rotated 90 degrees marks the cart as collapsed; -90 marks it as expanded in
        // onClick.
        ibArrow.setRotation(90);

        // Lets the description field scroll its own text beyond five lines.
        etDescription.setScroller(new Scroller(this));
        etDescription.setMaxLines(5);
        etDescription.setVerticalScrollBarEnabled(true);
        etDescription.setMovementMethod(new ScrollingMovementMethod());
        // While a finger is on the description, the parent scroll view is told not to take the
        // touch so the text can scroll; ACTION_UP releases it, and returning false leaves normal
        // editing to the field.
        etDescription.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.etDescription) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        if (AppConfig.isShowServiceProviders(mActivity)) {
            String strSelectDriver = getString(R.string.select_driver_text).replace(getString(R.string.driver_en),
                    Utils.callFleetAs(this, true));
            tvProceedToPay.setText(strSelectDriver);
        } else {
            if (paymentMethodEnabled) {
                tvProceedToPay.setText(getString(R.string.proceed_to_pay));
            } else {
                tvProceedToPay.setText(getString(R.string.submit));
            }
        }
        // The cart block appears only in N-level apps.
        llCartView.setVisibility(userData.getData().getFormSettings().get(0).getIsNlevel() ?
                View.VISIBLE : View.GONE);
    }

    /**
     * <h1>onClick</h1>
     * Handling on click of all the button
     *
     * @param v is the current view which open click
     */
    @Override
    public void onClick(View v) {

        // Drops clicks that come too quickly after the previous one, so one tap cannot start two
        // submits or two screens.
        if (!Utils.preventMultipleClicks()) return;

        switch (v.getId()) {
            case R.id.ibAddButton_agents:
                // Upper bound 9 agents; presses at 9 leave the value unchanged.
                if (agentNumber < 9) {
                    agentNumber++;
                    tvQuantityAgents.setText(Integer.toString(agentNumber));
                }
                break;

            case R.id.ibBack:
                // Same test as in onCreate: these app modes lock the drawer, so the button goes
                // back instead of opening it.
                if (AppConfig.isMultipleWorkflow(mActivity) || Utils.isMultipleCategoryApp() ||
                        userData.getData().getFormSettings().get(0).getIsNlevel()) {
                    performBackAction();
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
                break;

            case R.id.ibMinusButton_agents:
                // Lower bound of 1 agent.
                if (agentNumber > 1) {
                    agentNumber--;
                    tvQuantityAgents.setText(Integer.toString(agentNumber));
                }
                break;

            // Close side menu
            case R.id.tvHome:
                mDrawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.tvProceedToPay:
                // A vehicle must be chosen before any validation or request runs.
                if(checkVehicleSelected()) {
                    proceedToPayClick();
                }
                break;

            case R.id.llDeliveryType:
                openTemplateChooser();
                break;

            case R.id.rlCartHeader:
                // Toggles the cart: when open, the header price is hidden and the arrow points up;
                // when closed, the price shows and the arrow points sideways.
                if (llCartChild.getVisibility() == View.GONE) {
                    llCartChild.setVisibility(View.VISIBLE);
                    tvCartAction.setVisibility(View.INVISIBLE);
                    ibArrow.setRotation(-90);
                } else {
                    llCartChild.setVisibility(View.GONE);
                    ibArrow.setRotation(90);
                    tvCartAction.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tvAddPickup:
                addAnotherPickup(false);
                break;

            case R.id.tvAddDelivery:
                addAnotherDelivery(false);
                break;

            case R.id.rlRepeatTask:
                Log.e(TAG, "Repeat Task Click");
                Bundle bundle = new Bundle();
                // Sets the rule's start date from the earliest task time before the rule is handed
                // to the repeat screen; request code 519 brings the result back to
                // onActivityResult.
                setRecurringStartDate();

                bundle.putParcelable("repeat_task_model", repeatTaskModel);
                Transition.transitForResult(this, RepeatTaskActivity.class, 519, bundle);
                break;
        }
    }

    private void setRecurringStartDate() {
        // Runs only when a rule exists and at least one task exists. Pickups and deliveries are
        // merged and the earliest time wins; with pickups at 10:00 and 12:00 and a delivery at
        // 11:00, the rule starts at 10:00.
        if (repeatTaskModel != null && (Utils.hasData(pickupArrayList) || Utils.hasData(deliveryArrayList))) {
            ArrayList<JobDetails> tempList = new ArrayList<>();
            if (Utils.hasData(pickupArrayList)) {
                tempList.addAll(pickupArrayList);
            }
            if (Utils.hasData(deliveryArrayList)) {
                tempList.addAll(deliveryArrayList);
            }
            Long minPickupTime = tempList.get(0).getPickupTime();
            for (JobDetails item : tempList) {
                if (item.getPickupTime() < minPickupTime) {
                    minPickupTime = item.getPickupTime();
                }
            }
            repeatTaskModel.setStartDate(minPickupTime);
        }
    }

    private void addAnotherDelivery(boolean isRemoveHidden){
        // Utils.isEmpty treats an empty list as empty too, so an existing empty list is replaced;
        // the list must not be null when add is reached.
        if(Utils.isEmpty(deliveryArrayList)){
            deliveryArrayList = new ArrayList<>();
        }
        JobDetails jobDetails = new JobDetails();

        // Layout type 4 marks a delivery form; addAnotherPickup uses 3 or the workflow number.
        jobDetails.setLayoutType(4);
        jobDetails.setHideRemove(isRemoveHidden);
        // Pre-fill settings 1 and 2 copy the vendor's phone, name and email into the new form.
        if(AppConfig.getShowPreFilledData(mActivity) == 1 || AppConfig.getShowPreFilledData(mActivity) == 2) {
            jobDetails.setPhoneNumber(userData.getData().getVendorDetails().getPhoneNo());
            jobDetails.setUsername(userData.getData().getVendorDetails().getFirstName() + " " +
                    userData.getData().getVendorDetails().getLastName());
            jobDetails.setEmail(userData.getData().getVendorDetails().getEmail());
        }
        String tempAddress = getIntent().getStringExtra("pickup_address");
        double latitude = 0;
        double longitude = 0;
        String address = "";

        Location filterLocation;
        String filterLocationAddress;

        // The intent's pickup address is used for a delivery only in workflow 4 and only when it
        // is non-empty. Workflow 4 otherwise prefers the last selected product's place and then
        // the filter location; workflow 0 takes only the product's place; other workflows start
        // with no address at 0,0.
        if (Utils.isEmpty(tempAddress) ||
                userData.getData().getFormSettings().get(0).getWorkFlow() != 4) {
            tempAddress = Dependencies.getLastSelectedProductAddress();

            Location tempLocation = Dependencies.getLastSelectedProductLocation();
            filterLocation = LocationUtils.getFilterLocation(this);
            filterLocationAddress = LocationUtils.getFilterAddress(this);

            if (userData.getData().getFormSettings().get(0).getWorkFlow() == 4) {
                if (!Utils.isEmpty(tempAddress) && !Utils.isEmpty(tempLocation)) {
                    address = tempAddress;
                    latitude = tempLocation.getLatitude();
                    longitude = tempLocation.getLongitude();
                } else if (!Utils.isEmpty(filterLocationAddress) && !Utils.isEmpty(filterLocation)) {
                    address = filterLocationAddress;
                    latitude = filterLocation.getLatitude();
                    longitude = filterLocation.getLongitude();
                }
            } else if (userData.getData().getFormSettings().get(0).getWorkFlow() == 0) {
                if (!Utils.isEmpty(tempAddress) && !Utils.isEmpty(tempLocation)) {
                    address = tempAddress;
                    latitude = tempLocation.getLatitude();
                    longitude = tempLocation.getLongitude();
                }
            }
        } else {
            latitude = getIntent().getDoubleExtra("pickup_latitude", 0);
            longitude = getIntent().getDoubleExtra("pickup_longitude", 0);
            address = getIntent().getStringExtra("pickup_address");
        }

        jobDetails.setLatitude(latitude);
        jobDetails.setLongitude(longitude);
        jobDetails.setAddress(address);

        // The last argument is true only for the first delivery form, so it must be evaluated
        // before the new entry is added to the list.
        View itemView = new TaskCustomView(this,userData,seletedServicesArrayList).render(jobDetails, svCheckout,
                Utils.isEmpty(deliveryArrayList));
        // The view is added to the container and the entry to the list together so the child index
        // and the list index stay equal.
        llDeliveryTaskList.addView(itemView);
        llDeliveryTaskList.setVisibility(View.VISIBLE);
        deliveryArrayList.add(jobDetails);
        // After the add the list is non-empty, so the button switches to its add-another wording.
        if(!deliveryArrayList.isEmpty()){
            tvAddDelivery.setText(R.string.add_another_delivery);
        }

        // With a single task allowed, the button is hidden once the one delivery exists.
        if (!AppConfig.isMultipleTaskAllowed(this)) {
            tvAddDelivery.setVisibility(View.GONE);
        }

        // In workflow 0 with multiple tasks, this updates which add buttons show for the new
        // counts.
        setMultiplePoints();
    }

    private void addAnotherPickup(boolean isRemoveHidden){
        if(Utils.isEmpty(pickupArrayList)){
            pickupArrayList = new ArrayList<>();
        }
        JobDetails jobDetails = new JobDetails();
        jobDetails.setHideRemove(isRemoveHidden);
        // Same vendor pre-fill as for deliveries.
        if (AppConfig.getShowPreFilledData(mActivity) == 1 || AppConfig.getShowPreFilledData(mActivity) == 2) {
            jobDetails.setPhoneNumber(userData.getData().getVendorDetails().getPhoneNo());
            jobDetails.setUsername(userData.getData().getVendorDetails().getFirstName() + " " +
                    userData.getData().getVendorDetails().getLastName());
            jobDetails.setEmail(userData.getData().getVendorDetails().getEmail());
        }
        // A new pickup starts with the time of the last pickup in the list, so added stops begin
        // from the previous schedule.
        if(Utils.hasData(pickupArrayList)) {
            jobDetails.setPickupTime(pickupArrayList.get(pickupArrayList.size() - 1).getPickupTime());
        }

        // Workflow 0 pickups use layout type 3; other workflows pass their workflow number as the
        // layout type.
        if(userData.getData().getFormSettings().get(0).getWorkFlow() == 0){
            jobDetails.setLayoutType(3);
        } else {
            jobDetails.setLayoutType(userData.getData().getFormSettings().get(0).getWorkFlow());
        }

        String tempAddress = getIntent().getStringExtra("pickup_address");
        double latitude = 0;
        double longitude = 0;
        String address = "";
        int workFlow;

        // For pickups, a non-empty intent address is used in any workflow. Without it, workflows 1
        // to 3 prefer the last product's place and then the filter location, and workflow 0 uses
        // only the filter location.
        if (tempAddress == null || tempAddress.isEmpty()) {
            workFlow = userData.getData().getFormSettings().get(0).getWorkFlow();

            tempAddress = Dependencies.getLastSelectedProductAddress();

            Location tempLocation = Dependencies.getLastSelectedProductLocation();
            Location filterLocation = LocationUtils.getFilterLocation(this);
            String filterLocationAddress = LocationUtils.getFilterAddress(this);

            if (workFlow == 1 || workFlow == 2 || workFlow == 3) {
                if (!Utils.isEmpty(tempAddress) && !Utils.isEmpty(tempLocation)) {
                    address = tempAddress;
                    latitude = tempLocation.getLatitude();
                    longitude = tempLocation.getLongitude();
                } else if (!Utils.isEmpty(filterLocationAddress) && !Utils.isEmpty(filterLocation)) {
                    address = filterLocationAddress;
                    latitude = filterLocation.getLatitude();
                    longitude = filterLocation.getLongitude();
                }
            } else if (workFlow == 0) {
                if (!Utils.isEmpty(filterLocationAddress) && !Utils.isEmpty(filterLocation)) {
                    address = filterLocationAddress;
                    latitude = filterLocation.getLatitude();
                    longitude = filterLocation.getLongitude();
                }
            }
        } else {
            latitude = getIntent().getDoubleExtra("pickup_latitude", 0);
            longitude = getIntent().getDoubleExtra("pickup_longitude", 0);
            address = getIntent().getStringExtra("pickup_address");
        }

        jobDetails.setLatitude(latitude);
        jobDetails.setLongitude(longitude);
        jobDetails.setAddress(address);

        // As with deliveries, the first-form flag is read before the new entry is appended.
        View itemView = new TaskCustomView(this,userData,seletedServicesArrayList).render(jobDetails, svCheckout,
                Utils.isEmpty(pickupArrayList));
        llPickupTaskList.addView(itemView);
        llPickupTaskList.setVisibility(View.VISIBLE);
        pickupArrayList.add(jobDetails);
        // After the add the list is non-empty, so the label changes to add another pickup.
        if(!pickupArrayList.isEmpty()){
            tvAddPickup.setText(R.string.add_another_pickup);
        }
        // Only one pickup is allowed in single-task mode, so the button goes away after it is
        // added.
        if (!AppConfig.isMultipleTaskAllowed(this)) {
            tvAddPickup.setVisibility(View.GONE);
        }

        setMultiplePoints();
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    public void performBackAction() {
        // An open drawer is closed first and nothing else happens on that press.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            // Simple apps either return to the workflow chooser or use a two-press exit: presses
            // at t and t+1500 ms leave the app, while a second press at t+2500 ms shows the hint
            // again and restarts the window.
            if (!Utils.isMultipleCategoryApp() &&
                    !userData.getData().getFormSettings().get(0).getIsNlevel()) {
                if (AppConfig.isMultipleWorkflow(mActivity)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(UserData.class.getName(), userData);
                    Intent intent = new Intent(this, MultipleWorkflowActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                } else {
                    long timestamp = System.currentTimeMillis();
                    if (timestamp - lastBackPressed > 2 * 1000) {
                        Utils.snackBar(this, getString(R.string.tap_again_to_exit_text), etDescription);
                        lastBackPressed = timestamp;
                    } else {
                        Transition.exit(this);
                    }
                }
            } else {
                // N-level and multi-category apps hand UserData back: to the N-level screen when
                // this is the only activity left, or as an OK result to the caller otherwise.
                Bundle bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), userData);
                if (Utils.isLastActivity(this)) {
                    Transition.exit(this, NLevelWorkFlowActivity.class, bundle);
                } else {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * <h1>sideMenuClick</h1>
     * Button click of side menu included profile and info component
     *
     * @param v is the current view which open click
     */

    public void sideMenuClick(View v) {
        SideMenuTransition.sideMenuClick(v, mActivity, userData, valueEnabledPayment, mDrawerLayout);
    }

    private void setCartSize() {
        // Counts units, not products: selections with quantities 2 and 3 show 5.
        int cartSize = 0;
        for (int i = 0; i < Dependencies.getSelectedProductsArrayList().size(); i++) {
            cartSize += Dependencies.getSelectedProductsArrayList().get(i).getSelectedQuantity();
        }
        tvCartSize.setText(String.valueOf(cartSize));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 519:
                // A returned rule replaces the current one and turns the toggle on; the summary
                // line shows only when the summary text is non-empty.
                if (resultCode == RESULT_OK && data != null) {
                    repeatTaskModel = data.getParcelableExtra("repeat_task_detail");
                    tbRepeatTask.setChecked(true);
                    tvRepeatTaskSummary.setText(repeatTaskModel.getSummary());
                    Utils.logRequestBody(repeatTaskModel);
                    tvRepeatTaskSummary.setVisibility(!Utils.isEmpty(repeatTaskModel.getSummary()) ? View.VISIBLE : View.GONE);
                }

                // Canceling without any earlier rule turns the toggle off; an earlier rule is kept
                // when the screen is canceled.
                if (repeatTaskModel == null) {
                    tbRepeatTask.setChecked(false);
                }
                break;

            case 502:
                // Camera and gallery results go to the form that last reported its position, found
                // through getCustomTaskView().
                if (resultCode == RESULT_OK) {
                    TaskCustomView customTaskView = getCustomTaskView();
                    if (customTaskView != null) {
                        customTaskView.onCameraImagePicked();
                    }
                }
                break;

            case 503:
                if (resultCode == RESULT_OK) {
                    TaskCustomView customTaskView = getCustomTaskView();
                    if (customTaskView != null) {
                        customTaskView.onGalleryImagePicked(data.getData());
                    }
                }
                break;

            case 512:
                if (resultCode == Activity.RESULT_OK) {
                    // Request 512 returns updated UserData; the side menu is redrawn from it and
                    // the chat badge callback is registered again.
                    userData = (UserData) data.getExtras().getSerializable(UserData.class.getName());
                    SideMenuTransition.setSliderUI(mActivity, userData);
                    setHippoCount();
                }
                break;

            case IntentIntegrator.REQUEST_CODE:
                // A parsed result with null contents means the scan was canceled.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (scanResult != null) {
                    if (scanResult.getContents() == null) {
                        Utils.snackBar(this, getString(R.string.canceled_text));
                    } else {
                        TaskCustomView customTaskView = getCustomTaskView();
                        if(customTaskView != null){
                            customTaskView.onBarcodeScanned(scanResult.getContents());
                        }
                    }
                }
                break;

            case 513:
                // An address picked on another screen is written into the reporting form, with 0
                // for a missing latitude or longitude.
                if (resultCode == RESULT_OK) {
                    TaskCustomView customTaskView = getCustomTaskView();
                    if(customTaskView != null){
                        customTaskView.setTaskAddress(data.getStringExtra("address"),
                                data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
                    }
                }
                break;

            case 509:
                // Returning from the payment or agent screen drops the stored pricing, so the next
                // parameter build does not copy its tolls onto deliveries.
                sendPaymentForTask = null;
                break;
            case 546:
                // No data means the document pick was canceled.
                if (data == null) {
                    return;
                }

                String filepath = DocumentUtils.getFilePath(this, data.getData());

                // Accepted documents are PDF, CSV, Word, PowerPoint, Excel and plain text by MIME
                // type; any other type, or a path that cannot be resolved, shows the
                // unsupported-document alert.
                if (!Utils.isEmpty(filepath) && Utils.getMimeType(filepath) != null) {
                    if (Utils.getMimeType(filepath).equals("application/pdf") ||
                            Utils.getMimeType(filepath).equals("text/csv") ||
                            Utils.getMimeType(filepath).equals("text/comma-separated-values") ||
                            Utils.getMimeType(filepath).equals("application/msword") ||
                            Utils.getMimeType(filepath).equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") ||
                            Utils.getMimeType(filepath).equals("application/vnd.ms-powerpoint") ||
                            Utils.getMimeType(filepath).equals("application/vnd.openxmlformats-officedocument.presentationml.presentation") ||
                            Utils.getMimeType(filepath).equals("application/vnd.ms-excel") ||
                            Utils.getMimeType(filepath).equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") ||
                            Utils.getMimeType(filepath).equals("text/plain")) {
                        TaskCustomView customTaskView = getCustomTaskView();
                        if(customTaskView != null){
                            customTaskView.onDocumentPicked(filepath);
                        }
                    } else {
                        new AlertDialog.Builder(this).message(getResources().getString(R.string.unsupported_documented_added)).button(R.string.ok_text).listener(new AlertDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int purpose, Bundle bundle) {

                            }
                        }).build().show();
                    }

                } else {
                    new AlertDialog.Builder(this).message(getResources().getString(R.string.unsupported_documented_added)).button(R.string.ok_text).listener(new AlertDialog.Listener() {
                        @Override
                        public void performPostAlertAction(int purpose, Bundle bundle) {

                        }
                    }).build().show();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void showPaymentSlider() {
        // Any non-zero value turns payment on. The method row stays hidden only for value 8 when
        // no promo is required; for example, 8 with promos off gives payment without the row,
        // while 8 with promos required shows it.
        valueEnabledPayment = Utils.getValuePayment(userData);
        if (valueEnabledPayment != 0) {
            paymentMethodEnabled = true;
            if (AppConfig.getConfig(this).getIsPromoRequired() ||
                    valueEnabledPayment != 8) {
                isPaymentSliderEnabled = true;
            }
        }
        findViewById(R.id.tvPaymentMethod).setVisibility(isPaymentSliderEnabled ?
                View.VISIBLE : View.GONE);

        // Side-menu content depends on the same UserData, so it is set up here too.
        SideMenuTransition.setSliderUI(mActivity, userData);
    }

    private void proceedToPayClick() {
        // With no connection nothing is validated or sent; only the alert is shown.
        if (!Utils.internetCheck(this)) {
            new AlertDialog.Builder(this).message(getString(R.string.no_internet_try_again)).build().show();
        } else {
            // Runs before validation because isValidateTask compares the rule's start date with
            // its end date.
            setRecurringStartDate();

            if (isValidateTask()) {
                // Validation stops at the first error, so the distance lookup and booking happen
                // only when every task passes.
                getTotalDistance();
            }
        }
    }

    /**
     * Validation runs before the distance lookup and returns at the first failing task. Workflow 0
     * checks pickups as layout 3 and deliveries as layout 4. A repeat model, if set and switched
     * on, must end after the start day.
     */
    private boolean isValidateTask() {
        // Each workflow checks only the lists it uses, and checkTaskFields is given the workflow,
        // or 3 and 4 for workflow 0, as the task type.
        int workFlow = userData.getData().getFormSettings().get(0).getWorkFlow();
        switch (workFlow) {
            case 1:
            case 2:
                for (int i = 0; i < pickupArrayList.size(); i++) {
                    if (!checkTaskFields(pickupArrayList.get(i), workFlow,i))
                        return false;
                }
                break;

            case 3:
                // Pickup-only bookings need at least one pickup.
                if(pickupArrayList.isEmpty()){
                    Utils.snackBar(this, getString(R.string.please_add_at_least_one_pickup));
                    return false;
                }
                for (int i = 0; i < pickupArrayList.size(); i++) {
                    if (!checkTaskFields(pickupArrayList.get(i), workFlow,i))
                        return false;
                }
                break;

            case 4:
                // Delivery-only bookings need at least one delivery.
                if(deliveryArrayList.isEmpty()){
                    Utils.snackBar(this, getString(R.string.please_add_atleast_one_delivery));
                    return false;
                }
                for (int i = 0; i < deliveryArrayList.size(); i++) {
                    if (!checkTaskFields(deliveryArrayList.get(i), workFlow,i))
                        return false;
                }
                break;

            case 0:
                // Workflow 0 needs at least one task of either kind; when pickup and delivery are
                // forced, it needs both.
                if (Utils.isEmpty(pickupArrayList) && Utils.isEmpty(deliveryArrayList)) {
                    Utils.snackBar(this, getString(R.string.please_add_pickup_delivery_details));
                    return false;
                }

                if (userData.getData().getFormSettings().get(0).getForcePickupDelivery() == 1) {
                    if (Utils.isEmpty(pickupArrayList) && Utils.isEmpty(deliveryArrayList)) {
                        Utils.snackBar(this, getString(R.string.please_add_pickup_delivery_details));
                        return false;
                    } else if (Utils.isEmpty(pickupArrayList)) {
                        Utils.snackBar(this, getString(R.string.please_add_at_least_one_pickup));
                        return false;
                    } else if (Utils.isEmpty(deliveryArrayList)) {
                        Utils.snackBar(this, getString(R.string.please_add_at_least_one_delivery));
                        return false;
                    }
                }

                // With both kinds present, each delivery must be at least 15 minutes after the
                // earliest pickup. With the earliest pickup at 10:00, a delivery at 09:50 fails as
                // invalid, 10:10 fails the gap rule and 10:15 passes.
                if (!pickupArrayList.isEmpty() && !deliveryArrayList.isEmpty()) {
                    Long minPickupTime = pickupArrayList.get(0).getPickupTime();
                    for (JobDetails item : pickupArrayList) {
                        if (item.getPickupTime() < minPickupTime) {
                            minPickupTime = item.getPickupTime();
                        }
                    }
                    for (int i = 0; i < deliveryArrayList.size(); i++) {
                        JobDetails item = deliveryArrayList.get(i);
                        if (item.getPickupTime() < minPickupTime) {
                            // The error is put on the delivery's own form when it has one, and
                            // falls back to a snackbar otherwise.
                            TaskCustomView task = getCustomTaskView(i, false);
                            if (task != null) {
                                task.setStartTimeError(getString(R.string.invalid_delivery_time));
                            } else {
                                Utils.snackBar(this, getString(R.string.invalid_delivery_time));
                            }
                            return false;
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(minPickupTime);
                            calendar.add(Calendar.MINUTE, 15);
                            if (item.getPickupTime() < calendar.getTimeInMillis()) {
                                TaskCustomView task = getCustomTaskView(i, false);
                                if (task != null) {
                                    task.setStartTimeError(getString(R.string.pickup_delivery_difference_error));
                                } else {
                                    Utils.snackBar(this, getString(R.string.pickup_delivery_difference_error));
                                }
                                return false;
                            }
                        }
                    }
                }

                // Field checks come after the timing checks; workflow 0 pickups are checked as
                // type 3 and deliveries as type 4.
                if (!Utils.isEmpty(pickupArrayList)) {
                    for (int i = 0; i < pickupArrayList.size(); i++) {
                        if (!checkTaskFields(pickupArrayList.get(i), 3,i))
                            return false;
                    }
                }

                if (!Utils.isEmpty(deliveryArrayList)) {
                    for (int i = 0; i < deliveryArrayList.size(); i++) {
                        if (!checkTaskFields(deliveryArrayList.get(i), 4,i))
                            return false;
                    }
                }

                break;

        }
        // The rule's start time is cut to a yyyy-MM-dd day before the comparison, so an end date
        // on the same day as the first task fails; it must fall on a later day.
        if (repeatTaskModel != null && tbRepeatTask.isChecked()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(repeatTaskModel.getStartDate());
            Date endDate = repeatTaskModel.getEndsOnDate();

            if (endDate != null) {
                String startDateString = DateUtils.getInstance().getFormattedDate(calendar.getTime(),
                        "yyyy-MM-dd");
                Date startDate;

                startDate = DateUtils.getInstance().getDate(startDateString);

                if (!startDate.before(endDate)) {
                    new AlertDialog.Builder(this).message(getString(R.string.repeat_end_time_compare_pickup_start_time)).build().show();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks run in this order: address, phone (required and well formed), email (optional but
     * well formed), start time set and not in the past, then the end time for workflows 1 and 2,
     * and custom fields last. taskType 4 means a delivery and any other value a pickup, which
     * picks the view that shows the error. Returns false when the task has no view, so a task
     * without a rendered view never passes.
     */
    private boolean checkTaskFields(JobDetails jobDetails, int taskType,int position){
        // Any type other than 4 looks up the pickup container, which also holds appointments.
        boolean isPickup = taskType != 4;
        TaskCustomView task = getCustomTaskView(position, isPickup);
        if(task != null){
            if (Utils.isEmpty(jobDetails.getAddress())) {
                String errorText = getString(R.string.please_enter_address);
                // Address errors name the task kind: pickup for type 3, delivery for type 4 and a
                // general message otherwise.
                if (taskType == 3) {
                    errorText = getString(R.string.please_enter_pickup_address);
                } else if (taskType == 4) {
                    errorText = getString(R.string.please_enter_delivery_address);
                }
                task.setAddressError(errorText);
                return false;
            } else if (Utils.isEmpty(jobDetails.getPhoneNumber())) {
                task.setPhoneError(getString(R.string.phone_number_is_required));
                return false;
            } else if (!Utils.isValidPhoneNumber(jobDetails.getPhoneNumber())) {
                task.setPhoneError(getString(R.string.invalid_phone_number));
                return false;
            } else if (!TextUtils.isEmpty(jobDetails.getEmail()) && !Utils.isEmailValid(jobDetails.getEmail())) {
                task.setEmailError(getString(R.string.invalid_email));
                return false;
            } else if (jobDetails.getPickupTime() == 0) {
                String error = getString(R.string.start_date_time_is_required);
                if (taskType == 3) {
                    error = getString(R.string.pickuo_date_time_is_required);
                } else if (taskType == 4) {
                    error = getString(R.string.delivery_date_time_is_required);
                }

                task.setStartTimeError(error);
                return false;
            } else if (jobDetails.getPickupTime() < System.currentTimeMillis()) {
                task.setStartTimeError(getString(R.string.invalid_selected_date));
                return false;
            }else if (taskType == 1 || taskType == 2) {
                // The gap is the sum of duration times quantity over selected products that have a
                // duration, in milliseconds; durations of 600000 with quantity 2 and 300000 with
                // quantity 1 need 1500000 ms, or 25 minutes.
                long minPickupDeliveryDiff = 0;
                for (com.mivalio.models.ProductCatalogueData.Datum item : Dependencies.getSelectedProductsArrayList()) {
                    if (item.hasDuration()) {
                        minPickupDeliveryDiff += item.getDuration() * item.getSelectedQuantity();
                    }
                }
                // With no durations, the gap falls back to 900000 ms, which is 15 minutes.
                if (minPickupDeliveryDiff == 0) {
                    minPickupDeliveryDiff = 900000L;
                }
                if (jobDetails.getDeliveryTime() == 0) {
                    task.setEndTimeError(getString(R.string.end_date_time_is_required));
                    return false;
                } else if (jobDetails.getDeliveryTime() < System.currentTimeMillis()) {
                    task.setEndTimeError(getString(R.string.invalid_selected_date));
                    return false;
                } else if (jobDetails.getPickupTime() > jobDetails.getDeliveryTime()) {
                    task.setEndTimeError(getString(R.string.invalid_start_date));
                    return false;
                } else if ((jobDetails.getDeliveryTime() - jobDetails.getPickupTime()) < minPickupDeliveryDiff) {
                    task.setEndTimeError(getString(R.string.start_end_time_difference_error));
                    return false;
                }
            }

            // Custom fields are checked last, only after every fixed field has passed.
            return checkCustomFieldCompletion(jobDetails.getItems(), task);
        }

        return false;
    }

    private void createTask(){
        // Workflow 0 goes through the two-sided booking path and 1 to 4 through the single-task
        // path; any other value sends nothing.
        switch (userData.getData().getFormSettings().get(0).getWorkFlow()){
            case 1:
            case 2:
            case 3:
            case 4:
                createSingleTaskWithPayment();
                break;

            case 0:
                openReviewBothTaskActivity();
                break;
        }
    }

    private boolean checkCustomFieldCompletion(ArrayList<Item> items,TaskCustomView task){
        if (items != null) {
            for (Item item : items) {
                // Only fields that are shown and editable are checked, and audio and checklist
                // fields are skipped altogether.
                if (item.isShow() && !item.isReadOnly()) {
                    boolean isNeverChecked = item.getDataType().equalsIgnoreCase("Audio") ||
                            item.getDataType().equalsIgnoreCase("Checklist");

                    if(isNeverChecked){
                        continue;
                    }

                    String errorText = null;
                    // The value is the field data's string form, so a list with nothing in it
                    // reads as [] and is treated as empty below.
                    String value = item.getData().toString();

                    // Format checks apply only to non-empty email, telephone and URL values; a
                    // format error is reported before the required check.
                    switch (item.getDataType()) {
                        case "Email":
                            if (!value.isEmpty() && !Utils.isEmailValid(value)) {
                                errorText = getResources().getString(R.string.invalid_email);
                            }
                            break;
                        case "Telephone":
                            if (!value.isEmpty() && !Utils.isValidPhoneNumber(value)) {
                                errorText = getResources().getString(R.string.invalid_phone_number);
                            }
                            break;
                        case "URL":
                            if (!value.isEmpty() && !Utils.isUrlValid(value)) {
                                errorText = getResources().getString(R.string.invalid_url);
                            }
                            break;
                    }

                    if (Utils.hasData(errorText)) {
                        task.setCustomFieldTextViewError(errorText, item);
                        return false;
                    } else if ((value.isEmpty() || value.equalsIgnoreCase("[]")) && item.getRequired() == 1) {
                        // The required message is built from the label with underscores turned
                        // into spaces, the first letter upper-case and the rest lower-case,
                        // followed by the required text: delivery_NOTE becomes Delivery note
                        // followed by that text.
                        errorText = item.getLabel().replace("_", " ").substring(0, 1).toUpperCase() +
                                item.getLabel().replace("_", " ").substring(1).toLowerCase() +
                                getResources().getString(R.string.is_required);
                        task.setCustomFieldTextViewError(errorText, item);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private CommonParams.Builder getCommonParamsBuilder(){
        CommonParams.Builder builder;
        int workFlow = userData.getData().getFormSettings().get(0).getWorkFlow();

        // Pickup-only and delivery-only are sent with layout_type 0, the same as two-sided
        // bookings; appointment workflows keep their number.
        if(workFlow == 3 || workFlow == 4){
            workFlow = 0;
        }


        // Common fields for every booking path: tokens, vendor and form ids, description text,
        // device data, timezone offset, vertical and the selected template name.
        builder = new CommonParams.Builder()
                .add("job_description", Utils.get(etDescription))
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("auto_assignment", 1)
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_access_token", Dependencies.getAccessToken(this))
                .add("form_id", "" + userData.getData().getFormSettings().get(0).getFormId())
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("domain_name", "")
                .add("layout_type", workFlow)
                .add("app_device_type", Dependencies.getDeviceType(this))
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .add("is_multiple_tasks",
                        1)
                .add("vertical", AppConfig.getVertical(mActivity))
                .add("template_name", selectedDeliveryType);

        // The real workflow is read again because the local value was changed for layout_type.
        workFlow = userData.getData().getFormSettings().get(0).getWorkFlow();

        switch (workFlow) {
            case 3:
                builder.add("has_pickup", 1);
                builder.add("has_delivery", 0);
                if (!Utils.isEmpty(pickupArrayList)) {
                    builder.add("pickups", getTaskJSONArray(pickupArrayList,
                            3));
                    // The pickup date-time sent is the first pickup's in list order, not the
                    // earliest.
                    builder.add("job_pickup_datetime", pickupArrayList.get
                            (0).getPickupTime());
                }
                break;

            case 0:
                // The flags show which sides exist, and each date-time comes from the first entry
                // of its list.
                builder.add("has_pickup", !Utils.isEmpty(pickupArrayList) ? 1 : 0);
                builder.add("has_delivery", !Utils.isEmpty(deliveryArrayList) ? 1 : 0);
                if (!Utils.isEmpty(pickupArrayList)) {
                    builder.add("job_pickup_datetime", pickupArrayList.get(0).getPickupTime());
                }
                if (!Utils.isEmpty(deliveryArrayList)) {
                    // A delivery's time is kept in its pickup-time field, so that getter gives the
                    // delivery date-time.
                    builder.add("job_delivery_datetime", deliveryArrayList.get(0).getPickupTime());
                }
                if(!Utils.isEmpty(pickupArrayList)){
                    // Pickups are serialized before deliveries, so any order-now rescheduling of
                    // pickups in getTaskJSONArray is already done when deliveries read the latest
                    // pickup time.
                    builder.add("pickups", getTaskJSONArray(pickupArrayList,3));
                }
                // Tolls apply only with both sides present and tolls enabled; when a pricing
                // result holds toll taxes, they are copied onto deliveries by index before the
                // deliveries are serialized, so each toll goes with the delivery at the same
                // position.
                if (!Utils.isEmpty(pickupArrayList) && !Utils.isEmpty(deliveryArrayList) && AppConfig.getConfig(this).isTollEnabled()) {
                    if(sendPaymentForTask != null && sendPaymentForTask.getData() != null && !Utils.isEmpty(sendPaymentForTask.getData().getTollTaxes())){
                        for(int x = 0;x < deliveryArrayList.size();x++){
                            deliveryArrayList.get(x).setToll(sendPaymentForTask.getData().getTollTaxes().get(x));
                        }
                    }

                    builder.add("is_toll_required", 1);
                }
                if (!Utils.isEmpty(deliveryArrayList)) {
                    builder.add("deliveries", getTaskJSONArray(deliveryArrayList,4));
                }
                break;

            case 1:
            case 2:
                // Appointments are sent with both side flags at 0; the first appointment must
                // exist because its time is read without a check.
                builder.add("has_delivery", 0).add("has_pickup", 0);
                builder.add("appointments", getTaskJSONArray(pickupArrayList,workFlow));
                builder.add("job_pickup_datetime", pickupArrayList.get
                        (0).getPickupTime());
                break;

            case 4:
                builder.add("has_pickup", 0);
                builder.add("has_delivery", 1);
                if (!Utils.isEmpty(deliveryArrayList)) {
                    builder.add("deliveries", getTaskJSONArray(deliveryArrayList,4));
                    builder.add("job_delivery_datetime", deliveryArrayList
                            .get(0).getPickupTime());
                }
                break;
        }

        // The agent count is sent under the same condition that shows its row in onCreate.
        if(AppConfig.getIsMultipleAgents(this) == 1 && !AppConfig.isShowServiceProviders(this)){
            builder.add("no_of_agents", Integer.toString(agentNumber));
        }

        // The repeat rule switched on goes with every booking path.
        if (tbRepeatTask.isChecked() && repeatTaskModel != null) {
            // Occurrences are 0 when the rule ends on a date, and the end date is then sent
            // instead; the whole rule goes as one JSON string.
            HashMap<String, Object> rule = new HashMap<>();
            rule.put("start_date", DateUtils.getInstance().getFormattedDate(repeatTaskModel.getStartDate(), "yyyy-MM-dd"));
            rule.put("repeat_mode", repeatTaskModel.getRepeatTaskMode());
            rule.put("week_days", repeatTaskModel.getRepeatTaskWeekDays());
            rule.put("occurrences", repeatTaskModel.isEndsOn() ? 0 : Utils.toInt(repeatTaskModel.getEndsAfterOccurances()));
            if (repeatTaskModel.isEndsOn()) {
                rule.put("end_date", repeatTaskModel.getEndsOnDateString());
            }
            builder.add("recurring_rule", new Gson().toJson(rule));
        }

        return builder;
    }

    private JSONArray getTaskJSONArray(ArrayList<JobDetails> jobDetailsArrayList, int workFlowType) {
        JSONArray jsonArray = new JSONArray();
        // A null list gives an empty array rather than an error.
        if(jobDetailsArrayList == null){
            return jsonArray;
        }
        try {
            for (JobDetails item : jobDetailsArrayList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("address", item.getAddress());
                jsonObject.put("name", item.getUsername());
                jsonObject.put("phone", item.getPhoneNumber());
                jsonObject.put("email", item.getEmail());
                jsonObject.put("latitude", item.getLatitude());
                jsonObject.put("longitude", item.getLongitude());

                // For order-now bookings in workflow 0, a deliver-now pickup is moved to now plus
                // 15 minutes and a deliver-now delivery to the latest pickup plus 15 minutes. The
                // JobDetails itself is changed, so later reads see the new time.
                if (Dependencies.isOrderNow(this) && item.isDeliverNow() &&
                        userData.getData().getFormSettings().get(0).getWorkFlow() == 0) {
                    Calendar calendar = Calendar.getInstance();
                    if (workFlowType == 3) {
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        calendar.add(Calendar.MINUTE, 15);
                        item.setPickupTime(calendar.getTimeInMillis());
                    } else if (workFlowType == 4) {
                        calendar.setTimeInMillis(getMaxPickupTime());
                        calendar.add(Calendar.MINUTE, 15);
                        item.setPickupTime(calendar.getTimeInMillis());
                    }
                }

                // Appointment workflows send start and end times; all others send one time, all in
                // yyyy-MM-dd HH:mm:ss.
                if (workFlowType != 1 && workFlowType != 2) {
                    jsonObject.put("time", DateUtils.getInstance().getFormattedDate(item.getPickupTime(),
                            "yyyy-MM-dd HH:mm:ss"));
                } else {
                    jsonObject.put("start_time", DateUtils.getInstance().getFormattedDate(item.getPickupTime(),
                            "yyyy-MM-dd HH:mm:ss"));
                    jsonObject.put("end_time", DateUtils.getInstance().getFormattedDate(item.getDeliveryTime(),
                            "yyyy-MM-dd HH:mm:ss"));
                }

                // The template name comes from the first custom field's template id; forms with no
                // fields send neither it nor template_data.
                if(!Utils.isEmpty(item.getItems())) {
                    jsonObject.put("template_name", item.getItems().get(0).getTemplateId());
                }

                // Reference image paths are always sent, as an empty array when there are none.
                JSONArray refImages = new JSONArray();
                if(item.getRefImages() != null && item.getRefImages().size() > 0){
                    for(String imagePath : item.getRefImages()){
                        refImages.put(imagePath);
                    }
                }
                jsonObject.put("ref_images", refImages);

                if(!Utils.isEmpty(item.getItems())) {
                    jsonObject.put("template_data", getCustomFieldJSONArray(item.getItems(), item.getToll()));
                }
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            // A JSON error is only logged, and the objects completed before it are still returned.
            e.printStackTrace();
        }
        return jsonArray;
    }

    private String getJobDescription() {
        StringBuilder description = new StringBuilder();
        // N-level apps use the product list's own description; multi-category apps list one line
        // per service as quantity, X, name and the line total, such as 2X Wash with total 10.0 for
        // a base fare of 5.0, with no newline after the last line. Other apps get an empty string.
        if (userData.getData().getFormSettings().get(0).getIsNlevel()) {
            description = new StringBuilder(Dependencies.getProductListDescription(true));
        } else if (Utils.isMultipleCategoryApp()) {
            for (int i = 0; i < seletedServicesArrayList.size(); i++) {
                description.append(seletedServicesArrayList.get(i).getSelectedQuantity()).append("X").append("\t");
                description.append(seletedServicesArrayList.get(i).getCategoryName()).append("\t\t");
                description.append(Utils.getCurrencyCode()).
                        append(seletedServicesArrayList.get(i).getSelectedQuantity()
                        * seletedServicesArrayList.get(i).getBaseFare()).
                        append(i == seletedServicesArrayList.size() - 1 ? "" : "\n");
            }
        }
        return description.toString();
    }

    private JSONArray getCustomFieldJSONArray(ArrayList<Item> items, Double toll) {
        // Confirmed materials are joined with comma and space, so a choice of A and B gives A, B.
        String mMaterialType = "";
        for (int x=0; x<selectedMaterialArray.size();x++) {
            mMaterialType += selectedMaterialArray.get(x);
            if(x != selectedMaterialArray.size()-1) mMaterialType += ", ";
        }

        JSONArray jsonArray = new JSONArray();
        if (items != null) {
            try {
                for (Item item : items) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("label", item.getLabel());
                    jsonObject.put("data_type", item.getDataType());
                    jsonObject.put("app_side", item.getAppSide());
                    jsonObject.put("required", item.getRequired());
                    jsonObject.put("value", item.getValue());
                    jsonObject.put("template_id", item.getTemplateId());
                    jsonObject.put("display_name", item.getDisplayName());
                    jsonObject.put("input", item.getInput());

                    // Field data is chosen by label, and the first matching rule wins: subtotal,
                    // description, currency, vehicle, load, materials, distance, vehicleType and
                    // toll, then the data type for any other label.
                    if (item.getLabel().equalsIgnoreCase("subTotal") &&
                            (Utils.isMultipleCategoryApp() ||
                                    userData.getData().getFormSettings().get(0).getIsNlevel())) {
                        jsonObject.put("data", Utils.convertToTwoDecimal(getSubTotal()));
                    } else if (item.getLabel().equalsIgnoreCase(getPackageName().contains("ecommerce") ?
                            "order_details" : "task_details") &&
                            (Utils.isMultipleCategoryApp() ||
                                    userData.getData().getFormSettings().get(0).getIsNlevel())) {
                        jsonObject.put("data", getJobDescription());
                    } else if (item.getLabel().equals("currencySymbol")) {
                        jsonObject.put("data", Utils.getCurrencyCode());
                    } else if (item.getLabel().equals("Vehicle_Type")) {
                        jsonObject.put("data", mVehicleName);
                    } else if (item.getLabel().equalsIgnoreCase(vehicleLabel)) {
                        jsonObject.put("data", loadValue);
                    } else if (item.getLabel().equals("Type_De_Materiaux")) {
                        jsonObject.put("data", mMaterialType);
                    } else if (item.getLabel().equals("job_distance")) {
                        jsonObject.put("data", totalDistance);
                    } else if (item.getLabel().equals("vehicleType")) {
                        // vehicleType keeps its data only when tolls are on and both sides exist,
                        // the same condition under which tolls are copied.
                        if (!Utils.isEmpty(pickupArrayList) && !Utils.isEmpty(deliveryArrayList) &&
                                AppConfig.getConfig(this).isTollEnabled()) {
                            jsonObject.put("data", item.getData());
                        } else {
                            jsonObject.put("data", "");
                        }
                    } else if (item.getLabel().equalsIgnoreCase("tollCharge")) {
                        // A missing or zero toll is sent as an empty string.
                        jsonObject.put("data", toll != null && toll != 0 ? toll : "");
                    } else {
                        switch (item.getDataType()) {
                            // Dropdown fields also carry their option list as id and value pairs.
                            case "Dropdown":
                                jsonObject.put("input", item.getInput());
                                jsonObject.put("data", item.getData());
                                JSONArray arrayOption = new JSONArray();
                                for (Dropdown dropdown : item.getDropdown()) {
                                    JSONObject jsonObjectItem = new JSONObject();
                                    jsonObjectItem.put("id", dropdown.getId());
                                    jsonObjectItem.put("value", dropdown.getValue());
                                    arrayOption.put(jsonObjectItem);
                                }
                                jsonObject.put("dropdown", arrayOption);
                                break;

                            default:
                                jsonObject.put("input", item.getInput());
                                jsonObject.put("data", item.getData());
                                break;
                        }

                    }

                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.e("TEST", "" + jsonArray.toString());
        return jsonArray;
    }

    private double getSubTotal() {
        double subTotal = 0;
        // N-level apps take the shared product subtotal; multi-category apps add quantity times
        // base fare per service, so 2 × 5.0 plus 1 × 3.0 gives 13.0. Other apps give 0.
        if (userData.getData().getFormSettings().get(0).getIsNlevel()) {
            subTotal = Dependencies.getProductListSubtotal();
        } else if (Utils.isMultipleCategoryApp()) {
            for (int i = 0; i < seletedServicesArrayList.size(); i++) {
                subTotal += seletedServicesArrayList.get(i).getSelectedQuantity()
                        * seletedServicesArrayList.get(i).getBaseFare();
            }
        }
        return subTotal;
    }

    /**
     * <h2>setSubTotal</h2>
     * sub total value set
     *
     * @param subTotal is double sub total value
     */
    public void setSubTotal(double subTotal) {
        // Called from outside this screen with a new subtotal; both the expanded total and the
        // collapsed header price are updated.
        tvSubTotal.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(subTotal));
        tvCartAction.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(subTotal));
        setCartSize();
        // Cart changes can change the appointment time gap, which depends on product durations.
        setUpdatedEndTimeBuffer();
    }

    private void setUpdatedEndTimeBuffer() {
        int workFlow = userData.getData().getFormSettings().get(0).getWorkFlow();
        // Only appointment workflows 1 and 2 have an end time linked to the cart; for them the
        // first appointment form is asked to refresh its date and time.
        if (workFlow != 1 &&
                workFlow != 2) {
            return;
        }
        TaskCustomView view = getCustomTaskView(0, true);
        if (view != null) {
            view.setDateTime(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission codes 2 and 4 are forwarded to the reporting form only when the first
        // permission was granted; a denial is not forwarded.
        if (requestCode == 2 || requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TaskCustomView customTaskView = getCustomTaskView();
                if (customTaskView != null) {
                    customTaskView.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    private void createSingleTaskWithPayment() {
        // The map is built before the connection check and reused for both the free path and the
        // pricing request.
        final HashMap<String, Object> parameter = getCommonParamsBuilder().build().getMap();

        if (!Utils.internetCheck(this)) {
            new AlertDialog.Builder(this).message(getString(R.string.no_internet_try_again)).build().show();
        } else {
            if (paymentMethodEnabled) {
                // With payment on, the server prices the task first and the result is stored as
                // sendPaymentForTask.
                parameter.put("payment_method", "" + valueEnabledPayment);
                RestClient.getApiInterface(this).sendPaymentForTask(parameter).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                    @Override
                    public void success(BaseModel baseModel) {
                        sendPaymentForTask = new SendPaymentForTask();
                        try {
                            // A response that cannot be mapped still moves on, with an empty
                            // pricing object.
                            sendPaymentForTask.setData(baseModel.toResponseModel(Data.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Parameters are built again after pricing is stored, and both the agent
                        // screen and the payment screen come back through request code 509.
                        HashMap<String, Object> parameterTemp = getCommonParamsBuilder().build().getMap();
                        parameterTemp.put("payment_method", "" + valueEnabledPayment);
                        if (AppConfig.isShowServiceProviders(mActivity)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("VALUE_PAYMENT", valueEnabledPayment);
                            bundle.putBoolean("is_payment_enabled", paymentMethodEnabled);
                            bundle.putSerializable(UserData.class.getName(), userData);
                            bundle.putBoolean("is_repeat_task", tbRepeatTask.isChecked());
                            bundle.putParcelable("repeat_task_model", repeatTaskModel);
                            bundle.putSerializable(CheckOutActivity.class.getName(), parameterTemp);
                            bundle.putParcelable("send_payment", sendPaymentForTask);
                            bundle.putParcelable(LatLng.class.getName(), getLatLngForServiceProvider());
                            bundle.putString("vehicleName", mVehicleName);
                            Intent intent = new Intent(mActivity, SelectAgentActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 509);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("VALUE_PAYMENT", valueEnabledPayment);
                            bundle.putBoolean("is_payment_enabled", paymentMethodEnabled);
                            bundle.putSerializable(UserData.class.getName(), userData);
                            bundle.putSerializable(CheckOutActivity.class.getName(), parameterTemp);
                            bundle.putParcelable("send_payment", sendPaymentForTask);
                            bundle.putBoolean("is_repeat_task", tbRepeatTask.isChecked());
                            bundle.putParcelable("repeat_task_model", repeatTaskModel);
                            bundle.putString("vehicleName", mVehicleName);
                            bundle.putString("percentage", mEarningPercentage);
                            Intent intent = new Intent(mActivity, MakePaymentActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 509);
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
            } else {
                // With provider selection and no payment, no task is created here; the agent
                // screen gets the parameters, as openAgentSelection describes.
                if (AppConfig.isShowServiceProviders(mActivity)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("VALUE_PAYMENT", valueEnabledPayment);
                    bundle.putBoolean("is_payment_enabled", paymentMethodEnabled);
                    bundle.putParcelable(LatLng.class.getName(), getLatLngForServiceProvider());
                    bundle.putSerializable(UserData.class.getName(), userData);
                    bundle.putBoolean("is_repeat_task", tbRepeatTask.isChecked());
                    bundle.putParcelable("repeat_task_model", repeatTaskModel);
                    bundle.putSerializable(CheckOutActivity.class.getName(), parameter);
                    Intent intent = new Intent(mActivity, SelectAgentActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 509);
                } else {
                    // Without payment or provider selection, the task is created at once and the
                    // success screen shows the server's message.
                    RestClient.getApiInterface(this).createTaskViaVendor(parameter).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                        @Override
                        public void success(BaseModel baseModel) {
                            if (AppConfig.isShowServiceProviders(mActivity)) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable(LatLng.class.getName(), getLatLngForServiceProvider());
                                bundle.putInt("VALUE_PAYMENT", valueEnabledPayment);
                                bundle.putBoolean("is_repeat_task", tbRepeatTask.isChecked());
                                bundle.putParcelable("repeat_task_model", repeatTaskModel);
                                bundle.putSerializable(UserData.class.getName(), userData);
                                bundle.putBoolean("is_payment_enabled", paymentMethodEnabled);
                                bundle.putSerializable(CheckOutActivity.class.getName(), parameter);
                                Intent intent = new Intent(mActivity, SelectAgentActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 509);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("success_message", baseModel.getMessage());
                                bundle.putBoolean("is_payment_enabled", paymentMethodEnabled);
                                bundle.putSerializable(UserData.class.getName(), userData);
                                Transition.transitBookingSuccess(mActivity, bundle);
                            }
                            // An analytics event records whether the create call succeeded.
                            Bundle firebaseBundle = new Bundle();
                            firebaseBundle.putString("item_id", "api_success");
                            Dependencies.mFirebaseAnalytics.logEvent("api_success", firebaseBundle);
                        }

                        @Override
                        public void failure(APIError error) {
                            Bundle firebaseBundle = new Bundle();
                            firebaseBundle.putString("item_id", "api_failure");
                            Dependencies.mFirebaseAnalytics.logEvent("api_failure", firebaseBundle);
                        }
                    });
                }
            }
        }
    }

    private LatLng getLatLngForServiceProvider(){
        // The agent search point is the first pickup, else the first delivery, else 0,0.
        double latitude = 0,longitude = 0;
        if(!pickupArrayList.isEmpty()){
            latitude = pickupArrayList.get(0).getLatitude();
            longitude = pickupArrayList.get(0).getLongitude();
        } else if(!deliveryArrayList.isEmpty()){
            latitude = deliveryArrayList.get(0).getLatitude();
            longitude = deliveryArrayList.get(0).getLongitude();
        }
        return new LatLng(latitude,longitude);
    }

    private void openReviewBothTaskActivity() {
        // Two-sided bookings: the same branches as the single-task path, except that pricing uses
        // a charge-service formula with payment_method added.
        if (!Utils.internetCheck(this)) {
            new AlertDialog.Builder(this).message(getString(R.string.no_internet_try_again)).build().show();
        } else if (paymentMethodEnabled) {
            HashMap<String, Object> parameter = getCommonParamsBuilder().build().getMap();
            RestClient.getChargeRetrofit(this).
                    haulFormula(getCommonParamsBuilder().add("payment_method", "" + valueEnabledPayment).build().getMap()).
                    enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {

                        @Override
                        public void success(BaseModel baseModel) {
                            sendPaymentForTask = new SendPaymentForTask();
                            CustomPricing customPricing = new CustomPricing();
                            try {
                                customPricing.setData(baseModel.toResponseModel(com.mivalio.models.pricing.Data.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The total fare from the custom pricing is wrapped as the per-task
                            // cost so the next screens read it in the same way as the single-task
                            // pricing result.
                            Data data = new Data();
                            data.setPerTaskCost("" + customPricing.getData().getTotalFare());
                            sendPaymentForTask.setData(data);
                            if (AppConfig.isShowServiceProviders(mActivity)) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("VALUE_PAYMENT", valueEnabledPayment);
                                bundle.putSerializable(UserData.class.getName(), userData);
                                bundle.putSerializable(CheckOutActivity.class.getName(), getCommonParamsBuilder().build().getMap());
                                bundle.putParcelable("send_payment", sendPaymentForTask);
                                bundle.putParcelable("customdata", customPricing);
                                bundle.putBoolean("is_repeat_task", tbRepeatTask.isChecked());
                                bundle.putParcelable("repeat_task_model", repeatTaskModel);
                                bundle.putSerializable(CheckOutActivity.class.getName(), parameter);
                                bundle.putBoolean("is_payment_enabled", paymentMethodEnabled);
                                bundle.putParcelable(LatLng.class.getName(), getLatLngForServiceProvider());
                                bundle.putString("vehicleName", mVehicleName);
                                Intent intent = new Intent(mActivity, SelectAgentActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 509);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("VALUE_PAYMENT", valueEnabledPayment);
                                bundle.putSerializable(UserData.class.getName(), userData);
                                bundle.putSerializable(CheckOutActivity.class.getName(), getCommonParamsBuilder().build().getMap());
                                bundle.putParcelable("send_payment", sendPaymentForTask);
                                bundle.putParcelable("customdata", customPricing);
                                bundle.putBoolean("is_repeat_task", tbRepeatTask.isChecked());
                                bundle.putParcelable("repeat_task_model", repeatTaskModel);
                                bundle.putSerializable(CheckOutActivity.class.getName(), parameter);
                                bundle.putString("vehicleName", mVehicleName);
                                bundle.putString("percentage", mEarningPercentage);
                                Intent intent = new Intent(mActivity, MakePaymentActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 509);
                            }
                        }

                        @Override
                        public void failure(APIError error) {
                        }
                    });
        } else if (AppConfig.isShowServiceProviders(mActivity)) {
            // As in createSingleTaskWithPayment, agent selection books with the chosen agent, so no
            // booking is made here first.
            openAgentSelection();
        } else {
            // Without payment or provider selection, the task is created at once and the
            // booking-success screen follows.
            RestClient.getApiInterface(this).createTaskViaVendor(getCommonParamsBuilder().build().getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                @Override
                public void success(BaseModel baseModel) {
                    if (AppConfig.isShowServiceProviders(mActivity)) {
                        openAgentSelection();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("success_message", baseModel.getMessage());
                        bundle.putSerializable(UserData.class.getName(), userData);
                        Transition.transitBookingSuccess(mActivity, bundle);
                    }
                    Bundle firebaseBundle = new Bundle();
                    firebaseBundle.putString("item_id", "api_success");
                    Dependencies.mFirebaseAnalytics.logEvent("api_success", firebaseBundle);
                }

                @Override
                public void failure(APIError error) {
                    Bundle firebaseBundle = new Bundle();
                    firebaseBundle.putString("item_id", "api_failure");
                    Dependencies.mFirebaseAnalytics.logEvent("api_failure", firebaseBundle);
                }
            });
        }
    }

    /**
     * Agent selection books with the params given and the agent chosen.
     */
    private void openAgentSelection() {
        // Carries the same keys as the payment path apart from pricing, vehicle and percentage,
        // and comes back through request code 509.
        Bundle bundle = new Bundle();
        bundle.putInt("VALUE_PAYMENT", valueEnabledPayment);
        bundle.putSerializable(UserData.class.getName(), userData);
        bundle.putBoolean("is_payment_enabled", paymentMethodEnabled);
        bundle.putParcelable(LatLng.class.getName(), getLatLngForServiceProvider());
        bundle.putBoolean("is_repeat_task", tbRepeatTask.isChecked());
        bundle.putParcelable("repeat_task_model", repeatTaskModel);
        bundle.putSerializable(CheckOutActivity.class.getName(), getCommonParamsBuilder().build().getMap());
        Intent intent = new Intent(mActivity, SelectAgentActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 509);
    }

    public void deleteCustomFieldImage(int position) {
        // Image deletes go to the form that last reported its position.
        TaskCustomView customTaskView = getCustomTaskView();
        if(customTaskView != null){
            customTaskView.deleteImage(position);
        }
    }

    private TaskCustomView getCustomTaskView(){
        // Uses the list and index last set by setTaskItemPosition; a form must report itself
        // before it starts a screen whose result comes back here.
        List<JobDetails> list = isPickupPosition ? pickupArrayList : deliveryArrayList;

        if(Utils.isEmpty(list)){
            return null;
        }
        Object view = list.get(currentTaskPosition).getView();
        // Returns null when the list is empty or the entry holds no TaskCustomView.
        if(view instanceof TaskCustomView){
            return (TaskCustomView) view;
        }
        return null;
    }

    private TaskCustomView getCustomTaskView(int position,boolean isPickup){
        // Same lookup with an explicit side and index; the index must be within the list.
        List<JobDetails> list = isPickup ? pickupArrayList : deliveryArrayList;

        if(Utils.isEmpty(list)){
            return null;
        }
        Object view = list.get(position).getView();
        if(view instanceof TaskCustomView){
            return (TaskCustomView) view;
        }
        return null;
    }

    @Override
    public void setTaskItemPosition(View view,boolean isPickup) {
        // The child index equals the list index because forms and entries are added and removed
        // together.
        isPickupPosition = isPickup;
        currentTaskPosition = isPickup ? llPickupTaskList.indexOfChild(view) : llDeliveryTaskList.indexOfChild(view);
    }

    @Override
    public void closeOtherItems(View view,boolean isPickup) {
        // Collapses every form on the other side, where -1 matches no index, and every form except
        // the given one on its own side, then scrolls to the top.
        ArrayList<JobDetails> currentList = isPickup ? pickupArrayList : deliveryArrayList;
        ArrayList<JobDetails> otherList = isPickup ? deliveryArrayList : pickupArrayList;
        closeAllTasks(otherList,-1);
        closeAllTasks(currentList,isPickup ? llPickupTaskList.indexOfChild(view) : llDeliveryTaskList.indexOfChild(view));
        svCheckout.scrollTo(0, 0);
    }

    public void setMultiplePoints() {
        int workFlow = userData.getData().getFormSettings().get(0).getWorkFlow();
        // Only workflow 0 with multiple tasks allowed limits the add buttons.
        if (workFlow != 0) {
            return;
        }

        if(!AppConfig.isMultipleTaskAllowed(this)){
            return;
        }

        // Check Delivery & Pickup [hide / show]
        tvAddPickup.setVisibility(pickupArrayList.size() > 0 && deliveryArrayList.size() > 1 ? View.GONE : View.VISIBLE);
        // One side may have many entries only while the other has one. With 1 pickup and 2
        // deliveries, add pickup hides; with 2 pickups and 1 delivery, add delivery hides; with 1
        // of each, both show.
        tvAddDelivery.setVisibility(pickupArrayList.size() > 1 && deliveryArrayList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onTaskRemoved(View view,boolean isPickup) {
        // View and entry are removed at the same index to keep both aligned.
        if(isPickup){
            int index = llPickupTaskList.indexOfChild(view);
            llPickupTaskList.removeViewAt(index);
            boolean isPickupDetailsUpdated = false;
            // Template fields live on the first entry, so when the first of several is removed,
            // its fields move to the next one, which becomes first and is redrawn below.
            if(index == 0 && pickupArrayList.size() > 1){
                isPickupDetailsUpdated = true;
                pickupArrayList.get(1).setItems(pickupArrayList.get(0).getItems());
            }
            pickupArrayList.remove(index);
            // Once no pickups remain, the container hides and the button returns with its
            // first-time label.
            if(pickupArrayList.isEmpty()){
                llPickupTaskList.setVisibility(View.GONE);
                tvAddPickup.setText(R.string.add_pickup);
                if (!(AppConfig.isMultipleTaskAllowed(this)) || pickupArrayList.isEmpty()) {
                    tvAddPickup.setVisibility(View.VISIBLE);
                }
            }
            if(isPickupDetailsUpdated) {
                TaskCustomView task = getCustomTaskView(0, true);
                if (task != null) {
                    task.renderCustomFields(true);
                }
            }
        } else {
            int index = llDeliveryTaskList.indexOfChild(view);
            boolean isDeliveryDetailsUpdated = false;
            // Same handover of template fields as for pickups, done before the removal.
            if(index == 0 && deliveryArrayList.size() > 1){
                isDeliveryDetailsUpdated = true;
                deliveryArrayList.get(1).setItems(deliveryArrayList.get(0).getItems());
            }
            llDeliveryTaskList.removeViewAt(index);
            deliveryArrayList.remove(index);

            // Once no deliveries remain, the container hides and the add-delivery button shows
            // again with its first-time label.
            if(deliveryArrayList.isEmpty()){
                llDeliveryTaskList.setVisibility(View.GONE);
                tvAddDelivery.setText(R.string.add_delivery);
                if (!(AppConfig.isMultipleTaskAllowed(this)) || deliveryArrayList.isEmpty()) {
                    tvAddDelivery.setVisibility(View.VISIBLE);
                }
            }
            if(isDeliveryDetailsUpdated) {
                TaskCustomView task = getCustomTaskView(0, false);
                if (task != null) {
                    task.renderCustomFields(true);
                }
            }
        }

        // Recomputes the add buttons for the new counts in workflow 0.
        setMultiplePoints();
    }

    private void closeAllTasks(ArrayList<JobDetails> list,int position){
        // Every form except the one at position is collapsed; -1 collapses all of them.
        if(!Utils.isEmpty(list)) {
            for(int i = 0; i < list.size(); i++) {
                if(i != position) {
                    Object view = list.get(i).getView();
                    if(view instanceof TaskCustomView) {
                        ((TaskCustomView) view).closeTaskDetails();
                    }
                }
            }
        }
    }

    public long getMaxPickupTime() {
        // Latest pickup time, or the current time when there are no pickups; pickups at 10:00 and
        // 12:00 give 12:00.
        Long maxTime = System.currentTimeMillis();
        if (Utils.hasData(pickupArrayList)) {
            maxTime = pickupArrayList.get(0).getPickupTime();
            for (JobDetails item : pickupArrayList) {
                if (item.getPickupTime() > maxTime) {
                    maxTime = item.getPickupTime();
                }
            }
        }

        return maxTime;
    }

    private void setupDeliveryTypeTemplates(String templateName){
        // An empty or null name picks the first template; the row hides when no templates are
        // configured.
        if(Utils.hasData(getDeliveryTypeTemplates())) {
            setDeliveryTypeTemplate(!Utils.hasData(templateName) ? getDeliveryTypeTemplates().get(0) : templateName);
            llDeliveryType.setVisibility(View.VISIBLE);
        } else {
            llDeliveryType.setVisibility(View.GONE);
        }
    }

    private List<String> getDeliveryTypeTemplates(){
        // The list is parsed once and then reused; with no configured names it returns null.
        if(Utils.hasData(templateList)){
            return templateList;
        }

        if (Utils.hasData(AppConfig.getDeliveryTypeTemplates(this))) {
            // Names are split on commas with surrounding spaces dropped, so A , B gives A and B.
            templateList = Arrays.asList(AppConfig.getDeliveryTypeTemplates(this).split("\\s*,\\s*"));
        }

        return templateList;
    }

    private void openTemplateChooser(){
        // The chooser opens with the current template marked, and its pick goes through
        // setupDeliveryTypeTemplates.
        new BottomOptionChooser.Builder(this).setList(getDeliveryTypeTemplates()).setSelectedOption(selectedDeliveryType).
                listener(new BottomOptionChooser.Listener() {
                    @Override public void performPostAlertAction(Bundle bundle) {
                        setupDeliveryTypeTemplates(bundle.getString("selected_value"));
                    }

                    @Override public void performNegativeAlertAction() {

                    }
                }).build().show();
    }

    private void setDeliveryTypeTemplate(String templateName){
        // Choosing the same template again sends no request.
        if(templateName.equals(selectedDeliveryType)){
            return;
        }
        CommonParams params;
        // Workflows 0, 3 and 4 fetch fields with layout 0, matching the layout_type that
        // getCommonParamsBuilder sends for them.
        if(userData.getData().getFormSettings().get(0).getWorkFlow() == 3
                || userData.getData().getFormSettings().get(0).getWorkFlow() == 4
                || userData.getData().getFormSettings().get(0).getWorkFlow() == 0) {
            params = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("layout_type", 0)
                    .add("template_name", templateName)
                    .add("app_device_type", Dependencies.getDeviceType(this))
                    .build();
        } else {
            params = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("layout_type", userData.getData().getFormSettings().get(0).getWorkFlow())
                    .add("template_name", templateName)
                    .add("app_device_type", Dependencies.getDeviceType(this))
                    .build();

        }

        RestClient.getApiInterface(this).getCustomFieldsForTemplate(params.getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                UniversalPojo universalPojo = baseModel.toResponseModel(UniversalPojo.class);
                // A template with no fields shows an error and leaves the earlier selection and
                // fields in place.
                if(universalPojo.getItems() == null || universalPojo.getItems().isEmpty()){
                    Utils.snackBar(CheckOutActivity.this, getResources().getString(R.string.template_error));
                }else {
                    // Fields are put on the forms before the name is stored; the label shows the
                    // name with underscores as spaces.
                    deliveryTypeTemplate = universalPojo.getItems();
                    updateTaskTemplates();
                    selectedDeliveryType = templateName;
                    tvDeliveryTypeValue.setText(selectedDeliveryType.replaceAll("_", " "));
                }
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    private void updateTaskTemplates(){
        // Only the first pickup and the first delivery get the template fields, and they are
        // redrawn.
        if(Utils.hasData(pickupArrayList)){
            pickupArrayList.get(0).setItems(deliveryTypeTemplate);
            TaskCustomView task = getCustomTaskView(0, true);
            if(task != null){
                task.renderCustomFields(true);
            }
        }
        if(Utils.hasData(deliveryArrayList)){
            deliveryArrayList.get(0).setItems(deliveryTypeTemplate);
            TaskCustomView task = getCustomTaskView(0, false);
            if(task != null){
                task.renderCustomFields(true);
            }
        }
    }

    public ArrayList<Item> getDeliveryTypeTemplateItems(){
        // Null until a template's fields load successfully.
        return deliveryTypeTemplate;
    }

    /**
     * Workflows 1 to 4 book a single task and go on without a distance. Workflow 0 measures from
     * the first pickup to the first delivery: it needs a delivery, and fails with no pickup.
     */
    private void getTotalDistance() {
        // Reset first so a failed lookup cannot leave an old distance in job_distance.
        totalDistance = 0;
        if (userData.getData().getFormSettings().get(0).getWorkFlow() != 0) {
            createTask();
        } else if (deliveryArrayList.isEmpty()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.title(R.string.delivery_empty_title);
            alertDialog.message(R.string.delivery_message);
            alertDialog.build().show();
        } else if (pickupArrayList.isEmpty()) {
            new AlertDialog.Builder(this).message(R.string.distance_pickup_delivery_failed).button(R.string.ok_text).build().show();
        } else {
            // Only the first pickup and the first delivery are measured; the booking goes on from
            // onPostExecute.
            new DistanceAsyncTask(new LatLng(pickupArrayList.get(0).getLatitude(), pickupArrayList.get(0).getLongitude()), new LatLng(deliveryArrayList.get(0).getLatitude(), deliveryArrayList.get(0).getLongitude())).execute();
        }
    }

    /**
     * The URL is built when the task is created; the HTTP request runs in the background and the
     * result is handled on the main thread.
     */
    private class DistanceAsyncTask extends AsyncTask<Void, Void, String> {

        String url;
        LatLng source, destination;

        private DistanceAsyncTask(LatLng source, LatLng destination) {
            Log.e(TAG, "DistanceAsyncTask");
            this.source = source;
            this.destination = destination;
            url = MapUtils.makeDistanceMatrixURL(CheckOutActivity.this, source, destination);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpRequester httpRequester = new HttpRequester();
            return httpRequester.getJSONFromUrl(url);
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // A null reply ends the flow without a booking or any message.
            if (json != null) {
                Log.e(TAG, "Distance url:" + url);
                totalDistance = Double.valueOf(updateGAPIDistance(json, true));
                totalTime = Double.valueOf(updateGAPIDistance(json, false));
                // A zero distance stops the booking with an alert; otherwise the task is created.
                if (totalDistance == 0) {
                    new AlertDialog.Builder(mActivity).message(R.string.distance_pickup_delivery_failed).button(R.string.ok_text).
                            build().show();
                } else {
                    createTask();
                }
            }
        }
    }

    /**
     * Reads status, then the first row's first element. Metres become kilometres at two decimals,
     * so 12340 m gives 12.34; seconds become whole minutes, so 754 s gives 12. Both are at least 1
     * when the element is OK, and any status other than OK or a parse error leaves 0.
     */
    private synchronized String updateGAPIDistance(String json, boolean isDistanceNeeded) {
        double distance = 0;
        double time = 0;
        String val;
        Log.e(TAG, "updateGAPIDistance" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                JSONArray rowsObject = jsonObject.getJSONArray("rows");
                JSONObject objectOne = rowsObject.getJSONObject(0);
                JSONArray jsonArray = objectOne.getJSONArray("elements");
                JSONObject object = jsonArray.getJSONObject(0);
                if ("OK".equalsIgnoreCase(object.getString("status"))) {
                    distance = object.getJSONObject("distance").getDouble("value");
                    time = object.getJSONObject("duration").getDouble("value");

                    Log.e("DistanceOfPath", "" + distance);
                    Log.e("duration", "" + time);
                    distance = distance < 1 ? 1 : distance;
                    Log.e("Converted DistanceOfPath", "" + distance);
                    time = time / 60;
                    time = time < 1 ? 1 : time;
                    Log.e("Converted duration", "" + time);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isDistanceNeeded) {
            val = Utils.convertToTwoDecimal(distance / 1000);
        } else {
            val = "" + (int) time;
        }

        return val;
    }

    private void vehicleTemplateFields() {

        // Requires stored user options with items; otherwise the load map stays empty and no
        // material list is set.
        final UserOptions userOptions = Dependencies.getUserOptions(this);
        if (userOptions != null) {
            if (userOptions.getItems() != null) {
                ArrayList<Item> itemArrayList = new ArrayList<>(userOptions.getItems());

                for (int j = 0; j < itemArrayList.size(); j++) {

                    // Each vehicle's load options come from the option labelled with its name and
                    // _Load, keyed by the display name used in the vehicle list.
                    if (itemArrayList.get(j).getLabel().equalsIgnoreCase("Camionnette_Load")) {
                        String mLoadValue = itemArrayList.get(j).getData().toString();
                        mLoadList.put("Camionnette", mLoadValue);
                    }
                    if (itemArrayList.get(j).getLabel().equalsIgnoreCase("Fourgon_Load")) {
                        String mLoadValue = itemArrayList.get(j).getData().toString();
                        mLoadList.put("Fourgon", mLoadValue);
                    }
                    if (itemArrayList.get(j).getLabel().equalsIgnoreCase("Camion_Plateau_Load")) {
                        String mLoadValue = itemArrayList.get(j).getData().toString();
                        mLoadList.put("Camion Plateau", mLoadValue);
                    }
                    if (itemArrayList.get(j).getLabel().equalsIgnoreCase("Camion_à_benne_Load")) {
                        String mLoadValue = itemArrayList.get(j).getData().toString();
                        mLoadList.put("Camion à benne", mLoadValue);
                    }
                    if (itemArrayList.get(j).getLabel().equalsIgnoreCase("Camion_Frigo_Load")) {
                        String mLoadValue = itemArrayList.get(j).getData().toString();
                        mLoadList.put("Camion Frigo", mLoadValue);
                    }
                    if (itemArrayList.get(j).getLabel().equalsIgnoreCase("Camion_citèrne_Load")) {
                        String mLoadValue = itemArrayList.get(j).getData().toString();
                        mLoadList.put("Camion citèrne", mLoadValue);
                    }
                    if (itemArrayList.get(j).getLabel().equalsIgnoreCase("Camion_dépannage_Load")) {
                        String mLoadValue = itemArrayList.get(j).getData().toString();
                        mLoadList.put("Camion dépannage", mLoadValue);
                    }
                    if (itemArrayList.get(j).getLabel().equalsIgnoreCase("Cocotte_de_ciment_Load")) {
                        String mLoadValue = itemArrayList.get(j).getData().toString();
                        mLoadList.put("Cocotte de ciment", mLoadValue);
                    }
                    // openMaterialDialog needs this material list to be set before a vehicle is
                    // picked.
                    if (itemArrayList.get(j).getLabel().equalsIgnoreCase("Type_De_Materiaux")) {
                        String mMaterialList = itemArrayList.get(j).getData().toString();
                        materialList(mMaterialList);
                    }
                    if (itemArrayList.get(j).getLabel().equalsIgnoreCase("percentage")) {
                        mEarningPercentage = itemArrayList.get(j).getData().toString();
                    }
                }
                // The completed map replaces the load ranges used by vehicleName.
                selectedVehicleLoad(mLoadList);
            }
        }
    }

    @Override
    public void vehicleName(String vehicleName) {
        // Called by the vehicle list on selection; the name is sent as the Vehicle_Type field and
        // also picks the label of the load field.
        mVehicleName = vehicleName;// Send this label in Api
        if (mVehicleName.equalsIgnoreCase("Camionnette")) {
            vehicleLabel = "Camionnette_Load";
        } else if (mVehicleName.equalsIgnoreCase("Fourgon")) {
            vehicleLabel = "Fourgon_Load";
        } else if (mVehicleName.equalsIgnoreCase("Camion Plateau")) {
            vehicleLabel = "Camion_Plateau_Load";
        } else if (mVehicleName.equalsIgnoreCase("Camion à benne")) {
            vehicleLabel = "Camion_à_benne_Load";
        } else if (mVehicleName.equalsIgnoreCase("Camion Frigo")) {
            vehicleLabel = "Camion_Frigo_Load";
        } else if (mVehicleName.equalsIgnoreCase("Camion citèrne")) {
            vehicleLabel = "Camion_citèrne_Load";
        } else if (mVehicleName.equalsIgnoreCase("Camion dépannage")) {
            vehicleLabel = "Camion_dépannage_Load";
        } else if (mVehicleName.equalsIgnoreCase("Cocotte de ciment")) {
            vehicleLabel = "Cocotte_de_ciment_Load";
        }
        // Every pick starts the load dialog at the first option.
        loadRangeSelectedPosition = 0;
        // Moto has no load options and goes straight to the material dialog; other vehicles pick a
        // load first.
        if (!mVehicleName.equalsIgnoreCase("Moto")) {
            String loadRanges = "";

            // Load options for this vehicle are a comma-separated string from the user options. A
            // vehicle with none leaves loadRanges empty.
            for (Map.Entry<String, String> entry : vehicleLoadRanges.entrySet()) {
                // Keys are matched ignoring case; a vehicle with no entry gives one blank option
                // after the split.
                if (entry.getKey().equalsIgnoreCase(mVehicleName)) {
                    loadRanges = entry.getValue();
                    break;
                }
            }

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

            String[] seperatedString = loadRanges.split(",");

//          For show load range in french language
            if (Dependencies.getDefaultLanguage().equalsIgnoreCase("français")) {
                // In French, More than in an option is shown as Plus de, and the translated text
                // is also what gets stored as the load.
                for (int i = 0; i < seperatedString.length; i++) {
                    if (seperatedString[i].contains("More than")) {
                        seperatedString[i] = seperatedString[i].replace("More than", "Plus de");
                    }
                }
            }

            // The highlighted index changes on tap, but loadValue is set only when OK is pressed.
            builder.setSingleChoiceItems(seperatedString, loadRangeSelectedPosition, (dialog, which) -> loadRangeSelectedPosition = which);

            builder.setPositiveButton(R.string.dialog_positive_text, (dialog, which) -> {
                // OK stores the load and opens the material dialog; cancel keeps any earlier load.
                loadValue = seperatedString[loadRangeSelectedPosition];

                openMaterialDialog();

            });

            builder.setNegativeButton(R.string.dialog_negative_text, (dialog, which) -> {

            });

            android.support.v7.app.AlertDialog dialog = builder.create();
            dialog.show();
            // The dialog fills the width and is 1000 pixels tall.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 1000);

        } else {
            openMaterialDialog();
        }

    }

    private boolean checkVehicleSelected(){
        // An empty name means no vehicle has been picked, so submit is refused with a message.
        if(mVehicleName.equalsIgnoreCase("")){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.message(R.string.no_vehicle_selected_message);
            alertDialog.build().show();
            return false;
        } else {
            return true;
        }
    }

    public void selectedVehicleLoad(HashMap<String, String> load) {
        // Keeps the given map itself, so later changes to it are seen here.
        vehicleLoadRanges = load;
    }

    public void materialList(String materials) {

        // Split on commas without trimming, so spaces around a comma stay in the names.
        materialList = materials.split(",");
    }

    private void openMaterialDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        final ArrayList<String> mList = new ArrayList<>();
        // Checks are cleared each time, so earlier choices are not shown as checked; materialTypes
        // backs the dialog's check marks.
        materialValue = new String[materialList.length];
        materialTypes = new boolean[materialList.length];

        // mList records checked names in click order and drops one when it is unchecked.
        builder.setMultiChoiceItems(materialList, materialTypes, (dialog, which, isChecked) -> {
            materialTypes[which] = isChecked;
            if (isChecked) {
                mList.add(materialList[which]);
            } else {
                mList.remove(materialList[which]);
            }
        });

        builder.setPositiveButton(R.string.dialog_positive_text, (dialog, which) -> {
            // OK replaces the confirmed materials; cancel keeps the earlier choice.
            selectedMaterialArray = mList;
        });

        builder.setNegativeButton(R.string.dialog_negative_text, (dialog, which) -> {

        });

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 1000);
    }

    private void getSosDetails(){
        final UserOptions userOptions = Dependencies.getUserOptions(this);
        if (userOptions != null) {
            if (userOptions.getItems() != null) {
                ArrayList<Item> itemArrayList = new ArrayList<>(userOptions.getItems());
                mSosList = new ArrayList<>();
                for (int j = 0; j < itemArrayList.size(); j++) {
                    // The label match is case-sensitive, and each matching option's data becomes
                    // one list entry.
                    if (itemArrayList.get(j).getLabel().contains("SOS")) {
                        final String sosEntry = itemArrayList.get(j).getData().toString();
                        mSosList.add(sosEntry);
                    }
                }
            }
        }
    }

    /**
     * Shows the SOS numbers in a list; the adapter reports a picked number through
     * sosNumberDetails. Tapping outside does not close it.
     */
    public void openSosDialog(Activity activity) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity,R.style.CustomAlertDialog);

        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.layout_custom_sos, null);

        builder.setView(view);

       RecyclerView rvSos = view.findViewById(R.id.rvSos);
       rvSos.setLayoutManager(new LinearLayoutManager(this));
       SosAdapter sosAdapter = new SosAdapter(activity,mSosList,this);
       rvSos.setAdapter(sosAdapter);

        builder.setNegativeButton(R.string.dialog_negative_text, (dialog, which) -> {

        });

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 1000);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void sosNumberDetails(String number) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:"+number));
        startActivity(dialIntent);
    }
}
