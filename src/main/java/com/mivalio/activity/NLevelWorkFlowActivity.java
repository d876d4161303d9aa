/*
 * Every catalogue screen is a fresh instance of this class. The catalogue (a list of levels) and
 * the header travel on in the bundle when drilling down. Otherwise they are taken from
 * Dependencies. The cart is Dependencies.getSelectedProductsArrayList(), which all instances and
 * the checkout screen share. Each instance only adds to it and counts it, and it recounts on every
 * resume.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.adapter.OfferingPagerAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.NLevelWorkFlowModel.Datum;
import com.mivalio.models.NLevelWorkFlowModel.NLevelWorkFlowData;
import com.mivalio.models.userdata.UserData;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of an N-level offering's catalogue: the entries of category_level under the last of
 * the parent ids (all of them at the root). A category with children opens the next level, any
 * other entry is a product and adds one to the cart; the checkout action opens the checkout
 * screen, whose back key returns here. Checkout's own exit here sends only the UserData, so the
 * catalogue and its header also come from Dependencies, or, when none is kept, are fetched.
 */
public class NLevelWorkFlowActivity extends BaseActivity {

    /**
     * Request code for checkout. Only a result under this code replaces userData.
     */
    private static final int REQUEST_CHECKOUT = 520;
    private UserData userData;
    private NLevelWorkFlowData nLevelData;
    private int categoryLevel;
    /**
     * Ids of the categories chosen on the way down, root first. It is empty at the root.
     */
    private ArrayList<Integer> parentIds;
    /**
     * Kept in the same order as the labels, so a list position indexes both.
     */
    private final List<Datum> entries = new ArrayList<>();
    private TextView tvCheckout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nlevel_workflow);
        userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        nLevelData = (NLevelWorkFlowData) getIntent().getSerializableExtra(NLevelWorkFlowData.class.getName());
        if (nLevelData == null) {
            if (Dependencies.getNLevelData() == null) {
                // Nothing handed on or kept: the form's catalogue opens in this screen's place.
                new OfferingPagerAdapter(this, new ArrayList<>(), userData)
                        .getAppCatalogue(userData.getData().getFormSettings().get(0).getFormName());
            }
            // Dependencies is read again after any fetch has started. If it still holds nothing, a
            // newly constructed NLevelWorkFlowData is used instead.
            nLevelData = Dependencies.getNLevelData() == null ? new NLevelWorkFlowData() : Dependencies.getNLevelData();
        }
        // A header passed by the previous level wins. Otherwise the header kept in Dependencies is
        // shown.
        String headerName = getIntent().getStringExtra("header_name");
        ((TextView) findViewById(R.id.tvHeading)).setText(headerName == null ? Dependencies.getNLevelHeader() : headerName);
        // Defaults to level 0, the root, when no level is passed.
        categoryLevel = getIntent().getIntExtra("category_level", 0);
        parentIds = getIntent().getIntegerArrayListExtra("parent_id");
        if (parentIds == null) {
            parentIds = new ArrayList<>();
        }

        List<String> labels = new ArrayList<>();
        for (Datum datum : level(categoryLevel)) {
            // At the root, every entry of the level is shown. Lower down, only entries whose
            // parent id equals the last parent id are shown. For example, parentIds [3, 17] at
            // level 2 shows the level-2 entries with parent id 17.
            if (parentIds.isEmpty() || parentIds.get(parentIds.size() - 1).equals(datum.getParentId())) {
                entries.add(datum);
                // A category shows only its name. A product shows its name, three spaces, the
                // currency code and its price to two decimals.
                labels.add(hasChildren(datum) ? datum.getName() : datum.getName() + "   "
                        + Utils.getCurrencyCode() + Utils.convertToTwoDecimal(datum.getPrice()));
            }
        }
        ListView lvCatalogue = findViewById(R.id.lvCatalogue);
        lvCatalogue.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        lvCatalogue.setOnItemClickListener((parent, view, position, id) -> {
            // Taps that preventMultipleClicks rejects are ignored, so a double tap can't add a
            // product twice or open two levels.
            if (Utils.preventMultipleClicks()) {
                onEntryClick(entries.get(position));
            }
        });
        tvCheckout = findViewById(R.id.tvCheckout);
        tvCheckout.setOnClickListener(v -> {
            if (Utils.preventMultipleClicks()) {
                // Only the UserData is sent. Checkout reads the cart from Dependencies.
                Transition.transitForResult(this, CheckOutActivity.class, REQUEST_CHECKOUT, userDataBundle());
            }
        });
    }

    /**
     * A level index past the end of the catalogue gives an empty list. So hasChildren is false on
     * the last level, and its entries act as products.
     */
    private List<Datum> level(int index) {
        return index < nLevelData.getData().size() ? nLevelData.getData().get(index) : new ArrayList<>();
    }

    private boolean hasChildren(Datum category) {
        for (Datum datum : level(categoryLevel + 1)) {
            // The cast boxes the id so equals can compare it with the parent id. For example,
            // category 17 has children when any next-level entry has parent id 17.
            if (((Integer) category.getCatalogueId()).equals(datum.getParentId())) {
                return true;
            }
        }
        return false;
    }

    private void onEntryClick(Datum datum) {
        if (hasChildren(datum)) {
            // A copy, so the list this screen filters by is not changed for the next level.
            ArrayList<Integer> nextParentIds = new ArrayList<>(parentIds);
            nextParentIds.add(datum.getCatalogueId());
            Bundle bundle = userDataBundle();
            bundle.putSerializable(NLevelWorkFlowData.class.getName(), nLevelData);
            bundle.putString("header_name", datum.getName());
            // Marks the deeper screen, so its back key just exits instead of returning to the
            // offerings.
            bundle.putBoolean("is_first_screen", false);
            bundle.putInt("category_level", categoryLevel + 1);
            bundle.putIntegerArrayList("parent_id", nextParentIds);
            Transition.startActivity(this, NLevelWorkFlowActivity.class, bundle, false);
            return;
        }
        // A product already in the cart gets one more; a new one enters with quantity 1.
        com.mivalio.models.ProductCatalogueData.Datum product = null;
        // Matched by catalogue id. If the id appears more than once, the last match is used.
        for (com.mivalio.models.ProductCatalogueData.Datum item : Dependencies.getSelectedProductsArrayList()) {
            if (item.getProductId() == datum.getCatalogueId()) {
                product = item;
            }
        }
        if (product == null) {
            // A new cart item is built from the entry, with the form id of the first form setting.
            product = new com.mivalio.models.ProductCatalogueData.Datum(datum.getCatalogueId(), datum.getName(),
                    datum.getPrice(), datum.getDuration(), userData.getData().getFormSettings().get(0).getFormId());
            Dependencies.getSelectedProductsArrayList().add(product);
        }
        product.setSelectedQuantity(product.getSelectedQuantity() + 1);
        setCheckoutUnits();
    }

    /**
     * Sums quantities over the whole shared cart. For example, 2 of one product and 1 of another
     * shows 3 units.
     */
    private void setCheckoutUnits() {
        int units = 0;
        for (com.mivalio.models.ProductCatalogueData.Datum item : Dependencies.getSelectedProductsArrayList()) {
            units += item.getSelectedQuantity();
        }
        tvCheckout.setText(getString(R.string.checkout_units, units));
    }

    /**
     * Every bundle sent from this screen starts with the customer's UserData.
     */
    private Bundle userDataBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        return bundle;
    }

    /**
     * The cart may have changed on the checkout screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so the label is set before the first tap too.
        setCheckoutUnits();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECKOUT && resultCode == RESULT_OK && data != null) {
            // Takes the UserData handed back by checkout, so later bundles carry that copy.
            userData = (UserData) data.getSerializableExtra(UserData.class.getName());
        }
    }

    /**
     * The first screen of a customer with several offerings goes back to the offerings.
     */
    @Override
    public void onBackPressed() {
        // The extra defaults to true, because the first screen is opened without it. Deeper
        // screens set it to false.
        if (getIntent().getBooleanExtra("is_first_screen", true) && AppConfig.isMultipleWorkflow(this)) {
            Transition.exit(this, MultipleWorkflowActivity.class, userDataBundle());
        } else {
            Transition.exit(this);
        }
    }
}
