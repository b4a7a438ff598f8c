/*
 * Builds a single tag view by inflating a layout into itself, then applies the background,
 * padding, pixel text size, text colour and optional cross icon passed to the constructor.
 * Selection is tracked per item object. toggleItem flips between a checked look (radio checked,
 * the checked drawable beside it, orange_title text colour) and the plain look, and reset restores
 * the plain look. When labels are clickable, a click on the inner layout is forwarded to the label
 * listener.
 */
package com.telratix.lib.widget.autoimagelabel;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telratix.lib.AppResources;
import com.telratix.lib.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow-Layout上的一个标签, 包含一个ImageView、一个RadioButton以及一个TextView
 */

public class LabelView extends RelativeLayout {
    private Context context;

    private TextView textView;

    private ImageView imageView;

    private RadioButton radioButton;

    private RelativeLayout labelLayout;

    /**
     * Items currently toggled on. An item is added only when it is absent, so the list holds no
     * duplicates; contains and remove compare with equals.
     */
    private List<Object> checkedItems = new ArrayList<>();

    private Drawable checkedDrawable;

    private OnLabelClickListener labelClickListener;

    private OnCrossClickListener crossListener;

    public LabelView(Context context, int labelTextSize, int labelCross, boolean visibleCross,
                     int labelTextColor, int labelBackgroundId, boolean labelsClickable,
                     int bgPadding) {
        super(context);
        this.context = context;
        setupViews(context, labelTextSize, labelCross, visibleCross, labelTextColor, labelBackgroundId, labelsClickable, bgPadding);
    }

    @SuppressWarnings("ResourceType")
    private void setupViews(Context context, int labelTextSize, int labelCross, boolean visibleCross, int labelTextColor, int labelBackgroundId, boolean labelsClickable, int bgPadding) {
        // checkedDrawable is still null during construction, so it is loaded here eagerly;
        // toggleItem reloads it only if it is null.
        if (checkedDrawable == null) {
            checkedDrawable = this.context.getResources().getDrawable(AppResources.DrawableRes.ic_rb_checked_orange);
        }
        // With attachToRoot set to true, inflate returns this LabelView, so root, and the view
        // passed to the label listener, is this label itself.
        final View root = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(AppResources.LayoutRes.imagelabel_view, this, true);
        labelLayout = (RelativeLayout) root.findViewById(AppResources.IdRes.auil_llLabel);
        labelLayout.setBackgroundResource(labelBackgroundId);
        labelLayout.setPadding(bgPadding, bgPadding, bgPadding, bgPadding);
        if (labelsClickable) {
            labelLayout.setClickable(true);
            labelLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (labelClickListener != null) {
                        labelClickListener.onLabelClick(root);
                    }
                }
            });
        }

        textView = (TextView) root.findViewById(AppResources.IdRes.auil_tvLabel);
        // labelTextSize is taken as raw pixels, not scaled units.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        textView.setTextColor(labelTextColor);
        imageView = (ImageView) root.findViewById(AppResources.IdRes.auil_ivCross);
        radioButton = (RadioButton) root.findViewById(AppResources.IdRes.auil_rbLabel);

        if (visibleCross) {
            imageView.setImageResource(labelCross);
        } else {
            // A hidden cross is set to GONE, so it takes no space in the label.
            imageView.setVisibility(GONE);
        }
    }

    public String getText() {
        return textView.getText().toString();
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setText(String labelText) {
        textView.setText(labelText);
    }

    public void setTextViewColor(int color) {
        textView.setTextColor(color);
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    /**
     * Reads the image view's tag; if no tag has been set, this throws a NullPointerException.
     */
    public String getImageUrl() {
        return imageView.getTag().toString();
    }

    public void setImageUrl(String url) {
        ImageLoader.loadImage(context, imageView, url, AppResources.DrawableRes.ic_icon_default);
    }

    /**
     * Replaces the background resource that setupViews applied.
     */
    public void setItemBackgroundColor(int color) {
        if (labelLayout != null) {
            labelLayout.setBackgroundColor(color);
        }
    }

    public void setItemImageBackgroundColor(int color) {
        if (imageView != null) {
            imageView.setBackgroundColor(color);
        }
    }

    /**
     * Clears all toggled items at once and applies the same unchecked look as the removal branch
     * of toggleItem.
     */
    public void reset() {
        checkedItems.clear();
        radioButton.setChecked(false);
        radioButton.setSelected(false);
        imageView.setPadding(2, 2, 2, 2);
        radioButton.setCompoundDrawables(null, null, null, null);
        textView.setTextColor(context.getResources().getColor(android.R.color.black));
        requestLayout();
    }

    public boolean getItemChecked() {
        return radioButton.isChecked();
    }

    /**
     * 点击自己更新状态
     *
     * @return 状态改变后新状态：true为选中，false为未选中
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean toggleItem(Object item) {
        if (checkedDrawable == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                checkedDrawable = context.getResources().getDrawable(AppResources.DrawableRes.ic_rb_checked_orange, null);
            } else {
                checkedDrawable = context.getResources().getDrawable(AppResources.DrawableRes.ic_rb_checked_orange);
            }
        }
        // setCompoundDrawables draws using the drawable's current bounds, so the bounds are set to
        // its minimum size first; with unset bounds it would draw nothing.
        checkedDrawable.setBounds(0, 0, checkedDrawable.getMinimumWidth(), checkedDrawable.getMinimumHeight());
        // State follows the item, not the view. Toggling A and then B leaves both in the list and
        // the view checked; toggling A again unchecks the view even though B is still in the list.
        if (checkedItems.contains(item)) {
            radioButton.setChecked(false);
            radioButton.setSelected(false);
            imageView.setPadding(2, 2, 2, 2);
            radioButton.setCompoundDrawables(null, null, null, null);
            checkedItems.remove(item);
            textView.setTextColor(context.getResources().getColor(android.R.color.black));
            requestLayout();
            return false;
        } else {
            radioButton.setSelected(true);
            radioButton.setChecked(true);
            imageView.setPadding(2, 2, 2, 2);
            radioButton.setCompoundDrawables(checkedDrawable, null, null, null);
            checkedItems.add(item);
            textView.setTextColor(context.getResources().getColor(AppResources.ColorRes.orange_title));
            requestLayout();
            return true;
        }
    }

    public void setOnClickCrossListener(OnCrossClickListener crossListener) {
        this.crossListener = crossListener;
    }

    public void setOnLabelClickListener(OnLabelClickListener labelClickListener) {
        this.labelClickListener = labelClickListener;
    }

    public interface OnCrossClickListener {

    }

    public interface OnLabelClickListener {
        void onLabelClick(View item);
    }
}
