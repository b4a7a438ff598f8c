package com.telratix.lib.widget.autoimagelabel;

import java.io.Serializable;

/**
 * A label of ImageAutoLabelUI as its saved state keeps it: id (-1 for none), text and image.
 */
public class LabelData implements Serializable {

    private int id;
    private String text;
    private String imageUrl;

    public LabelData(int id, String text, String imageUrl) {
        this.id = id;
        this.text = text;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
