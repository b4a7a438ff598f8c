/*
 * Shows the detail screen for one community post and lets the user praise or unpraise it, comment
 * or reply, delete their own post, and share it. The post comes in through the intent bundle.
 * onResume either renders it directly or fetches it again by id, depending on the "from" value.
 * Each network action builds a sorted parameter map, signs it and runs a resolve method on a new
 * worker thread. That method stores the result in shared fields (code, errcode, message, mComment,
 * mCommunity) and posts a message.what code to the handler. The handler closes the progress dialog
 * on the main thread and updates the views.
 */
package com.gardano.yzw.yzq;

import com.gardano.yzw.community.ImageGridAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.MyCustomDialog;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.YZQData;
import com.gardano.yzw.media.ImageViewerActivity;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.YZQComment;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.ryq.DialogBottomGridViewAdapter;
import com.gardano.yzw.model.ShareInfo;
import com.gardano.yzw.share.WXShare;
import com.gardano.yzw.share.WXTimeLineShare;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.ShareDialogUtil;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerGridView;
import com.telratix.lib.widget.InnerListView;

/**
 * 艺圈文章详情
 */
public class YZQArticleDetailActivity extends BaseTitleActivity implements View.OnClickListener{

    /**
     * Key of the result bundle set on the result Intent. Deleting uses type 1 and updateCommunity
     * uses type 2; both include the list index.
     */
    public static final String EXTRA_COMMUNITY = "new_community";

    public static final String EXTRA_COMMUNITY_ID = "community_id";
    private ImageView mIvIcon;
    private TextView mTvContent,mTvName,mTvTime;
    private TextView mTvDelete;
    private TextView mTvPrise = null;
    private LinearLayout mLayoutZan,mLayoutPinglun;
    private ImageView mIvShoucang;
    /**
     * Mirrors the post's ispraise == 1 at render time. After a successful praise request,
     * setPraiseLayout reads it to decide which way to flip, then inverts it.
     */
    private boolean isPraise;
    private InnerGridView mGridview;
    private View mSeparateLine;
    /**
     * Stays "0" unless onCreate receives a post; getArticleDetail sends it as community_id.
     */
    private String mCommunityId = "0";

    private LinearLayout mMainLayout;

    private YZQCommunity mCommunity;
    /**
     * Comment returned by the last comment request. resolveComment writes it on a worker thread,
     * replacing it only when the response carries data, and the handler inserts it on code 2003.
     */
    private YZQComment mComment;

    /**
     * Same list object as the post's praise_list, so adds and removes here also change the
     * community later returned by updateCommunity.
     */
    private List<YZQComment> zanList;

    /**
     * Same list object as the post's comment_list and as the list held by the comment adapter, so
     * inserting here is enough before notifyDataSetChanged.
     */
    private List<YZQComment> mPingLunList = null;

    private InnerListView mListViewComment;
    private YZQCommentAdapter mAdapter;

    //获得当前软键盘的状态
    private InputMethodManager imm;
    /**
     * Row index of this post in the caller's list, read from the bundle with -1 as default. It is
     * returned in both result bundles so the caller knows which row to remove or replace.
     */
    private int delPos = -1;

    //从哪里进入详情界面,用来判断是否需要重新获取数据
    private int nFrom = 0;
    //回复的那条评论
    private YZQComment mCallbackComment;

    //输入评论
    private String mCommentStr;
    private YZApplication yzapp;
    private Dialog mDialog;
    private MyCustomDialog myCusDlg;
    /**
     * Latest worker thread started for each request kind (detail, delete, comment, praise). Each
     * field is overwritten on every new request.
     */
    private Thread mtDetail,mtdel,mtcomment,mtpraise;

    private YZQComment praiseComment;

