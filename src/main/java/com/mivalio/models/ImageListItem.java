package com.mivalio.models;

import com.mivalio.appdata.Constants;

/**
 * One image or document of a custom field: a local path or URL, its uploaded address once known,
 * a caption, and what is being done to it.
 */
public class ImageListItem {

    private String imageUrl;
    private String serverUrl;
    private String caption;
    private Constants.ActionEvent event = Constants.ActionEvent.IDLE;

    public ImageListItem(String imageUrl, String serverUrl, String caption) {
        this.imageUrl = imageUrl;
        this.serverUrl = serverUrl;
        this.caption = caption;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getCaption() {
        return caption;
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }
}
