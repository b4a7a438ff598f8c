/*
 * Lists class sessions in a RecyclerView and lets the user open live video for a session. bindItem
 * fills each row from a MyClassItemTableBean and wires up the play button. A tap goes to
 * openVideo, which encrypts and signs the class id together with the token and version name and
 * posts them through sendPostRequest. On a decoded PlayInfoBean it launches EZRealPlayActivity
 * with the camera details. The context field is set only when rows are created and is used for
 * image loading; the network check, analytics and activity start use the activity passed to the
 * constructor.
 */
package com.gardano.yzw.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.model.MyClassItemTableBean;
import com.gardano.yzw.model.PlayInfoBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.livevideo.realplay.EZRealPlayActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MyClassItemAdapter extends RecyclerView.Adapter {

    /**
     * Set in createItemViewHolder. bindItem passes it to ImageLoader, so rows must be created
     * before they are bound, which RecyclerView does.
     */
    private Context context;
    /**
     * Public and kept as given, so outside code can change or replace it. getItemCount reads its
     * size directly.
     */
    public List<MyClassItemTableBean> items;
    private FragmentActivity activity;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MyClassItemViewHolder) holder, position);
    }

    public MyClassItemAdapter(FragmentActivity activity, List<MyClassItemTableBean> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(MyClassItemViewHolder holder, int position) {
        final MyClassItemTableBean item = items.get(position);
        if (item != null) {
            // Both branches show the title unchanged: course type "2" sets it directly and every
            // other type sets it through a StringBuffer.
            if ("2".equals(item.getCourse_type())) {
                holder.classTitleText.setText(item.getTitle());
            } else {
                StringBuffer contentBuffer = new StringBuffer();
                contentBuffer.append(item.getTitle());
                holder.classTitleText.setText(contentBuffer);
            }

            StringBuffer localBuffer = new StringBuffer();
            // Builds the location as "branch(classroom)": branch A in room 3 gives "A(3)".
            localBuffer.append(item.getBranch_name()).append("(").append(item.getClassroom_name()).append(")");
            holder.localText.setText(localBuffer);
            String timeText = item.getStart_time();
            // Splits at the first hyphen, so "09:00-10:30" shows "09:00" as the start and "10:30"
            // as the end. The text is expected to contain a hyphen. A null time leaves both fields
            // as they were last bound.
            if (timeText != null) {
                String startTime = timeText.substring(0, timeText.indexOf("-"));
                String endTime = timeText.substring(timeText.indexOf("-") + 1, timeText.length());
                holder.startTimeText.setText(startTime);
                holder.endTimeText.setText(endTime);
            }

            // getStudents() must return a non-null object for every item, since both its name and
            // its logo are read.
            holder.studentNameText.setText(item.getStudents().getName());
            ImageLoader.displayImage(context, holder.studentLogo, item.getStudents().getLogo(), R.drawable.ic_icon_default);
            // The play button is visible only when can_play is exactly "1".
            if (TextUtils.equals(item.getCan_play(), "1")) {
                holder.playVideoButton.setVisibility(View.VISIBLE);
            } else {
                holder.playVideoButton.setVisibility(View.GONE);
            }
        }

        // The listener is attached even when the item is null; a tap then shows the device-fault
        // toast instead of requesting video. Every tap logs the analytics event and a debug toast.
        holder.playVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.analytics.MobclickAgent.onEvent(activity, "course_video_button_click");
                if (item != null) {
                    openVideo(item);
                } else {
                    ToastUtils.show("视频设备网络故障，请稍候重试");
                }
                ToastUtils.showDebug("open video");
            }
        });
    }


    private void openVideo(MyClassItemTableBean bean) {
        // With no network, shows the no-network message and sends no request.
        if (!YZApplication.getInstance().isNetworkAvailable(activity)) {
            ToastUtils.showRes(R.string.net_no);
            return;
        }
        // TreeMap iterates its keys in sorted order (class_id, token, vcode), so encryptParams and
        // buildSign see the same map in a fixed order. Both the encrypted parameters and the sign
        // are derived from it.
        Map<String, String> param = new TreeMap<>();
        param.put("token", YZApplication.getInstance().getToken());
        param.put("class_id", bean.getClass_id());
        param.put("vcode", CommonUtils.getVersionName(activity));
        Map<String, String> playInfoParam = new TreeMap<>();
        playInfoParam.put("param", SignUtil.encryptParams(param));
        playInfoParam.put("sign", SignUtil.buildSign(param));
        // There are five outcomes. A decoded object goes to startPlayback. A server message is
        // shown as a toast. A handler failure and a Volley error both show the no-network message.
        // A list result is ignored.
        sendPostRequest(ApiUrls.getInstance().getPlayInfoUrl, playInfoParam, new JsonResponseHandler(activity, PlayInfoBean.class) {
            @Override
            protected void onSuccess(Serializable object) {
                startPlayback((PlayInfoBean) object);
            }

            @Override
            protected void onMsg(String msg, String code) {
                ToastUtils.show(msg);
            }

            @Override
            protected void onSuccess(ArrayList data) {

            }

            @Override
            protected void onFailure(String error) {
                ToastUtils.showRes(R.string.net_no);
            }

            /**
             * 开始播放
             */
            protected void startPlayback(PlayInfoBean object) {
                // The checks run in order. A missing object shows the device-fault toast. A play
                // time of 10 or less shows 课程已结束 and stops. Only otherwise is the player started;
                // for example, play_time 10 stops and 11 starts.
                if (object == null) {
                    ToastUtils.show("视频设备网络故障，请稍候重试");
                    return;
                }
                if (object.getPlay_time() <= 10) {
                    ToastUtils.show("课程已结束");
                    return;
                }

                // The access token, camera id, camera name, play time and level are passed as
                // extras under the keys token, cameraid, cameraname, playtime and level.
                Intent intent = new Intent(activity, EZRealPlayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("token", object.getAccessToken());
                bundle.putString("cameraid", object.getCameraId());
                bundle.putString("cameraname", object.getCameraName());
                bundle.putLong("playtime", object.getPlay_time());
                bundle.putInt("level", object.getLevel());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showRes(R.string.net_no);
            }
        });
    }

    /**
     * Builds a Volley StringRequest with method 1, which is Volley's POST. Returning the map from
     * getParams makes Volley form-encode it as the body. The response may be cached. The retry
     * policy is a 30 s timeout, one retry and a backoff multiplier of 1.0, so there are at most
     * two attempts. The request is queued through RequestManager together with its url.
     */
    private void sendPostRequest(String url, final Map<String, String> params, JsonResponseHandler responseHandler, Response.ErrorListener errorListener) {
        Logger.log("sendPostAuthRequest", url);
        // POST request
        StringRequest request = new StringRequest(1, url, responseHandler, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setShouldCache(true);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        RequestManager.addRequest(request, url);
    }


    public MyClassItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_myclassitemtable, parent, false);
        MyClassItemViewHolder holder = new MyClassItemViewHolder(view);
        return holder;
    }

    public static class MyClassItemViewHolder extends RecyclerView.ViewHolder {
        public TextView classTitleText;
        public TextView startTimeText;
        public TextView endTimeText;
        public TextView localText;
        public TextView studentNameText;
        public TextView playVideoButton;
        public ImageView studentLogo;

        public MyClassItemViewHolder(View view) {
            super(view);

            classTitleText = (TextView) view.findViewById(R.id.ilmcit_tv_line_class);//  课程标签
            startTimeText = (TextView) view.findViewById(R.id.ilmcit_tv_starttime); //  上课时间
            endTimeText = (TextView) view.findViewById(R.id.ilmcit_tv_endtime);//  下课时间
            localText = (TextView) view.findViewById(R.id.ilmcit_tv_line_local);//  上课位置
            studentNameText = (TextView) view.findViewById(R.id.ilmcit_tv_student_name);//  学生姓名
            playVideoButton = (TextView) view.findViewById(R.id.ilmcit_tv_playvideo); // 播放视频
            studentLogo = (ImageView) view.findViewById(R.id.ilmcit_iv_student_logo);// 我的课程列表头像
        }
    }

}
