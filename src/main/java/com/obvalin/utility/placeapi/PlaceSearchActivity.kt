/*
 * Lets the user type a place query, fetches matching predictions from a remote place API, lists
 * them, and returns the picked place's coordinates and address to the launching screen as an
 * activity result. Typing reaches afterTextChanged, which schedules searchRunnable 800 ms later;
 * the runnable records lastSearch and calls onSearchUpdate. A stale answer is dropped by comparing
 * its keyword with lastSearch. Picking a row goes through onAddressSelected: a prediction with a
 * place id first fetches place details for its LatLng, and onSearchPicked then finishes with
 * RESULT_OK. llSearch is made visible while a request is pending and hidden again when it answers.
 */
package com.obvalin.utility.placeapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Dependencies
import com.obvalin.location.LocationUtils
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.retrofit2.model.APIError
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.NetworkUtils
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils
import com.obvalin.utility.placeapi.model.AutoComplete
import com.obvalin.utility.placeapi.model.PlaceDetails
import com.obvalin.utility.placeapi.model.Predictions

class PlaceSearchActivity : BaseActivity(), PlaceSearchAdapter.OnItemListener, TextWatcher,
        View.OnClickListener {

    private lateinit var rvSearchList: RecyclerView
    private var placeSearchAdapter: PlaceSearchAdapter? = null
    private lateinit var etSearch: AppCompatEditText
    private lateinit var ivDelete: AppCompatImageButton
    internal lateinit var llSearch: LinearLayout
    internal lateinit var rlNoSearchResult: RelativeLayout
    internal lateinit var tvNoSearchResults: TextView
    private lateinit var vLogoSeperator: View
    internal lateinit var llAddressListParent: LinearLayout

    /**
     * Current predictions handed to the adapter; onListRefreshed replaces it with each response or
     * with null when the list is cleared.
     */
    private var predictionList: ArrayList<Predictions>? = null
    private lateinit var searchHandler: Handler
    private lateinit var searchRunnable: Runnable
    /**
     * Text of the latest dispatched search. afterTextChanged compares it to skip a repeat, success
     * compares it to drop late answers, and an empty field resets it to "".
     */
    private var lastSearch: String = ""

    /**
     * {@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_search)
        initViews()
    }

    /**
     * Sets the starting state: list shown, no-result panel and separator hidden, llSearch
     * invisible. The adapter starts with the empty predictionList.
     */
    private fun initViews() {
        predictionList = ArrayList()
        rvSearchList = findViewById<RecyclerView>(R.id.rvSearchList)
        etSearch = findViewById<AppCompatEditText>(R.id.etSearch)
        ivDelete = findViewById<AppCompatImageButton>(R.id.ivDelete)
        llSearch = findViewById<LinearLayout>(R.id.llSearch)
        rlNoSearchResult = findViewById<RelativeLayout>(R.id.rlNoSearchResult)
        tvNoSearchResults = findViewById<TextView>(R.id.tvNoSearchResults)
        vLogoSeperator = findViewById<View>(R.id.vLogoSeperator)
        llAddressListParent = findViewById<LinearLayout>(R.id.llAddressListParent)
        vLogoSeperator.visibility = View.GONE
        rvSearchList.visibility = View.VISIBLE
        rlNoSearchResult.visibility = View.GONE
        llSearch.visibility = View.INVISIBLE

        etSearch.addTextChangedListener(this)
        Utils.setOnClickListener(this, ivDelete, findViewById<View>(com.uberz.agent.R.id.llBack))

        placeSearchAdapter = PlaceSearchAdapter(this, predictionList)
        with(rvSearchList) {
            layoutManager = LinearLayoutManager(this@PlaceSearchActivity)
            adapter = placeSearchAdapter
        }

        // The field is read when the runnable fires, not when it was scheduled, so the request
        // uses the text as it stands after the 800 ms wait.
        searchRunnable = Runnable {
            lastSearch = Utils.get(etSearch)
            onSearchUpdate(lastSearch)
        }
        searchHandler = Handler()
        etSearch.requestFocus()
    }

    /**
     * Finishes with RESULT_CANCELED and no data, without calling the superclass.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        Transition.exit(this)
    }

    /**
     * {@inheritDoc}
     */
    override fun onAddressSelected(prediction: Predictions) {
        if (Utils.hasData(prediction.placeID)) {
            getPlaceDetails(prediction)
        } else {
            onSearchPicked(prediction)
        }
    }

    /**
     * mapConfig.type picks the credentials: 1 adds app_id and app_code, 2 adds client_id and
     * signature when both have data, otherwise api_key, and 3 adds access_token. Any other type
     * sends only skip_cache, fm_token and options besides the base fields. With a null mapConfig,
     * only text, location, offering and type are sent.
     */
    private fun getSearchRequest(searchKeyword: String): Map<String, String> {
        val fleetInfo = AppManager.getInstance().fleetInfo
        val mapConfig = fleetInfo.mapConfig
        val builder = CommonParams.Builder()
                .add("text", searchKeyword)
                .add("currentlatitude", LocationUtils.LATITUDE)
                .add("offering", 1)
                .add("type", Dependencies.getChannel(this))
                .add("currentlongitude", LocationUtils.LONGITUDE)
        if (mapConfig != null) {
            builder.add("skip_cache", mapConfig.jungleMap.skip_cache)
            builder.add("fm_token", mapConfig.jungleMap.android_fm_key)
            builder.add("options", mapConfig.type)
            if (mapConfig.type == 1) {
                builder.add("app_id", mapConfig.hereMap.appId)
                builder.add("app_code", mapConfig.hereMap.appCode)
            } else if (mapConfig.type == 2) {
                if (Utils.hasData(mapConfig.googleMap.clientId) && Utils.hasData(mapConfig.googleMap.signature)) {
                    builder.add("client_id", mapConfig.googleMap.clientId)
                    builder.add("signature", mapConfig.googleMap.signature)
                } else {
                    builder.add("api_key", mapConfig.googleMap.apiKey)
                }
            } else if (mapConfig.type == 3) {
                builder.add("access_token", mapConfig.mapBox.accessToken)
            }
        }
        return builder.build().map
    }

    private fun onSearchUpdate(searchKeyword: String) {
        // Stops with a snackbar when offline or when fleetInfo.map has no googleKey, even though
        // this request does not send that key.
        if (isInternetAndMapKeyNotAvailable()) {
            return
        }
        llSearch.visibility = View.VISIBLE
        rvSearchList.visibility = View.VISIBLE
        llAddressListParent.visibility = View.VISIBLE
        rlNoSearchResult.visibility = View.GONE
        vLogoSeperator.visibility = View.GONE
        RestClient.getJungleMapsApi().getAddressFromJunglePlaceApi(getSearchRequest(searchKeyword))
                .enqueue(object : ResponseResolver<AutoComplete>(this, false, true) {
                    public override fun success(autoComplete: AutoComplete) {
                        // The indicator is hidden before the staleness check, so a dropped answer
                        // still ends the pending state.
                        llSearch.visibility = View.INVISIBLE
                        // A late answer for text that is no longer searched is dropped.
                        if (searchKeyword != lastSearch) return
                        try {
                            // Non-empty predictions refill the list. An empty or missing list
                            // shows the no-result panel with the searched text, for example the
                            // no_results_for string followed by "pizza", and clears the adapter.
                            if (Utils.hasData(autoComplete.predictions)) {
                                onListRefreshed(autoComplete.predictions)
                            } else {
                                rvSearchList.visibility = View.GONE
                                llAddressListParent.visibility = View.GONE
                                rlNoSearchResult.visibility = View.VISIBLE
                                tvNoSearchResults.text = String.format("%s %s",
                                        getString(R.string.no_results_for), searchKeyword)
                                onListRefreshed(null)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Utils.snackBar(this@PlaceSearchActivity, getString(R.string.some_error_occurred))
                        }

                    }

                    // A failed search hides the list, shows the API error message and clears the
                    // predictions.
                    public override fun failure(error: APIError<*>) {
                        llSearch.visibility = View.INVISIBLE
                        rvSearchList.visibility = View.GONE
                        Utils.snackBar(this@PlaceSearchActivity, error.message)
                        onListRefreshed(null)
                    }
                })
    }

    /**
     * Null and empty are treated alike: the separator is hidden and the delete button made
     * invisible. The adapter normally exists from initViews, so the else branch hands it the new
     * list. The null branch rebuilds it only if it was never set.
     */
    internal fun onListRefreshed(predictionList: ArrayList<Predictions>?) {
        this.predictionList = predictionList
        vLogoSeperator.visibility = if (predictionList == null || predictionList.isEmpty()) View.GONE else View.VISIBLE
        ivDelete.visibility = if (predictionList == null || predictionList.isEmpty()) View.INVISIBLE else View.VISIBLE
        if (placeSearchAdapter == null) {
            placeSearchAdapter = PlaceSearchAdapter(this, predictionList)
            rvSearchList.adapter = placeSearchAdapter
        } else {
            placeSearchAdapter?.refreshAdapterDataSet(predictionList)
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    /**
     * {@inheritDoc}
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * {@inheritDoc}
     */
    override fun afterTextChanged(s: Editable) {
        // Removing the pending runnable on every edit debounces input. Typing "pizza" quickly
        // restarts the 800 ms wait each time, so only one request for "pizza" is sent.
        searchHandler.removeCallbacks(searchRunnable)
        // A search starts only from three characters up. One or two characters leave the current
        // list as it is, and only an empty field clears it (and the last search, so the same
        // text is searched again).
        if (s.toString().length > 2) {
            // The comparison ignores case: after a search for "Pizza", changing the field to
            // "pizza" schedules nothing.
            if (!lastSearch.equals(Utils.get(etSearch), ignoreCase = true)) {
                searchHandler.postDelayed(searchRunnable, 800)
            }
        } else if (s.toString().isEmpty()) {
            lastSearch = ""
            onListRefreshed(null)
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onClick(v: View) {
        when (v.id) {
            // The back view's id comes from a different R class than the delete button's.
            com.uberz.agent.R.id.llBack -> onBackPressed()
            R.id.ivDelete -> onDeleteSearch()
            else -> { }
        }
    }

    /**
     * setText("") also fires afterTextChanged with empty text, which resets lastSearch and clears
     * the list. The explicit refresh here repeats that clearing.
     */
    private fun onDeleteSearch() {
        vLogoSeperator.visibility = View.GONE
        etSearch.setText("")
        onListRefreshed(null)
    }

    /**
     * Returns true to block a request, showing a snackbar for each cause. The network check comes
     * first, so offline wins over a missing key.
     */
    private fun isInternetAndMapKeyNotAvailable(): Boolean {
        if (!NetworkUtils.isDeviceOnline(this)) {
            Utils.snackBar(this, getString(R.string.not_connected_to_internet_text))
            return true
        } else {
            val fleetInfo = AppManager.getInstance().fleetInfo
            if (fleetInfo.map == null || Utils.isEmpty(fleetInfo.map.googleKey)) {
                Utils.snackBar(this, getString(R.string.google_map_key_is_empty))
                return true
            }
        }

        return false
    }

    /**
     * Unlike the search request, this one always sends fleetInfo.map.googleKey as api_key and the
     * place id, and adds neither skip_cache nor options. Type-specific credentials follow the same
     * type 1, 2 or 3 split.
     */
    private fun getPlaceDetailsRequest(prediction: Predictions): Map<String, String> {
        val fleetInfo = AppManager.getInstance().fleetInfo
        val mapConfig = fleetInfo.mapConfig
        val builder = CommonParams.Builder()
                .add("placeId", prediction.placeID)
                .add("api_key", AppManager.getInstance().fleetInfo.map.googleKey)
                .add("currentlatitude", LocationUtils.LATITUDE)
                .add("offering", 1)
                .add("type", Dependencies.getChannel(this))
                .add("currentlongitude", LocationUtils.LONGITUDE)
        if (mapConfig != null) {
            builder.add("fm_token", mapConfig.jungleMap.android_fm_key)
            if (mapConfig.type == 1) {
                builder.add("app_id", mapConfig.hereMap.appId)
                builder.add("app_code", mapConfig.hereMap.appCode)
            } else if (mapConfig.type == 2) {
                if (Utils.hasData(mapConfig.googleMap.clientId) && Utils.hasData(mapConfig.googleMap.signature)) {
                    builder.add("client_id", mapConfig.googleMap.clientId)
                    builder.add("signature", mapConfig.googleMap.signature)
                } else {
                    builder.add("api_key", mapConfig.googleMap.apiKey)
                }
            } else if (mapConfig.type == 3) {
                builder.add("access_token", mapConfig.mapBox.accessToken)
            }
        }
        return builder.build().map


    }

    /**
     * This method used to get place details of selected prediction on click
     *
     * @param prediction address prediction containing place id
     */
    private fun getPlaceDetails(prediction: Predictions) {
        // The same network and key checks as searching gate this request.
        if (isInternetAndMapKeyNotAvailable()) {
            return
        }
        // The keyboard is hidden after a 200 ms delay rather than at once.
        Handler().postDelayed({ Utils.hideSoftKeyboard(this@PlaceSearchActivity, etSearch) }, 200)
        llSearch.visibility = View.VISIBLE
        RestClient.getJungleMapsApi().getPlaceDetailsFromPlaceID(getPlaceDetailsRequest(prediction))
                .enqueue(object : ResponseResolver<PlaceDetails>(this, true, true) {
                    override fun success(placeDetails: PlaceDetails) {
                        // Only the first result's location is used. It is written into the
                        // prediction itself, so onSearchPicked reads it from there.
                        prediction.latLng = placeDetails.resultData.results[0].geometry.location.latLng
                        onSearchPicked(prediction)
                    }

                    // A failed details request hides the indicator and clears the list, leaving
                    // the screen open for a new search.
                    override fun failure(error: APIError<*>) {
                        llSearch.visibility = View.INVISIBLE
                        onListRefreshed(null)
                    }
                })
    }

    /**
     * The name is prefixed to the address unless the address already contains it. For name "Cafe
     * Rio" and address "5 Main St", the result is "Cafe Rio, 5 Main St". If the address is already
     * "Cafe Rio, 5 Main St", it stays as is.
     */
    internal fun onSearchPicked(prediction: Predictions) {
        llSearch.visibility = View.INVISIBLE
        val bundle = Bundle()
        var address = prediction.address
        if (Utils.hasData(address) && Utils.hasData(prediction.name)) {
            if (!address.contains(prediction.name)) {
                address = prediction.name + ", " + address
            }
        }
        // The caller (result 520) reads the row it passed, the LatLng and the address.
        bundle.putInt("position", intent.getIntExtra("position", 0))
        bundle.putParcelable("selected_latlng", prediction.latLng)
        bundle.putString("selected_address", address)
        // This new Intent carries only the result bundle back through setResult before the screen
        // exits.
        val intent = Intent()
        intent.putExtras(bundle)
        setResult(Activity.RESULT_OK, intent)
        Transition.exit(this)
    }
}
