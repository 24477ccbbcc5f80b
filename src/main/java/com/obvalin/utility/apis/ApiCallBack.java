package com.obvalin.utility.apis;

/**
 * Result of a maps API call.
 *
 * @param <T> type of the data obtained
 */
public interface ApiCallBack<T> {

    void onDataObtained(T data);

    void onFailure(String message);
}
