/*
 * Fetches a driving route between two points from the directions endpoint of RestClient's maps API
 * and returns results through ApiCallBack. apiDirections builds the request: both points as a JSON
 * array of string coordinates, fixed car mode, the app channel and provider credentials taken from
 * the fleet's map config. It maps the asynchronous reply to parsed Data or to a readable error
 * message. The two public methods wrap it and take the first returned path, one turning its
 * encoded points into a styled polyline, the other passing it through unchanged.
 */
package com.obvalin.utility.apis;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.metering.utils.MapUtils;
import com.obvalin.model.jungleworks.MapConfig;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Log;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Utils;
import com.obvalin.utility.apis.model.BaseModel;
import com.obvalin.utility.apis.model.DirectionData.Data;
import com.obvalin.utility.apis.model.DirectionData.Path;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GAPIDirections {
    /**
     * Lazy and unsynchronized; the instance holds no state of its own.
     */
    private static GAPIDirections gapiDirections;

    public static GAPIDirections getInstance() {
        if (gapiDirections == null) {
            gapiDirections = new GAPIDirections();
        }
        return gapiDirections;
    }

    /**
     * Type 1 adds app_id and app_code, and type 3 adds access_token. Type 2 sends client_id and
     * signature only when both have data, so a client ID with an empty signature falls back to
     * api_key. Any other type gives an empty map.
     */
    private static HashMap<String, Object> getMapTypeParam(MapConfig mapConfig) {
        HashMap<String, Object> hashMap = new HashMap<>();
        if (mapConfig.getType() == 1) {
            //Here_Map
            hashMap.put("app_id",mapConfig.getHereMap().getAppId());
            hashMap.put("app_code", mapConfig.getHereMap().getAppCode());
        }else if (mapConfig.getType() == 2) {
            //Google_Map
            if (Utils.hasData(mapConfig.getGoogleMap().getClientId()) &&
                    Utils.hasData(mapConfig.getGoogleMap().getSignature())) {
                hashMap.put("client_id", mapConfig.getGoogleMap().getClientId());
                hashMap.put("signature", mapConfig.getGoogleMap().getSignature());
            } else {
                hashMap.put("api_key", mapConfig.getGoogleMap().getApiKey());
            }
        } else if (mapConfig.getType() == 3) {
            //MapBox
            hashMap.put("access_token", mapConfig.getMapBox().getAccessToken());
        }
        return hashMap;
    }

    private void apiDirections(final Context context, final LatLng originPoint, final LatLng destPoint, final ApiCallBack<Data> apiCallBack) {
        MapConfig mapConfig = AppManager.getInstance().getFleetInfo(context).getMapConfig();
        JSONArray paramPoints = new JSONArray();
        try {
            JSONObject originObj = new JSONObject();
            // Coordinates are sent as strings, not numbers.
            originObj.put("lat", String.valueOf(originPoint.latitude));
            originObj.put("lng", String.valueOf(originPoint.longitude));
            paramPoints.put(originObj);
            JSONObject destinationObj = new JSONObject();
            destinationObj.put("lat", String.valueOf(destPoint.latitude));
            destinationObj.put("lng", String.valueOf(destPoint.longitude));
            paramPoints.put(destinationObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("points==", "Point array==" + paramPoints);

        HashMap<String, Object> params = new HashMap<>();
        params.put("points", paramPoints);
        params.put("driving_mode", "car");
        params.put("offering", 1);
        params.put("type", Dependencies.getChannel(context));

        // With no config the request carries no options, credentials or fm_token.
        if (mapConfig != null) {
            // One try covers all three puts, so a failure keeps the keys already added: if
            // getJungleMap() is null, options and provider keys are sent but fm_token is not.
            try {
                params.put("options", mapConfig.getType());
                params.putAll(getMapTypeParam(mapConfig));
                params.put("fm_token", mapConfig.getJungleMap().getAndroid_fm_key());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        RestClient.getJungleMapsApi()
                .getJungleMapsDirectionApi(params)
                .enqueue(new Callback<BaseModel>() {
                    @Override
                    public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                        // Retrofit leaves the body null for unsuccessful HTTP statuses, so those
                        // end here as the no-data message.
                        if (response.body() != null) {
                            Data apiResponse;
                            try {
                                // A body that can't be converted to Data is reported with the
                                // server's own message.
                                apiResponse = response.body().toResponseModel(Data.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                apiCallBack.onFailure(response.body().getMessage());
                                return;
                            }
                            // Outside the try, so an error in the caller's handler is not also
                            // reported as a failure.
                            apiCallBack.onDataObtained(apiResponse);
                        } else {
                            apiCallBack.onFailure(context.getString(R.string.no_data_found));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel> call, Throwable t) {
                        // For a transport failure while online, the throwable's message and the
                        // generic error text go to Utils.assign; offline, the no-connection text
                        // is sent instead.
                        if (NetworkUtils.isDeviceOnline(context)) {
                            apiCallBack.onFailure(Utils.assign(t.getMessage(), context.getString(R.string.some_error_occurred)));
                        } else {
                            apiCallBack.onFailure(context.getString(R.string.not_connected_to_internet_text));
                        }
                    }
                });
    }

    public void getPolyLineOptionsFromDirection(final Context context, final LatLng originPoint, final LatLng destPoint, final ApiCallBack<PolylineOptions> apiCallBack) {
        apiDirections(context, originPoint, destPoint, new ApiCallBack<Data>() {
            @Override
            public void onDataObtained(Data data) {
                // Only the first path is used; an empty paths list throws here, outside the
                // conversion try, so it does not reach onFailure.
                List<LatLng> latLngList = MapUtils.decodeDirectionsPolyline(data.getPaths().get(0).getPoints());
                PolylineOptions polylineOptions = new PolylineOptions()
                        .width(8)
                        .color(ContextCompat.getColor(context, R.color.accent));
                // Each neighbouring pair is added, so inner points appear twice: points A, B, C
                // add A, B, B, C. With fewer than two points the polyline stays empty.
                for (int i = 0; i < latLngList.size() - 1; i++) {
                    LatLng startPos = latLngList.get(i);
                    LatLng destPos = latLngList.get(i + 1);
                    polylineOptions.add(new LatLng(startPos.latitude, startPos.longitude), new LatLng(destPos.latitude, destPos.longitude));
                }
                apiCallBack.onDataObtained(polylineOptions);
            }

            @Override
            public void onFailure(String errMsg) {
                apiCallBack.onFailure(errMsg);
            }
        });
    }

    public void getPathFromDirection(final Context context, final LatLng originPoint, final LatLng destPoint, final ApiCallBack<Path> apiCallBack) {
        apiDirections(context, originPoint, destPoint, new ApiCallBack<Data>() {

            @Override
            public void onDataObtained(Data data) {
                // Passes the first path through as is, with the same first-path rule as the
                // polyline variant.
                apiCallBack.onDataObtained(data.getPaths().get(0));
            }

            @Override
            public void onFailure(String errMsg) {
                apiCallBack.onFailure(errMsg);
            }
        });
    }


}
