/*
 * Shows the details of a teacher passed in as a Serializable "teacher_detail" extra. setupViews
 * builds a header holding an introduction, a video thumbnail and a show list, and places it above
 * a single-column image list. initViews then fills those views from the Teacher. Image heights
 * come from "w=" and "&h=" parameters in each picture URL, and ImageAdapter scales each image to
 * the screen width. Tapping the thumbnail or play icon opens the first video URL.
 */
package com.gardano.yzw.ui.activity.teacher;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardano.app.R;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.ImageDetailBean;
import com.gardano.yzw.model.Teacher;
import com.gardano.yzw.ui.activity.dances.ShowListAdapter;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerListView;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师详情界面
 */
public class TeacherDetailActivity extends BaseTitleActivity implements View.OnClickListener {

    private XRecyclerView recyclerView;
    private InnerListView showList;

    private TextView introText;

    private ImageView videoIcon;
    private ImageView playIcon;

    private Teacher teacher;

    private ImageAdapter imageAdapter;

    /**
     * Filled by initViews and then copied into the adapter's own list by setData.
     */
    List<ImageDetailBean> imageBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacherdetail);

        //顶部导航栏背景
        setTitleBarBackground(R.color.title_reddark);

        //拿到Intent中的bundle对象
        Bundle bundle = getIntent().getExtras();
        //取出封装好的对象
        if (bundle != null) {
            // If there is no bundle or the extra is missing, teacher stays null and only the
            // default title is set.
            teacher = (Teacher) bundle.getSerializable("teacher_detail");
        } else {
            ToastUtils.showDebug("bundle is null");
        }

        if (teacher != null) {

            // initViews uses introText, showList, the icons and imageAdapter, so setupViews must
            // already have run.
            initViews();

            if (TextUtils.isEmpty(teacher.getTeacher_name())) {
                // An empty teacher name is treated as a missing teacher. The retry action does
                // nothing.
                showErrorWithButtons("无此教师信息", "", "", new ViewClickListener() {
                    @Override
                    public void onRetryClick(View v) {

                    }
                });
                setTitleRes(R.string.str_teacherdetail);
            } else {
                showContent();
                setTitleText(teacher.getTeacher_name());
            }
        } else {
            setTitleRes(R.string.str_teacherdetail);
        }


    }

    @Override
    protected void setupViews() {

        // The header is attached to the recycler view, so the introduction, video and show list
        // scroll above the images.
        View header = LayoutInflater.from(this).inflate(R.layout.header_teacher_detail, null, false);

        introText = (TextView) header.findViewById(R.id.htd_tv_introduction);

        videoIcon = (ImageView) header.findViewById(R.id.htd_aiv_video);
        playIcon = (ImageView) header.findViewById(R.id.htd_iv_icon);

        showList = (InnerListView) header.findViewById(R.id.htd_lv_showlist);

        videoIcon.setOnClickListener(this);
        playIcon.setOnClickListener(this);

        recyclerView = (XRecyclerView) findViewById(R.id.atd_teacherimglist);
        // A span count of 1 with vertical orientation gives one full-width column, which matches
        // the width bindImageView assigns.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        recyclerView.addHeaderView(header);

        // With refresh and load-more off, the list holds only what initViews passes in.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        recyclerView.reset();

        imageAdapter = new ImageAdapter();
        recyclerView.setAdapter(imageAdapter);

    }

    private void initViews() {

        imageBeans.clear();

        if (teacher.getShow_list() != null) {
            ShowListAdapter showAdapter = new ShowListAdapter<>(this, teacher.getShow_list(), 1);
            showList.setAdapter(showAdapter);
        }

        if (teacher.getShowimages() == null) {
            imageAdapter.setData(null, false);
        } else {
            for (int i = 0; i < teacher.getShowimages().size(); i++) {
                String picUrl = teacher.getShowimages().get(i);
                // 从图片地址的参数中解析宽高
                String str = picUrl.substring(picUrl.indexOf(".jpg?") + 5, picUrl.length());
                if (str != null) {
                    String w;
                    String h;
                    // Values are taken only when "w=" ends at or before "&h=" and both are plain
                    // numbers; otherwise 640 by 960 is used.
                    if (str.indexOf("w=") + 2 <= str.indexOf("&h=")) {
                        w = str.substring(str.indexOf("w=") + 2, str.indexOf("&h="));
                        // The height runs to the next "&" or to the end. So "w=300&h=450&q=1"
                        // gives h "450".
                        int hEnd = str.indexOf("&", str.indexOf("&h=") + 3);
                        h = str.substring(str.indexOf("&h=") + 3, hEnd < 0 ? str.length() : hEnd);
                    } else {
                        w = "640";
                        h = "960";
                    }
                    if (TextUtils.isEmpty(w) || !TextUtils.isDigitsOnly(w) || TextUtils.isEmpty(h) || !TextUtils.isDigitsOnly(h)) {
                        w = "640";
                        h = "960";
                    }
                    ImageDetailBean imageDetailBean = new ImageDetailBean(picUrl, w, h);
                    imageBeans.add(imageDetailBean);
                } else {
                    ImageDetailBean imageDetailBean = new ImageDetailBean(picUrl, "640", "960");
                    imageBeans.add(imageDetailBean);
                }
            }
            imageAdapter.setData(imageBeans, false);
        }

        introText.setText(teacher.getTeachdances());

        // The thumbnail is the first video's image when it has one; otherwise it is the first show
        // image. The play icon is shown only when that video image and its URL are both present.
        if (teacher.getShowvideos() == null || teacher.getShowvideos().size() <= 0) {
            if (teacher.getShowimages() != null && teacher.getShowimages().size() != 0) {
                ImageLoader.loadImage(this, videoIcon, teacher.getShowimages().get(0), R.drawable.banner_default);

            }
            playIcon.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(teacher.getShowvideos().get(0).getImg())) {
                if (teacher.getShowimages() != null && teacher.getShowimages().size() != 0) {
                    ImageLoader.loadImage(this, videoIcon, teacher.getShowimages().get(0), R.drawable.banner_default);
                    playIcon.setVisibility(View.GONE);
                }
                playIcon.setVisibility(View.GONE);
            } else {
                ImageLoader.loadImage(this, videoIcon, teacher.getShowvideos().get(0).getImg(), R.drawable.banner_default);
                if (TextUtils.isEmpty(teacher.getShowvideos().get(0).getUrl())) {
                    playIcon.setVisibility(View.GONE);
                } else {
                    playIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //打开视频
            case R.id.htd_aiv_video:
            case R.id.htd_iv_icon:
                // Both icons share this handler. It does nothing unless the first video has a
                // non-empty URL.
                if (!(teacher.getShowvideos() == null || teacher.getShowvideos().size() <= 0)) {
                    if (!TextUtils.isEmpty(teacher.getShowvideos().get(0).getUrl())) {
                        CommonUtils.openFile(this, teacher.getShowvideos().get(0).getUrl());
                    }
                }
                break;
        }
    }


    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

        private List<ImageDetailBean> imageBeans = new ArrayList<>();
        private LayoutInflater inflater;
        private int screenWidth;

        /**
         * The width starts at 640 and is replaced by the display's pixel width, which every bound
         * image is stretched to.
         */
        public ImageAdapter() {
            inflater = LayoutInflater.from(TeacherDetailActivity.this);
            screenWidth = 640;

            WindowManager wm = TeacherDetailActivity.this.getWindowManager();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);

            screenWidth = displayMetrics.widthPixels;
            float density = displayMetrics.density;
        }

        /**
         * 添加更多图
         */
        public void setData(List<ImageDetailBean> imageDetailBeans, boolean isClear) {
            if (isClear) {
                imageBeans.clear();
            }
            if (imageDetailBeans != null) {
                imageBeans.addAll(imageDetailBeans);
            }
            this.notifyDataSetChanged();
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            public ImageViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.ilbi_iv_image);
            }
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_list_branchimages, parent, false);

            ImageViewHolder viewHolder = new ImageViewHolder(view);
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            bindImageView(holder, position);
        }

        @Override
        public int getItemCount() {
            return imageBeans.size();
        }


        public void bindImageView(ImageViewHolder holder, int position) {
            //图片的大小及比例
            ImageDetailBean imageDetailBean = imageBeans.get(position);
            // The width and height strings were checked to be digits in initViews, or set to 640
            // by 960.
            int h = Integer.parseInt(imageDetailBean.getImageHeight());
            int w = Integer.parseInt(imageDetailBean.getImageWidth());

            ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams(); // 取控件imageView当前的布局参数
            // Keeps the aspect ratio at full width. For example, w 300, h 450 on a 1080-pixel
            // screen gives a height of 450*1080/300 = 1620.
            lp.height = h * screenWidth / w;
            lp.width = screenWidth;
            holder.imageView.setLayoutParams(lp); //设置ImageView的布局参数

            ImageLoader.loadImage(TeacherDetailActivity.this, holder.imageView, imageDetailBean.getImageUrl(), R.drawable.banner_default);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests that RequestManager holds under the teacher URL when the screen closes.
        RequestManager.cancelAll(ApiUrls.getInstance().getTeacherUrl);
    }

}
