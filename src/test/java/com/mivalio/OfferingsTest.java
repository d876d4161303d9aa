/*
 * Drives the screens of a customer with several offerings: the offerings pager reached by going
 * back from checkout, choosing an offering (offline, an N-level offering without a catalogue,
 * switching forms), browsing the N-level catalogue into a cart, and editing that cart on checkout.
 * Other tests cover logout forgetting the cached catalogue and the confirmation asked before
 * another offering drops the cart. The cart and the N-level data live statically in Dependencies,
 * so they are reset before each test. Private helpers find pager pages by name, wait for the
 * screen a tap starts, read catalogue rows as strings, and tap rows after letting queued
 * main-thread work run.
 */
package com.mivalio;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivalio.activity.CheckOutActivity;
import com.mivalio.activity.MultipleWorkflowActivity;
import com.mivalio.activity.NLevelWorkFlowActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.ProductCatalogueData.Datum;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.UIManager;
import com.mivalio.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A customer with several offerings: the offerings pager, choosing one, the N-level catalogue and
 * the cart it fills on the checkout screen.
 */
public class OfferingsTest extends AppTestBase {

    /**
     * Dependencies keeps the cart and catalogue between tests, so counts such as "Checkout (1)"
     * only hold if each test starts from an empty cart.
     */
    @Before
    public void emptyCart() {
        Dependencies.setSelectedProductsArrayList(new ArrayList<>());
        Dependencies.setNLevelData(null);
    }

    /** Signs in a customer with two form settings and goes back from checkout to the offerings. */
    private MultipleWorkflowActivity offerings() {
        JsonObject customer = customer();
        // The form is deep-copied; adding the same JsonObject twice would put one shared object in
        // the array, and later edits through form(customer) would change both entries.
        customer.getAsJsonObject("data").getAsJsonArray("form_settings").add(form(customer).deepCopy());
        signIn(customer);
        CheckOutActivity checkout = launch();
        // Going back from checkout is what opens the offerings screen.
        checkout.onBackPressed();
        return loaded(next());
    }

    private MultipleWorkflowActivity loaded(MultipleWorkflowActivity offerings) {
        ViewPager pager = offerings.findViewById(R.id.vpOfferings);
        // The pages arrive asynchronously, so this waits until the super-categories request has
        // finished and the pager has built at least one page.
        await(() -> !UIManager.isGetSuperCategoriesInProgress && pager.getChildCount() > 0);
        return offerings;
    }

