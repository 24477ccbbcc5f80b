/*
 * Tests the place search page: typed text is searched after an 800 ms pause, the list is filled
 * from the results, and a tapped prediction is returned to the caller with its address and
 * coordinates. Helpers open the page with a given intent, type text, and tap a row, then wait for
 * the page to finish. Other tests cover a missing map key, being offline, no matches, and
 * predictions without a place id.
 */
package com.obvalin.utility.placeapi;

import android.app.Activity;
import android.content.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obvalin.*;
import com.obvalin.appdata.Dependencies;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.placeapi.model.Predictions;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.obvalin.Backend.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /** Types text and lets the 800 ms pause pass. */
    public static PlaceSearchActivity type(Intent intent, String text) {
        PlaceSearchActivity activity = Robolectric.buildActivity(PlaceSearchActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etSearch)).setText(text);
        // Advancing the clock by 800 ms lets the page's delayed search start.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
        return activity;
    }

    /** Taps the prediction in row; returns the finished activity. */
    public static Activity pick(Intent intent, String text, int row) throws Exception {
        PlaceSearchActivity activity = type(intent, text);
        RecyclerView list = activity.findViewById(R.id.rvSearchList);
        // Results arrive asynchronously, so this polls until the row to tap is in the adapter.
        Backend.waitFor(() -> list.getAdapter().getItemCount() > row);
        list.measure(0, 0);
        // The list makes no row views until it is measured and laid out. A height of 999 pixels
        // leaves room for the rows needed.
        list.layout(0, 0, 99, 999);
        list.getChildAt(row).performClick();
        Backend.waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void searchListsPlacesAndPickReturnsCoordinates() throws Exception {
        Activity activity = pick(new Intent().putExtra("position", 1), "Park", 1);
        Intent result = shadowOf(activity).getResultIntent();
        // The "position" extra given on opening comes back unchanged in the result.
        assertEquals(1, result.getIntExtra("position", 0));
        // Row 1 for "Park" is Riverside Park, returned with its coordinates 30.752, 76.81.
        assertEquals("Riverside Park, 48 River Road, Springfield", result.getStringExtra("selected_address"));
        assertEquals(new LatLng(30.752, 76.81), result.getParcelableExtra("selected_latlng"));
    }

    @Test
    public void sameTextAfterClearingIsSearchedAgain() throws Exception {
        PlaceSearchActivity activity = type(new Intent(), "Park");
        EditText search = activity.findViewById(R.id.etSearch);
        RecyclerView list = activity.findViewById(R.id.rvSearchList);
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 0);
        search.setText("");
        // Clearing the text empties the list at once, without the pause.
        assertEquals(0, list.getAdapter().getItemCount());
        search.setText("Park");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
        // Typing the same text again still searches, so the page does not skip a query equal to
        // the last one.
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void offlineOrNoMapKeyIsRefusedAndBackCancels() throws Exception {
        // Fleet info saved as an empty JSON object has no map key.
        Prefs.with(RuntimeEnvironment.getApplication()).save(Dependencies.FLEET_INFO, "{}");
        Activity noKey = type(new Intent(), "Park");
        Backend.waitFor(() -> shows(noKey, "The map key is not set."));
        offline();
        Activity offline = type(new Intent(), "Park");
        Backend.waitFor(() -> shows(offline, "You are not connected to the internet."));
        offline.onBackPressed();
        // Going back without a pick ends with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offline).getResultCode());
    }

    @Test
    public void noMatchShowsNoResultsAndPickWithoutPlaceIdReturnsAtOnce() throws Exception {
        PlaceSearchActivity activity = type(new Intent(), "Nowhere");
        Backend.waitFor(() -> shows(activity, "No results for Nowhere"));
        // A prediction parsed without a place id carries its own coordinates, so picking it sets
        // the result with no further lookup.
        activity.onAddressSelected(new Gson().fromJson("{name:Home,address:'Home, 3 Elm St',lat:1.5,lng:2.5}", Predictions.class));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Home, 3 Elm St", result.getStringExtra("selected_address"));
        assertEquals(new LatLng(1.5, 2.5), result.getParcelableExtra("selected_latlng"));
    }
}