    /**
     * Logged-in user captured once in onCreate. Its id decides delete visibility and which praise
     * entry belongs to the current user.
     */
    private UserBean user;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg){
            switch (msg.what){
                // 0 is what a resolve method sends when errcode is not 555 and the parsed code
                // matches none of its cases.
                case 0:
                case 97:
                case 98:
                case 99:
                    commonDismiss();
                    break;
                // 555 comes from any resolve method whose errcode is 555 with an unmatched code,
                // or from the praise, comment and delete senders when offline; 556 only from
                // getArticleDetailData.
                case 555:
                case 556:
                    commonDismiss();
                    ToastUtils.show(R.string.net_error_no_net);
                    break;
                case 1115:
                    ToastUtils.show(message);
                    commonDismiss();
                    showLoginDialog();
                    break;
                // resolveDetail has already replaced mCommunity when the response carried data, so
                // initData renders the fresh server copy.
                case 200:
                    commonDismiss();
                    if(mCommunity != null) {
                        initData(mCommunity);
                    }
                    break;
                case 701:
                    commonDismiss();
                    ToastUtils.show(message);
                    break;
                case 2013:
                case 2012:
                case 2014:
                case 201:
                    ToastUtils.show(message);
                    commonDismiss();
                    break;
                case 1125:
                case 115:
                    ToastUtils.show(message);
                    commonDismiss();
                    showLoginDialog();
                    break;
                // Sent only when the praise request returns 200. The local list is flipped from
                // the state it had before the request.
                case 2002:
                    commonDismiss();
                    //根据点赞状态更新点赞列表
                    setPraiseLayout();
                    break;
                // Index 0 puts the new comment first. The adapter shares mPingLunList, so
                // notifying it is enough to show the entry.
                case 2003:
                    commonDismiss();
                    if(mComment != null) {
                        if(mPingLunList!=null) {
                            mPingLunList.add(0, mComment);
                            mLayoutPinglun.setVisibility(View.VISIBLE);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                // Delete succeeded: type 1 with the index tells the caller to drop row delPos, and
                // finish closes this screen.
                case 2004:
                    commonDismiss();
                    Intent data = new Intent();
                    Bundle b = new Bundle();
                    b.putInt("index",delPos);
                    b.putInt("type", 1);
                    data.putExtra(EXTRA_COMMUNITY,b);
                    setResult(RESULT_OK,data);
                    finish();
                    break;
            }
        }
    };

    /**
     * Single exit point for every handled code, so all results end with the same dismissDialog
     * call from the base class.
     */
    private void commonDismiss() {
        dismissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzq_articledetail);
        setTitle("详情");

        yzapp = YZApplication.getInstance();
        user = yzapp.getLoggedInUser();

        // The caller must supply a bundle extra named "detail_community"; b is dereferenced
        // without a check.
        Bundle b = getIntent().getBundleExtra("detail_community");
        mCommunity = (YZQCommunity) b.getSerializable("detail_community");
        // Missing keys give index -1 and from 0; with from 0, onResume neither renders nor
        // fetches.
        delPos = b.getInt("index",-1);
        nFrom = b.getInt("from", 0);

        setTitleRight("分享");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        // Without a post object, mCommunityId keeps "0", which getArticleDetail would then send.
        if(mCommunity != null) {
            mCommunityId = mCommunity.getCommunity_id();
        }
    }

    @Override
    protected void initView() {
        mIvIcon = (ImageView)findViewById(R.id.ipyq_iv_icon);
        mTvContent = (TextView)findViewById(R.id.ipyq_tv_content);
        mTvContent.setSingleLine(false);
        mTvDelete = (TextView)findViewById(R.id.ipyq_tv_delete);
        mTvName = (TextView)findViewById(R.id.ipyq_tv_username);
        mTvTime = (TextView)findViewById(R.id.ipyq_tv_time);
        mLayoutZan = (LinearLayout)findViewById(R.id.ipyq_ll_zan);
        mTvPrise = (TextView) findViewById(R.id.tv_prise);
        mLayoutPinglun = (LinearLayout) findViewById(R.id.ipyq_ll_pinglun);
        mSeparateLine = findViewById(R.id.vSeparateLine);

        mMainLayout = (LinearLayout) findViewById(R.id.iyzq_main);

        mGridview = (InnerGridView) findViewById(R.id.ipyq_gv_photo);
        mListViewComment = (InnerListView)findViewById(R.id.lv_comment);
        mTvDelete.setOnClickListener(this);
        findViewById(R.id.ab_rl_right).setOnClickListener(this);
        //评论
        findViewById(R.id.ipyq_img_pinglun).setOnClickListener(this);
        //分享
        findViewById(R.id.ipyq_img_share).setOnClickListener(this);
        //点赞或取消点赞
        mIvShoucang = (ImageView)findViewById(R.id.ipyq_img_shoucang);
        mIvShoucang.setOnClickListener(this);
        // Builds the full-size list by cutting every thumbnail URL at "_100x100". For example,
        // "img1_100x100" becomes "img1". Each URL must contain that marker, because indexOf
        // returns -1 otherwise and substring then throws. The viewer receives the whole list plus
        // the tapped position.
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent i = new Intent(YZQArticleDetailActivity.this, ImageViewerActivity.class);
                ArrayList<String> al = new ArrayList<String>();
                if(mCommunity!=null){
                    List<String> listimages = mCommunity.getImg_list();
                    for (int j = 0; j < listimages.size(); j++) {
                        String img = listimages.get(j);
                        int tmp = img.indexOf("_100x100");
                        String oriurl = img.substring(0,tmp);
                        al.add(oriurl);
                    }

                    i.putExtra("image_list",al);
                    i.putExtra("position", position);
                    Log.d("EXTRA_POSITION", "position: " + position);
                    Log.d("EXTRA_IMAGE_LIST", "list: " + al.get(position));
                    startActivity(i);
                }
            }
        });
    }

    /**
     * 点击评论按钮回调
     * @param nPos
     * @param community
     */
    @Override
    public void callBackComment(int nPos, YZQCommunity community,YZQComment c) {
        // Reply entry point. The target comment is kept in mCallbackComment so that getComment
        // adds reply_user_id when the dialog sends.
        mCallbackComment = c;
        showInputmethod(c);
    }

    /**
     * A token of "0" means no logged-in user, so a login prompt replaces the input dialog.
     * Otherwise a full-width, bottom-aligned input dialog opens, with a hint naming the reply
     * target or a generic prompt.
     */
    public void showInputmethod(final YZQComment c) {
        final MyCustomDialog dialog;
        if(TextUtils.equals(YZApplication.getInstance().getToken(),"0")){
            showUnLoginDialog();
        }else{
            dialog = new MyCustomDialog(this, R.style.myDialogTheme,
                    new MyCustomDialog.OnCustomDialogListener() {

                        @Override
                        public void back(android.widget.EditText et, String sContent) {
                            // Sends the trimmed text together with the stored reply target, then
                            // clears the target so the next send is a plain comment. The keyboard
                            // is hidden through myCusDlg, which was set when this dialog was
                            // built.
                            getCommentData(mCommunity,et,sContent.toString().trim(),mCallbackComment);
                            if(mCallbackComment != null) {
                                mCallbackComment = null;
                            }
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                    myCusDlg.getEditText().getWindowToken(), 0); // 强制隐藏键盘
                        }
            });

            dialog.show();
            // Window attributes are changed after show() and use the display width, so the dialog
            // spans the whole screen.
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            p.width = d.getWidth();
            dialog.getWindow().setAttributes(p);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            if(c != null) {
                dialog.setEditTextHint("回复" + c.getName() + ":");
            }else{
                dialog.setEditTextHint("发表评论：");
            }
            // Focus is requested on the edit box after 200 ms, once the dialog has appeared. The
            // timer cancels itself after that single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    dialog.setEditFocus();
                    timer.cancel();
                }
            }, 200);
            // Kept so the send callback can reach this dialog's EditText for hiding the keyboard.
            myCusDlg = dialog;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_rl_right:
                selectShareDialog();
                break;
            case R.id.ipyq_tv_delete:
                // Users without a login (token "0") get the login prompt instead of the delete
                // confirmation.
                if(TextUtils.equals(YZApplication.getInstance().getToken(), "0")){
                    showUnLoginDialog();
                }else {
                    delCommunityDialog();
                }
                break;
            //评论
            case R.id.ipyq_img_pinglun:
                // Clears any earlier reply target, so the bottom comment button always sends a
                // top-level comment.
                mCallbackComment = null;
                showInputmethod(null);
                break;
            //点赞或取消点赞
            case R.id.ipyq_img_shoucang:
                //判断是否为公共用户
                if(TextUtils.equals(YZApplication.getInstance().getToken(), "0")){
                    showUnLoginDialog();
                }else {
                    getPraiseData(mCommunity);
                }
                break;
            //分享
            case R.id.ipyq_img_share:
                selectShareDialog();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // nFrom 1 renders the passed post with no network call. nFrom 2 fetches it again by
        // mCommunityId, or shows the login prompt for token "0". This runs on every resume, so
        // returning to the screen repeats the render or the fetch.
        switch(nFrom){
            case 1:
                initData(mCommunity);
                break;
            case 2:
                if(TextUtils.equals(YZApplication.getInstance().getToken(), "0")){
                    showUnLoginDialog();
                }else {
                    getArticleDetailData();
                }
                break;
        }

        android.os.Message msg = android.os.Message.obtain();
        if (imm.isActive()){
            msg.what = 551;
        }else{
            msg.what = 552;
        }
        handler.sendMessage(msg);
    }

    /**
     * Delete only runs after the user confirms in this dialog. The positive button sends the
     * current mCommunity; cancel just closes it.
     */
    private void delCommunityDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定删除吗？");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getdelCommunityData(mCommunity);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Renders post c into every view. Null praise or comment lists are replaced with empty lists
     * that are also stored back into c. That way later adds in setPraiseLayout and case 2003
     * change the same lists the post holds.
     */
    private void initData(final YZQCommunity c){
        mMainLayout.setVisibility(View.VISIBLE);
        isPraise = c.getIspraise()==1?true:false;
        if(isPraise){
            mIvShoucang.setImageResource(R.drawable.ic_pyq_shoucang_small_zan);
        } else {
            mIvShoucang.setImageResource(R.drawable.ic_pyq_shoucang_small);
        }

        // The delete link appears only when the logged-in user's id equals the author's id; user
        // must be non-null here.
        boolean isMySelf = user.getUser_id().equals(c.getUser_id())?true:false;
        if(isMySelf){
            mTvDelete.setVisibility(View.VISIBLE);
        }else{
            mTvDelete.setVisibility(View.GONE);
        }

        mTvName.setText(c.getName());
        mTvContent.setText(c.getContent());
        mTvTime.setText(c.getAdd_time());
        zanList = c.getPraise_list();
        if (zanList == null) {
            zanList = new ArrayList<YZQComment>();
            c.setPraise_list(zanList);
        }

        if(zanList != null){
            if(zanList.size() != 0){
                mLayoutZan.setVisibility(View.VISIBLE);
                if(zanList.size() != 0) {
                    mSeparateLine.setVisibility(View.VISIBLE);
                }

                // Names are joined with ", " and the last two characters are cut. For example,
                // names A and B give "A, B, " and then "A, B". The list is non-empty in this
                // branch, so the cut is in range.
                StringBuilder sb = new StringBuilder();
                for (int i=0; i < zanList.size(); i++) {
                    YZQComment zan = zanList.get(i);
                    sb.append(zan.getName()).append(", ");
                }

                String sTemp = sb.toString();
                sTemp = sTemp.substring(0,sTemp.length()-2);
                mTvPrise.setText("");
                mTvPrise.append(sTemp);

            } else {
                mLayoutZan.setVisibility(View.GONE);
            }
        } else {
            mLayoutZan.setVisibility(View.GONE);
        }

        mPingLunList = c.getComment_list();
        if(mPingLunList == null){
            mPingLunList = new ArrayList<YZQComment>();
            c.setComment_list(mPingLunList);
        }

        if(mPingLunList != null){
            if(mPingLunList.size() == 0) {
                mLayoutPinglun.setVisibility(View.GONE);
            } else {
                mLayoutPinglun.setVisibility(View.VISIBLE);
                // The separator line also depends on praise names being present, so comments alone
                // do not show it.
                if(zanList!=null&&zanList.size()!=0) {
                    mSeparateLine.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mLayoutPinglun.setVisibility(View.GONE);
        }

        if(mPingLunList != null){
            // A new adapter is built on each render around the shared comment list, the comment
            // layout and the post.
            mAdapter = new YZQCommentAdapter(this,mPingLunList,mLayoutPinglun,c);
            mAdapter.notifyDataSetChanged();
            mListViewComment.setAdapter(mAdapter);
            mListViewComment.setFocusable(false);
        }

        //图片加载
        ImgLoadUtil.setImageUrl(c.getLogo(),mIvIcon);
        mGridview.setAdapter(new ImageGridAdapter(this,c.getImg_list()));

    }

    /**
     * Builds a black, 14-size, centred, multi-line TextView for one praiser name, tagged with that
     * name.
     */
    private TextView addTvZan(String name){
        TextView tv = new TextView(this);
        tv.setText(name);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(false);
        tv.setTag(name);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(tvParams);
        return tv;
    }

    /**
     * Runs only after the server accepts a praise toggle. If the post was praised, it removes the
     * first entry with the current user's id and comment_type "1". Otherwise it appends such an
     * entry with the user's name. For example, [A, me] becomes [A], and the text reads "A". The
     * icon, isPraise and the post's ispraise are then flipped together.
     */
    private void setPraiseLayout(){
        if(isPraise) {
            if(zanList.size() < 1) {
                mLayoutZan.setVisibility(View.GONE);

            } else {
                mLayoutZan.setVisibility(View.VISIBLE);
            }

            for (int i=0; i<zanList.size(); i++){
                YZQComment zan = zanList.get(i);
                // Matching both the user id and type "1" removes only this user's praise entry.
                // break limits removal to the first match.
                if(zan.getUser_id().equals(user.getUser_id()) && zan.getComment_type().equals("1")){
                    zanList.remove(i);
                    break;
                }
            }

            if(zanList.size() != 0) {
                mLayoutZan.setVisibility(View.VISIBLE);
                mSeparateLine.setVisibility(View.VISIBLE);
            } else {
                mLayoutZan.setVisibility(View.GONE);
                mSeparateLine.setVisibility(View.GONE);
            }

            mIvShoucang.setImageResource(R.drawable.ic_pyq_shoucang_small);
            isPraise = false;//点赞标识符
            // Keeps the model in step with the icon, so a later initData or updateCommunity sees
            // the same praise state.
            mCommunity.setIspraise(0);
        } else {
            mLayoutZan.setVisibility(View.VISIBLE);
            YZQComment zan = new YZQComment();
            zan.setComment_type("1");
            zan.setUser_id(user.getUser_id());
            zan.setName(user.getName());
            zanList.add(zan);
            mSeparateLine.setVisibility(View.VISIBLE);
            mIvShoucang.setImageResource(R.drawable.ic_pyq_shoucang_small_zan);
            isPraise = true;//点赞标识符
            mCommunity.setIspraise(1);
        }

        // An empty list leaves the old text in mTvPrise, but the praise section is hidden in that
        // case.
        if(zanList != null && zanList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i=0; i < zanList.size(); i++) {
                YZQComment zc = zanList.get(i);
                sb.append(zc.getName()).append(", ");
            }

            String sTemp = sb.toString();
            sTemp = sTemp.substring(0,sTemp.length()-2);
            mTvPrise.setText("");
            mTvPrise.append(sTemp);
        }
    }

    /**
     * Opens the share picker built from Util.shareItem(). The click callback fills ShareInfo from
     * the post, falling back to fixed text when content or share_url is empty, and uses the first
     * image as the logo.
     */
    private void selectShareDialog() {
        ShareDialogUtil sdu = new ShareDialogUtil(this);
        DialogBottomGridViewAdapter adapter = new DialogBottomGridViewAdapter<>(this, Util.shareItem(),2);
        sdu.selectShareDialog(adapter);
        sdu.setShareDialogCallback(new ShareDialogUtil.ShareDialogCallback() {

            @Override
            public void shareDialogItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareInfo info = new ShareInfo();
                String content = mCommunity.getContent();
                info.setContent(TextUtils.isEmpty(content)?"示例网分享":mCommunity.getContent());
                info.setLink(TextUtils.isEmpty(mCommunity.getShare_url())?"www.share-site.example":mCommunity.getShare_url());
                //logo分享时用到
                if(mCommunity.getImg_list()!=null&&mCommunity.getImg_list().size()!=0) {
                    info.setLogo(mCommunity.getImg_list().get(0));
                }
                // Position 0 uses the author name as title. Position 1 uses the content cut to its
                // first 50 characters, so an 80-character post yields its first 50. Other
                // positions build the info but share nothing.
                switch (position){
                    //微信好友
                    case 0:
                        info.setTitle(TextUtils.isEmpty(mCommunity.getName())?"示例网分享":mCommunity.getName());
                        WXShare wxShare = new WXShare(YZQArticleDetailActivity.this);
                        wxShare.shareWebpage(info);
                        break;
                    //微信朋友圈
                    case 1:
                        if(TextUtils.isEmpty(content)){
                            content = "示例网分享";
                        }else{
                            if(content.length()>50){
                                content = content.substring(0,50);
                            }
                        }
                        info.setTitle(content);
                        WXTimeLineShare lineShare = new WXTimeLineShare(YZQArticleDetailActivity.this);
                        lineShare.shareIfSupported(info);
                        break;
                }
            }
        });
    }

    //获取文章详情数据
    private void getArticleDetailData(){
        // When offline, no request starts and code 556 shows the no-network toast.
        if(yzapp.isNetworkConnected(this)) {
            getArticleDetail();
        } else {
            android.os.Message m = new android.os.Message();
            m.what = 556;
            handler.sendMessage(m);
        }
    }

    private void getArticleDetail(){
        // TreeMap keeps the keys sorted, so getParams and getSign both receive community_id before
        // token.
        Map<String,String> map = new TreeMap<String,String>();
        map.put("token",YZApplication.getInstance().getToken());
        map.put("community_id", mCommunityId);
        String param = Util.getParams(map);
        String sign = Util.getSign(map);
        // The progress dialog opens before the worker starts; the handler closes it for any result
        // code.
        showProgressDialog();
        mtDetail = new Thread(new ThreadDetail(param, sign));
        mtDetail.start();
    }

    //点赞或取消点赞
    private void getPraiseData(YZQCommunity community){
        if(yzapp.isNetworkConnected(this)) {
            getPraise(community);
        } else {
            android.os.Message m = new android.os.Message();
            m.what = 555;
            handler.sendMessage(m);
        }
    }

    /**
     * Sends the post author's id as target_id and the post id. The server decides whether this
     * praises or unpraises.
     */
    private void getPraise(YZQCommunity community){
        Map<String,String> map = new TreeMap<String,String>();
        map.put("token",YZApplication.getInstance().getToken());
        map.put("target_id",String.valueOf(community.getUser_id()));
        map.put("community_id",String.valueOf(community.getCommunity_id()));
        String param = Util.getParams(map);
        String sign = Util.getSign(map);
        showProgressDialog();
        mtpraise = new Thread(new ThreadPraise(param,sign));
        mtpraise.start();
    }

    //评论
    private void getCommentData(YZQCommunity community,EditText et,String mCommentStr,YZQComment comment){
        if(yzapp.isNetworkConnected(this)) {
            getComment(community,et,mCommentStr,comment);
        } else {
            android.os.Message m = new android.os.Message();
            m.what = 555;
            handler.sendMessage(m);
        }
    }

    /**
     * Two maps are built. map carries the escaped content for the request parameters. map1 carries
     * the raw trimmed EditText text and is used only for the signature.
     */
    private void getComment(YZQCommunity community,EditText et,String comentStr,YZQComment comment){
        Map<String,String> map = new TreeMap<String,String>();
        Map<String,String> map1 = new TreeMap<String,String>();
        map.put("token",YZApplication.getInstance().getToken());
        map1.put("token",YZApplication.getInstance().getToken());
        map.put("target_id",String.valueOf(community.getUser_id()));
        map1.put("target_id",String.valueOf(community.getUser_id()));
        map.put("community_id",String.valueOf(community.getCommunity_id()));
        map1.put("community_id",String.valueOf(community.getCommunity_id()));
        // Reads the field, not the argument. The send callback clears the field only after
        // getCommentData returns, so a reply target is still set here.
        if(mCallbackComment != null){
            map.put("reply_user_id", comment.getUser_id());
            map1.put("reply_user_id",comment.getUser_id());
        }
        map1.put("content",et.getText().toString().trim());

        // Backslashes are doubled first, so the backslashes added by later replacements are not
        // doubled again. For example, a\b becomes a\\b, a line break becomes \n, and "x" becomes
        // \"x\".
        String separator = System.getProperty("line.separator");
        String cz =  comentStr.replace("\\", "\\\\")
                .replace(separator, "\\n")
                .replace("\b", "\\b")
                .replace("\t", "\\t")
                .replace("\f", "\\f")
                .replace("\r", "\\r")
                .replace("'", "'")
                .replace("\"", "\\\"");
        map.put("content",cz);
        String param = Util.getParams(map);
        String sign = Util.getSign(map1);
        showProgressDialog();
        mtcomment = new Thread(new ThreadComment(param,sign));
        mtcomment.start();
    }

    //删除
    private void getdelCommunityData(YZQCommunity community){
        if(yzapp.isNetworkConnected(this)) {
            getdelCommunity(community);
        } else {
            android.os.Message m = new android.os.Message();
            m.what = 555;
            handler.sendMessage(m);
        }
    }

    //删除
    private void getdelCommunity(YZQCommunity community) {
        // Sends only the token and the post id; on success the handler returns a type 1 result and
        // finishes.
        Map<String,String> map = new TreeMap<String,String>();
        map.put("token",YZApplication.getInstance().getToken());
        map.put("community_id",String.valueOf(community.getCommunity_id()));
        String param = Util.getParams(map);
        String sign = Util.getSign(map);
        showProgressDialog();
        mtdel = new Thread(new ThreadDel(param,sign));
        mtdel.start();
    }

    private void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 把这条数据作为返回结果，供列表更新
     */
    @Override
    public void updateCommunity(){
        // Returns type 2 with the whole current mCommunity, including any praise or comment
        // changes, so the caller can replace row delPos. It does not finish the activity.
        Intent data = new Intent();
        Bundle b = new Bundle();
        b.putInt("index",delPos);
        b.putInt("type",2);
        b.putSerializable("EXCHANGE_COMMUNITY", mCommunity);
        data.putExtra(EXTRA_COMMUNITY,b);
        setResult(RESULT_OK,data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mtDetail != null) {
            mtDetail.isAlive();
        }
        if(mtdel != null) {
            mtdel.isAlive();
        }
        if(mtcomment != null) {
            mtcomment.isAlive();
        }
        if(mtpraise != null) {
            mtpraise.isAlive();
        }
    }

    /**
     * Each worker runnable prepares a Looper for its thread and makes one blocking call. It quits
     * that Looper without calling loop(), so no messages are processed on the thread.
     */
    private class ThreadDetail implements Runnable {
        private String param;
        private String sign;
        public ThreadDetail(String param, String sign){
            this.param = param;
            this.sign = sign;
        }
        @Override
        public void run() {
            Looper.prepare();
            resolveDetail(param, sign);
            Looper.myLooper().quit();
        }
    }

    /**
     * Worker for a comment or reply; resolveComment posts 2003 on success.
     */
    private class ThreadComment implements Runnable {
        private String param;
        private String sign;
        public ThreadComment(String param, String sign){
            this.param = param;
            this.sign = sign;
        }
        @Override
        public void run() {
            Looper.prepare();
            resolveComment(param, sign);
            Looper.myLooper().quit();
        }
    }

    /**
     * Worker for deleting the post; resolveDel posts 2004 on success.
     */
    private class ThreadDel implements Runnable{
        private String param;
        private String sign;
        public ThreadDel(String param, String sign){
            this.param = param;
            this.sign = sign;
        }
        @Override
        public void run() {
            Looper.prepare();
            resolveDel(param,sign);
            Looper.myLooper().quit();
        }
    }

    /**
     * Worker for the praise toggle; resolvePraise posts 2002 on success.
     */
    private class ThreadPraise implements Runnable{
        private String param;
        private String sign;
        public ThreadPraise(String param, String sign){
            this.param = param;
            this.sign = sign;
        }
        @Override
        public void run() {
            Looper.prepare();
            resolvePraise(param,sign);
            Looper.myLooper().quit();
        }
    }

    /**
     * Runs on the worker thread. code must be numeric or null, because parseInt throws on other
     * text and null becomes 0. For example, code "201" posts 2013, which shows the server message.
     */
    public void resolveComment(String param, String sign){
        YZQData yd = new YZQData();
        ReturnData<YZQComment> rd = yd.getComment(param, sign);
        errcode = rd.getErrcode();
        android.os.Message msg = new android.os.Message();
        // Error code 555 picks the no-network message, but any code matched below replaces it.
        // When nothing matches, what stays 0 and the handler only closes the dialog.
        if(errcode == 555){
            msg.what = 555;
        }
        if(rd.getCode() != null) {
            code = Integer.parseInt(rd.getCode());
        } else {
            code = 0;
        }
        if(rd.getData() != null) {
            mComment = rd.getData();
        }
        message = rd.getMsg();
        if(code==200){
            msg.what = 2003;
        } else if(code==201){
            msg.what = 2013;
        } else if(code==115){
            msg.what = 115;
        } else if (code== 97){
            msg.what = 97;
        } else if (code == 98){
            msg.what = 98;
        } else if (code == 99){
            msg.what = 99;
        }
        handler.sendMessage(msg);
    }

    /**
     * code, errcode and message are shared by all resolve methods; the handler reads message for
     * its toasts.
     */
    private int code;
    private int errcode;
    private String message;

    /**
     * Same mapping as resolveComment, except that 201 becomes 2012 and 115 becomes 1125. 1125
     * still leads to the message plus the login dialog.
     */
    public void resolvePraise(String param,String sign){
        YZQData yd = new YZQData();
        ReturnData<YZQComment> rd = yd.getPraise(param,sign);
        errcode = rd.getErrcode();
        android.os.Message msg = new android.os.Message();
        if(errcode == 555){
            msg.what = 555;
        }
        if(rd.getCode()!=null) {
            code = Integer.parseInt(rd.getCode());
        } else {
            code = 0;
        }
        if(rd.getData()!= null) {
            praiseComment = rd.getData();
        }
        message = rd.getMsg();
        if(code==200){
            msg.what = 2002;
        } else if(code==201){
            msg.what = 2012;
        } else if(code==115){
            msg.what = 1125;
        } else if (code ==97){
            msg.what = 97;
        } else if (code == 98){
            msg.what = 98;
        } else if (code == 99){
            msg.what = 99;
        }
        handler.sendMessage(msg);
    }

    /**
     * Uses a raw ReturnData because only code and msg are read; no data object is kept.
     */
    public void resolveDel(String param,String sign){
        YZQData yd = new YZQData();
        ReturnData rd = yd.getdelCommunity(param,sign);
        errcode = rd.getErrcode();
        android.os.Message msg = new android.os.Message();
        if(errcode == 555){
            msg.what = 555;
        }
        if(rd.getCode() != null) {
            code = Integer.parseInt(rd.getCode());
        } else {
            code = 0;
        }
        message = rd.getMsg();
        if(code == 200){
            msg.what = 2004;
        } else if(code == 201){
            msg.what = 2014;
        } else if(code == 115){
            msg.what = 115;
        } else if (code == 97){
            msg.what = 97;
        } else if (code == 98){
            msg.what = 98;
        } else if (code == 99){
            msg.what = 99;
        }
        handler.sendMessage(msg);
    }

    /**
     * Replaces mCommunity whenever the response carries data, whatever the code. Only 200
     * re-renders it. 115 maps to 1115 for the login prompt, and 701 just shows the server message.
     */
    public void resolveDetail(String param,String sign){
        YZQData yd = new YZQData();
        ReturnData<YZQCommunity> rd = yd.getOneCommunity(param, sign);
        errcode = rd.getErrcode();
        android.os.Message msg = new android.os.Message();
        if(errcode == 555){
            msg.what = 555;
        }
        if(rd.getCode() != null) {
            code = Integer.parseInt(rd.getCode());
        } else {
            code = 0;
        }
        if(rd.getData() != null) {
            mCommunity = rd.getData();
        }
        message = rd.getMsg();
        if(code == 200){
            msg.what = 200;
        } else if(code == 201){
            msg.what = 201;
        } else if(code == 115){
            msg.what = 1115;
        } else if (code == 97){
            msg.what = 97;
        } else if (code == 98){
            msg.what = 98;
        } else if (code == 99){
            msg.what = 99;
        } else if(code == 701){
            msg.what = 701;
        }
        handler.sendMessage(msg);
    }
}
