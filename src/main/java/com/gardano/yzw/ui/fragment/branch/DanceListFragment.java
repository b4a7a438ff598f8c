/*
 * Shows a dance's courses under an auto-scrolling banner header. onCreateView builds the
 * XRecyclerView with the banner header, then loadDances posts a signed request. On success,
 * bindBanners fills the endless BannerViewPager and CourseAdapter receives the course list. Page 0
 * is the first load and uses full-screen progress, error and empty layouts; page 1 is
 * pull-to-refresh and reports problems by toast while ending the refresh spinner. The dance
 * survives recreation through saved state and goes to CourseDetailActivity on item clicks, while
 * banner clicks open an image preview, an event page or a web page.
 */
package com.gardano.yzw.ui.fragment.branch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseLoadingFragment;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Banner;
import com.gardano.yzw.model.Banners;
import com.gardano.yzw.model.Courses;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.model.DancesListBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.dances.CourseDetailActivity;
import com.gardano.yzw.ui.activity.dances.YZHtmlFiveActivity;
import com.gardano.yzw.ui.activity.yizishare.YZHuoDongDetailActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.SignUtil;
import com.gardano.yzw.yzq.bigimage.BigImageFragment;
import com.gardano.yzw.yzq.bigimage.photoview.ImagePreviewItem;
import com.gardano.yzw.yzq.bigimage.photoview.PhotoView;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.BannerViewPager;
import com.telratix.lib.widget.ProgressLayout;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DanceListFragment extends BaseLoadingFragment {
    private ProgressLayout progressLayout;
    private XRecyclerView recyclerView;
    private CourseAdapter adapter;
    private Dance dance;
    /**
     * List passed together with progressLayout to every base-class layout-state helper called in
     * this class.
     */
    private List<Integer> stateViews = new ArrayList<>();
    private com.viewpagerindicator.PageIndicator bannerIndicator;
    private BannerViewPager bannerPager;
    /**
     * Never shown on screen; created in onCreate only so bannerIndicator has a pager whose page
     * count equals the number of banners, while bannerPager itself reports an endless count.
     */
    private ViewPager viewPager;
    /**
     * Reused buffer for the image preview: each image-banner click clears and refills it before
     * handing it to BigImageFragment.
     */
    private ArrayList<ImagePreviewItem> photoInfos = new ArrayList();

    /**
     * Keeps the dance whose courses are listed; a fragment recreated by the system goes through
     * the no-argument constructor instead, so onCreate restores dance from saved state.
     */
    public DanceListFragment(Dance dance) {
        this.dance = dance;
    }

    public DanceListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = new ViewPager(getActivity());
        // Restores the dance under the same "dance" key written in onSaveInstanceState; without it
        // the no-argument constructor leaves dance null and the request sends dance_id "0".
        if (savedInstanceState != null) {
            dance = (Dance) savedInstanceState.getSerializable("dance");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dance != null)
            outState.putSerializable("dance", dance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dancelist, container, false);
        // Views must exist before loadDances runs, since its callbacks write to progressLayout,
        // recyclerView and adapter.
        initView(view);
        if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
            loadDances(0);
        } else {
            showLoadError();
        }
        return view;
    }

    @Override
    @SuppressLint("InflateParams")
    protected void initView(View view) {
        super.initView(view);
        progressLayout = (ProgressLayout) view.findViewById(R.id.fdc_progress);
        recyclerView = (XRecyclerView) view.findViewById(R.id.xrecycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The banner layout is inflated without a parent and added as a list header, so it scrolls
        // together with the course rows.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.item_lunbotu, null);
        bannerPager = (BannerViewPager) header.findViewById(R.id.viewpager_banner);
        bannerIndicator = (com.viewpagerindicator.PageIndicator) header.findViewById(R.id.indicator_banner);
        recyclerView.addHeaderView(header);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
        // Only pull-to-refresh is used: loading more is off and onLoadMore does nothing, since
        // each response replaces the whole course list through setCourses.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Page 1 marks a refresh, which keeps the current content visible and reports
                // failures by toast instead of the full-screen error layout.
                loadDances(1);
            }

            @Override
            public void onLoadMore() {
            }
        });
        adapter = new CourseAdapter();
        recyclerView.setAdapter(adapter);

    }

    /**
     * Full-screen error state; its retry reloads as a first load (page 0) when the network is
     * available, otherwise it only shows a no-network toast.
     */
    private void showLoadError() {
        showErrorLayout(progressLayout, stateViews,
                new ViewClickListener() {
                    @Override
                    public void onRetryClick(View v) {
                        if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
                            loadDances(0);
                        } else {
                            ToastUtils.showRes(R.string.net_no);
                        }
                    }
                });
    }

    /**
     * Empty state showing the server's message, or a default text when msg is null or empty; retry
     * behaves like the one in showLoadError.
     */
    private void showEmptyView(String msg) {
        showEmptyLayoutWithAction(TextUtils.isEmpty(msg) ? "暂无课程" : msg,
                progressLayout, stateViews,
                new ViewClickListener() {
                    @Override
                    public void onRetryClick(View v) {
                        if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
                            loadDances(0);
                        } else {
                            ToastUtils.showRes(R.string.net_no);
                        }
                    }
                });
    }

    /**
     * page 0 is the first load and page 1 a pull-to-refresh; the value only chooses how progress
     * and failures are shown and is never put into the request.
     */
    private void loadDances(final int page) {
        if (page == 0) {
            showProgressLayout(progressLayout, stateViews);
        }
        // headers and params are cleared first so entries from an earlier call don't leak into
        // this request's encrypted payload and signature.
        headers.clear();
        headers.put("token", YZApplication.getInstance().getToken());
        // Falls back to "0" when there is no dance or it has no id, e.g. a fragment built with the
        // no-argument constructor and no saved state.
        headers.put("dance_id", dance == null ? "0" : dance.getDance_id() == null ? "0" : dance.getDance_id());
        headers.put("vcode", CommonUtils.getVersionName(getActivity()));
        params.clear();
        // The same header map is sent twice, encrypted as param and as the sign computed from it,
        // so both must be built after every header has been put.
        params.put("param", SignUtil.encryptParams(headers));
        params.put("sign", SignUtil.buildSign(headers));
        postRequestWithListener(ApiUrls.getInstance().getCourseListUrl, params, new JsonResponseHandler(getActivity(), DancesListBean.class) {
            @Override
            protected void onSuccess(Serializable t) {
                // The handler is built with DancesListBean.class, so the parsed result arrives
                // here and is cast back to that type.
                onDancesLoaded((DancesListBean) t);
            }

            protected void onDancesLoaded(DancesListBean bean) {
                dismissLoadingDialog();
                // The loading state is left before content is bound; a null bean switches to the
                // empty layout instead of binding banners and courses.
                updateLayout(progressLayout, stateViews);
                if (bean != null) {
                    bindBanners(bean.getBanners());
                    adapter.setCourses(bean.getCourses());
                } else {
                    showEmptyView(null);
                }
                // These run on both success outcomes, ending any pull-to-refresh and redrawing
                // with whatever setCourses last stored.
                recyclerView.refreshComplete();
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onSuccess(ArrayList t) {
                // A list-shaped result binds nothing; only the loading dialog is dismissed.
                dismissLoadingDialog();
            }

            @Override
            protected void onFailure(String msg) {
                // A first load swaps to the full-screen error layout; a refresh keeps the existing
                // list and just stops its spinner.
                if (page == 0) {
                    showLoadError();
                    dismissLoadingDialog();
                } else {
                    ToastUtils.showRes(R.string.net_error);
                    recyclerView.refreshComplete();
                }
            }

            @Override
            protected void onMsg(String code, String msg) {
                // Server messages: on a first load the message becomes the empty layout's text, on
                // a refresh it is shown as a toast.
                if (page == 0) {
                    showEmptyView(msg);
                    dismissLoadingDialog();
                } else {
                    ToastUtils.showText(msg);
                    recyclerView.refreshComplete();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Volley transport errors get the same handling as onFailure.
                if (page == 0) {
                    showLoadError();
                    dismissLoadingDialog();
                } else {
                    ToastUtils.showRes(R.string.net_error);
                    recyclerView.refreshComplete();
                }
            }
        });
    }

    /**
     * Course rows; courses stays null until the first successful load, and setCourses doesn't
     * notify, so loadDances calls notifyDataSetChanged after setting it.
     */
    class CourseAdapter extends RecyclerView.Adapter {

        private List<Courses> courses;

        public void setCourses(List<Courses> courses) {
            this.courses = courses;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_course, null);
            return new CourseViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CourseViewHolder vh = (CourseViewHolder) holder;
            final Courses course = courses.get(position);
            vh.nameView.setText(course.getName());
            vh.introView.setText(CommonUtils.toHalfWidth(course.getIntroduction()));
            // 类型为1时显示卡片标识
            if (TextUtils.equals(course.getType(), "1")) {
                vh.cardView.setVisibility(View.VISIBLE);
            } else {
                vh.cardView.setVisibility(View.GONE);
            }
            // The listener is rebuilt on each bind so it captures the course currently shown in
            // this recycled holder.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "course_list_item_click", course.getName());
                    intent.putExtra("course_type", course.getType());
                    intent.putExtra("coursedetail_id", course.getCourse_id());
                    // dance_id goes out as an empty string when there is no dance, whereas
                    // loadDances sends "0" for the same case.
                    intent.putExtra("dance_id", dance != null ? dance.getDance_id() : "");

                    // This writes the course name into the fragment's own dance object, so the
                    // name stays set after returning and is included in the next
                    // onSaveInstanceState.
                    if (dance != null) {
                        dance.setCourse_name(course.getName());
                    }

                    intent.putExtra("dancebean", dance);
                    intent.putExtra("coursedetail_title", course.getName());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return courses == null ? 0 : courses.size();
        }

        public class CourseViewHolder extends RecyclerView.ViewHolder {

            private TextView nameView;
            private TextView introView;
            private ImageView cardView;

            public CourseViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.ilc_course_tv_name);
                introView = (TextView) itemView.findViewById(R.id.ilc_course_tv_introduction);
                cardView = (ImageView) itemView.findViewById(R.id.ilc_course_iv_card);
            }
        }
    }

    /**
     * Banner pages for an endless carousel; getCount and instantiateItem together map a very large
     * position range onto the banner list.
     */
    public class BannerPagerAdapter extends PagerAdapter {

        private List<Banner> banners;
        private Banners bannerData;
        private Context context;

        public BannerPagerAdapter(Context context, List<Banner> banners) {
            this.banners = banners;
            this.context = context;
            this.bannerData = new Banners(banners);
        }

        @Override
        public int getCount() {
            // No banners give no pages, one banner a single non-scrolling page, and two or more
            // give Integer.MAX_VALUE pages so the pager can keep advancing; instantiateItem wraps
            // positions back with modulo.
            int count = 0;
            if (banners == null || banners.size() == 0) {
                return count;
            } else if (banners.size() == 1) {
                return 1;
            } else {
                count = Integer.MAX_VALUE;
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((BannerViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView imageView = null;
            final int size = banners.size();
            // Positions 0 and 1 build a page here only for a single banner; other positions take
            // the modulo branch below, e.g. 3 banners and position 7 give 7 % 3 = 1, the second
            // banner.
            if (position == 0 || position == 1) {
                if (size == 1) {//banner=1
                    Banner banner = banners.get(position % size);
                    imageView = new PhotoView(container.getContext());
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//图片填充imageview,配合imageview的大小，自动裁剪
                    imageView.setBackgroundResource(R.drawable.ic_about_gray_big);
                    imageView.setEnabled(true);
                    Logger.logWithTag("url", banner.getImage());
                    ImageLoader.displayImage(getActivity(), imageView, banner.getImage(), R.drawable.banner_default);
                    // The banner rides on the view's tag so the click listener reads back the
                    // banner of the exact view that was tapped.
                    imageView.setTag(banner);
                    container.addView(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Banner banner = (Banner) view.getTag();
                            if (banner != null) {
                                // Category "1" opens the image in BigImageFragment, "3" opens the
                                // event page, and any other value opens the banner in
                                // YZHtmlFiveActivity.
                                if (TextUtils.equals(banner.getCategory(), "1")) {//图片
                                    //查看图片
                                    ArrayList<String> thumbnailUrls = new ArrayList<String>();// 所有图片地址
                                    ArrayList<String> bigurls = new ArrayList<String>();// 缩略图片地址
                                    bigurls.add(banner.getImage());

                                    for (int i = 0; i < bigurls.size(); i++) {
                                        String url = bigurls.get(i);
                                        Logger.log("gridview onitemclick thumbnailUrl=" + url);
                                        // The "_100x100.jpg" part is cut out of the URL before
                                        // preview, e.g. "pic_100x100.jpg" becomes "pic".
                                        if (url.contains("_100x100.jpg")) {
                                            url = url.replace("_100x100.jpg", "");
                                        }
                                        thumbnailUrls.add(url);
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList("imgs", thumbnailUrls);
                                    bundle.putParcelable("info", ((PhotoView) view).getInfo());
                                    bundle.putInt("position", 0);
                                    // photoInfos is a fragment field shared by all banner pages,
                                    // so it is cleared before adding one PhotoView info per
                                    // preview URL; with a single banner image that is always
                                    // exactly one.
                                    photoInfos.clear();
                                    for (int i = 0; i < thumbnailUrls.size(); i++) {
                                        photoInfos.add(((PhotoView) view).getInfo());
                                    }
                                    bundle.putParcelableArrayList("infos", photoInfos);
                                    // BigImageFragment replaces the activity's whole content view
                                    // and is added to the back stack, so Back returns to the list.
                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(
                                                    android.R.id.content,
                                                    BigImageFragment
                                                            .newInstance(bundle),
                                                    "ViewPagerFragment").addToBackStack((String) null).commit();
                                } else if (TextUtils.equals(banner.getCategory(), "3")) {//活动
                                    Bundle bundle = new Bundle();
                                    // The event page receives the banner's link URL and its
                                    // correlated id.
                                    bundle.putString("LOAD_URL", banner.getLink_url());
                                    bundle.putString("ACTIVITY_ID", banner.getCorrelate());
                                    bundle.putInt("fromtype", 1);
                                    Intent intent = new Intent(getActivity(), YZHuoDongDetailActivity.class);
                                    intent.putExtras(bundle);
                                    getActivity().startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } else {//网络链接
                                    Intent intent = new Intent(getActivity(), YZHtmlFiveActivity.class);
                                    intent.putExtra("bannerbean", banner);
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                                }
                            }
                        }
                    });
                }
            } else {
                int pos = position % size;
                if (pos < size) {//初始化banner图片
                    Banner banner = banners.get(pos);
                    imageView = new PhotoView(container.getContext());
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//图片填充imageview,配合imageview的大小，自动裁剪
                    imageView.setBackgroundResource(R.drawable.ic_about_gray_big);
                    imageView.setEnabled(true);
                    Logger.logWithTag("url", banner.getImage());
                    ImageLoader.displayImage(getActivity(), imageView, banner.getImage(), R.drawable.banner_default);
                    imageView.setTag(banner);
                    container.addView(imageView);
                    // Same click handling as in the single-banner branch above.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Banner banner = (Banner) view.getTag();
                            if (banner != null) {
                                if (TextUtils.equals(banner.getCategory(), "1")) {//图片
                                    //查看图片
                                    ArrayList<String> thumbnailUrls = new ArrayList<String>();// 所有图片地址
                                    ArrayList<String> bigurls = new ArrayList<String>();// 缩略图片地址
                                    bigurls.add(banner.getImage());

                                    for (int i = 0; i < bigurls.size(); i++) {
                                        String url = bigurls.get(i);
                                        Logger.log("gridview onitemclick thumbnailUrl=" + url);
                                        if (url.contains("_100x100.jpg")) {
                                            url = url.replace("_100x100.jpg", "");
                                        }
                                        thumbnailUrls.add(url);
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList("imgs", thumbnailUrls);
                                    bundle.putParcelable("info", ((PhotoView) view).getInfo());
                                    bundle.putInt("position", 0);
                                    photoInfos.clear();
                                    for (int i = 0; i < thumbnailUrls.size(); i++) {
                                        photoInfos.add(((PhotoView) view).getInfo());
                                    }
                                    bundle.putParcelableArrayList("infos", photoInfos);
                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(
                                                    android.R.id.content,
                                                    BigImageFragment
                                                            .newInstance(bundle),
                                                    "ViewPagerFragment").addToBackStack((String) null).commit();
                                } else if (TextUtils.equals(banner.getCategory(), "3")) {//活动
                                    Bundle bundle = new Bundle();
                                    bundle.putString("LOAD_URL", banner.getLink_url());
                                    bundle.putString("ACTIVITY_ID", banner.getCorrelate());
                                    bundle.putInt("fromtype", 1);
                                    Intent intent = new Intent(getActivity(), YZHuoDongDetailActivity.class);
                                    intent.putExtras(bundle);
                                    getActivity().startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } else {//网络链接
                                    Intent intent = new Intent(getActivity(), YZHtmlFiveActivity.class);
                                    intent.putExtra("bannerbean", banner);
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                                }
                            }
                        }
                    });
                }
            }
            return imageView;
        }
    }

    /**
     * 绑定顶部banner
     */
    private void bindBanners(final List<Banner> currentBannerList) {
        // The old adapter is detached first; every load, including a refresh, builds a fresh
        // BannerPagerAdapter over the new list.
        bannerPager.setAdapter(null);
        // The hidden viewPager reports exactly one page per banner, so bannerIndicator shows that
        // many dots while bannerPager's own count is endless.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                return false;
            }

            @Override
            public int getCount() {
                return currentBannerList.size();
            }
        });
        bannerIndicator.setViewPager(viewPager);
        bannerPager.setOnPageChangeListener(new BannerViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps the endless position back to a dot, e.g. position 5 with 2 banners selects
                // dot 5 % 2 = 1.
                viewPager.setCurrentItem(position % currentBannerList.size());
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //设置banner图的适配器
        final BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(getActivity(), currentBannerList);
        bannerPager.setAdapter(bannerPagerAdapter);
        //设置viewpager的滚动频率
        bannerPager.setAutoScroll(2000, 1);
        //启动viewpager的滚动
        bannerPager.startAutoScroll();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks RequestManager to cancel course-list requests, using the same URL that loadDances
        // posts to.
        RequestManager.cancel(ApiUrls.getInstance().getCourseListUrl);
    }
}
