/*
 * Shows the high-school lesson list of one pager. The constructor inflates the layout into the
 * base pager's content area and wires the filter radio groups, the pull-to-refresh list and the
 * title buttons to this object. initData picks default filters and reads the cached home theme,
 * then the first page is loaded. Every filter change rebuilds the request URL from the subject,
 * sort and theme fragments and fetches page 1; getDataFromNet draws any cached reply first, and
 * processData parses the JSON into dataList and creates HighAdapter on the first success.
 * Pull-down reloads page 1, pull-up appends the next page, and tapping a row opens DetailActivity
 * with that lesson's fields.
 */
package com.zenterio.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenterio.R;
import com.zenterio.bean.Lesson;
import com.zenterio.ui.DetailActivity;
import com.zenterio.ui.SearchActivity;
import com.zenterio.utils.CacheUtils;
import com.zenterio.view.NoScrollViewPager;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class HighPager extends MainBasePager implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	public Context mContext;
	private LinearLayout select;
	private RadioGroup rg_subject;
	private RadioButton tv_chinese;
	private RadioButton tv_math;
	private RadioButton tv_english;
	private RadioButton tv_physical;
	private RadioButton tv_chemical;
	private RadioButton tv_biological;
	private RadioButton tv_political;
	private RadioButton tv_history;
	private RadioButton tv_geographic;
	private RadioGroup rg_theme;
	private RadioButton tv_second_review;
	private RadioButton tv_high_exam;
	private RadioButton tv_high_knowledge;
	private RadioGroup rg_new_hot_best;
	private RadioButton btn_new;
	private RadioButton btn_hot;
	private RadioButton btn_best;
	private ListView highSchool;
	private PullToRefreshListView mPullRefreshListView;
	private HighAdapter mAdapter;
	private BitmapUtils bitmapUtils;
	private String title;
	/**
	 * Subject, theme, level and sort query fragments each begin with "&", so they can be appended
	 * after highUrl in any order.
	 */
	private String xuekeUrl;
	/**
	 * Starts empty, so no theme parameter is sent until a theme is chosen.
	 */
	private String zhutiUrl = "";
	private String xueduanUrl;
	private String paixuUrl;
	private String highUrl;
	/**
	 * Rows drawn by HighAdapter, which reads this field on every call. processData replaces the
	 * list, pull-up appends to it and removeAllDatas empties it.
	 */
	private List<Lesson.DataItem> dataList;
	private String state;
	/**
	 * Last page requested. It is reset to 1 when the filters change or page 1 is reloaded, and
	 * advanced by pull-up.
	 */
	private int pullPage;
	private String msg;
    //viewpager切换
	private NoScrollViewPager viewPager;
	//切换圈圈
	private RadioButton home,high,center;
    //记录当前的时间
	private long currentTime;
	private String url;
	private String highTheme;
	private View high_first_line,high_second_line,high_third_line;
	/**
	 * rb_high and rb_home are the tab buttons that onClick flips when going back to page 0 of
	 * viewPager; rb_center is only stored.
	 */
	public HighPager(Context context, NoScrollViewPager viewPager,RadioButton rb_high, RadioButton rb_home, RadioButton rb_center) {
		super(context);
		mContext = context;
		this.viewPager=viewPager;
		home=rb_home;
		high=rb_high;
		this.center=rb_center;
		// highView() must run before the listeners below are attached, because it is what looks up
		// rg_subject, rg_theme, rg_new_hot_best, mPullRefreshListView and highSchool; until then
		// those fields are null.
		highView();
		// 设置监听
		rg_subject.setOnCheckedChangeListener(this);
		rg_theme.setOnCheckedChangeListener(this);
		rg_new_hot_best.setOnCheckedChangeListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		highSchool.setOnItemClickListener(this);
		
		//标题的让其返回首页的方法
		ibBack.setOnClickListener(this);
		search.setOnClickListener(this);
	}
	private View highView() {

		View view = View.inflate(mContext, R.layout.high_school, null);
		tv_chinese = (RadioButton) view.findViewById(R.id.tv_chinese);
		tv_math = (RadioButton) view.findViewById(R.id.tv_math);
		tv_english = (RadioButton) view.findViewById(R.id.tv_english);
		tv_physical = (RadioButton) view.findViewById(R.id.tv_physical);
		tv_chemical = (RadioButton) view.findViewById(R.id.tv_chemical);
		tv_biological = (RadioButton) view.findViewById(R.id.tv_biological);
		tv_political = (RadioButton) view.findViewById(R.id.tv_political);
		tv_history = (RadioButton) view.findViewById(R.id.tv_history);
		tv_geographic = (RadioButton) view.findViewById(R.id.tv_geographic);
		tv_high_exam = (RadioButton) view.findViewById(R.id.tv_high_exam);
		tv_high_knowledge = (RadioButton) view.findViewById(R.id.tv_high_knowledge);
		tv_second_review = (RadioButton) view.findViewById(R.id.tv_second_review);
		btn_new = (RadioButton) view.findViewById(R.id.btn_new);
		btn_hot = (RadioButton) view.findViewById(R.id.btn_hot);
		btn_best = (RadioButton) view.findViewById(R.id.btn_best);
		select = (LinearLayout) view.findViewById(R.id.select);
		rg_subject = (RadioGroup) view.findViewById(R.id.rg_subject);
		rg_theme = (RadioGroup) view.findViewById(R.id.rg_theme);
		rg_new_hot_best = (RadioGroup) view.findViewById(R.id.rg_new_hot_best);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_grid);
		high_first_line=view.findViewById(R.id.high_first_line);
		high_second_line=view.findViewById(R.id.high_second_line);
		high_third_line=view.findViewById(R.id.high_third_line);

		// The inner ListView is where the adapter is set and where item clicks arrive.
		highSchool = mPullRefreshListView.getRefreshableView();

		// titleButton定制
		logo.setVisibility(View.GONE);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.bt_title_back);
		ivTitle.setVisibility(View.VISIBLE);
		
		ivTitle.setOnClickListener(this);
		search.setVisibility(View.VISIBLE);

		// 给节点添加子节点
		flContent.addView(view);

		return view;
	}

	@Override
	public void initData() {
		// getView calls display on bitmapUtils, so no row can be drawn before initData has run.
		bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
		//得到缓存中的首页的高中圈圈选中状态  
		highTheme = CacheUtils.getString(mContext, HomePager.home_high_select, "");
		
		xueduanUrl = "&xueduan=3";
		xuekeUrl = "&xueke=1";
		paixuUrl = "&paixu=1";
		currentTime = System.currentTimeMillis();
		highUrl = "http://client.app.example/v/vkt.php?secret_key=YOUR_SECRET_KEY&act=list&start_time="+currentTime+xueduanUrl;
		// firstUrl is built before the theme branches below, so it carries the empty zhutiUrl;
		// only the fallback branch sends it.
		String firstUrl = highUrl + "&page=1" + xuekeUrl + paixuUrl + zhutiUrl;
		// 重置当前页
		pullPage = 1;
		
		// In the three known theme branches no request is sent here. Checking the button is what
		// loads data, because RadioGroup reports the change to onCheckedChanged, which rebuilds
		// the URL with the new zhutiUrl. Any other value, including the empty default, loads
		// firstUrl directly.
		if(highTheme.equals("high_second_review")){
			tv_second_review.setChecked(true);
			zhutiUrl ="&zhuti=6";
		}else if(highTheme.equals("high_parsing")){
			tv_high_exam.setChecked(true);
			zhutiUrl="&zhuti=3";
		}else if(highTheme.equals("tv_high_knowledge")){
			tv_high_knowledge.setChecked(true);
			zhutiUrl ="&zhuti=2";
		}else {
			System.out.println("firstUrl*******"+firstUrl);
			getDataFromNet(firstUrl);
		}
		
		
	}

	private void getDataFromNet(final String url) {
		// The cache is keyed by the full URL string, so a reply is reused only for the exact same
		// query, including its page and parameter order.
		String result = CacheUtils.getString(mContext, url, null);
		// A cached reply is drawn at once, but the request is still sent; on success the fresh
		// reply overwrites the cache entry and is drawn again.
		if (!TextUtils.isEmpty(result)) {
			processData(result);
		}
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CacheUtils.putString(mContext, url, responseInfo.result);
				processData(responseInfo.result);

				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mContext, "访问失败，请检查网络问题", Toast.LENGTH_SHORT).show();
				System.out.println("error1+url: " + url);
			}
		});

	}

	/**
	 * Acts on the reply's state. 10004, 10005 and 10007 clear the rows and show a no-data toast, 1
	 * replaces dataList with the reply's data, and any other state leaves the rows as they are.
	 * equals is called on state, so the JSON must contain it.
	 */
	protected void processData(String result) {
		Gson gson = new Gson();
		Lesson bean = gson.fromJson(result, Lesson.class);
		state = bean.state;
		msg = bean.msg;
		if (state.equals("10004") || state.equals("10005")
				|| state.equals("10007")) {
			removeAllDatas();
			Toast.makeText(mContext, "视频正在录制中,暂时没有数据", Toast.LENGTH_SHORT).show();
		} else if (state.equals("1")) {

			dataList = bean.data;

			// The adapter is created once. After that, notifyDataSetChanged is enough, because
			// getCount and getView read the dataList field that was just replaced.
			if (mAdapter == null) {
				mAdapter = new HighAdapter();
				highSchool.setAdapter(mAdapter);
			} else {
				// 刷新
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Binds dataList rows to high_second_item views and reuses recycled views through the
	 * HighViewHolder kept in their tag.
	 */
	class HighAdapter extends BaseAdapter {
		private HighViewHolder mHolder;

		public int getCount() {
			// Called on every layout pass, so dataList must be set whenever the adapter exists;
			// processData assigns it before creating the adapter.
			return dataList.size();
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
			if (convertView == null) {
				convertView = View.inflate(mContext,R.layout.high_second_item, null);
				mHolder = new HighViewHolder();
				mHolder.iv_video = (ImageView) convertView.findViewById(R.id.iv_high_second_item);
				mHolder.tv_description = (TextView) convertView.findViewById(R.id.tv_high_second_subjuct_item);
				mHolder.tv_director = (TextView) convertView.findViewById(R.id.tv_high_second_dorctor_item);
				mHolder.tv_click_month = (TextView) convertView.findViewById(R.id.tv_high_second_playnum_item);
				convertView.setTag(mHolder);
			} else {
				mHolder = (HighViewHolder) convertView.getTag();
			}
			Lesson.DataItem dataItem = dataList.get(position);
			// 数据
			title = dataItem.title_g;
			String director = dataItem.director;
			String click_month = dataItem.click_month;
			String listImageUrl = dataItem.image_iphone_t_image;
			// 图片
			mHolder.iv_video.setBackgroundResource(R.drawable.home_recommend_high_second_false);
			bitmapUtils.display(mHolder.iv_video, listImageUrl);
			// 奇偶行使用不同的文字颜色
			if ((position+1)%2==0) {
				mHolder.tv_description.setTextColor(0xaafe7d5d);
				mHolder.tv_director.setTextColor(0xaafe7d5d);
			} else {
				mHolder.tv_description.setTextColor(0xaa005997);
				mHolder.tv_director.setTextColor(0xaa005997);
			}
			mHolder.tv_description.setText(title);
			mHolder.tv_director.setText(director);
			mHolder.tv_click_month.setText(click_month);

			return convertView;
		}
	}

	class HighViewHolder {
		public ImageView iv_video;
		public TextView tv_description;
		public TextView tv_director;
		public TextView tv_click_month;
	}

	// 刷新时删除原来的数据操作
	public void removeAllDatas() {
		// Clears the list in place instead of replacing it, so the adapter's next getCount returns
		// 0. Both null checks let this run before the first successful reply.
		if (dataList != null) {
			dataList.clear();
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		currentTime = System.currentTimeMillis();
		switch (checkedId) {
		case R.id.btn_new:
			paixuUrl = "&paixu=1";
			high_first_line.setVisibility(View.VISIBLE);
			high_second_line.setVisibility(View.INVISIBLE);
			high_third_line.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_hot:
			paixuUrl = "&paixu=2";
			high_first_line.setVisibility(View.INVISIBLE);
			high_second_line.setVisibility(View.VISIBLE);
			high_third_line.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_best:
			paixuUrl = "&paixu=3";
			high_first_line.setVisibility(View.INVISIBLE);
			high_second_line.setVisibility(View.INVISIBLE);
			high_third_line.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_chinese:
			xuekeUrl = "&xueke=1";
			break;
		case R.id.tv_math:
			xuekeUrl = "&xueke=2";
			break;
		case R.id.tv_english:
			xuekeUrl = "&xueke=3";
			break;
		case R.id.tv_physical:
			xuekeUrl = "&xueke=4";
			break;
		case R.id.tv_chemical:
			xuekeUrl = "&xueke=5";
			break;
		case R.id.tv_biological:
			xuekeUrl = "&xueke=6";
			break;
		case R.id.tv_political:
			// The subject codes do not follow button order: political is 9, history 8 and
			// geographic 7.
			xuekeUrl = "&xueke=9";
			break;
		case R.id.tv_history:
			xuekeUrl = "&xueke=8";
			break;
		case R.id.tv_geographic:
			xuekeUrl = "&xueke=7";
			break;
		case R.id.tv_second_review:
			zhutiUrl = "&zhuti=6";
			break;
		case R.id.tv_high_exam:
			zhutiUrl = "&zhuti=3";
			break;
		case R.id.tv_high_knowledge:
			zhutiUrl = "&zhuti=2";
			break;
		}
		// For example, choosing math with the default sort and no theme gives highUrl followed by
		// "&xueke=2&paixu=1&page=1". Any checked change reloads from page 1.
		url = highUrl + xuekeUrl + paixuUrl + zhutiUrl + "&page=1";
		// 重置当前页
		pullPage = 1;
		getDataFromNet(url);
	}

	@Override
	public void onClick(View v) {
		// Back and title both return viewPager to page 0 and move the tab check from high to home.
		switch (v.getId()) {
		case R.id.ib_back:
		case R.id.iv_title:
			viewPager.setCurrentItem(0);
			high.setChecked(false);
			home.setChecked(true);
			break;
		case R.id.search:
			Intent intent=new Intent(mContext,SearchActivity.class);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Sends its own request instead of calling getDataFromNet, so the cache is neither read
		// nor written here. Every outcome ends the refresh animation.
		currentTime = System.currentTimeMillis();
		String pullDownUrl = highUrl + xuekeUrl + paixuUrl + zhutiUrl+ "&page=1";
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, pullDownUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				Lesson bean = gson.fromJson(responseInfo.result, Lesson.class);
				// Unlike processData, an unknown state gets its own error toast here.
				String state = bean.state;
				if (state.equals("10004") || state.equals("10005")
						|| state.equals("10007")) {
					removeAllDatas();
					Toast.makeText(mContext, "视频录制中，暂时没有数据", Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				} else if (state.equals("1")) {
					// Pulling down replaces the rows with page 1, and pull-up counts on from there.
					pullPage = 1;
					processData(responseInfo.result);
					mPullRefreshListView.onRefreshComplete();
				} else {
					Toast.makeText(mContext, "非法操作，请稍后再试", Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mContext, "访问失败，请检查网络问题", Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();

			}
		});

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 记录当前页
		currentTime = System.currentTimeMillis();
		// The page is advanced before the request is sent and goes back when the request fails, so
		// a failed pull asks for the same page again. While no list is shown, pull-up asks for page 1.
		pullPage = mAdapter == null ? 1 : pullPage + 1;
		// For example, after page 1 is shown, the first pull-up sends page=2. If that fails,
		// pullPage goes back to 1, and the next pull sends page=2 again.
		String pullUpUrl = highUrl + xuekeUrl + paixuUrl + zhutiUrl+ "&page=" + pullPage;
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, pullUpUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				Lesson bean = gson.fromJson(responseInfo.result, Lesson.class);
				String state = bean.state;
				if (state.equals("1")) {
					if (mAdapter == null) {
						// no page is shown yet, so this one is the first
						processData(responseInfo.result);
					} else {
						// Appending keeps the earlier pages, so the rows grow page by page until a
						// pull-down or filter change replaces the list.
						dataList.addAll(bean.data);
						mAdapter.notifyDataSetChanged();
					}
					mPullRefreshListView.onRefreshComplete();
				} else if (state.equals("10004") || state.equals("10005")) {
					Toast.makeText(mContext, "视频录制中，暂时没有数据", Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				} else if (state.equals("10007")) {
					// 10007 is shown as the end of the list. pullPage stays advanced, because only
					// onFailure steps it back.
					Toast.makeText(mContext, "已经到最底部，没有更多数据", Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				} else {
					Toast.makeText(mContext, "非法操作，请稍后再试", Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pullPage--;
				Toast.makeText(mContext, "访问失败，请检查网络问题", Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//初始化intent对象
		Intent intent = new Intent(mContext,DetailActivity.class);
		//根据点击的位置得到相应的item条目的数据
		Lesson.DataItem dataItem = dataList.get(position-1);
		//从DataItem对象中得到具体的数据
		String clickMonth = dataItem.click_month;
		String director = dataItem.director;
		String showId = dataItem.show_id;
		String title = dataItem.title;
		String titleDetail = dataItem.title_g;
		String playUrl = dataItem.url;
		String relatedUrl = dataItem.xg_url;
		String detailImageUrl = dataItem.image_android_z_image;
		//创建Bundle集合，拼接数据
		Bundle b = new Bundle();
		// The keys are plain strings, so the activity that reads this bundle must use the same
		// names.
		b.putString("clickMonth", clickMonth);
		b.putString("director", director);
		b.putString("showId", showId);
		b.putString("title", title);
		b.putString("titleDetail", titleDetail);
		b.putString("playUrl", playUrl);
		b.putString("relatedUrl", relatedUrl);
		b.putString("detailImageUrl", detailImageUrl);
		//传递年级的信息   高中
		b.putString("xueduan", "high");
		intent.putExtras(b);
		mContext.startActivity(intent);
	}
}
