/*
 * Lists the user's chat groups and sends the ShareInfo received under SHARE_MSG to the group the
 * user picks, as a custom team message. onResume and pull-to-refresh both fetch page 1 of the
 * group list with a signed POST, and the retry view fetches page 0. The page number only decides
 * how errors are shown. Tapping a row opens a confirm dialog that previews the share, and its
 * positive button sends the message through MsgService. A success dialog then offers to share
 * again or finish. headers2 and params2 are request maps inherited from the base activity, and
 * each load clears and refills them.
 */
package com.gardano.yzw.groupchat;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.groupchat.attachment.ShareAttachment;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.ClassChatModel;
import com.gardano.yzw.model.ShareInfo;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.core.materialdialogs.DialogAction;
import com.telratix.lib.widget.core.materialdialogs.MaterialDialog;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareToTeamActivity extends BaseTitleActivity {
    MaterialDialog successDialog;
    private XRecyclerView listView;
    private ShareListAdapter teamAdapter;
    private ShareInfo shareInfo;
    private MaterialDialog confirmDialog;
    private ImageView shareIcon;
    private TextView shareTitle, shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_to_team);
        // shareInfo stays null when the SHARE_MSG extra is absent, and the row click handler then
        // opens no dialog.
        if(getIntent()!=null){
            shareInfo= (ShareInfo) getIntent().getSerializableExtra("SHARE_MSG");
        }

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every onResume, including the first one after onCreate and each return from
        // another screen, so the list is fetched again each time.
        loadTeams(1);
    }

    private void initViews() {

        setTitleBarBackground(R.color.title_pink);
        setTitleText("分享到");
        listView = (XRecyclerView) findViewById(R.id.xrecycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager .setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(manager);
        listView.setRefreshProgressStyle(22);
        listView.setLaodingMoreProgressStyle(7);
        listView.setArrowImageView(R.drawable.ic_font_downgrey);
        // Only pull-to-refresh is active here, so onLoadMore below is never needed.
        listView.setLoadingMoreEnabled(false);
        teamAdapter = new ShareListAdapter();
        listView.setAdapter(teamAdapter);

        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadTeams(1);
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    // page 为 0 时请求失败显示重试页面，否则提示并结束刷新
   public void loadTeams(final int page) {
       // Both maps are reused across calls, so they are cleared first. headers2 holds the plain
       // fields, and params2 carries them twice: encrypted under param and signed under sign.
       // Changing headers2 after these lines does not reach the request.
       headers2.clear();
       headers2.put("token", YZApplication.getInstance().getToken());
       headers2.put("vcode", CommonUtils.getVersionName(this));

       params2.clear();
       params2.put("param", SignUtil.encryptParams(headers2));
       params2.put("sign", SignUtil.buildSign(headers2));
       // The list form of onSuccess fills the adapter. The server-message, failure and Volley
       // error paths all branch on page in the same way.
       postRequestWithListener(ApiUrls.getInstance().getGroupListUrl, params2, new JsonResponseHandler(this, ClassChatModel.class) {

           @Override
           protected void onSuccess(Serializable responseBody) {
               handleModel((ClassChatModel) responseBody);
           }

           protected void handleModel(ClassChatModel model) {

           }

           @Override
           protected void onSuccess(ArrayList dataList) {
               // A null or empty list is still handed to the adapter, so earlier rows are cleared;
               // getItemCount treats null as zero. Both branches end the refresh so the pull
               // indicator stops.
               if (dataList == null || dataList.size() == 0) {
                   teamAdapter.setData(dataList);
                   teamAdapter.notifyDataSetChanged();
                   showEmptyView();
                   listView.refreshComplete();

               } else {
                   teamAdapter.setData(dataList);
                   teamAdapter.notifyDataSetChanged();
                   showContent();
                   listView.refreshComplete();
               }
           }

           @Override
           protected void onMsg(String msg, String errorCode) {
               if (page == 0)
                   showRetry();
               else {
                   ToastUtils.show(msg);
                   listView.refreshComplete();
               }

           }

           @Override
           protected void onFailure(String error) {

               if (page == 0)
                   showRetry();
               else {
                   ToastUtils.show(R.string.net_error);
                   listView.refreshComplete();
               }
           }
       }, new Response.ErrorListener() {
           @Override
           public void onErrorResponse(VolleyError error) {
               if (page == 0)
                   showRetry();
               else {
                   ToastUtils.show(R.string.net_error);
                   listView.refreshComplete();
               }
           }
       });

   }

    private void showRetry() {

        showError(new ViewClickListener() {

            @Override
            public void onRetryClick(View v) {
                // Page 0 marks a retry from the error view, so a further failure shows the retry
                // view again instead of a toast.
                loadTeams(0);

            }
        });
    }

    private void showEmptyView(){
       showEmpty("你还没有启星群", new ViewClickListener() {
           @Override
           public void onRetryClick(View view) {

           }
       });
   }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests registered under the group-list URL, so a late reply does
        // not update this activity's views.
        RequestManager.cancelRequests(ApiUrls.getInstance().getGroupListUrl);
    }

    class ShareListAdapter extends RecyclerView.Adapter {
        private List<ClassChatModel> models;

        public void setData(List<ClassChatModel> models) {
            this.models = models;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the layout params on the item's root element in the
            // XML are not applied.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_list_item, null);
            ShareViewHolder teamViewHolder = new ShareViewHolder(v);
            return teamViewHolder;
        }



        private class ShareViewHolder extends RecyclerView.ViewHolder {
            private ImageView teamIcon;
            private TextView teamName;

            public ShareViewHolder(View itemView) {
                super(itemView);
                teamIcon = (ImageView) itemView.findViewById(R.id.team_icon);
                teamName = (TextView) itemView.findViewById(R.id.team_name);

            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ShareViewHolder teamViewHolder = (ShareViewHolder) holder;
            // models is set by setData before notifyDataSetChanged, and getItemCount returns 0
            // while it is null.
            final ClassChatModel model = models.get(position);

            teamViewHolder.teamName.setText(model.getName());

            // Type "1" uses team_default_avater as the default image. Any other or null type uses
            // familfy_team_icon.
            if ("1".equals(models.get(position).getType()))
                ImageLoader.display(ShareToTeamActivity.this, teamViewHolder.teamIcon, models.get(position).getLogo(), R.drawable.team_default_avater);
            else
                ImageLoader.display(ShareToTeamActivity.this, teamViewHolder.teamIcon, models.get(position).getLogo(), R.drawable.familfy_team_icon);

            teamViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 分享确认对话框，确认是否发送
                    if (null != shareInfo) {
                        // The group's net_groupid becomes the team session id that the message is
                        // sent to.
                        showConfirmDialog(model.getNet_groupid());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return models == null ? 0 : models.size();
        }

    }

    public void showConfirmDialog(final String sessionId) {
        // Any earlier confirm dialog is dismissed and dropped, so only one is on screen and its
        // views are not reused for a different group.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        confirmDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.share_hide_dialog_item,true)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        sendShareMessage(sessionId);

                    }
                })
                .build();

        // The preview views are looked up again on each call, because each call builds a new
        // dialog with newly inflated views.
        View view=confirmDialog.getCustomView();
        shareIcon= (ImageView) view.findViewById(R.id.share_icon);
        shareTitle= (TextView) view.findViewById(R.id.share_title);
        shareContent= (TextView) view.findViewById(R.id.share_content);

        int defRes;
        // Type 9 falls back to ic_honor_logo. Every other type falls back to
        // ic_icon_default_white1.
        if(9== shareInfo.getType())   defRes=R.drawable.ic_honor_logo;
        else  defRes=R.drawable.ic_icon_default_white1;

        ImageLoader.display(this, shareIcon, shareInfo.getLogo(), defRes);

        // The title view is new for each dialog, so a title hidden here does not carry over to the
        // next share.
        if(TextUtils.isEmpty(shareInfo.getTitle()))  shareTitle.setVisibility(View.GONE);
        shareTitle.setText(shareInfo.getTitle());
        shareContent.setText(shareInfo.getContent());

        confirmDialog.show();
    }
    public void sendShareMessage(final String sessionId){

        // The ShareAttachment carries the ShareInfo and its type, and the message is addressed to
        // the team session sessionId. The false argument is sendMessage's resend flag, so this is
        // sent as a first send.
        IMMessage message = MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.Team, new ShareAttachment(shareInfo,shareInfo.getType()));
        NIMClient.getService(MsgService.class).sendMessage(message, false);


        // The success dialog appears as soon as sendMessage is called, without waiting for the
        // send result.
        showSuccessDialog();
    }
    public void showSuccessDialog() {
        // Built once and reused for later shares. The callback given to onNegative finishes the activity.
        if (successDialog == null)
            successDialog = new MaterialDialog.Builder(ShareToTeamActivity.this)
                    .content("分享成功")
                    .positiveText("继续分享")
                    .negativeText("返回")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog,
                                            DialogAction which) {
                            finish();
                        }
                    }).build();
        // Not cancelable, so the back key cannot close it. The negative button finishes the
        // activity, and the positive button has no callback of its own.
        successDialog.setCancelable(false);
        successDialog.show();
    }
}
