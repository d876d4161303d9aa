/*
 * Reuses the shared side-menu page: its details text becomes the empty-list message, and agent
 * rows are added to the same parent view. The nearby-agents request sends the access token and the
 * place's coordinates. Each returned JsonObject supplies fleet_name, distance and fleet_id.
 * Picking adds fleet_id to the checkout params from the intent. It then either forwards everything
 * to MakePaymentActivity or books through MakePaymentActivity.createBooking.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.models.BaseModel;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Utils;

import java.util.HashMap;

/**
 * Lists the agents near the booking's first place (extra LatLng), nearest first. Picking one books
 * with that agent: through the payment screen when payment is on, else straight away.
 */
public class SelectAgentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The heading is replaced right after showPage: the customer's own word for an agent
        // replaces the default driver word.
        TextView tvDetails = ProfileActivity.showPage(this, R.string.select_driver_text);
        ((TextView) findViewById(R.id.tvHeading)).setText(getString(R.string.select_driver_text)
                .replace(getString(R.string.driver_en), Utils.callFleetAs(this, true)));
        // The place arrives keyed by LatLng's class name and is dereferenced right away for its
        // coordinates.
        LatLng place = getIntent().getParcelableExtra(LatLng.class.getName());
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("latitude", place.latitude)
                .add("longitude", place.longitude)
                .build();
        RestClient.getApiInterface(this).getNearbyAgents(params.getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                JsonObject[] agents = baseModel.toResponseModel(JsonObject[].class);
                // The text is set even when hidden. It shows only when the server returns zero
                // agents.
                tvDetails.setText(getString(R.string.no_agent_nearby, Utils.callFleetAs(SelectAgentActivity.this, false)));
                tvDetails.setVisibility(agents.length == 0 ? View.VISIBLE : View.GONE);
                ViewGroup page = (ViewGroup) tvDetails.getParent();
                for (JsonObject agent : agents) {
                    // Inflated with the page as parent but not attached, so the row gets the
                    // page's layout params. It is added below.
                    View row = getLayoutInflater().inflate(R.layout.item_bottom_sheet, page, false);
                    ((TextView) row.findViewById(R.id.tvData)).setText(getString(R.string.agent_distance,
                            agent.get("fleet_name").getAsString(), agent.get("distance").getAsString()));
                    // Each listener keeps its own agent's fleet id.
                    row.setOnClickListener(v -> pick(agent.get("fleet_id").getAsInt()));
                    page.addView(row);
                }
            }

            @Override
            public void failure(APIError error) {
                Utils.snackBar(SelectAgentActivity.this, error.getMessage());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void pick(int fleetId) {
        if (!Utils.preventMultipleClicks()) {
            return;
        }
        // The same checkout params map that MakePaymentActivity reads, under CheckOutActivity's
        // class name.
        HashMap<String, Object> params = (HashMap<String, Object>) getIntent().getSerializableExtra(CheckOutActivity.class.getName());
        params.put("fleet_id", fleetId);
        if (getIntent().getBooleanExtra("is_payment_enabled", false)) {
            // putExtras carries on every extra this screen received. The checkout params are then
            // replaced with the map that holds fleet_id, so payment books with the chosen agent.
            startActivity(new Intent(this, MakePaymentActivity.class).putExtras(getIntent())
                    .putExtra(CheckOutActivity.class.getName(), params));
        } else {
            // With payment off, the booking is created right away from this screen.
            MakePaymentActivity.createBooking(this, params);
        }
    }
}
