/*
 * Searches the maps service's place search and lets the customer pick a result. An editor action
 * in the search field starts search, which fetches the JSON on a background thread and passes it
 * to show on the UI thread. show refills two lists side by side: places with the raw result
 * objects and the adapter with their addresses. Tapping row N picks places[N].
 */
package com.mivalio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.mivalio.R;
import com.mivalio.location.LocationUtils;
import com.mivalio.mapfiles.HttpRequester;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Log;
import com.mivalio.utility.Transition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer types an address, searches it and picks one of the places that the maps service's
 * place search finds for it. Returns RESULT_OK with "address", "latitude" and "longitude"; the
 * pick also becomes the filter location that new tasks start from.
 */
public class AddressPickerActivity extends BaseActivity {

    /**
     * Holds the raw result objects in the same order as the adapter's labels, so one list position
     * indexes both.
     */
    private final List<JSONObject> places = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_picker);
        EditText etSearchAddress = findViewById(R.id.etSearchAddress);
        ListView lvPlaces = findViewById(R.id.lvPlaces);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lvPlaces.setAdapter(adapter);
        // This works only because show fills places and the adapter together, one entry each per
        // result.
        lvPlaces.setOnItemClickListener((parent, view, position, id) -> pick(places.get(position)));
        // Any editor action, such as the keyboard's search or done key, runs a search. Returning
        // true consumes the event.
        etSearchAddress.setOnEditorActionListener((view, actionId, event) -> {
            search(view.getText().toString());
            return true;
        });
    }

    /**
     * Asks the place search off the main thread for what the customer typed.
     */
    private void search(String input) {
        // Uri.encode percent-encodes the typed text, so spaces or '&' can't break the query
        // string. For example, "1 Main St" is sent as "1%20Main%20St".
        String url = RestClient.getAddress(this, R.string.maps_url) + "place/search?input=" + Uri.encode(input);
        new Thread(() -> {
            // The network call runs off the main thread. A null reply posts nothing, so the list
            // from the last search stays as it was.
            String json = new HttpRequester().getJSONFromUrl(url);
            if (json != null) {
                // show touches views, so it is posted back to the UI thread.
                runOnUiThread(() -> show(json));
            }
        }).start();
    }

    private void show(String json) {
        // Both lists are cleared first, so a new search replaces the rows instead of adding to
        // them.
        places.clear();
        adapter.clear();
        try {
            JSONArray results = new JSONObject(json).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                places.add(results.getJSONObject(i));
                adapter.add(results.getJSONObject(i).getString("address"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Place search: " + e.getMessage());
        }
    }

    private void pick(JSONObject place) {
        // The opt getters don't throw. A missing address gives "", and a missing coordinate gives
        // NaN.
        String address = place.optString("address");
        double latitude = place.optDouble("latitude");
        double longitude = place.optDouble("longitude");
        // Saved before the result is set, so new tasks start from this place even if the caller
        // ignores the result.
        LocationUtils.setFilterLocation(this, address, latitude, longitude);
        setResult(RESULT_OK, new Intent().putExtra("address", address)
                .putExtra("latitude", latitude).putExtra("longitude", longitude));
        Transition.exit(this);
    }
}
