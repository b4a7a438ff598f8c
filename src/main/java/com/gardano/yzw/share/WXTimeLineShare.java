/*
 * Posts a webpage link to WeChat Moments through the WeChat SDK. The constructor creates and
 * registers the API object and logs whether registration succeeded. shareIfSupported shows a toast
 * and stops if WeChat is missing or below TIMELINE_SUPPORTED_VERSION; otherwise it calls
 * shareWebpage. shareWebpage builds title, description, link and optional thumbnail from a
 * ShareInfo and sends them with the timeline scene.
 */
package com.gardano.yzw.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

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
 * 微信朋友圈分享帮助类
 */
public class WXTimeLineShare {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID"; 
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * This is the only state of the instance; no Context is kept after construction.
	 */
	private IWXAPI mWXApi;

	public WXTimeLineShare(Context context) {
		mWXApi = WXAPIFactory.createWXAPI(context, APP_ID);
		// The registration result is logged at error level under the tag "devTest" but not
		// otherwise used, so sharing still proceeds if it is false.
		boolean b = mWXApi.registerApp(APP_ID);
		Log.e("devTest", " registerApp = "+b);
	}

	/**
	 * page names the screen that shares; sharing is the same from every screen.
	 */
	public WXTimeLineShare(Context context, String page) {
		this(context);
	}

	/**
	 * Summary: 判断是否安装客户端及支持分享类型
	 */
	public void shareIfSupported(ShareInfo mShareInfo) {
		// 判断是否安装微信或者是版本过低
		if (!mWXApi.isWXAppSupportAPI()) {
			ToastUtils.show("没有安装微信或者微信版本过低");
		} else {
			// 判断此版本微信是否支持朋友圈分享
			if (!isWXSupportAPITimeLine()) {
				ToastUtils.show("该微信版本不支持朋友圈!");
			} else {
				shareWebpage(mShareInfo);
				
			}
		}
	}
	
	public boolean isWXSupportAPITimeLine() {
		// In shareIfSupported this runs after isWXAppSupportAPI() has passed; the reported level
		// must be at least the constant, and an equal value passes.
		return (mWXApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION);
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
		// An empty or null logo URL, a cache miss, or failed compression each leave the message
		// without a thumbnail.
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
		// Timeline scene posts to Moments, which is why shareIfSupported checks the version before
		// calling this.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		mWXApi.sendReq(req);
		
	}

	@SuppressWarnings("static-access")
	private String buildTransaction(final String type) {
		// Same ID scheme as WXShare: the title plus the current milliseconds, or the milliseconds
		// alone when the title is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
