package com.gardano.yzw.dances.util;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable piece of text that hands the click to a listener.
 */
public class MyClickableSpan extends ClickableSpan {

	public interface MyClickableSpanListener {
		void onClick(View widget);
	}

	private final MyClickableSpanListener listener;

	public MyClickableSpan(MyClickableSpanListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View widget) {
		listener.onClick(widget);
	}
}
