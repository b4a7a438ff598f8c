/*
 * A clickable text span drawn in a resource color, with an underline chosen in the constructor. A
 * click acts only when the Message's what equals FLAG_URL_CONCLUDE. It then reads the "content"
 * string from the Bundle in msg.obj and opens it with an ACTION_VIEW intent. Other flag values and
 * a null Message leave the click without effect.
 */
package com.gardano.yzw.commtrls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.gardano.yzw.R;

public class TextUnderlineClickSpan extends ClickableSpan {  
      
    //text有否Ｕnderline
    private boolean isShowUnderline = false;  
      
    //显示textColor颜色
    private int mTextHexColor = 0xff7f93bd;
    public static final int FLAG_GO_OTHERS_INFO_ACTIVITY = 0x1;
    public static final int FLAG_URL_CONCLUDE = 0x2;
    public static final int FLAG_FEED_TO_TOPIC = 0x3;
    
    //Context 
    private Context mContext;
    //Message
    private Message mMessage;
    
    /**
     * Constructor 
     * */
    public TextUnderlineClickSpan(Context context,boolean isShowUnderline,Message msg){
        this.mContext = context;
        this.isShowUnderline = isShowUnderline;
        this.mMessage = msg;
    }
    
    /**
     * 修改TextColor
     * @param hexClolr
     * */
    public void setTextColor(int hexClolr){
    	this.mTextHexColor = hexClolr;
    }
      
    @Override  
    public void onClick(View widget) {
    	// With no Message, a click does nothing.
    	if(mMessage != null){
			switch (mMessage.what) {
			case FLAG_URL_CONCLUDE:{
				// obj must be a Bundle, or the cast throws ClassCastException.
				Bundle data = (Bundle) mMessage.obj;
				externalControls(data);
			}break;

			default:
				break;
			}
    	}
    }  
      
    private void externalControls(Bundle data){
    	Intent webItent = new Intent();
    	webItent.setAction("android.intent.action.VIEW");  
    	// The "content" value is trimmed before parsing, so stray spaces around a link do not end
    	// up in the Uri.
    	Uri url = Uri.parse(data.getString("content").trim());  
    	webItent.setData(url);
    	mContext.startActivity(webItent);
    }
    
    @Override  
    public void updateDrawState(TextPaint ds) { //重写updateDrawState  
        // The color comes from the resource on every redraw, and the underline follows the flag
        // passed to the constructor.
        ds.setColor(mContext.getResources().getColor(R.drawable.textview_typelink_selector));
        ds.setUnderlineText(isShowUnderline);//是否显示下划线  
    }  
  
}
