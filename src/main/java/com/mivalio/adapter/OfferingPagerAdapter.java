/*
 * Shows the offerings as horizontally paged cards, each with a name and a rounded logo, followed
 * by one trailing empty page. Tapping a card makes that offering the active one: its tip, prefill,
 * provider and agent settings go to AppConfig, and it replaces slot 0 of the user's form settings
 * along with its option lists. userData is then saved, and the app moves on. N-level offerings
 * first fetch the catalogue and open NLevelWorkFlowActivity; all others open the home screen. When
 * the cart already holds products from a different form, a confirmation dialog must approve
 * clearing them first. The context must be an Activity, because it is cast for dialogs, finishing
 * and transitions.
 */
package com.mivalio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.activity.NLevelWorkFlowActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.location.LocationUtils;
import com.mivalio.models.BaseModel;
import com.mivalio.models.NLevelWorkFlowModel.NLevelWorkFlowData;
import com.mivalio.models.userdata.Datum;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.RoundishImageView;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class OfferingPagerAdapter extends PagerAdapter {
    private final LayoutInflater layoutInflater;
    /**
     * The adapter keeps the caller's list reference itself. Both the page count and every tapped
     * position index into it.
     */
    List<Datum> superCategoryList;
    Context context;
    /**
     * Mutated in place whenever an offering is chosen, then persisted and passed as a serializable
     * extra to the next screen.
     */
    UserData userData;

    public OfferingPagerAdapter(Context context, List<Datum> superCategoryList, UserData userData) {
        this.superCategoryList = superCategoryList;
        this.context = context;
        this.userData = userData;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 70% of the pager width, so part of the next card stays visible. For
        // example, in a 1000px pager a card is 700px wide and 300px of its neighbour shows.
        return 0.7f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The inflated page view is also the key object returned by instantiateItem, so identity
        // comparison is enough.
        return object == view;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // The view is inflated without attaching. It is added to the container further down, and
        // only for real offering pages.
        final View viewLayout = layoutInflater.inflate(R.layout.item_multiple_offering_page, container, false);
        TextView tvCategoryName = viewLayout.findViewById(R.id.tvCategoryName);
        RoundishImageView ivCategory = viewLayout.findViewById(R.id.imgSnapshot);
        LinearLayout categoryImageView = viewLayout.findViewById(R.id.rlCategoryImageView);
        // The extra last page (position == size) stays empty
        if (superCategoryList.size() != position) {
            tvCategoryName.setText(superCategoryList.get(position).getFormName());
            try {
                // Glide loads the logo as a bitmap so that setResource can wrap it in a rounded
                // drawable, instead of setting it on the image view directly.
                Glide.with(context)
                        .asBitmap()
                        .load(superCategoryList.get(position).getLogo())
                        .apply(new RequestOptions().centerCrop().fitCenter()
                                .placeholder(R.drawable.ic_image_placeholder))
                        .into(new BitmapImageViewTarget(ivCategory) {

                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable roundedBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                // The corner radius is in pixels of the bitmap drawable. A value
                                // of 20f rounds every corner of the logo.
                                roundedBitmapDrawable.setCornerRadius(20f);
                                ivCategory.setImageDrawable(roundedBitmapDrawable);
                            }
                        });
            } catch (Exception e) {
                // When starting the load throws, the name label shows only the capitalised first
                // letter of the form name. For example, "spa" becomes "S".
                tvCategoryName.setVisibility(View.VISIBLE);
                tvCategoryName.setText(Utils.capitaliseWords("" + superCategoryList.get(position).getFormName().charAt(0)));
                e.printStackTrace();
            }
            categoryImageView.setOnClickListener(v -> {
                if (!Utils.preventMultipleClicks())
                    return;
                // When offline, only an alert is shown. No setting, cart or userData is touched.
                if (!Utils.internetCheck(context)) {
                    new AlertDialog.Builder((Activity) context)
                            .message(context.getString(R.string.no_internet_try_again)).build().show();
                } else {
                    // These tip, prefill, provider and agent settings are written before any
                    // confirmation. Cancelling the dialog below puts the cart's own back.
                    AppConfig.setIsTipRequired(context, superCategoryList.get(position).getIsTipEnabled() == 1);
                    // A payment step of 0 stores true for the tip location. Any other step stores
                    // false.
                    AppConfig.setTipLocation(context, superCategoryList.get(position).getPaymentStep() == 0);
                    AppConfig.setTipValues(context, superCategoryList.get(position).getTipDefaultVlues());
                    AppConfig.setTipType(context, superCategoryList.get(position).getTip_type());
                    AppConfig.setShowPreFilledData(context, superCategoryList.get(position).getIsShowPrefilledData());
                    AppConfig.setShowServiceProviders(context, superCategoryList.get(position).getShowServiceProviders() == 1);
                    AppConfig.setIsMultipleAgents(context, superCategoryList.get(position).getMultipleAgents());
                    // The cart decides between three paths: it is non-empty with another form, it
                    // is non-empty with this form, or it is null or empty.
                    if (Dependencies.getSelectedProductsArrayList() != null && Dependencies.getSelectedProductsArrayList().size() > 0) {
                        // Switching to another offering drops the products already selected
                        if (!Dependencies.getSelectedProductsArrayList().get(0).getFormId().equals(superCategoryList.get(position).getFormId())) {
                            // Nothing beyond the early settings changes until the user answers
                            // this dialog. The positive action applies the offering in full, and
                            // the negative action restores the earlier settings.
                            OptionsDialog optionsDialog = new OptionsDialog.Builder(context)
                                    .message(R.string.sure_to_select_this_offering_will_delete_previous_data)
                                    .listener(new OptionsDialog.Listener() {
                                        @Override
                                        public void performPositiveAction(int purpose, Bundle bundle) {
                                            // Drops the cart by replacing it with a new empty
                                            // list, because its products belong to the previous
                                            // form.
                                            Dependencies.setSelectedProductsArrayList(new ArrayList<>());
                                            // Slot 0 is treated as the active form.
                                            // getAppCatalogue reads the form_id from this slot, so
                                            // this replacement must happen before the catalogue is
                                            // fetched.
                                            userData.getData().getFormSettings().set(0, superCategoryList.get(position));
                                            userData.getData().setUserOptions(superCategoryList.get(position).getUserOptions());
                                            userData.getData().setDeliveryOptions(superCategoryList.get(position).getDeliveryOptions());
                                            userData.getData().setAdditionalOptions(superCategoryList.get(position).getAdditionalOptions());
                                            userData.getData().setDeliveryTypeTemplates(superCategoryList.get(position).getDeliveryTypeTemplates());
                                            userData.getData().setCategories(superCategoryList.get(position).getCategories());
                                            AppConfig.setIsNLevelApp(context, superCategoryList.get(position).getIsNlevel());
                                            if (userData.getData().getSignupTemplateData() != null)
                                                Dependencies.saveSignupTemplates(userData.getData().getSignupTemplateData(), context);
                                            AppConfig.setVertical(context, superCategoryList.get(position).getVertical());
                                            AppConfig.setIsBookScheduleAvailable(context, superCategoryList.get(position).getIsSchedulingEnabled() == 1);
                                            // The cancel config is written only when the offering
                                            // has one. Otherwise the previous offering's cancel
                                            // config stays in AppConfig.
                                            if (superCategoryList.get(position).getCancelConfig() != null)
                                                AppConfig.setCancelConfig(context, superCategoryList.get(position).getCancelConfig());
                                            AppConfig.setIsMultipleWorkflow(context, true);
                                            // userData is persisted before leaving, so the next
                                            // screen and later launches see the new slot 0 and
                                            // option lists.
                                            Utils.saveUserInfo((Activity) context, userData);
                                            // N-level offerings wait for the catalogue response
                                            // before navigating. All others go straight to the
                                            // home activity and finish this one.
                                            if (superCategoryList.get(position).getIsNlevel()) {
                                                getAppCatalogue(superCategoryList.get(position).getFormName());
                                            } else {
                                                Bundle bundle1 = new Bundle();
                                                bundle1.putSerializable(UserData.class.getName(), userData);
                                                Intent intent = new Intent(context, Transition.launchHomeActivity());
                                                intent.putExtras(bundle1);
                                                context.startActivity(intent);
                                                ((Activity) context).finish();
                                                ((Activity) context).overridePendingTransition(R.anim.right_in,
                                                        R.anim.left_out);
                                            }
                                        }

                                        // Cancelling keeps the cart and userData as they were,
                                        // and the settings of the offering in slot 0, whose
                                        // form the cart belongs to.
                                        @Override
                                        public void performNegativeAction(int purpose, Bundle bundle) {
                                            // Slot 0 still holds the cart's offering here, because
                                            // only the positive action replaces it. Its values
                                            // therefore undo the settings written before the
                                            // dialog opened.
                                            Datum current = userData.getData().getFormSettings().get(0);
                                            AppConfig.setIsTipRequired(context, current.getIsTipEnabled() == 1);
                                            AppConfig.setTipLocation(context, current.getPaymentStep() == 0);
                                            AppConfig.setTipValues(context, current.getTipDefaultVlues());
                                            AppConfig.setTipType(context, current.getTip_type());
                                            AppConfig.setShowPreFilledData(context, current.getIsShowPrefilledData());
                                            AppConfig.setShowServiceProviders(context, current.getShowServiceProviders() == 1);
                                            AppConfig.setIsMultipleAgents(context, current.getMultipleAgents());
                                        }
                                    }).build();
                            optionsDialog.show();
                        } else {


                            // The cart belongs to this same form, so the offering is applied
                            // without a dialog and the selected products are kept.
                            userData.getData().getFormSettings().set(0, superCategoryList.get(position));
                            userData.getData().setUserOptions(superCategoryList.get(position).getUserOptions());
                            userData.getData().setDeliveryOptions(superCategoryList.get(position).getDeliveryOptions());
                            userData.getData().setAdditionalOptions(superCategoryList.get(position).getAdditionalOptions());
                            userData.getData().setCategories(superCategoryList.get(position).getCategories());
                            userData.getData().setDeliveryTypeTemplates(superCategoryList.get(position).getDeliveryTypeTemplates());
                            AppConfig.setIsNLevelApp(context, superCategoryList.get(position).getIsNlevel());
                            if (userData.getData().getSignupTemplateData() != null)
                                Dependencies.saveSignupTemplates(userData.getData().getSignupTemplateData(), context);
                            AppConfig.setVertical(context, superCategoryList.get(position).getVertical());
                            AppConfig.setIsBookScheduleAvailable(context, superCategoryList.get(position).getIsSchedulingEnabled() == 1);
                            if (superCategoryList.get(position).getCancelConfig() != null)
                                AppConfig.setCancelConfig(context, superCategoryList.get(position).getCancelConfig());
                            AppConfig.setIsMultipleWorkflow(context, true);
                            Utils.saveUserInfo((Activity) context, userData);
                            if (superCategoryList.get(position).getIsNlevel()) {
                                getAppCatalogue(superCategoryList.get(position).getFormName());
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(UserData.class.getName(), userData);
                                Intent intent = new Intent(context, Transition.launchHomeActivity());
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                                ((Activity) context).overridePendingTransition(R.anim.right_in,
                                        R.anim.left_out);
                            }
                        }
                    } else {
                        // With no cart there is nothing to lose, so the offering is applied right
                        // away with the same steps as the confirmed path.
                        userData.getData().getFormSettings().set(0, superCategoryList.get(position));
                        userData.getData().setUserOptions(superCategoryList.get(position).getUserOptions());
                        userData.getData().setDeliveryOptions(superCategoryList.get(position).getDeliveryOptions());
                        userData.getData().setAdditionalOptions(superCategoryList.get(position).getAdditionalOptions());
                        userData.getData().setCategories(superCategoryList.get(position).getCategories());
                        userData.getData().setDeliveryTypeTemplates(superCategoryList.get(position).getDeliveryTypeTemplates());
                        AppConfig.setIsNLevelApp(context, superCategoryList.get(position).getIsNlevel());
                        if (userData.getData().getSignupTemplateData() != null)
                            Dependencies.saveSignupTemplates(userData.getData().getSignupTemplateData(), context);
                        AppConfig.setVertical(context, superCategoryList.get(position).getVertical());
                        AppConfig.setIsBookScheduleAvailable(context, superCategoryList.get(position).getIsSchedulingEnabled() == 1);
                        if (superCategoryList.get(position).getCancelConfig() != null)
                            AppConfig.setCancelConfig(context, superCategoryList.get(position).getCancelConfig());
                        AppConfig.setIsMultipleWorkflow(context, true);
                        Utils.saveUserInfo((Activity) context, userData);
                        if (superCategoryList.get(position).getIsNlevel()) {
                            getAppCatalogue(superCategoryList.get(position).getFormName());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(UserData.class.getName(), userData);
                            Intent intent = new Intent(context, Transition.launchHomeActivity());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                            ((Activity) context).overridePendingTransition(R.anim.right_in,
                                    R.anim.left_out);
                        }
                    }

                }
            });
            // Only real offering pages are attached. The trailing page's view is returned without
            // being added to the container.
            container.addView(viewLayout);
        }


        return viewLayout;
    }

    /**
     * Builds the request from stored tokens, the form in slot 0 and the vendor details, then sends
     * it asynchronously. The result arrives in appCatalogueResolver. When there is no filter
     * location, both delivery coordinates are passed as null.
     */
    public final void getAppCatalogue(String headerName) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(context))
                .add("app_access_token", Dependencies.getAccessToken(context))
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("vendor_id", userData.getData().getVendorDetails().getVendorId())
                .add("app_version", Dependencies.getAppVersionCode(context))
                .add("device_token", Dependencies.getDeviceToken(context))
                .add("app_device_type", Dependencies.getDeviceType(context))
                .add("delivery_latitude", LocationUtils.getFilterLocation(context) == null ? null : LocationUtils.getFilterLocation(context).getLatitude())
                .add("delivery_longitude", LocationUtils.getFilterLocation(context) == null ? null : LocationUtils.getFilterLocation(context).getLongitude())
                .build();
        // enqueue returns at once, and the screen changes only later, inside the resolver's
        // success method.
        Call<BaseModel> call = RestClient.getApiInterface(context).getAppCatalogue(commonParams.getMap());
        call.enqueue(appCatalogueResolver(headerName));
    }

    private ResponseResolver<BaseModel> appCatalogueResolver(String headerName) {
        return new ResponseResolver<BaseModel>(((Activity) context), true, true) {
            @Override
            public void success(BaseModel baseModel) {
                NLevelWorkFlowData nLevelWorkFlowData = new NLevelWorkFlowData();
                try {
                    // The untyped response data is converted back to JSON and parsed again as a
                    // list of lists of workflow entries, one inner list per level.
                    ArrayList<ArrayList<com.mivalio.models.NLevelWorkFlowModel.Datum>> data =
                            new Gson().fromJson(new Gson().toJson(baseModel.data), new TypeToken<ArrayList<ArrayList<com.mivalio.models.NLevelWorkFlowModel.Datum>>>() {
                            }.getType());
                    nLevelWorkFlowData.setData(data);
                } catch (Exception e) {
                    // When parsing fails, the data object stays empty but the workflow screen is
                    // still opened.
                    e.printStackTrace();
                }
                Bundle extras = new Bundle();
                extras.putSerializable(UserData.class.getName(), userData);
                extras.putSerializable(NLevelWorkFlowData.class.getName(), nLevelWorkFlowData);
                extras.putString("header_name", headerName);
                extras.putBoolean("is_first_screen", true);
                // The workflow starts at its top level: level 0, no parent ids, and the
                // first-screen flag set.
                extras.putInt("category_level", 0);
                extras.putIntegerArrayList("parent_id", new ArrayList<>());
                // The same data and header are also kept in Dependencies, in addition to being
                // passed as intent extras.
                Dependencies.setNLevelData(nLevelWorkFlowData);
                Dependencies.setNLevelHeader(headerName);
                Intent intent = new Intent(context, NLevelWorkFlowActivity.class);
                intent.putExtras(extras);
                context.startActivity(intent);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                // The analytics event is logged after finish is called on the activity. finish
                // does not stop this method from running to its end.
                Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
            }

            @Override
            public void failure(APIError error) {
                // An alert is skipped only for a 400 response whose message matches the no-data
                // text, compared case-insensitively. Every other failure shows its message. The
                // failure event is logged in both cases.
                if (!(error.getStatusCode() == 400 && error.getMessage()
                        .equalsIgnoreCase(context.getString(R.string.no_data_found_backend_message))))
                    new AlertDialog.Builder((Activity) context).message(error.getMessage()).build().show();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
            }
        };
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes the pager rebuild all pages on notifyDataSetChanged,
        // instead of reusing views bound to old positions.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the page view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // One more than the offerings. For example, 3 offerings give 4 pages, the last of which is
        // empty.
        return superCategoryList.size() + 1;
    }
}
