package com.obvalin.listener;

import java.io.File;

/**
 * Progress of a file download.
 */
public interface OnDownloadListener {

    void onDownloadStartListener();

    void onDownloadComplete(File savedFile);

    void onDownloadFailed();
}
