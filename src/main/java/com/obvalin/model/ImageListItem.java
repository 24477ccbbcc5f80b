package com.obvalin.model;

import com.obvalin.appdata.Constants;

/**
 * An image or document of a custom field as its list shows it: the local path or url it was added
 * with, the url on the server once uploaded, its caption ("path&&fileName&&mimeType" for picked
 * documents), its place in the list and the state of its upload.
 */
public class ImageListItem {

    private final String imageUrl;
    private String serverUrl;
    private String caption;
    private int position;
    private Constants.ActionEvent event = Constants.ActionEvent.NONE;

    public ImageListItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * The caption read as "path&&fileName&&mimeType".
     */
    public String getCaptionText() {
        return caption;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }
}
