package com.obvalin.listener;

/**
 * Result of a file upload to storage; called on the main thread.
 */
public interface AWSUploadListener {

    /**
     * @param url where the stored file can be read
     */
    void onUploaded(String url);

    void onError(String message);
}
