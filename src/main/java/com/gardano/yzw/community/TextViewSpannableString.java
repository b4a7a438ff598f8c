/*
 * A TextView that renders a community comment as the author's name, an optional "回复" with the
 * replied-to user's name, then ": " and the comment text. Each name is wrapped in a LinkSpan and a
 * colour span. A shared ClickLinkMovement handles taps: a touch on a span triggers it, and other
 * touches go to the default text touch handling. The view reports that it has nothing focusable,
 * and performClick and onTouchEvent both consult its clickable flag.
 */
package com.gardano.yzw.community;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.YZQComment;

public class TextViewSpannableString extends TextView {

  private Context context;
  private UserBean currentUser;
  /**
   * Reset on every touch, and returned instead of the parent's result when clickable is false.
   */
  private boolean touchConsumed;
  /**
   * ClickLinkMovement sets this back to true whenever a touch misses every span.
   */
  private boolean clickable = true;

  public TextViewSpannableString(Context context) {
    super(context);
    init(context);
  }

  public TextViewSpannableString(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public TextViewSpannableString(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    this.context = context;
    currentUser = YZApplication.getInstance().getLoggedInUser();
  }

  @Override
  public boolean hasFocusable() {
    // Reporting no focusable content keeps this view from holding focus inside an enclosing
    // container.
    return false;
  }


  @Override
  public boolean performClick() {
    if (!clickable) {
      return false;
    }
    return super.performClick();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    touchConsumed = false;
    boolean eventConsumed = super.onTouchEvent(event);
    // When clicks are off, the parent still processes the event, so spans still fire through the
    // movement method, but touchConsumed is the result reported upward.
    return clickable ? eventConsumed : touchConsumed;
  }


  public void setComment(YZQComment comment) {
    // Clearing first lets the same view be reused for another comment.
    setText("");
    // Integer.valueOf needs a numeric user id string, and a non-numeric id throws
    // NumberFormatException.
    appendUserLink(this, comment.getName(), Integer.valueOf(comment.getUser_id()), comment);
    // "0" means the comment replies to no one, and a reply to oneself is shown like a plain
    // comment. Example: user "12" replying to "34" gives "A回复B: text", while a reply id of "0" or
    // "12" gives "A: text".
    if (!comment.getReply_user_id().equals("0") && !comment.getReply_user_id().equals(comment.getUser_id())) {
      append("回复");
      appendUserLink(this, comment.getReply_user_name(), Integer.valueOf(comment.getReply_user_id()), comment);
    }
    append(": ");
    setContent(comment);
  }


  private void setContent(YZQComment comment) {
    SpannableString spannableString = new SpannableString(comment.getContent());
    // The earlier append calls have already switched the buffer to an Editable, so this is
    // non-null and the content is added at the end; a null here would drop the content.
    Editable oldEditable = this.getEditableText();
    if (oldEditable != null) {
      oldEditable.insert(this.length(), spannableString);
    }

  }

  private void appendUserLink(TextView textView, String linkContent, int toUserId, YZQComment comment) {

    Message msg = new Message();
    // Code 1 with arg1 set to the linked user's id, and LinkSpan acts only on code 2. The bundle
    // below carries the comment author's id, logo and name whichever name is being linked.
    msg.what = 1;
    msg.arg1 = toUserId;
    // bundle传递参数
    SpannableString linkSpan;

    Bundle mBundle = new Bundle();
    mBundle.putString("user_id", comment.getUser_id());
    mBundle.putString("user_logo", comment.getLogo());
    mBundle.putString("user_name", comment.getName());

    msg.obj = mBundle;
    linkSpan = new SpannableString(linkContent);
    // INCLUSIVE_EXCLUSIVE does not extend the span over text appended at its end, so the "回复" or
    // ": " that follows stays plain.
    linkSpan.setSpan(new LinkSpan(context, false, msg), 0, linkContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

    linkSpan.setSpan(new ForegroundColorSpan(getResources().getColor
      (R.color.yzq_item_title)), 0, linkSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

    textView.append(linkSpan);
    // Setting a movement method is what routes touches to ClickLinkMovement, and the same instance
    // is used on every call.
    setMovementMethod(ClickLinkMovement.getInstance());
  }

  public static class ClickLinkMovement extends LinkMovementMethod {

    /**
     * Created on first use and then shared by every view that uses this movement method.
     */
    static ClickLinkMovement instance;

    public static ClickLinkMovement getInstance() {
      if (instance == null) {
        instance = new ClickLinkMovement();
      }
      return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
      boolean consumed = false;
      int action = event.getAction();
      // Only down and up are hit-tested against spans, and moves and other actions go straight to
      // Touch for scrolling.
      if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts the touch point to layout coordinates. Example: x 50 with 10 px of left padding
        // and scrollX 0 becomes 40.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        // The character offset nearest the point, and a span covering that offset counts as
        // tapped.
        int off = layout.getOffsetForHorizontal(line, x);

        ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
        if (link.length != 0) {
          if (action == MotionEvent.ACTION_UP) {
            // Up fires the first span found, and down only selects its range.
            link[0].onClick(widget);
          } else if (action == MotionEvent.ACTION_DOWN) {
            Selection.setSelection(buffer,
              buffer.getSpanStart(link[0]),
              buffer.getSpanEnd(link[0]));
          }
          consumed = true;
          if (widget instanceof TextViewSpannableString) {
          }
          // The selection is cleared before returning in both the down and the up case.
          Selection.removeSelection(buffer);
        } else {
          if (widget instanceof TextViewSpannableString) {
            ((TextViewSpannableString) widget).clickable = true;
          }
          Selection.removeSelection(buffer);
          // A miss falls back to Touch, which handles scrolling of the text.
          consumed = Touch.onTouchEvent(widget, buffer, event);
        }
      } else {
        consumed = Touch.onTouchEvent(widget, buffer, event);
      }
      return consumed;
    }
  }
}
