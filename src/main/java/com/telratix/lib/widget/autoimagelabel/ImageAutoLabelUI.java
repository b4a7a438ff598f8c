package com.telratix.lib.widget.autoimagelabel;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.telratix.lib.AppResources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * FlowLayout of LabelView children with an optional upper limit; the limit is checked against
 * labelsCounter, not against getChildCount.
 */
public class ImageAutoLabelUI extends FlowLayout implements LabelView.OnCrossClickListener, LabelView.OnLabelClickListener {
    private static final String TAG = ImageAutoLabelUI.class.getSimpleName();

    private final Context context;
    private int textSize;
    private int textColor;
    private int backgroundResource;
    private int iconCross;
    private OnRemoveLabelListener removeLabelListener;
    private OnLabelsCompletedListener labelsCompletedListener;
    private OnLabelClickListener labelClickListener;
    private OnLabelsEmptyListener labelsEmptyListener;

    private int labelsCounter = 0;
    /**
     * -1 means no limit.
     */
    private int maxLabels = -1;
    private boolean showCross = true;
    private boolean labelsClickable = false;
    private int labelPadding;

    private LabelSettings settings;

    public ImageAutoLabelUI(Context context) {
        this(context, null);
    }

    public ImageAutoLabelUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageAutoLabelUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // In the layout editor the attributes are not read, so size, color and padding stay at 0.
        if (!isInEditMode()) {
            readAttributes(attrs);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.LabelsView, 0, 0);

