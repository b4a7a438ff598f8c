/*
 * Sends a webpage link to a WeChat chat through the WeChat SDK. The constructor creates and
 * registers the API object. shareIfSupported checks that WeChat is present and that its reported
 * API level reaches TIMELINE_SUPPORTED_VERSION, and only then calls shareWebpage. shareWebpage
 * builds the message from a ShareInfo and submits it with the session scene.
 */
package com.gardano.yzw.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardano.yzw.model.ShareInfo;
import com.gardano.yzw.util.BitmapHelper;
import com.gardano.yzw.util.ImgLoadUtil;

import com.telratix.lib.util.ToastUtils;

/**
 * 微信分享帮助类
 */
public class WXShare {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID"; 
	/**
	 * Threshold compared against getWXAppSupportAPI(); an equal value counts as supported.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private IWXAPI mWXApi;
	private Context mContext;

	public WXShare(Context context) {
		mContext = context;
		mWXApi = WXAPIFactory.createWXAPI(mContext, APP_ID);
		// Registration happens once per instance, before any share method can run.
		mWXApi.registerApp(APP_ID);
	}

	/**
	 * page names the screen that shares; sharing is the same from every screen.
	 */
	public WXShare(Context context, String page) {
		this(context);
	}

	public void shareWebpage(ShareInfo mShareInfo) {
		// 初始化网页分享对象
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = mShareInfo.getLink();
		WXMediaMessage wxMediaMessage = new WXMediaMessage();
		wxMediaMessage.mediaObject = webpageObject;
		wxMediaMessage.description = mShareInfo.getContent();
		wxMediaMessage.title = mShareInfo.getTitle();

		String sUrl = mShareInfo.getLogo();
		// A thumbnail is attached only when the logo URL is non-empty, ImgLoadUtil returns a
		// cached bitmap and compression returns a result; a null at any of these steps sends the
		// message without one.
		if (sUrl != null && !sUrl.isEmpty()) {
			Bitmap sBmp = ImgLoadUtil.getCacheBitmap(sUrl);
			if (sBmp != null) {
				// 缩略图限制在32KB以内
				Bitmap cBmp = BitmapHelper.compressBitmap(sBmp, 32 * 1024);
				if (cBmp != null) {
					wxMediaMessage.setThumbImage(cBmp);
				}
			}
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = wxMediaMessage;
		req.transaction = buildTransaction(mShareInfo.getTitle());
		// Session scene targets a chat, unlike the timeline scene used by WXTimeLineShare.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		mWXApi.sendReq(req);

	}

	@SuppressWarnings({ "static-access", "deprecation" })
	private String buildTransaction(final String type) {
		// The transaction ID is the title followed by the current milliseconds, e.g. title "Art"
		// at 1234567 ms gives "Art1234567"; a null title yields just the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public void shareIfSupported(ShareInfo mShareInfo) {
		if (!mWXApi.isWXAppSupportAPI()) {
			// Either failed check only shows a toast; nothing is sent.
			ToastUtils.show("没有安装微信或者微信版本过低");
		} else {
			if (!isWXSupportAPITimeLine()) {
				ToastUtils.show("该微信版本不支持朋友圈!");
			} else {
				shareWebpage(mShareInfo);
			}
		}
	}
	public boolean isWXSupportAPITimeLine() {
		return (mWXApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION);
	}

}
