package com.obvalin.retrofit2;

import com.obvalin.utility.apis.model.BaseModel;
import com.obvalin.utility.placeapi.model.AutoComplete;
import com.obvalin.utility.placeapi.model.PlaceDetails;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Maps web API: directions, place search and place details.
 */
public interface JungleMapsApi {

    /** Route between the two "points" (JSON array of {lat,lng}) as encoded polylines. */
    @GET("maps/directions") Call<BaseModel> getJungleMapsDirectionApi(@QueryMap Map<String, Object> params);

    /** Places matching "text". */
    @GET("maps/search") Call<AutoComplete> getAddressFromJunglePlaceApi(@QueryMap Map<String, String> params);

    /** Coordinates of "placeId". */
    @GET("maps/details") Call<PlaceDetails> getPlaceDetailsFromPlaceID(@QueryMap Map<String, String> params);
}
