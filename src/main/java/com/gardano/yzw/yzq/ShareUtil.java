/*
 * Shows a share picker as a dialog at the bottom of the screen, with a grid of three share targets
 * and a cancel label. createShareDialog builds the target list and passes it to selectShareDialog,
 * which inflates the layout, wires the listeners, places the window and shows it. Tapping a target
 * closes the dialog and hands the entry to OnItemClick(item). Subclasses override that method, or
 * the no-argument OnItemClick, to act on the choice.
 */
package com.gardano.yzw.yzq;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.yzw.R;
import com.gardano.yzw.model.ShareIconText;
import com.gardano.yzw.ryq.DialogBottomGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
	 /**
	  * Replaced on every selectShareDialog call and null until the first one, which is why
	  * dismiss() checks it.
	  */
	 private Dialog mDialog;
	 private Context mContext;

	 /** A dialog needs an activity's window, so the picker is built on the activity given. */
	 public ShareUtil(Context context) {
		 mContext = context;
	 }

	/**
	 * Lists the targets in grid order, each an icon resource with its label; every call builds and
	 * shows a new dialog.
	 */
	protected void createShareDialog() {
	        List<ShareIconText> list = new ArrayList<ShareIconText>();
	        ShareIconText sit2 = new ShareIconText(R.drawable.icon_share_wx, "微信好友");
	        ShareIconText sit3 = new ShareIconText(R.drawable.icon_share_wx_pyq, "朋友圈");
	        ShareIconText sit1 = new ShareIconText(R.drawable.icon_share_sina, "新浪微博");
	        list.add(sit2);
	        list.add(sit3);
	        list.add(sit1);
	        DialogBottomGridViewAdapter<ShareIconText> mAdapter = new DialogBottomGridViewAdapter<ShareIconText>(mContext, list, 2);
	        selectShareDialog(mAdapter);
	 }
	 
	 private void selectShareDialog(DialogBottomGridViewAdapter adapter) {
	        mDialog = new Dialog(mContext, R.style.Dialog_Theme_Vertical);
	        LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_bottom, null);
	        // A minimum width far beyond any screen makes the sheet stretch as wide as the dialog
	        // window allows.
	        layout.setMinimumWidth(10000);
	        TextView cancle = (TextView) layout.findViewById(R.id.db_tv_cancel);
	        cancle.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                dismiss();
	            }
	        });
	        GridView grid = (GridView) layout.findViewById(R.id.db_gridView);
	        grid.setAdapter(adapter);
	        grid.setOnItemClickListener(new OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                dismiss();
	                ShareIconText itemAtPosition = (ShareIconText) parent.getItemAtPosition(position);
	                OnItemClick(itemAtPosition);
	            }
	        });
	        // Bottom gravity with x at 0 anchors the window to the bottom edge; the attributes are
	        // applied before the content is set and the dialog is shown.
	        Window w = mDialog.getWindow();
	        WindowManager.LayoutParams lp = w.getAttributes();
	        lp.x = 0;
	        final int cMakeBottom = -1000;
	        lp.y = cMakeBottom;
	        lp.gravity = Gravity.BOTTOM;
	        mDialog.onWindowAttributesChanged(lp);
	        mDialog.setCanceledOnTouchOutside(true);
	        mDialog.setContentView(layout);
	        mDialog.show();
	    }
	 
	 /**
	  * Empty by default; a subclass can override this when it only needs to know that some target
	  * was picked.
	  */
	 public void OnItemClick(){
		 
	 }

	 /**
	  * Called with the tapped item after the dialog has been dismissed. By default it calls
	  * OnItemClick().
	  */
	 public void OnItemClick(ShareIconText item){
		 OnItemClick();
	 }
	  
	 private void dismiss() {
	        if (mDialog != null && mDialog.isShowing()) {
	            mDialog.dismiss();
	        }
	    }
	
}
