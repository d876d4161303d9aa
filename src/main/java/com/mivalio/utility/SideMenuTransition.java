/*
 * Drives an activity's side drawer menu. setSliderUI fills in the drawer's labels, item
 * visibility, profile image and row padding from the user data and app config. sideMenuClick sends
 * each tapped item to a screen, dialog or drawer action, and logs an analytics event for several
 * of them. The private helpers wrap UserData in a Bundle, keyed by the UserData class name, before
 * starting the target activity. All view lookups go through the passed activity, so its layout
 * must hold the drawer views.
 */
package com.mivalio.utility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.hippo.HippoConfig;
import com.mivalio.R;
import com.mivalio.activity.AllTasksActivity;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.activity.PaymentMethodActivity;
import com.mivalio.activity.ProfileActivity;
import com.mivalio.activity.ReferActivity;
import com.mivalio.activity.WebViewActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.models.appConfiguration.Datum;
import com.mivalio.models.paymentMethodData.PaymentMethods;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.VendorDetails;

import java.util.ArrayList;

public class SideMenuTransition implements Keys.Extras {

	/**
	 * Single click entry point for every drawer item; ids not listed fall to the default branch
	 * and do nothing.
	 */
	public static void sideMenuClick(View view, Activity activity, UserData userData, int valuePayments, DrawerLayout drawerLayout) {
		Bundle bundle = new Bundle();
		// The click guard runs before any branch, so a rejected tap does nothing at all, not even
		// close the drawer.
		if (!Utils.preventMultipleClicks()) {
			return;
		}
		switch (view.getId()) {
			case R.id.rlFleetImage:
				// Guests get no profile screen and no event; setSliderUI also disables this row
				// for them.
				if (Dependencies.isGuestLogin(activity)) {
					return;
				}
				bundle.putString("item_id", "side_menu_profile");
				Dependencies.mFirebaseAnalytics.logEvent("side_menu_profile", bundle);
				profileTransition(activity, userData);
				break;

			case R.id.tvReferalAndEarn:
				// Unlike the other logged items, this one starts the activity before logging its
				// event.
				referAndEarnTransition(activity, userData);
				bundle.putString("item_id", "side_menu_refer_and_earn");
				Dependencies.mFirebaseAnalytics.logEvent("side_menu_refer_and_earn", bundle);
				break;

			case R.id.tvAllOrders:
				// When offline, the alert is shown and the method returns before logging, so no
				// analytics event is recorded.
				if (!Utils.internetCheck(activity)) {
					new AlertDialog.Builder(activity).message(activity.getString(R.string.no_internet_try_again)).build().show();
					return;
				}
				bundle.putString("item_id", "side_menu_all_tasks");
				Dependencies.mFirebaseAnalytics.logEvent("side_menu_all_tasks", bundle);
				allOrderTransition(activity, userData);
				break;

			case R.id.tvPaymentMethod:
				if (!Utils.internetCheck(activity)) {
					new AlertDialog.Builder(activity).message(activity.getString(R.string.no_internet_try_again)).build().show();
					return;
				}
				bundle.putString("item_id", "side_menu_payments");
				Dependencies.mFirebaseAnalytics.logEvent("side_menu_payments", bundle);
				paymentMethodTransition(activity, userData, valuePayments);
				break;

			case R.id.ivCloseSideMenu:
			// The close icon and the Home row share this branch and only close the drawer.
			case R.id.tvSliderHome: {
				drawerLayout.closeDrawer(Gravity.START);
			}
			break;

			case R.id.tvSliderSos: {
				// The drawer closes first, then the SOS dialog opens; the cast means this row only
				// works when the host activity is a CheckOutActivity, and any other host throws
				// ClassCastException.
				drawerLayout.closeDrawer(Gravity.START);
				((CheckOutActivity) activity).openSosDialog(activity);
			}
			break;

			case R.id.tvTnc:
				// The URL and the page title both come from string resources, so they follow the
				// app's locale resources.
				openWebView(activity, activity.getString(R.string.tnc_url), activity.getString(R.string.terms_conditions));
				break;

			case R.id.ivLogout:
				logout(activity);
				break;

			case R.id.llHippoChat:
				if (!Utils.internetCheck(activity)) {
					new AlertDialog.Builder(activity).message(activity.getString(R.string.no_internet_try_again)).build().show();
					return;
				}
				// Opens the support conversation list, using the localized support string as its
				// title.
				HippoConfig.getInstance().showConversations(activity, activity.getString(R.string.support));
				break;

			default:
				break;
		}
	}