    /**
     * Reads only the pages the pager has built as child views, which can be fewer than its
     * adapter's count.
     */
    private static List<String> pageNames(MultipleWorkflowActivity offerings) {
        ViewPager pager = offerings.findViewById(R.id.vpOfferings);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            names.add(((TextView) pager.getChildAt(i).findViewById(R.id.tvCategoryName)).getText().toString());
        }
        return names;
    }

    private void choose(MultipleWorkflowActivity offerings, String name) {
        ViewPager pager = offerings.findViewById(R.id.vpOfferings);
        // The name must be on a built page; otherwise indexOf gives -1 and there is no child to
        // click.
        click(pager.getChildAt(pageNames(offerings).indexOf(name)));
    }

    /** Waits for the screen the last tap opens and sets it up. */
    private <T extends Activity> T opened() {
        // peekNextStartedActivity only looks at the recorded start and does not consume it, so
        // next() can still take it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next();
    }

    private static List<String> entries(Activity catalogue) {
        ListView list = catalogue.findViewById(R.id.lvCatalogue);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are strings: a category shows just its name, and a priced item shows its name,
            // three spaces, the currency code and the price with two decimals.
            entries.add((String) list.getItemAtPosition(i));
        }
        return entries;
    }

    private static void tap(Activity catalogue, int position) {
        // Lets a second of queued main-thread work run before each tap, so work posted by the
        // previous tap has run before the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ListView) catalogue.findViewById(R.id.lvCatalogue)).performItemClick(null, position, 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void pressDialogButton(int which) {
        // which is one of the DialogInterface.BUTTON_* constants, and the latest dialog must be a
        // support AlertDialog.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }

    @Test
    public void backFromCheckoutShowsTheOfferingsOnAPager() {
        MultipleWorkflowActivity offerings = offerings();
        ViewPager pager = offerings.findViewById(R.id.vpOfferings);
        // The adapter holds four pages, while only three named pages are built as views.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("Transport", "Home cleaning", "Groceries"), pageNames(offerings));
    }

    @Test
    public void choosingAnOfferingSwitchesTheCustomerToIt() {
        MultipleWorkflowActivity offerings = offerings();
        ConnectivityManager connectivity = (ConnectivityManager) offerings.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Removing the active network makes the choice take the offline path, which shows a dialog
        // instead of switching; the saved network is restored afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        choose(offerings, "Groceries");
        assertEquals(offerings.getString(R.string.no_internet_try_again), dialogMessage());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // An N-level offering without a catalogue: the server's "No data found" is not shown.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        choose(offerings, "Groceries");
        // After dismissing the offline dialog, the same choice is made online and the test waits
        // for the dialog it opens to close.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(dialogMessage());
        // No catalogue screen is started, yet the customer has still been switched to the N-level
        // offering.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(AppConfig.getIsNLevelApp(offerings));

        choose(offerings, "Transport");
        UserData saved = Utils.getUserInfo(offerings);
        // Choosing Transport saves the user with form 1 first, clears the N-level flag, and sets
        // the multiple-workflow and multiple-agents settings.
        assertEquals(Integer.valueOf(1), saved.getData().getFormSettings().get(0).getFormId());
        assertFalse(AppConfig.getIsNLevelApp(offerings));
        assertTrue(AppConfig.isMultipleWorkflow(offerings));
        assertEquals(1, AppConfig.getIsMultipleAgents(offerings));
        Intent home = nextIntent();
        assertEquals(CheckOutActivity.class.getName(), home.getComponent().getClassName());
        // The checkout intent carries the updated UserData as a serializable extra.
        assertEquals(Integer.valueOf(1), ((UserData) home.getSerializableExtra(UserData.class.getName()))
                .getData().getFormSettings().get(0).getFormId());
    }

    @Test
    public void catalogueFillsTheCartThatCheckoutShowsAndChanges() {
        choose(offerings(), "Home cleaning");
        NLevelWorkFlowActivity root = opened();
        assertEquals("Home cleaning", text(root, R.id.tvHeading));
        String currency = Utils.getCurrencyCode();
        assertEquals(Arrays.asList("Cleaning", "Garden", "Window cleaning   " + currency + "12.00"), entries(root));
        // Row 2 is a priced item, so tapping it adds it to the cart instead of opening a level.
        tap(root, 2);
        assertEquals("Checkout (1)", text(root, R.id.tvCheckout));

        tap(root, 0);
        // Tapping a category opens a new level whose intent holds the list of parent ids, here
        // [10].
        Intent level = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Arrays.asList(10), level.getIntegerArrayListExtra("parent_id"));
        NLevelWorkFlowActivity cleaning = next();
        assertEquals("Cleaning", text(cleaning, R.id.tvHeading));
        assertEquals(Arrays.asList("Standard clean   " + currency + "20.00", "Deep clean   " + currency + "35.00"), entries(cleaning));
        tap(cleaning, 0);
        // Tapping the same item twice raises its quantity instead of adding a second row; the
        // count sums quantities: 1 + 2 = 3.
        tap(cleaning, 0);
        assertEquals("Checkout (3)", text(cleaning, R.id.tvCheckout));
        // Index 1 is Standard clean, since Window cleaning was added first.
        Datum standard = Dependencies.getSelectedProductsArrayList().get(1);
        assertEquals(2, standard.getSelectedQuantity());
        assertEquals(20, standard.getPrice(), 0);
        assertEquals(3600000, standard.getDuration());
        assertEquals(Integer.valueOf(2), standard.getFormId());

        click(cleaning.findViewById(R.id.tvCheckout));
        assertEquals(CheckOutActivity.class.getName(), shadowOf(cleaning).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        CheckOutActivity checkout = next();
        assertEquals("3", text(checkout, R.id.tvCartSize));
        // Total: 12.00 + 2 × 20.00 = 52.00.
        assertEquals(currency + "52.00", text(checkout, R.id.tvCartAction));
        // Tapping the header expands the cart and hides the total in the action text.
        click(checkout.findViewById(R.id.rlCartHeader));
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.llCartChild).getVisibility());
        assertEquals(View.INVISIBLE, checkout.findViewById(R.id.tvCartAction).getVisibility());
        RecyclerView cart = checkout.findViewById(R.id.rvCart);
        assertEquals(2, cart.getChildCount());
        // Plus on Standard clean: quantity 3, size 1 + 3 = 4, subtotal 12 + 3 × 20 = 72.
        click(cart.getChildAt(1).findViewById(R.id.ibPlus));
        assertEquals("3", ((TextView) cart.getChildAt(1).findViewById(R.id.tvQuantity)).getText().toString());
        assertEquals("4", text(checkout, R.id.tvCartSize));
        assertEquals(currency + "72.00", text(checkout, R.id.tvSubTotal));
        // Deleting Window cleaning shifts Standard clean to row 0, so the minus lowers it from 3
        // to 2: size 2 and subtotal 2 × 20 = 40.
        click(cart.getChildAt(0).findViewById(R.id.ibDelete));
        click(cart.getChildAt(0).findViewById(R.id.ibMinus));
        assertEquals(1, Dependencies.getSelectedProductsArrayList().size());
        assertEquals("2", text(checkout, R.id.tvCartSize));
        assertEquals(currency + "40.00", text(checkout, R.id.tvSubTotal));
        // Collapsing hides the cart rows and shows the total in the action text again.
        click(checkout.findViewById(R.id.rlCartHeader));
        assertEquals(View.GONE, checkout.findViewById(R.id.llCartChild).getVisibility());
        assertEquals(currency + "40.00", text(checkout, R.id.tvCartAction));

        // Not being the task root makes back finish with RESULT_OK and the UserData, rather than
        // going to the offerings.
        shadowOf(checkout).setIsTaskRoot(false);
        checkout.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        assertTrue(shadowOf(checkout).getResultIntent().getSerializableExtra(UserData.class.getName()) instanceof UserData);
    }

    @Test
    public void theChosenOfferingsVehiclesHaveTheirLoadsAndMaterials() {
        choose(offerings(), "Transport");
        CheckOutActivity checkout = next();
        await(() -> text(checkout, R.id.tvDeliveryTypeValue).equals("Standard"));
        click(CheckoutOptionsTest.row(checkout.findViewById(R.id.rvVehicleList), 1));
        assertEquals(Arrays.asList("0-500 kg", "500-1000 kg", "More than 1000 kg"), CheckoutOptionsTest.shownItems());
        CheckoutOptionsTest.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(CheckoutOptionsTest.MATERIALS, CheckoutOptionsTest.shownItems());
    }

    /** Checkout's back opens the N-level first form's catalogue; after logout, the next customer's. */
    @Test
    public void nLevelFirstFormsCatalogueIsFetchedAndForgottenAtLogout() {
        JsonObject customer = customer();
        // The customer's single form becomes N-level, so going back from checkout opens its
        // catalogue after the offerings.
        form(customer).addProperty("is_nlevel", 1);
        for (String form : new String[]{"2Home cleaning", "4Bakery"}) {
            // Each string holds the form id as its first character ('2' - '0' = 2) followed by the
            // form name; the second pass checks that the new customer's catalogue replaces the
            // first one.
            form(customer).addProperty("form_id", form.charAt(0) - '0');
            form(customer).addProperty("form_name", form.substring(1));
            signIn(customer);
            ((CheckOutActivity) launch()).onBackPressed();
            next();
            NLevelWorkFlowActivity root = opened();
            assertEquals(form.substring(1), text(root, R.id.tvHeading));
            // Form 2's first row is the category "Cleaning"; form 4's is a priced item.
            assertEquals(form.startsWith("2") ? "Cleaning" : "Bread   " + Utils.getCurrencyCode() + "2.00", entries(root).get(0));
            click(root.findViewById(R.id.tvCheckout));
            // Logging out and confirming, then consuming the resulting intent, leaves no recorded
            // start to confuse the next pass.
            click(next().findViewById(R.id.ivLogout));
            pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            nextIntent();
        }
    }

    @Test
    public void leavingTheCatalogueForAnotherOfferingAsksBeforeDroppingTheCart() {
        choose(offerings(), "Home cleaning");
        NLevelWorkFlowActivity root = opened();
        // Puts Window cleaning in the cart so that leaving for another offering has data to drop.
        tap(root, 2);
        click(root.findViewById(R.id.tvCheckout));
        // Checkout as the last screen goes back to a catalogue kept in Dependencies.
        ((CheckOutActivity) next()).onBackPressed();
        // The reopened catalogue still has its three root rows.
        root = next();
        assertEquals("Home cleaning", text(root, R.id.tvHeading));
        assertEquals(3, entries(root).size());
        // Back from the root catalogue returns to the offerings.
        root.onBackPressed();

        MultipleWorkflowActivity offerings = loaded(next());
        choose(offerings, "Transport");
        // With a non-empty cart, choosing another offering first asks for confirmation.
        assertEquals(offerings.getString(R.string.sure_to_select_this_offering_will_delete_previous_data), dialogMessage());
        // Declining keeps the cart and the current settings and starts no screen.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, Dependencies.getSelectedProductsArrayList().size());
        assertTrue(AppConfig.isShowServiceProviders(offerings));
        assertEquals(0, AppConfig.getIsMultipleAgents(offerings));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        choose(offerings, "Transport");
        // Confirming empties the cart, saves form 1 first, and opens checkout.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Dependencies.getSelectedProductsArrayList().isEmpty());
        assertEquals(Integer.valueOf(1), Utils.getUserInfo(offerings).getData().getFormSettings().get(0).getFormId());
        assertEquals(CheckOutActivity.class.getName(), nextIntent().getComponent().getClassName());
    }
}
