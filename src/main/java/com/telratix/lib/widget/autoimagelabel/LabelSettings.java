package com.telratix.lib.widget.autoimagelabel;

import android.os.Parcel;
import android.os.Parcelable;

import com.telratix.lib.AppResources;

/**
 * Class to set the settings in a LabelsView
 */
public class LabelSettings implements Parcelable {
    /**
     * 默认Icon
     */
    public static final int DEFAULT_ICON = AppResources.DrawableRes.ic_icon_default;
    /**
     * Read by ImageAutoLabelUI, where -1 means no limit.
     */
    private int maxLabels;
    private boolean showCross;
    private int iconCross;
    private int textColor;
    private int textSize;
    private int backgroundResource;
    private boolean labelsClickable;
    private int labelPadding;


    /**
     * Get the maximum number of LabelView that accept the LabelsView
     */
    public int getMaxLabels() {
        return maxLabels;
    }

    /**
     * Check if the LabelsView show the cross in each label
     */
    public boolean isShowCross() {
        return showCross;
    }

    /**
     * Get the icon cross that is set in each label
     */
    public int getIconCross() {
        return iconCross;
    }

    /**
     * Get the text color that is set in each label
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Get the text size that is set in each label
     */
    public int getTextSize() {
        return textSize;
    }

    /**
     * Get the background resource that is set in each label
     */
    public int getBackgroundResource() {
        return backgroundResource;
    }


    /**
     * Check if the LabelsView has clickable labels
     */
    public boolean isLabelsClickable() {
        return labelsClickable;
    }

    /**
     * Get the private space in each LabelView
     */
    public int getLabelPadding() {
        return labelPadding;
    }


    //Parcelable

    @Override
    public int describeContents() {
        // 0 because the parcel holds only ints and bytes and no file descriptors.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel
     *
     * @param out   The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in the Parcel constructor exactly; booleans
        // take one byte, with 1 meaning true.
        out.writeInt(maxLabels);

        out.writeByte(showCross ? (byte) 1 : (byte) 0);
        out.writeInt(iconCross);
        out.writeInt(textColor);
        out.writeInt(textSize);
        out.writeInt(backgroundResource);
        out.writeByte(labelsClickable ? (byte) 1 : (byte) 0);
        out.writeInt(labelPadding);
    }

    /**
     * Used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
     */
    public static final Creator<LabelSettings> CREATOR = new Creator<LabelSettings>() {
        public LabelSettings createFromParcel(Parcel in) {
            return new LabelSettings(in);
        }

        public LabelSettings[] newArray(int size) {
            return new LabelSettings[size];
        }
    };

    /**
     * The only constructor is private, so instances are only created from a Parcel through
     * CREATOR.
     */
    private LabelSettings(Parcel in) {
        maxLabels = in.readInt();

        // Any nonzero byte reads as true, the reverse of writing 1 or 0.
        showCross = (in.readByte() != 0);
        iconCross = in.readInt();
        textColor = in.readInt();
        textSize = in.readInt();
        backgroundResource = in.readInt();
        labelsClickable = in.readByte() != 0;
        labelPadding = in.readInt();
    }

}
