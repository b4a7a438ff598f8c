/*
 * Gathers resource ids into nested classes, one per resource type, each field taking the matching
 * value from the app's R class. Code can then name resources through AppResources, and a resource
 * that is renamed or removed in R makes this file fail to compile.
 */
package com.telratix.lib;

import com.gardano.app.R;

/**
 * The app's resources as the com.telratix.lib classes name them.
 */
public class AppResources {

	/**
	 * Animation resource ids, passed where an R.anim value is expected.
	 */
	public static class AnimRes {
		public static final int slide_in_left = R.anim.slide_in_left;
		public static final int slide_out_right = R.anim.slide_out_right;
	}

	/**
	 * Colour resource ids; they are ids, so a caller still resolves each one to a colour value
	 * through the resources.
	 */
	public static class ColorRes {
		public static final int black = R.color.black;
		public static final int default_background_label = R.color.default_background_label;
		public static final int gray_a5 = R.color.gray_a5;
		public static final int orange_title = R.color.orange_title;
		public static final int white = R.color.white;
	}

	/**
	 * Dimension resource ids, resolved through the resources to pixel sizes where they are used.
	 */
	public static class DimenRes {
		public static final int font_size_sixteen = R.dimen.font_size_sixteen;
		public static final int label_title_size = R.dimen.label_title_size;
		public static final int padding_label_view = R.dimen.padding_label_view;
	}

	/**
	 * Drawable resource ids; each names an image or drawable XML in the app's resources.
	 */
	public static class DrawableRes {
		public static final int ic_bg_rt_blue_dark = R.drawable.ic_bg_rt_blue_dark;
		public static final int ic_close_pink = R.drawable.ic_close_pink;
		public static final int ic_icon_default = R.drawable.ic_icon_default;
		public static final int ic_rb_checked_orange = R.drawable.ic_rb_checked_orange;
		public static final int ic_rb_unchecked_gray = R.drawable.ic_rb_unchecked_gray;
		public static final int logo = R.drawable.logo;
		public static final int selector_bg_itemicon = R.drawable.selector_bg_itemicon;
	}

	/**
	 * View ids; findViewById returns null when the inflated layout does not declare the id it is
	 * given.
	 */
	public static class IdRes {
		public static final int auil_ivCross = R.id.auil_ivCross;
		public static final int auil_llLabel = R.id.auil_llLabel;
		public static final int auil_rbLabel = R.id.auil_rbLabel;
		public static final int auil_tvLabel = R.id.auil_tvLabel;
		public static final int cb_read = R.id.cb_read;
		public static final int dbwv_tv_cancle = R.id.dbwv_tv_cancle;
		public static final int dbwv_tv_submit = R.id.dbwv_tv_submit;
		public static final int dbwv_wv_day = R.id.dbwv_wv_day;
		public static final int dbwv_wv_month = R.id.dbwv_wv_month;
		public static final int dbwv_wv_year = R.id.dbwv_wv_year;
		public static final int mii_iv_icon = R.id.mii_iv_icon;
		public static final int mii_layout = R.id.mii_layout;
		public static final int mii_tv_title = R.id.mii_tv_title;
		public static final int yz_dialog_content = R.id.yz_dialog_content;
		public static final int yz_dialog_message = R.id.yz_dialog_message;
		public static final int yz_dialog_negativeButton = R.id.yz_dialog_negativeButton;
		public static final int yz_dialog_neutralButton = R.id.yz_dialog_neutralButton;
		public static final int yz_dialog_positiveButton = R.id.yz_dialog_positiveButton;
		public static final int yz_dialog_title = R.id.yz_dialog_title;
		public static final int yz_dialogattention_messages = R.id.yz_dialogattention_messages;
		public static final int yz_dialogattention_neutralButton = R.id.yz_dialogattention_neutralButton;
		public static final int yz_dialogattention_positiveButton = R.id.yz_dialogattention_positiveButton;
		public static final int yz_dialogattention_scrollview = R.id.yz_dialogattention_scrollview;
		public static final int yz_dialogattention_title = R.id.yz_dialogattention_title;
		public static final int yz_dialogpay_content = R.id.yz_dialogpay_content;
		public static final int yz_dialogpay_message = R.id.yz_dialogpay_message;
		public static final int yz_dialogpay_neutralButton = R.id.yz_dialogpay_neutralButton;
		public static final int yz_dialogpay_positiveButton = R.id.yz_dialogpay_positiveButton;
		public static final int yz_dialogpay_tv_title = R.id.yz_dialogpay_tv_title;
	}

	/**
	 * Layout resource ids, passed to a LayoutInflater or to setContentView.
	 */
	public static class LayoutRes {
		public static final int dialog_bottom_wheelview = R.layout.dialog_bottom_wheelview;
		public static final int imagelabel_view = R.layout.imagelabel_view;
		public static final int myyizi_item = R.layout.myyizi_item;
		public static final int view_yizi_attention_dialog = R.layout.view_yizi_attention_dialog;
		public static final int view_yizi_dialog = R.layout.view_yizi_dialog;
		public static final int view_yizi_pay_dialog = R.layout.view_yizi_pay_dialog;
	}

	/**
	 * String resource id, turned into text with getString.
	 */
	public static class StringRes {
		public static final int imagetextbutton_text_default = R.string.imagetextbutton_text_default;
	}

	/**
	 * Style resource ids, such as a theme passed to a Dialog constructor.
	 */
	public static class StyleRes {
		public static final int Dialog = R.style.Dialog;
		public static final int Dialog_Theme_WheelView = R.style.Dialog_Theme_WheelView;
	}

	/** The app's R.styleable arrays and their indexes. */
	public static class Styleable {
		/**
		 * An int array of attribute ids handed to obtainStyledAttributes; each ImageTextButton_
		 * index below picks one attribute out of the TypedArray it returns.
		 */
		public static final int[] ImageTextButton = R.styleable.ImageTextButton;
		public static final int ImageTextButton_backgroundRes = R.styleable.ImageTextButton_backgroundRes;
		public static final int ImageTextButton_imageIcon = R.styleable.ImageTextButton_imageIcon;
		public static final int ImageTextButton_oriental = R.styleable.ImageTextButton_oriental;
		public static final int ImageTextButton_text = R.styleable.ImageTextButton_text;
		public static final int ImageTextButton_textcolor = R.styleable.ImageTextButton_textcolor;
		public static final int ImageTextButton_textsize = R.styleable.ImageTextButton_textsize;

		/**
		 * The same pairing for LabelsView: the array goes to obtainStyledAttributes and the
		 * LabelsView_ indexes are positions in the result.
		 */
		public static final int[] LabelsView = R.styleable.LabelsView;
		public static final int LabelsView_icon_cross = R.styleable.LabelsView_icon_cross;
		public static final int LabelsView_label_background_res = R.styleable.LabelsView_label_background_res;
		public static final int LabelsView_label_clickable = R.styleable.LabelsView_label_clickable;
		public static final int LabelsView_label_padding = R.styleable.LabelsView_label_padding;
		public static final int LabelsView_max_labels = R.styleable.LabelsView_max_labels;
		public static final int LabelsView_show_cross = R.styleable.LabelsView_show_cross;
		public static final int LabelsView_text_color = R.styleable.LabelsView_text_color;
		public static final int LabelsView_text_size = R.styleable.LabelsView_text_size;

		/**
		 * A one-attribute styleable; dashedline_lineColor is its only index.
		 */
		public static final int[] dashedline = R.styleable.dashedline;
		public static final int dashedline_lineColor = R.styleable.dashedline_lineColor;
	}
}