	/**
	 * Logout happens only after the user confirms in the dialog; choosing the negative option
	 * leaves the session unchanged.
	 */
	private static void logout(final Activity mActivity) {
		new OptionsDialog.Builder(mActivity).message(R.string.sure_to_logout).listener(new OptionsDialog.Listener() {
			@Override
			public void performPositiveAction(int requestCode, Bundle bundle) {
				AppManager.getInstance().logoutCallback(mActivity);
			}

			@Override
			public void performNegativeAction(int requestCode, Bundle bundle) {
			}
		}).build().show();
	}

	private static void referAndEarnTransition(Activity activity, UserData userData) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(UserData.class.getName(), userData);
		Transition.startActivity(activity, ReferActivity.class, bundle, false);
	}

	private static void profileTransition(Activity activity, UserData userData) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(UserData.class.getName(), userData);
		// Started for result with request code 512, so the caller's onActivityResult must check
		// that code to react to profile changes.
		Transition.transitForResult(activity, ProfileActivity.class, 512, bundle, false);
	}

	private static void currentOrderTransition(Activity activity, UserData userData) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(UserData.class.getName(), userData);
	}

	private static void allOrderTransition(Activity activity, UserData userData) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(UserData.class.getName(), userData);
		Transition.startActivity(activity, AllTasksActivity.class, bundle, false);
	}

	private static void paymentMethodTransition(Activity activity, UserData userData, int valuePayment) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(UserData.class.getName(), userData);
		// A new, empty PaymentMethods is passed along with the payment value from the caller.
		bundle.putParcelable("payment_method_data", new PaymentMethods());
		bundle.putInt("VALUE_PAYMENT", valuePayment);
		Transition.startActivity(activity, PaymentMethodActivity.class, bundle, false);
	}

	public static void setSliderUI(Activity activity, UserData userData) {
		Datum config = AppConfig.getConfig(activity);
		// getData() and its vendor details must be non-null, or the label setup below throws
		// before the drawer is configured.
		VendorDetails vendorDetails = userData.getData().getVendorDetails();
		((TextView) activity.findViewById(R.id.tvAllOrders)).setText(activity.getString(R.string.tasks_en).replace(activity.getString(R.string.task_en), Utils.getCallTaskAs(userData, true, true)));
		((TextView) activity.findViewById(R.id.slider_tv_name)).setText(String.format("%s %s", vendorDetails.getFirstName(), vendorDetails.getLastName()));

		if (Dependencies.isGuestLogin(activity)) {
			activity.findViewById(R.id.rlFleetImage).setEnabled(false);
		}
		// Showcase builds hide the profile header entirely; guests still see it, but it is
		// disabled.
		activity.findViewById(R.id.rlFleetImage).setVisibility(Dependencies.isShowCaseApp() ? View.GONE : View.VISIBLE);
		// Referral and chat rows follow the same config flags that setItemMargins uses, so visible
		// rows and padded rows match.
		activity.findViewById(R.id.tvReferalAndEarn).setVisibility(config.getIsReferralRequired() ? View.VISIBLE : View.GONE);
		activity.findViewById(R.id.llHippoChat).setVisibility(config.getIsHippoChatEnabled() ? View.VISIBLE : View.GONE);
		final ImageView ivCustomerImage = activity.findViewById(R.id.ivCustomerImage);
		ImageView appIcon = activity.findViewById(R.id.ivAppIcon);
		appIcon.setImageResource(R.drawable.ic_side_menu_icon);
		// With no vendor image, the view keeps whatever its layout sets; Glide's placeholder shows
		// only while a load is running.
		if (vendorDetails.getVendorImage() != null) {
			Glide.with(activity).asBitmap().apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.ic_profile_placeholder).circleCrop()).load(vendorDetails.getVendorImage()).into(new BitmapImageViewTarget(ivCustomerImage) {
				@Override
				protected void setResource(Bitmap resource) {
					ivCustomerImage.setImageBitmap(resource);
				}
			});
		}

		ImageView vViewImage = activity.findViewById(R.id.vViewImage);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The decorative image is sized to half the screen width, for example 540 px on a 1080 px
		// display, and fills the full height.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 2, ViewGroup.LayoutParams.MATCH_PARENT);
		vViewImage.setLayoutParams(layoutParams);

		setItemMargins(activity, config, userData);
	}

	private static void setItemMargins(Activity activity, Datum datum, UserData userData) {
		// Collects the visible rows in top-to-bottom order so the padding pattern can be applied
		// by position.
		ArrayList<View> rows = new ArrayList<View>();
		rows.add(activity.findViewById(R.id.tvSliderHome));
		// The payment row appears only for a non-zero payment value, and for the value 8 only when
		// promos are required; for example, 8 with promos off hides the row.
		int valuePayment = Utils.getValuePayment(userData);
		if (valuePayment != 0 && (AppConfig.getConfig(activity).getIsPromoRequired() || valuePayment != 8)) {
			rows.add(activity.findViewById(R.id.tvPaymentMethod));
		}
		rows.add(activity.findViewById(R.id.tvAllOrders));

		if (datum.getIsHippoChatEnabled()) {
			rows.add(activity.findViewById(R.id.llHippoChat));
		}
		if (datum.getIsReferralRequired()) {
			rows.add(activity.findViewById(R.id.tvReferalAndEarn));
		}

		rows.add(activity.findViewById(R.id.tvSliderSos));
		rows.add(activity.findViewById(R.id.tvTnc));

		// Home, All Orders, SOS and Terms are always added, so the list holds between 4 and 7
		// rows. The first padding argument rises toward the middle of the list and falls back to 0
		// at both ends. For example, 5 rows give 0, 15, 20, 15, 0 and 7 rows give 0, 15, 20, 25,
		// 20, 15, 0, which curves the menu.
		if (rows.size() == 2) {
			ViewUtils.setPadding(rows.get(0), 15, 15, 0, 15);
			ViewUtils.setPadding(rows.get(1), 15, 15, 0, 15);
		} else if (rows.size() == 3) {
			ViewUtils.setPadding(rows.get(0), 0, 15, 0, 15);
			ViewUtils.setPadding(rows.get(1), 15, 15, 0, 15);
			ViewUtils.setPadding(rows.get(2), 0, 15, 0, 15);
		} else if (rows.size() == 4) {
			ViewUtils.setPadding(rows.get(0), 0, 15, 0, 15);
			ViewUtils.setPadding(rows.get(1), 15, 15, 0, 15);
			ViewUtils.setPadding(rows.get(2), 15, 15, 0, 15);
			ViewUtils.setPadding(rows.get(3), 0, 15, 0, 15);
		} else if (rows.size() == 5) {
			ViewUtils.setPadding(rows.get(0), 0, 15, 0, 15);
			ViewUtils.setPadding(rows.get(1), 15, 15, 0, 15);
			ViewUtils.setPadding(rows.get(2), 20, 15, 0, 15);
			ViewUtils.setPadding(rows.get(3), 15, 15, 0, 15);
			ViewUtils.setPadding(rows.get(4), 0, 15, 0, 15);
		} else if (rows.size() == 6) {
			ViewUtils.setPadding(rows.get(0), 0, 15, 0, 15);
			ViewUtils.setPadding(rows.get(1), 15, 15, 0, 15);
			ViewUtils.setPadding(rows.get(2), 20, 15, 0, 15);
			ViewUtils.setPadding(rows.get(3), 20, 15, 0, 15);
			ViewUtils.setPadding(rows.get(4), 15, 15, 0, 15);
			ViewUtils.setPadding(rows.get(5), 0, 15, 0, 15);
		} else if (rows.size() == 7) {
			ViewUtils.setPadding(rows.get(0), 0, 15, 0, 15);
			ViewUtils.setPadding(rows.get(1), 15, 15, 0, 15);
			ViewUtils.setPadding(rows.get(2), 20, 15, 0, 15);
			ViewUtils.setPadding(rows.get(3), 25, 15, 0, 15);
			ViewUtils.setPadding(rows.get(4), 20, 15, 0, 15);
			ViewUtils.setPadding(rows.get(5), 15, 15, 0, 15);
			ViewUtils.setPadding(rows.get(6), 0, 15, 0, 15);
		}
	}

	/**
	 * Starts the web view directly through an Intent rather than the Transition helper, passing
	 * the URL, the header text and an isTNC flag set to false.
	 */
	private static void openWebView(Activity activity, String url, String header) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url_webview", url);
		intent.putExtra("header_webview", header);
		intent.putExtra("isTNC", false);
		activity.startActivity(intent);
	}

}
