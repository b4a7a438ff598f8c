/*
 * A clickable text span that reads a Message to decide what a tap does. With code 2 it treats the
 * Bundle in the message as holding a URL under "content" and opens it with an ACTION_VIEW intent,
 * and any other code is ignored. It also sets the colour and underline used when the span is
 * drawn.
 */
package com.gardano.yzw.community;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.gardano.app.R;

public class LinkSpan extends ClickableSpan {

  private Message message;
  private boolean underline = false;
  private int linkColor = 0xff7f93bd;
  private Context context;

  public LinkSpan(Context content, boolean underlined, Message message) {
    this.context = content;
    this.message = message;
  }

  @Override
  public void onClick(View v) {
    // A null message makes the span do nothing on tap.
    if (message != null) {
      switch (message.what) {

        case 2:
          /**
           * 打开Local URL
           */
          openLink((Bundle) message.obj);
          break;
        default:
          break;
      }
    }
  }

  private void openLink(Bundle bundle) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    // Requires a non-null "content" string, which is trimmed so stray spaces do not end up in the
    // parsed Uri.
    intent.setData(Uri.parse(bundle.getString("content").trim()));
    // startActivity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is not set
    // here, so an Activity context is expected.
    context.startActivity(intent);
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    // Runs each time the span is drawn, so the colour is read from resources on every draw.
    ds.setColor(context.getResources().getColor(R.drawable.textview_typelink_selector));
    ds.setUnderlineText(underline);
  }
}