        if (a != null) {
            // On an exception the values read so far are kept and the rest keep their defaults;
            // the array is recycled in every case.
            try {

                textSize = a.getDimensionPixelSize(AppResources.Styleable.LabelsView_text_size,
                        getResources().getDimensionPixelSize(AppResources.DimenRes.label_title_size));
                textColor = a.getColor(AppResources.Styleable.LabelsView_text_color,
                        getResources().getColor(android.R.color.white));

                // The default background is a color resource id, used as a background resource for
                // each label.
                backgroundResource = a.getResourceId(AppResources.Styleable.LabelsView_label_background_res, AppResources.ColorRes.default_background_label);

                maxLabels = a.getInteger(AppResources.Styleable.LabelsView_max_labels, -1);
                showCross = a.getBoolean(AppResources.Styleable.LabelsView_show_cross, true);
                iconCross = a.getResourceId(AppResources.Styleable.LabelsView_icon_cross, LabelSettings.DEFAULT_ICON);
                labelsClickable = a.getBoolean(AppResources.Styleable.LabelsView_label_clickable, false);
                labelPadding = a.getDimensionPixelSize(AppResources.Styleable.LabelsView_label_padding,
                        getResources().getDimensionPixelSize(AppResources.DimenRes.padding_label_view));
            } catch (Exception e) {
                Log.e(TAG, "Error while creating the view AutoLabelUI: ", e);
            } finally {
                a.recycle();
            }
        }
    }

    public boolean addLabel(String textLabel, String labelImage, String tag) {
        // A refused label fires onLabelsCompleted on every attempt, not only the first time the
        // limit is reached.
        if (!isFull()) {
            final LabelView label = new LabelView(getContext(), textSize, iconCross, showCross, textColor, backgroundResource, labelsClickable, labelPadding);
            label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            label.setText(textLabel);
            // The tag is a String here; getAllLabelsAdded keeps it as the id when it is numeric,
            // otherwise labels added this way are saved with id -1.
            label.setTag(tag);
            label.setImageUrl(labelImage);
            label.setOnClickCrossListener(this);
            label.setOnLabelClickListener(this);
            this.addView(label);
            incrementLabelsCounter();
            // The transition is set after addView, so the very first label appears without
            // animation and later ones use the transition set by the previous call.
            setLayoutTransition(new LayoutTransition());
            requestLayout();
            return true;
        } else {
            if (labelsCompletedListener != null) {
                labelsCompletedListener.onLabelsCompleted();
            }
            return false;
        }
    }

    public boolean addSelectableLabel(String textLabel, String labelImage, String tag, boolean isCollectionLabel, int color) {
        if (!isFull()) {
            final LabelView label = new LabelView(getContext(), textSize, iconCross, showCross, textColor, backgroundResource, labelsClickable, labelPadding);
            label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            label.setText(textLabel);
            label.setTag(tag);
            label.setImageUrl(labelImage);
            label.setOnClickCrossListener(this);
            label.setItemBackgroundColor(getResources().getColor(AppResources.ColorRes.white));
            // A normal label stays clickable and gets the tinted image; a collection label has its
            // radio button disabled and is faded to 40% but still reports clicks.
            if (!isCollectionLabel) {
                label.setOnLabelClickListener(this);
                label.setItemImageBackgroundColor(color);
            } else {
                label.getRadioButton().setEnabled(false);
                label.getRadioButton().setSelected(false);
                label.setOnLabelClickListener(this);
                // The tag passed in is replaced by Boolean true here, so a collection label is
                // saved with id -1.
                label.setTag(true);
                label.setTextViewColor(color);
                label.setItemImageBackgroundColor(color);
                label.setAlpha(0.4f);
                label.getImageView().setAlpha(0.4f);
            }
            this.addView(label);
            incrementLabelsCounter();
            setLayoutTransition(new LayoutTransition());
            requestLayout();
            return true;
        } else {
            if (labelsCompletedListener != null) {
                labelsCompletedListener.onLabelsCompleted();
            }
            return false;
        }
    }

    private boolean isFull() {
        // For example, with a maximum of 3 the view is full after three successful adds. Only
        // removeAllLabels and a state restore lower the counter.
        return maxLabels != -1 && getMaxLabels() <= getLabelsCounter();
    }

    public int getLabelsCounter() {
        return labelsCounter;
    }

    private void incrementLabelsCounter() {
        this.labelsCounter++;
    }

    private void resetLabelsCounter() {
        this.labelsCounter = 0;
    }

    @Override
    public void onLabelClick(View view) {
        if (labelClickListener != null)
            labelClickListener.onLabelClick(view);
    }

    /**
     * 清空所有标签
     */
    public void removeAllLabels() {
        // The empty listener fires even when there were no labels to remove.
        removeAllViews();
        resetLabelsCounter();
        if (labelsEmptyListener != null) {
            labelsEmptyListener.onLabelsEmpty();
        }
        requestLayout();
    }

    public LabelView getLabel(int location) {
        // Returns null for an index out of range; the cast needs every child to be a LabelView.
        return (LabelView) getChildAt(location);
    }

    public List<LabelView> getLabels() {
        List<LabelView> labels = new ArrayList<LabelView>();
        for (int i = 0; i < getChildCount(); i++) {
            labels.add(getLabel(i));
        }
        return labels;
    }

    public int getMaxLabels() {
        return maxLabels;
    }

    public void setMaxLabels(int maxLabels) {
        // Takes effect on the next add only; labels already beyond a lower limit stay. -1 removes
        // the limit.
        this.maxLabels = maxLabels;
    }

    /**
     * Allow or no the view to show the "Cross"
     *
     * @param showCross true to show the cross
     */
    public void setShowCross(boolean showCross) {
        this.showCross = showCross;
    }

    /**
     * Get the size of the text into a LabelView
     *
     * @return the text size
     **/
    public int getTextSize() {
        return textSize;
    }

    /**
     * Allow or no that when a new LabelView is added, this is allow to be
     * clickable
     *
     * @param labelsClickable true to allow to be clickable, false for otherwise.
     */
    public void setLabelsClickables(boolean labelsClickable) {
        this.labelsClickable = labelsClickable;
    }

    public void setLabelPadding(int labelPadding) {
        try {
            // The value is first looked up as a dimension resource; when no resource matches, it
            // is kept as raw pixels, e.g. 12 stays 12.
            labelPadding = (int) getResources().getDimension(labelPadding);
        } catch (Resources.NotFoundException e) {
            // not a resource id, keep the raw value
        }
        this.labelPadding = labelPadding;
    }

    /**
     * Set the size of the text into a LabelView
     *
     * @param textSize the size in pixels.
     */
    public void setTextSize(int textSize) {
        try {
            // Same lookup as setLabelPadding: a dimension resource id if one matches, otherwise
            // the raw size in pixels.
            textSize = (int) getResources().getDimension(textSize);
        } catch (Resources.NotFoundException e) {
            // not a resource id, keep the raw value
        }

        this.textSize = textSize;
    }

    /**
     * Get the color of the text of each LabelView
     *
     * @return the text color.
     */
    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {

        try {
            // The value is looked up as a color resource first; when no resource matches, it is
            // kept as a raw color value.
            textColor = getResources().getColor(textColor);
        } catch (Resources.NotFoundException e) {
            // not a resource id, keep the raw value
        }

        this.textColor = textColor;
    }

    /**
     * Get the resource ID of the background for the LabelView
     *
     * @return the resource ID.
     */
    public int getBackgroundResource() {
        return backgroundResource;
    }

    /**
     * Set the background for the LabelView
     *
     * @param backgroundResource the resource ID.
     */
    @Override
    public void setBackgroundResource(int backgroundResource) {
        // This only stores the background used for new labels; the container's own background is
        // left unchanged.
        this.backgroundResource = backgroundResource;
    }

    /**
     * Get the resource ID of the icon cross for the LabelView
     *
     * @return the resource ID.
     */
    public int getIconCross() {
        return iconCross;
    }

    /**
     * Set the icon cross for the LabelView
     *
     * @param iconCross the resource ID.
     */
    public void setIconCross(int iconCross) {
        this.iconCross = iconCross;
    }


    /**
     * Sets the listener for know when a LabelView was removed of the container
     *
     * @param removeLabelListener Instance of OnRemoveLabelListener
     */
    public void setOnRemoveLabelListener(OnRemoveLabelListener removeLabelListener) {
        this.removeLabelListener = removeLabelListener;
    }

    /**
     * Sets the listener for know when a LabelsView is completed
     *
     * @param labelsCompletedListener Instance of OnLabelsCompletedListener
     */
    public void setOnLabelsCompletedListener(OnLabelsCompletedListener labelsCompletedListener) {
        this.labelsCompletedListener = labelsCompletedListener;
    }

    /**
     * Sets the listener for know when a LabelsView is empty
     *
     * @param labelsEmptyListener instance of OnLabelsEmptyListener
     */
    public void setOnLabelsEmptyListener(OnLabelsEmptyListener labelsEmptyListener) {
        this.labelsEmptyListener = labelsEmptyListener;
    }

    /**
     * Sets the listener of clickable labels
     *
     * @param labelClickListener instance of OnLabelClickListener
     */
    public void setOnLabelClickListener(OnLabelClickListener labelClickListener) {
        this.labelClickListener = labelClickListener;
    }

    /**
     * Set the various settings in a LabelSettings
     *
     * @param settings the LabelSettings with the desired settings
     */
    public void setSettings(LabelSettings settings) {
        this.settings = settings;
        // The settings must not be null. These values go through the same resource lookups as the
        // setters and only affect labels added afterwards.
        setMaxLabels(settings.getMaxLabels());
        setShowCross(settings.isShowCross());
        setBackgroundResource(settings.getBackgroundResource());
        setTextColor(settings.getTextColor());
        setTextSize(settings.getTextSize());
        setIconCross(settings.getIconCross());
        setLabelsClickables(settings.isLabelsClickable());
        setLabelPadding(settings.getLabelPadding());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        // The settings can be null when setSettings was never called; restoring checks for that.
        bundle.putParcelable("stateSettings", settings);
        // The cast holds because getAllLabelsAdded always builds an ArrayList.
        bundle.putSerializable("labelsAdded", (Serializable) getAllLabelsAdded());
        return bundle;
    }

    private List<LabelData> getAllLabelsAdded() {
        List<LabelData> labelsTexts = new ArrayList<LabelData>();
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            LabelView label = (LabelView) getChildAt(i);
            // Integer tags and numeric String tags keep their id; every other tag is saved as -1.
            if (label.getTag() instanceof Integer)
                labelsTexts.add(new LabelData((int) label.getTag(), label.getText(), label.getImageUrl()));
            else if (label.getTag() instanceof String && isNumericTag((String) label.getTag()))
                labelsTexts.add(new LabelData(Integer.parseInt((String) label.getTag()), label.getText(), label.getImageUrl()));
            else
                labelsTexts.add(new LabelData(-1, label.getText(), label.getImageUrl()));
        }
        return labelsTexts;
    }

    private static boolean isNumericTag(String tag) {
        try {
            Integer.parseInt(tag);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void resetLabelColors() {
        for (int i = 0; i < getChildCount(); i++) {
            LabelView label = (LabelView) getChildAt(i);
            label.reset();
            // getColor with a Theme exists from API 23 on; older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                label.setTextViewColor(getResources().getColor(AppResources.ColorRes.black, null));
                label.setItemImageBackgroundColor(getResources().getColor(AppResources.ColorRes.gray_a5,null));
            } else {
                label.setTextViewColor(getResources().getColor(AppResources.ColorRes.black));
                label.setItemImageBackgroundColor(getResources().getColor(AppResources.ColorRes.gray_a5));
            }
        }
        requestLayout();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            LabelSettings savedSettings = bundle.getParcelable("stateSettings");
            if (savedSettings != null)
                setSettings(savedSettings);
            // Existing labels are removed and the counter is reset first, so the re-added labels
            // count from zero against maxLabels.
            removeAllViews();
            resetLabelsCounter();

            @SuppressWarnings("unchecked")
            List<LabelData> labels = (List<LabelData>) bundle.getSerializable("labelsAdded");
            if (labels != null)
                for (int i = 0; i < labels.size(); i++) {
                    if (labels.get(i).getId() == -1) {
                        // Labels are restored through addLabel, so collection styling is not
                        // restored and ids come back as String tags.
                        addLabel(labels.get(i).getText(), labels.get(i).getImageUrl(), "-1");
                    } else {
                        addLabel(labels.get(i).getText(), labels.get(i).getImageUrl(), labels.get(i).getId() + "");
                    }
                }

            // The superclass gets back its own saved state, not the wrapping Bundle.
            state = bundle.getParcelable("instanceState");

        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Defines the callback interface
     */
    public interface OnRemoveLabelListener {

    }

    /**
     * Defines the callback interface
     */
    public interface OnLabelsCompletedListener {

        /**
         * Fired when is not possible add more LabelView in ImageAutoLabelUI
         */
        void onLabelsCompleted();
    }

    /**
     * Defines the callback interface
     */
    public interface OnLabelsEmptyListener {
        /**
         * Fired when ImageAutoLabelUI empty, after remove all the labels
         */
        void onLabelsEmpty();
    }

    public interface OnLabelClickListener {
        void onLabelClick(View view);
    }


}
