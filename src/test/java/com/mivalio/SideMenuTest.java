/*
 * Exercises the checkout screen's side menu and back key. Each test builds a customer JSON
 * fixture, sometimes edits it, signs in with it and launches checkout. It then clicks menu rows
 * and checks which activity is started, which dialog or snackbar shows, or how the rows are laid
 * out. Started intents are read with nextIntent or next, and dialogs are read back through the
 * shadow of the latest dialog, so each check looks at what the click before it produced.
 */
package com.mivalio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivalio.activity.AllTasksActivity;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.activity.MultipleWorkflowActivity;
import com.mivalio.activity.NLevelWorkFlowActivity;
import com.mivalio.activity.PaymentMethodActivity;
import com.mivalio.activity.ProfileActivity;
import com.mivalio.activity.SplashActivity;
import com.mivalio.activity.WebViewActivity;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import static com.mivalio.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SideMenuTest extends AppTestBase {

    /**
     * Every call signs in again before launching, so a test can open a fresh checkout after
     * changing the fixture, as rowsByConfigurationAndPadding does.
     */
    private CheckOutActivity open(JsonObject customer) {
        signIn(customer);
        return launch();
    }

    private static JsonObject config(JsonObject customer) {
        return customer.getAsJsonObject("data").getAsJsonObject("app_configuration");
    }

    /**
     * Replaces the form's payment_methods with a one-element array. The value reaches the payment
     * screen as the VALUE_PAYMENT extra, for example 2 in otherRowsAndTheNetwork.
     */
    private static void pay(JsonObject customer, int valuePayment) {
        JsonArray payments = new JsonArray();
        payments.add(valuePayment);
        form(customer).add("payment_methods", payments);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * Clicks the positive button of the newest dialog, then runs the main looper so whatever the
     * click posts has happened before the next assertion.
     */
    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idling after onBackPressed lets work posted by the back handler finish before the caller
     * checks state.
     */
    private static void back(Activity activity) {
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    /** Each frame drawn slides the drawer a step. */
    private static void settle(Activity activity) {
        // Twenty rounds of 50 ms give the drawer one simulated second to finish moving. The 1x1
        // bitmap only serves as a draw target.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * Checks that the intent targets the given class and carries the extra keyed by the UserData
     * class name.
     */
    private static void assertStarted(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getSerializableExtra(UserData.class.getName()));
    }

    /**
     * Each row must be visible and have a left padding of dp[i] converted with the display density
     * and rounded, so at density 2, 15 dp must read as 30 px. rows and dp are paired by index, so
     * dp needs at least as many values as rows.
     */
    private static void assertPaddings(Activity activity, int[] rows, int... dp) {
        for (int i = 0; i < rows.length; i++) {
            View row = activity.findViewById(rows[i]);
            assertEquals(View.VISIBLE, row.getVisibility());
            assertEquals(Math.round(dp[i] * activity.getResources().getDisplayMetrics().density), row.getPaddingLeft());
        }
    }

    @Test
    public void headerAndProfileRow() {
        // A guest customer gets a disabled profile row, and clicking it starts nothing.
        JsonObject guest = customer();
        guest.getAsJsonObject("data").getAsJsonObject("vendor_details").addProperty("is_guest", 1);
        CheckOutActivity checkout = open(guest);
        assertFalse(checkout.findViewById(rlFleetImage).isEnabled());
        click(checkout, rlFleetImage);
        assertNull(nextIntent());

        // For a normal customer the header shows the name and the badge stays hidden. The profile
        // row starts the profile screen for a result with request code 512.
        checkout = open(customer());
        TextView name = checkout.findViewById(slider_tv_name), badge = checkout.findViewById(tvHippoCount);
        assertEquals("Amina Benali", name.getText().toString());
        assertEquals(View.GONE, badge.getVisibility());
        click(checkout, rlFleetImage);
        var started = shadowOf(checkout).getNextStartedActivityForResult();
        assertEquals(512, started.requestCode);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, started.intent).setup().get();
        assertEquals("Profile", text(profile, tvHeading));
        assertEquals("Name: Amina Benali\nEmail: amina.benali@example.com\nPhone: +212600000001", text(profile, tvDetails));
        click(profile, ivBack);

        // The name is blanked first, so seeing it again once the profile's result is delivered
        // shows that handling the result writes the header afresh.
        name.setText("");
        shadowOf(checkout).receiveResult(started.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertEquals("Amina Benali", name.getText().toString());
    }

    @Test
    public void rowsByConfigurationAndPadding() {
        JsonObject customer = customer();
        // With tasks called order, promo on and a payment value of 8, the orders row is relabelled
        // and the seven listed rows are all visible. Their left paddings step 0, 15, 20, 25 dp and
        // back down to 0.
        config(customer).addProperty("call_tasks_as", "order");
        config(customer).addProperty("is_promo_required", 1);
        pay(customer, 8);
        CheckOutActivity checkout = open(customer);
        assertEquals("My Orders", text(checkout, tvAllOrders));
        assertPaddings(checkout, new int[]{tvSliderHome, tvPaymentMethod, tvAllOrders, llHippoChat, tvReferalAndEarn,
                tvSliderSos, tvTnc}, 0, 15, 20, 25, 20, 15, 0);

        // Turning promo, chat and referral off hides the payment, chat and referral rows. The four
        // rows left keep a shorter step: 0, 15, 15, 0.
        config(customer).addProperty("is_promo_required", 0);
        config(customer).addProperty("is_hippo_chat_enabled", 0);
        config(customer).addProperty("is_referral_required", 0);
        checkout = open(customer);
        for (int id : new int[]{tvPaymentMethod, llHippoChat, tvReferalAndEarn}) {
            assertEquals(View.GONE, checkout.findViewById(id).getVisibility());
        }
        assertPaddings(checkout, new int[]{tvSliderHome, tvAllOrders, tvSliderSos, tvTnc}, 0, 15, 15, 0);
    }

    @Test
    public void otherRowsAndTheNetwork() {
        JsonObject customer = customer();
        pay(customer, 2);
        CheckOutActivity checkout = open(customer);
        click(checkout, tvReferalAndEarn);
        assertEquals("Refer & Earn", text(next(), tvHeading));

        click(checkout, tvPaymentMethod);
        Intent intent = nextIntent();
        assertStarted(PaymentMethodActivity.class, intent);
        assertEquals(2, intent.getIntExtra("VALUE_PAYMENT", 0));
        assertEquals("Payment Methods", text(Robolectric.buildActivity(PaymentMethodActivity.class, intent).setup().get(), tvHeading));

        click(checkout, tvAllOrders);
        assertStarted(AllTasksActivity.class, nextIntent());

        // The chat row opens a dialog titled Support rather than starting an activity.
        click(checkout, llHippoChat);
        assertEquals("Support", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // With no active network, each of the orders, payment and chat rows shows the no-internet
        // message instead. After OK, no activity has been started.
        shadowOf(checkout.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int id : new int[]{tvAllOrders, tvPaymentMethod, llHippoChat}) {
            click(checkout, id);
            assertEquals(checkout.getString(R.string.no_internet_try_again), dialogMessage());
            pressOk();
            assertNull(nextIntent());
        }
    }

    @Test
    public void drawerAndBackKeyOfASingleWorkflow() {
        CheckOutActivity checkout = open(customer());
        DrawerLayout drawer = checkout.findViewById(drawer_layout);
        // Each round opens the drawer from ibBack and closes it a different way: the home row, the
        // close icon, and, for the 0 entry, the back key.
        for (int id : new int[]{tvSliderHome, ivCloseSideMenu, 0}) {
            click(checkout, R.id.ibBack);
            settle(checkout);
            assertTrue(drawer.isDrawerOpen(Gravity.START));
            if (id == 0) {
                back(checkout);
            } else {
                click(checkout, id);
            }
            settle(checkout);
            assertFalse(drawer.isDrawerOpen(Gravity.START));
        }

        // With the drawer closed, the first back press only shows a tap-again snackbar and keeps
        // the screen open. The second press finishes it.
        back(checkout);
        assertEquals(checkout.getString(R.string.tap_again_to_exit_text), snackbarText(checkout));
        assertFalse(checkout.isFinishing());
        back(checkout);
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void backKeyOfNestedFlows() {
        JsonObject customer = customer();
        // A second copy of the form gives two workflows, so back starts MultipleWorkflowActivity
        // and finishes checkout.
        customer.getAsJsonObject("data").getAsJsonArray("form_settings").add(form(customer).deepCopy());
        CheckOutActivity checkout = open(customer);
        back(checkout);
        assertStarted(MultipleWorkflowActivity.class, nextIntent());
        assertTrue(checkout.isFinishing());

        customer = customer();
        // For an n-level form the outcome depends on task-root state. When checkout is not the
        // task root, it returns RESULT_OK with the user data and finishes. When it is the root, it
        // starts NLevelWorkFlowActivity instead.
        form(customer).addProperty("is_nlevel", 1);
        checkout = open(customer);
        shadowOf(checkout).setIsTaskRoot(false);
        back(checkout);
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        assertNotNull(shadowOf(checkout).getResultIntent().getSerializableExtra(UserData.class.getName()));
        assertTrue(checkout.isFinishing());
        shadowOf(checkout).setIsTaskRoot(true);
        back(checkout);
        assertStarted(NLevelWorkFlowActivity.class, nextIntent());
    }

    @Test
    public void logoutAsksFirst() {
        // Logout asks first, and the stored user info survives until OK. After OK, checkout
        // finishes and the splash screen that follows finishes too, with nothing started after it.
        CheckOutActivity checkout = open(customer());
        click(checkout, ivLogout);
        assertEquals(checkout.getString(R.string.sure_to_logout), dialogMessage());
        assertNotNull(Utils.getUserInfo(checkout));
        pressOk();
        assertNull(Utils.getUserInfo(checkout));
        assertTrue(checkout.isFinishing());
        assertTrue(this.<SplashActivity>next().isFinishing());
        assertNull(nextIntent());
    }

    /**
     * Clicks the terms row and returns the activity that next yields for the started intent.
     */
    private WebViewActivity termsPage(CheckOutActivity checkout) {
        click(checkout, tvTnc);
        return next();
    }

    /**
     * Checks that the page has finished with RESULT_OK, then returns its hitFetchMerchantCard
     * extra, which tells the caller whether a card was added.
     */
    private static boolean cardAdded(WebViewActivity page) {
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        return (Boolean) shadowOf(page).getResultIntent().getExtras().get("hitFetchMerchantCard");
    }

    /**
     * Feeds the page's WebViewClient a navigation to standIn's address followed by path. Every
     * method of the proxied WebResourceRequest returns that one Uri, which covers getUrl.
     */
    private void navigate(WebViewActivity page, String path) {
        WebView web = page.findViewById(wvWebsite);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse(standIn.getAddress() + path)));
    }

    @Test
    public void termsRowAndWebPageResults() {
        CheckOutActivity checkout = open(customer());
        WebViewActivity page = termsPage(checkout);
        assertEquals("Terms & Conditions", text(page, tvHeading));
        WebView web = page.findViewById(wvWebsite);
        String url = page.getString(R.string.tnc_url);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Page start shows a dialog, and page finish dismisses it.
        client.onPageStarted(web, url, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(web, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A card?result=success navigation finishes the page with true. result=error instead shows
        // a cannot-add dialog, and the page only finishes, with false, after OK.
        navigate(page, "card?result=success");
        assertTrue(cardAdded(page));

        page = termsPage(checkout);
        navigate(page, "card?result=error");
        assertEquals(page.getString(R.string.card_cannot_be_added), dialogMessage());
        assertFalse(page.isFinishing());
        pressOk();
        assertFalse(cardAdded(page));

        // Leaving by the back key or by the llBack view also finishes the page with false.
        page = termsPage(checkout);
        back(page);
        assertFalse(cardAdded(page));

        page = termsPage(checkout);
        click(page, llBack);
        assertFalse(cardAdded(page));
    }
}
