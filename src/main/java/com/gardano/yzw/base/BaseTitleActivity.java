/*
 * Activity base that wraps every subclass screen in a shared frame with a title bar and a
 * ProgressLayout. onCreate installs the frame layout and looks up the bar views; the overridden
 * setContentView then inflates the subclass layout into the frame's content container and calls
 * setupViews, so subclasses must call it after super.onCreate. The title helpers fill in the title
 * and the right-side icon or text, and the show* helpers switch the ProgressLayout between
 * loading, content, error and empty states, passing titleBarIds unless the caller gives its own
 * ids. Each state helper looks the ProgressLayout up again when the field is null.
 */
package com.gardano.yzw.base;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.YZQComment;
import com.gardano.yzw.model.YZQCommunity;
import com.telratix.lib.widget.ProgressLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BaseTitleActivity extends BaseNetworkActivity {
    public ImageView backButton;
    public ImageView rightIcon;
    /**
     * Loaded once at the end of onCreate; the error states use errorIcon and the empty states use
     * emptyIcon.
     */
    Drawable emptyIcon, errorIcon;
    private ProgressLayout progressLayout;
    private RelativeLayout actionBar;
    private LinearLayout rightContainer;
    private TextView titleView;
    private TextView subtitleView;
    private TextView rightTextView;
    /**
     * Filled in initViews with the two title bar ids and passed as the ids argument by the state
     * helpers that take no ids of their own.
     */
    protected List<Integer> titleBarIds = new ArrayList<Integer>();

    protected Map<String, String> params2 = new TreeMap<String, String>();
    protected Map<String, String> headers2 = new TreeMap<String, String>();

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is requested before any layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Calls the inherited setContentView directly: the override below needs the content frame
        // that this layout provides, so it cannot install the frame itself.
        super.setContentView(R.layout.activity_yzbasetitle);
        // Must follow the line above, since every lookup in initViews searches the base layout.
        initViews();

        // API 21 and above pass a null theme to the two-argument getDrawable; older versions use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            emptyIcon = getResources().getDrawable(R.drawable.common_empty_icon, null);
            errorIcon = getResources().getDrawable(R.drawable.common_err_icon, null);
        } else {
            emptyIcon = getResources().getDrawable(R.drawable.common_empty_icon);
            errorIcon = getResources().getDrawable(R.drawable.common_err_icon);
        }

    }

    /**
     * Adds the subclass layout to the content frame instead of replacing the window content, so
     * the title bar and ProgressLayout stay; calling it again adds another child to the same
     * frame, and setupViews runs after each add.
     */
    @Override
    public void setContentView(int layoutResId) {
        FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.yzwc_wrap_content);
        // Inflated with a null parent, so layout parameters on the root of the subclass layout are
        // dropped; addView supplies MATCH_PARENT in both directions.
        View contentView = getLayoutInflater().inflate(layoutResId, null);
        mFrameLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setupViews();

    }

    @Override
    protected void setupViews() {
        super.setupViews();
    }

    private void initViews() {
        titleBarIds.add(R.id.yzwc_actionbar);
        titleBarIds.add(R.id.yz_actionbar_main);

        progressLayout = (ProgressLayout) findViewById(R.id.yzwc_progress);

        actionBar = (RelativeLayout) findViewById(R.id.yzwc_actionbar);
        rightContainer = (LinearLayout) findViewById(R.id.yzab_ll_right);

        titleView = (TextView) findViewById(R.id.yzab_tv_title);
        subtitleView = (TextView) findViewById(R.id.yzab_tv_subtitle);
        rightTextView = (TextView) findViewById(R.id.yzab_rl_right_text);
        backButton = (ImageView) findViewById(R.id.yzab_iv_back);
        rightIcon = (ImageView) findViewById(R.id.yzab_rl_right_iv_one);

        // Default back action plays the slide transition and finishes; setBackClickListener
        // replaces it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
                finish();
            }
        });

    }

    public void setBackClickListener(View.OnClickListener onClickListener) {
        backButton.setOnClickListener(onClickListener);
    }

    protected void setTitleBarBackground(int colorRes) {
        if (actionBar != null)
            actionBar.setBackgroundResource(colorRes);

    }

    /**
     * Each title setter also hides the subtitle.
     */
    protected void setTitleText(String title) {

        titleView.setText(title);
        subtitleView.setVisibility(View.GONE);
    }

    protected void setTitleRes(int titleRes) {

        titleView.setText(titleRes);
        subtitleView.setVisibility(View.GONE);
    }

    protected void hideRightContainer() {

        rightContainer.setVisibility(View.GONE);
    }

    /**
     * 隐藏退出按钮
     */
    protected void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    /**
     * Shows the container and the icon together, since hideRightContainer hides the container as a
     * whole.
     */
    protected void setRightIcon(int drawableRes, View.OnClickListener onClickListener) {
        rightContainer.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(drawableRes);
        rightIcon.setOnClickListener(onClickListener);
    }

    /**
     * Same as setRightIcon but for the text slot; the icon's visibility is left unchanged.
     */
    protected void setRightText(String rightText, View.OnClickListener onClickListener) {
        rightContainer.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(rightText);
        rightTextView.setOnClickListener(onClickListener);
    }

    protected void setRightTextRes(int rightTextRes, View.OnClickListener onClickListener) {
        rightContainer.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(rightTextRes);
        rightTextView.setOnClickListener(onClickListener);
    }

    /**
     * Looks the layout up again when the field is null, makes it visible, then shows the loading
     * state with titleBarIds.
     */
    protected void showProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.showLoading(titleBarIds);
        } else {
            progressLayout = (ProgressLayout) findViewById(R.id.yzwc_progress);
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.showLoading(titleBarIds);
        }
    }

    /**
     * Makes the layout visible and shows content with no ids list.
     */
    protected void showContent() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.showContent();
        } else {
            progressLayout = (ProgressLayout) findViewById(R.id.yzwc_progress);
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.showContent();
        }

    }

    /**
     * Shows the error icon with fixed message and button texts for the caller's ids; clicks go to
     * onRetryClick.
     */
    protected void showErrorWithIds(final List<Integer> ids, final ViewClickListener listener) {
        if (progressLayout != null) {
            progressLayout.showError(errorIcon, "系统故障，请点击", "重试", "刷新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onRetryClick(v);
                }
            }, ids);
        } else {
            progressLayout = (ProgressLayout) findViewById(R.id.yzwc_progress);
            progressLayout.showError(errorIcon, "系统故障，请点击", "重试", "刷新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRetryClick(v);
                }
            }, ids);
        }

    }

    /**
     * Same fixed error content as showErrorWithIds, but with titleBarIds.
     */
    protected void showError(final ViewClickListener listener) {
        if (progressLayout != null) {
            progressLayout.showError(errorIcon, "系统故障，请点击", "重试", "刷新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRetryClick(v);
                }
            }, titleBarIds);
        } else {
            progressLayout = (ProgressLayout) findViewById(R.id.yzwc_progress);
            progressLayout.showError(errorIcon, "系统故障，请点击", "重试", "刷新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRetryClick(v);
                }
            }, titleBarIds);
        }
    }

    /**
     * Caller supplies the message and both button texts, and titleBarIds are used as the ids.
     */
    protected void showErrorWithButtons(final String message, final String bText1, final String bText2, final ViewClickListener listener) {
        if (progressLayout != null) {
            progressLayout.showError(errorIcon, message, bText1, bText2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRetryClick(v);
                }
            }, titleBarIds);
        } else {
            progressLayout = (ProgressLayout) findViewById(R.id.yzwc_progress);
            progressLayout.showError(errorIcon, message, bText1, bText2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRetryClick(v);
                }
            }, titleBarIds);
        }
    }

    /**
     * Like showErrorWithButtons but with a caller-supplied ids list.
     */
    protected void showErrorWithButtonsAndIds(final String message, final String bText1, final String bText2,
                                              List<Integer> ids, final ViewClickListener listener) {
        if (progressLayout != null) {
            progressLayout.showError(errorIcon, message, bText1, bText2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRetryClick(v);
                }
            }, ids);
        } else {
            progressLayout = (ProgressLayout) findViewById(R.id.yzwc_progress);
            progressLayout.showError(errorIcon, message, bText1, bText2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRetryClick(v);
                }
            }, ids);
        }
    }


    /**
     * @param label    空提示
     */
    protected void showEmpty(String label, final ViewClickListener listener) {
        // Uses the error state with the empty icon and blank button texts, so a click on the empty
        // page reaches onRetryClick.
        if (progressLayout == null)
            progressLayout = (ProgressLayout) findViewById(R.id.yzwc_progress);
        progressLayout.showError(emptyIcon, label, "", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetryClick(v);
            }
        }, titleBarIds);
    }

    /**
     * @param label    空提示
     */
    protected void showEmptyWithAction(String label, String leftText, String rightText, final ViewClickListener listener) {
        if (progressLayout == null)
            progressLayout = (ProgressLayout) findViewById(R.id.yzwc_progress);
        // The suffix that ends the default error message is appended to label; rightText fills the
        // first button slot and leftText the second, the reverse of the parameter order.
        progressLayout.showError(emptyIcon, label + "，请点击", rightText, leftText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetryClick(v);
            }
        }, titleBarIds);
    }

    /**
     * Uses ProgressLayout.showEmpty, which takes no click listener, unlike showEmpty above.
     */
    protected void showEmptyMessage(String label, String bText) {
        if (progressLayout != null) {
            progressLayout.showEmpty(emptyIcon, label, bText, titleBarIds);
        } else {
            progressLayout = (ProgressLayout) findViewById(R.id.yzwc_progress);
            progressLayout.showEmpty(emptyIcon, label, bText, titleBarIds);
        }
    }

    /**
     * Empty by default; subclasses override it to react to comment actions.
     */
    public void onCommentAction(int action, YZQCommunity item, YZQComment comment) {
    }
}
