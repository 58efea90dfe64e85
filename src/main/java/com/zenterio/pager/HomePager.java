/*
 * Builds the home tab: it inflates a layout into the base pager's content frame, loads an index
 * JSON, and fills a looping image carousel plus three grids (high-school, middle-school and
 * recommended courses) from it. getDataFromNet shows any cached copy first and then posts to the
 * server, and processData replaces the four shared lists, rebuilds the carousel dots, restarts
 * auto-switching and refreshes the adapters. The carousel reports virtual positions that are
 * reduced modulo the list size, and an InternalHandler and AutoSwitchPagerRunnable pair advances
 * it until a touch pauses it. Taps on a grid cell or a carousel image copy that entry's fields
 * into a Bundle and open DetailActivity. The section shortcuts record a choice in CacheUtils and
 * switch the outer tab pager.
 */
package com.zenterio.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenterio.R;
import com.zenterio.bean.Index;
import com.zenterio.ui.DetailActivity;
import com.zenterio.ui.SearchActivity;
import com.zenterio.utils.CacheUtils;
import com.zenterio.utils.UIUtils;
import com.zenterio.view.HorizontalScrollViewPager;
import com.zenterio.view.MyGridView;
import com.zenterio.view.NoScrollViewPager;
import com.zenterio.view.SecondMyGridView;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HomePager extends MainBasePager implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Public keys under which onClick stores, through CacheUtils, which section of the high-school
	 * or middle-school tab was chosen from the home shortcuts.
	 */
	public static String home_high_select = "home_high_select";
	public static String home_second_select = "home_second_select";

	/**
	 * Scratch fields that onItemClick fills from the tapped grid entry just before it builds the
	 * detail Bundle.
	 */
	private String title;
	private String detailTitle;
	private String director;
	private String playUrl;
	private String relatedUrl;

	private String detailImageUrl;
	private String showId;
	private String clickMonth;
	public Context mContext;

	private View view;

	/**
	 * Fields for the carousel entry now on screen; onPageSelected sets them and
	 * mViewPagerItemClick copies them into the detail Bundle.
	 */
	private String viewPagerShowId;
	private String viewPagerDetailImage;
	private String viewPagerDirector;
	private String viewPagerRelatedUrl;
	private String viewPagerUrl;
	private String viewPagerDetailTitle;
	private String viewPagerTitle;

	private String viewPagerXueduan;
	private String viewPagerClickMonth;
	/**
	 * Filled on the download thread that processData starts, one URL per carousel entry, in list
	 * order.
	 */
	private String[] vpImageUrls;

	private String[] des;

	// 高中Adapter
	private VideoAdapter mAdapter;

	// 初中Adapter
	private SecondAdapter sAdapter;

	// 主页推荐Adapter
	private RecommendAdapter rmAdapter;

	/**
	 * Also assigned by findViewById in the constructor before ViewUtils.inject runs, so both
	 * resolve the same layout id.
	 */
	@ViewInject(R.id.gv_highSchool)
	private MyGridView gvHighSchool;

	@ViewInject(R.id.gv_secondSchool)
	private MyGridView gvSecondSchool;

	/**
	 * Carousel pager; its adapter reports an unbounded count, so positions must be reduced with %
	 * showXHList.size() before indexing.
	 */
	private HorizontalScrollViewPager viewpager_main;

	private ContentAdapter viewPagerAdapter;

	// 小圆点
	private LinearLayout llPointGroup;
	// 上一个有色点
	private int previousEnabledPosition;

	/**
	 * Created on the first processData call; the touch listener and the auto-switch runnable both
	 * post to it.
	 */
	private InternalHandler mHandler;

	/**
	 * Created in initData before the fetch starts, because every adapter's getView loads images
	 * through it.
	 */
	private BitmapUtils bitmapUtils;

	/**
	 * Holds the result of the most recent getBitmapFromUrl download and is returned from that
	 * method.
	 */
	private Bitmap bitmap;

	// 高中数据
	private Index.ShowGZ showGZItem;
	/**
	 * The four lists below are replaced as a whole on each processData call and read by the
	 * adapters, onPageSelected and onItemClick.
	 */
	private List<Index.ShowGZ> showGZList;

	// 初中数据
	private List<Index.ShowCZ> showCZList;

	// 推荐数据
	private List<Index.ShowTj> showTJList;

	// 轮播图的数据
	private List<Index.ShowXH> showXHList;

	// 推荐列表
	private SecondMyGridView gv_reconmmend;

	// 图片
	private int[] imagesResIds;

	// 轮播图的bitmap
	private List<Bitmap> bms;

	private ImageView iv_more;

	private ImageButton ib_high_second_review;
	private TextView tv_high_second_review;

	private RadioButton home;
	private RadioButton high;
	private RadioButton second;

	private ImageButton ib_high_parsing;
	private TextView tv_high_parsing;

	private ImageButton ib_home_second_review;
	private TextView tv_home_second_review;

	private ImageView iv_second_more;

	/**
	 * Outer tab pager shared with the host; onClick moves it to page 1 or 2.
	 */
	private NoScrollViewPager viewPager;

	/**
	 * The three RadioButtons are the host's tab buttons; onClick checks and unchecks them by hand
	 * when it switches pages.
	 */
	public HomePager(Context context, NoScrollViewPager viewPager, RadioButton home, RadioButton high,
			RadioButton second) {
		super(context);
		this.mContext = context;
		this.viewPager = viewPager;
		this.home = home;
		this.high = high;
		this.second = second;
		// Inflated with no parent; it is attached to the base class's flContent further down.
		view = View.inflate(context, R.layout.home, null);
		viewpager_main = (HorizontalScrollViewPager) view.findViewById(R.id.viewpager_main);
		gvHighSchool = (MyGridView) view.findViewById(R.id.gv_highSchool);
		gvSecondSchool = (MyGridView) view.findViewById(R.id.gv_secondSchool);
		llPointGroup = (LinearLayout) view.findViewById(R.id.ll_point_group);
		gv_reconmmend = (SecondMyGridView) view.findViewById(R.id.gv_reconmmend);
		
		ib_high_second_review = (ImageButton) view.findViewById(R.id.ib_high_second_review);// 高中复习环节
		tv_high_second_review = (TextView) view.findViewById(R.id.tv_high_second_review);
		ib_high_parsing = (ImageButton) view.findViewById(R.id.ib_high_parsing);// 高中真题解析环节
		tv_high_parsing = (TextView) view.findViewById(R.id.tv_high_parsing);
		ib_home_second_review = (ImageButton) view.findViewById(R.id.ib_home_second_review);// 初中复习环节
		tv_home_second_review = (TextView) view.findViewById(R.id.tv_home_second_review);
		
		flContent.addView(view);
		// Runs after the manual lookups, so the @ViewInject fields end up pointing at views inside
		// the same inflated layout.
		ViewUtils.inject(context, view);
		gvHighSchool.setOnItemClickListener(this);
		gvSecondSchool.setOnItemClickListener(this);
		// Page changes drive the dot indicator and the carousel fields that a tap on the image
		// uses.
		viewpager_main.setOnPageChangeListener(this);
		gv_reconmmend.setOnItemClickListener(this);
		// search is inherited from MainBasePager; onClick routes its id to SearchActivity.
		search.setOnClickListener(this);// 搜索事件
		ib_high_second_review.setOnClickListener(this);
		tv_high_second_review.setOnClickListener(this);
		ib_high_parsing.setOnClickListener(this);
		tv_high_parsing.setOnClickListener(this);
		ib_home_second_review.setOnClickListener(this);
		tv_home_second_review.setOnClickListener(this);
	}

	/**
	 * Cache-then-network: with a cached response, processData runs twice, first on the cached JSON
	 * and again when the POST succeeds. The cache key is the full URL.
	 */
	private void getDataFromNet(final String url) {
		System.out.println("url**************" + url);
		// A null default with an isEmpty check means an absent or empty cache entry leaves the
		// screen unfilled until the network answers.
		String json = CacheUtils.getString(mContext, url, null);
		if (!TextUtils.isEmpty(json)) {
			processData(json);
		}

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Stored before parsing so that the next launch can show this response at once.
				CacheUtils.putString(mContext, url, responseInfo.result);
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure, whatever the cache already put on screen stays there; only a toast
				// is shown.
				Toast.makeText(mContext, "访问失败，请检查网络问题", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Calls run() directly on the Runnable, so the download happens synchronously on the caller's
	 * thread. It does a GET with 5-second connect and read timeouts, and it prints and swallows
	 * any exception.
	 */
	public Bitmap getBitmapFromUrl(final String url) {

		new Runnable() {

			@Override
			public void run() {

				try {
					URL mURL = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					// Only a 200 response is decoded; any other code leaves the bitmap field
					// unchanged.
					if (conn.getResponseCode() == 200) {
						InputStream is = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.run();// 调用者已在子线程中，这里直接下载完再返回

		return bitmap;
	}

	/**
	 * The order matters: the lists are assigned first, then the dots are rebuilt before
	 * onPageSelected runs (it indexes llPointGroup's children), and only then are the auto-switch
	 * chain and the grid adapters refreshed.
	 */
	protected void processData(String result) {
		Gson gson = new Gson();
		Index bean = gson.fromJson(result, Index.class);
		showGZList = bean.show_gz;
		showCZList = bean.show_cz;
		showXHList = bean.show_xh;
		showTJList = bean.show_tj;

		// 把网址里面的图片变为bitmap
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread, downloading each carousel image in turn with the
				// blocking getBitmapFromUrl.
				vpImageUrls = new String[showXHList.size()];
				for (int i = 0; i < showXHList.size(); i++) {
					vpImageUrls[i] = showXHList.get(i).log;
				}
				// A new list on every call, so each download pass starts empty.
				bms = new ArrayList<Bitmap>();
				for (int i = 0; i < vpImageUrls.length; i++) {
					Bitmap bitmap = getBitmapFromUrl(vpImageUrls[i]);
					bms.add(bitmap);
				}
			}
		}).start();

		// The adapter is created and attached once; later calls, such as the network refresh after
		// the cached one, only notify it.
		if (viewPagerAdapter == null) {
			viewPagerAdapter = new ContentAdapter();
			viewpager_main.setAdapter(viewPagerAdapter);
		} else {
			viewPagerAdapter.notifyDataSetChanged();
		}
		// Dots are cleared and rebuilt one per carousel entry: with 4 entries that gives four 5dp
		// dots, each after the first offset 10dp to the left.
		llPointGroup.removeAllViews();
		for (int i = 0; i < showXHList.size(); i++) {
			// 向线性布局里面添加对象添加点
			View view = new View(mContext);
			view.setBackgroundResource(R.drawable.index_point);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dip2px(5), UIUtils.dip2px(5));
			if (i != 0) {// 不是第0个点时才需要增加左间隔
				params.leftMargin = UIUtils.dip2px(10);
			}
			view.setLayoutParams(params);
			// Only the first dot starts enabled, matching the reset of previousEnabledPosition to
			// 0 just below.
			if (i == 0) {
				view.setEnabled(true);
			} else {
				view.setEnabled(false);
			}
			llPointGroup.addView(view);
		}

		// Must match the dot that was just enabled; otherwise onPageSelected would disable the
		// wrong child.
		previousEnabledPosition = 0;
		// The entry shown gets its dot and the fields that a tap on it opens.
		onPageSelected(viewpager_main.getCurrentItem());

		// Any pending callbacks are cleared before one new 5-second switch is posted. Without
		// that, the cached and network calls to processData would each start a chain and the
		// carousel would advance twice as often.
		if (mHandler == null) {
			mHandler = new InternalHandler();
		}

		// 移除所有消息
		mHandler.removeCallbacksAndMessages(null);
		// 间隔5秒发送消息
		mHandler.postDelayed(new AutoSwitchPagerRunnable(), 5000);
		// 高中
		if (mAdapter == null) {
			// The three grid adapters read the list fields directly, so a notify after
			// reassignment is enough for them to show new data.
			mAdapter = new VideoAdapter();
			gvHighSchool.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

		if (sAdapter == null) {
			sAdapter = new SecondAdapter();
			gvSecondSchool.setAdapter(sAdapter);
		} else {
			sAdapter.notifyDataSetChanged();
		}

		if (rmAdapter == null) {
			rmAdapter = new RecommendAdapter();
			gv_reconmmend.setAdapter(rmAdapter);
		} else {
			rmAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void initData() {
		// ARGB_8888 keeps full colour depth for every image BitmapUtils displays.
		bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
		// 请求网络
		String url = "http://client.app.example/v/vkt.php?secret_key=YOUR_SECRET_KEY&act=index";
		// Fetches the index on first load; the request URL is fixed here and also serves as the
		// cache key.
		getDataFromNet(url);
	}

	/**
	 * Scroll callbacks are unused; only onPageSelected matters here.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Maps the virtual position to a list index. With 3 entries, position 7 gives 7 % 3 = 1, so
	 * dot 1 is enabled, the previous dot is disabled, and the carousel fields come from entry 1.
	 */
	@Override
	public void onPageSelected(int position) {
		// The old dot is disabled before the new one is enabled, so if both are the same child it
		// ends up enabled.
		llPointGroup.getChildAt(previousEnabledPosition).setEnabled(false);
		llPointGroup.getChildAt(position % showXHList.size()).setEnabled(true);

		previousEnabledPosition = position % showXHList.size();

		viewPagerClickMonth = showXHList.get(position % showXHList.size()).click_month;
		viewPagerDirector = showXHList.get(position % showXHList.size()).director;
		viewPagerDetailImage = showXHList.get(position % showXHList.size()).image_android_z_image;
		viewPagerTitle = showXHList.get(position % showXHList.size()).title;
		viewPagerDetailTitle = showXHList.get(position % showXHList.size()).title_g;
		viewPagerUrl = showXHList.get(position % showXHList.size()).url;
		viewPagerRelatedUrl = showXHList.get(position % showXHList.size()).xg_url;
		viewPagerShowId = showXHList.get(position % showXHList.size()).show_id;
		// A xueduan of "3" is sent on as "high"; any other value becomes "second", the same
		// mapping onItemClick uses for recommendations.
		if (showXHList.get(position % showXHList.size()).xueduan.equals("3")) {
			viewPagerXueduan = "high";
		} else {
			viewPagerXueduan = "second";
		}

	}

	/*
	 * 主页轮播图点击事件
	 */
	public void mViewPagerItemClick(View v) {
		// The view argument is unused; the Bundle comes from the fields set by the last
		// onPageSelected, with the same keys as onItemClick.
		Intent intent = new Intent(mContext, DetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("clickMonth", viewPagerClickMonth);
		bundle.putString("director", viewPagerDirector);
		bundle.putString("showId", viewPagerShowId);
		bundle.putString("title", viewPagerTitle);
		bundle.putString("titleDetail", viewPagerDetailTitle);
		bundle.putString("playUrl", viewPagerUrl);
		bundle.putString("relatedUrl", viewPagerRelatedUrl);
		bundle.putString("xueduan", viewPagerXueduan);
		bundle.putString("detailImageUrl", viewPagerDetailImage);
		intent.putExtras(bundle);
		mContext.startActivity(intent);

	}

	/**
	 * 高中/初中数据和推荐数据 点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stays empty if the parent is none of the three grids; the other fields then keep the
		// values from the previous tap.
		String xueduan = "";

		// Grids are told apart by reference; every branch copies the same eight fields from the
		// entry at the tapped position.
		if (parent.equals(gvHighSchool)) {// 高中课程点击
			showGZItem = showGZList.get(position);
			detailImageUrl = showGZItem.image_android_z_image;
			title = showGZItem.title;
			detailTitle = showGZItem.title_g;
			playUrl = showGZItem.url;
			clickMonth = showGZItem.click_month;
			relatedUrl = showGZItem.xg_url;
			director = showGZItem.director;
			showId = showGZItem.show_id;
			xueduan = "high";
		} else if (parent.equals(gvSecondSchool)) {// 初中课程点击
			Index.ShowCZ showCZItem = showCZList.get(position);
			detailImageUrl = showCZItem.image_android_z_image;
			title = showCZItem.title;
			detailTitle = showCZItem.title_g;
			playUrl = showCZItem.url;
			clickMonth = showCZItem.click_month;
			relatedUrl = showCZItem.xg_url;
			director = showCZItem.director;
			showId = showCZItem.show_id;
			xueduan = "second";
		} else if (parent.equals(gv_reconmmend)) {// 推荐列表数据
			Index.ShowTj showTjItem = showTJList.get(position);
			detailImageUrl = showTjItem.image_android_z_image;
			title = showTjItem.title;
			detailTitle = showTjItem.title_g;
			playUrl = showTjItem.url;
			clickMonth = showTjItem.click_month;
			relatedUrl = showTjItem.xg_url;
			director = showTjItem.director;
			showId = showTjItem.show_id;
			// Only recommendations carry their own xueduan; the two course grids fix it by which
			// grid was tapped.
			if (showTjItem.xueduan.equals("3")) {
				xueduan = "high";
			} else {
				xueduan = "second";
			}
		}

		Intent intent = new Intent(mContext, DetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("clickMonth", clickMonth);
		bundle.putString("director", director);
		bundle.putString("showId", showId);
		bundle.putString("title", title);
		bundle.putString("titleDetail", detailTitle);
		bundle.putString("playUrl", playUrl);
		bundle.putString("relatedUrl", relatedUrl);
		bundle.putString("detailImageUrl", detailImageUrl);
		bundle.putString("xueduan", xueduan);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * getCount returns Integer.MAX_VALUE, so the pager can keep moving right, and instantiateItem
	 * wraps positions onto showXHList with a modulo.
	 */
	class ContentAdapter extends PagerAdapter {

		private ImageView iv;

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the ImageViews themselves, which is why destroyItem can cast the object to
			// a View and remove it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A new ImageView for every page; the iv field only keeps the most recently created
			// one.
			iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setOnTouchListener(new VideoItemTouchListener());

			container.addView(iv);
			Index.ShowXH showXH = showXHList.get(position % showXHList.size());
			String vpImageUrl = showXH.log;
			// A placeholder background shows until BitmapUtils loads the entry's log image into
			// the view.
			iv.setBackgroundResource(R.drawable.home_vp_false);
			bitmapUtils.display(iv, vpImageUrl);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * 触摸事件
	 */
	class VideoItemTouchListener implements View.OnTouchListener {

		/**
		 * One listener exists per carousel page, so these press values are tracked separately for
		 * each page.
		 */
		private int downX;
		private int downY;
		private long downTime;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes every event on the image, so taps are recognised here rather
			// than by a click listener.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press pauses the auto-switch by clearing every pending callback and message on
				// the handler.
				mHandler.removeCallbacksAndMessages(null);
				downX = (int) event.getX();
				downY = (int) event.getY();
				downTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				// A release restarts the chain after 3 s. It counts as a tap only if the up point
				// equals the down point in whole pixels within 500 ms: down at (120,40) and up at
				// (120,40) after 300 ms opens the detail page, while up at (121,40) does not.
				mHandler.postDelayed(new AutoSwitchPagerRunnable(), 3000);
				// 简单点击逻辑处理
				int upX = (int) event.getX();
				int upY = (int) event.getY();
				if (downX == upX && downY == upY) {
					long upTime = System.currentTimeMillis();
					// 原地短按视为点击，打开详情页
					if (upTime - downTime < 500) {
						mViewPagerItemClick(v);
					}
				}
				break;
			// A cancel, for example when the pager takes over a swipe, only restarts
			// auto-switching.
			case MotionEvent.ACTION_CANCEL:
				mHandler.postDelayed(new AutoSwitchPagerRunnable(), 3000);
				break;
			}
			return true;
		}
	}

	/**
	 * 轮播图自动切换到下一页
	 */
	class InternalHandler extends Handler {
		/**
		 * Advances the carousel one page with animation and schedules the next switch in 3 s, so
		 * the chain runs until removeCallbacksAndMessages clears it.
		 */
		@Override
		public void handleMessage(Message msg) {
			viewpager_main.setCurrentItem(viewpager_main.getCurrentItem() + 1, true);
			postDelayed(new AutoSwitchPagerRunnable(), 3000);
		}
	}

	/**
	 * Only posts an empty message, so the handler does the page change on its own thread and a
	 * single removeCallbacksAndMessages(null) clears both stages.
	 */
	class AutoSwitchPagerRunnable implements Runnable {
		@Override
		public void run() {
			mHandler.obtainMessage().sendToTarget();
		}
	}

	/*
	 * 高中课程
	 */
	class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// getItem and getItemId return placeholders; onItemClick reads showGZList by position
			// instead.
			return showGZList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoViewHolder mHolder;
			// Rows are recycled: the holder is created once per inflated view and read back from
			// its tag afterwards.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.home_item, null);
				mHolder = new VideoViewHolder();
				mHolder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
				convertView.setTag(mHolder);
			} else {
				mHolder = (VideoViewHolder) convertView.getTag();
			}

			Index.ShowGZ showGZItem = showGZList.get(position);
			String hImageUrl = showGZItem.image_android_t_image;

			// The placeholder is set on every bind, so a recycled cell does not keep showing the
			// previous image while the new one loads.
			mHolder.iv_video.setBackgroundResource(R.drawable.home_midle_false);
			bitmapUtils.display(mHolder.iv_video, hImageUrl);
			return convertView;
		}
	}

	/**
	 * Same row layout and binding as VideoAdapter, but fed from showCZList.
	 */
	public class SecondAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return showCZList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoViewHolder mHolder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.home_item, null);
				mHolder = new VideoViewHolder();
				mHolder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
				convertView.setTag(mHolder);
			} else {
				mHolder = (VideoViewHolder) convertView.getTag();
			}

			Index.ShowCZ showCZItem = showCZList.get(position);
			String sImageUrl = showCZItem.image_android_t_image;

			mHolder.iv_video.setBackgroundResource(R.drawable.home_midle_false);
			bitmapUtils.display(mHolder.iv_video, sImageUrl);
			return convertView;
		}
	}

	/*
	 * 课程ViewHolder
	 */
	class VideoViewHolder {
		/**
		 * Caches the single image view of a home_item row.
		 */
		public ImageView iv_video;
	}

	/**
	 * Binds image, title, director and click_month text for each recommended entry; onItemClick
	 * reads showTJList with the same position.
	 */
	public class RecommendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showTJList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendViewHolder mHolder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.recommend_item, null);
				mHolder = new RecommendViewHolder();
				mHolder.iv_reconmmend_iamge = (ImageView) convertView.findViewById(R.id.iv_reconmmend_iamge);
				mHolder.tv_subjuct_item = (TextView) convertView.findViewById(R.id.tv_subjuct_item);
				mHolder.tv_dorctor_item = (TextView) convertView.findViewById(R.id.tv_dorctor_item);
				mHolder.tv_playnum_item = (TextView) convertView.findViewById(R.id.tv_playnum_item);
				convertView.setTag(mHolder);
			} else {
				mHolder = (RecommendViewHolder) convertView.getTag();
			}

			// Text colours alternate by position: position 0 gets 0xff005997, position 1 gets
			// 0xfffe7d5d, and so on. Both branches set the colour, so recycled rows never keep the
			// wrong one.
			if ((position + 1) % 2 == 0) {
				mHolder.tv_subjuct_item.setTextColor(0xfffe7d5d);
				mHolder.tv_dorctor_item.setTextColor(0xfffe7d5d);
			} else {
				mHolder.tv_subjuct_item.setTextColor(0xff005997);
				mHolder.tv_dorctor_item.setTextColor(0xff005997);
			}
			Index.ShowTj showTjItem = showTJList.get(position);

			String sTitle = showTjItem.title_g;
			String sImageUrl = showTjItem.image_android_t_image;
			String recommenddirector = showTjItem.director;
			String recommendclick_month = showTjItem.click_month;
			mHolder.iv_reconmmend_iamge.setBackgroundResource(R.drawable.home_recommend_high_second_false);
			bitmapUtils.display(mHolder.iv_reconmmend_iamge, sImageUrl);
			mHolder.tv_subjuct_item.setText(sTitle);
			mHolder.tv_dorctor_item.setText(recommenddirector);
			mHolder.tv_playnum_item.setText(recommendclick_month);
			return convertView;
		}

	}

	/**
	 * Caches the four views of a recommend_item row so that getView looks them up only once.
	 */
	class RecommendViewHolder {
		public ImageView iv_reconmmend_iamge;
		public TextView tv_subjuct_item;
		public TextView tv_dorctor_item;
		public TextView tv_playnum_item;
	}

	/**
	 * 高中复习环节、高中真题解析环节、初中复习环节切换及搜索
	 */

	@Override
	public void onClick(View v) {
		// Each image button and its label share a branch. Each branch stores the chosen section
		// under its key, moves the outer pager, unchecks home and checks the matching tab button.
		switch (v.getId()) {
		case R.id.ib_high_second_review:
		case R.id.tv_high_second_review:
			CacheUtils.putString(mContext, home_high_select, "high_second_review");
			viewPager.setCurrentItem(1);
			home.setChecked(false);
			high.setChecked(true);

			break;
		case R.id.ib_high_parsing:
		case R.id.tv_high_parsing:
			CacheUtils.putString(mContext, home_high_select, "high_parsing");
			viewPager.setCurrentItem(1);
			home.setChecked(false);
			high.setChecked(true);
			break;
		case R.id.ib_home_second_review:
		case R.id.tv_home_second_review:
			CacheUtils.putString(mContext, home_second_select, "second_review");
			viewPager.setCurrentItem(2);
			home.setChecked(false);
			second.setChecked(true);
			break;
		// Search only starts SearchActivity and does not change the tab state.
		case R.id.search:
			Intent intent = new Intent(mContext, SearchActivity.class);
			mContext.startActivity(intent);
			break;
		}

	}

}
