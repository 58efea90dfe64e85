/*
 * Shows a pull-to-refresh list of lessons fetched over HTTP, filtered by subject, theme and sort
 * order, and opens a detail screen when a lesson is tapped. Each request URL is the base url built
 * in initData plus the current xuekeUrl, paixuUrl and zhutiUrl fragments and a page number. The
 * radio groups change those fragments and start a fresh page-1 fetch. getDataFromNet shows any
 * response cached under the same URL at once, then refreshes it from the network, while
 * processData parses the JSON and swaps dataList, which the inner adapter reads on every draw.
 * Pull-down reloads page 1 and pull-up appends the next page, with pullPage tracking the last page
 * asked for.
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

import java.util.ArrayList;
import java.util.List;

/**
 * One object handles clicks, radio changes, pull gestures and list taps for this page; the
 * constructor registers it as the listener for each of them.
 */
public class SecondPager extends MainBasePager implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {

	private Context mContext;
	private PullToRefreshListView second_pull_refresh_grid;
	private ListView secondSchool;
	private NoScrollViewPager viewPager;
	/**
	 * Base request address, built once in initData; every later request appends its filter
	 * fragments and a page number to this same string.
	 */
	private String url;
	/**
	 * Only zhutiUrl starts as an empty string, so no theme filter is sent until a theme button is
	 * checked; the other three are first assigned in initData.
	 */
	private String xueduanUrl, xuekeUrl, paixuUrl, zhutiUrl = "";
	/**
	 * Backing list for SecondAdapter. processData replaces it with each parsed page,
	 * removeAllDatas replaces it with an empty list, and pull-up appends to it.
	 */
	private List<Lesson.DataItem> dataList;
	private SecondAdapter mAdapter;
	private BitmapUtils bitmapUtils;
	private RadioGroup second_rg_subject, second_rg_theme, second_rg_new_hot_best;
	private RadioButton second_tv_chinese, second_tv_math, second_tv_english,
			second_tv_physical, second_tv_chemical, second_tv_political,
			second_tv_history, second_tv_high_exam, second_tv_first_review,
			second_btn_new, second_btn_hot, second_btn_best;
	private View second_first_line, second_second_line, second_third_line;
	/**
	 * Written by getView for every row it draws, so it holds the title of the last row drawn, not
	 * of any selected row.
	 */
	private String title_g;
	private RadioButton second, home, center;
	/**
	 * Number of the last page requested. Filter changes and pull-down set it to 1, and pull-up
	 * raises it before sending its request.
	 */
	private int pullPage;
	private long currentTime;
	private LinearLayout second_select;

	public SecondPager(Context context, NoScrollViewPager viewPager,
			RadioButton second, RadioButton home, RadioButton rb_center) {
		super(context);
		this.mContext = context;
		this.viewPager = viewPager;
		this.second = second;
		this.home = home;
		this.center = rb_center;
		// Must run before the listener calls below, because it is what assigns the refresh list,
		// its inner ListView and the three radio groups.
		secondView();
		ibBack.setOnClickListener(this);
		ivTitle.setOnClickListener(this);
		second_pull_refresh_grid.setOnRefreshListener(this);
		secondSchool.setOnItemClickListener(this);
		second_rg_subject.setOnCheckedChangeListener(this);
		second_rg_theme.setOnCheckedChangeListener(this);
		second_rg_new_hot_best.setOnCheckedChangeListener(this);
	}

	private View secondView() {
		View view = View.inflate(mContext, R.layout.second, null);
		second_tv_chinese = (RadioButton) view
				.findViewById(R.id.second_tv_chinese);
		second_tv_math = (RadioButton) view.findViewById(R.id.second_tv_math);
		second_tv_english = (RadioButton) view
				.findViewById(R.id.second_tv_english);
		second_tv_physical = (RadioButton) view
				.findViewById(R.id.second_tv_physical);
		second_tv_chemical = (RadioButton) view
				.findViewById(R.id.second_tv_chemical);
		second_tv_political = (RadioButton) view
				.findViewById(R.id.second_tv_political);
		second_tv_history = (RadioButton) view
				.findViewById(R.id.second_tv_history);
		second_tv_high_exam = (RadioButton) view
				.findViewById(R.id.second_tv_high_exam);
		second_tv_first_review = (RadioButton) view
				.findViewById(R.id.second_tv_first_review);
		second_btn_new = (RadioButton) view.findViewById(R.id.second_btn_new);
		second_btn_hot = (RadioButton) view.findViewById(R.id.second_btn_hot);
		second_btn_best = (RadioButton) view.findViewById(R.id.second_btn_best);
		second_rg_subject = (RadioGroup) view
				.findViewById(R.id.second_rg_subject);
		second_rg_theme = (RadioGroup) view.findViewById(R.id.second_rg_theme);
		second_rg_new_hot_best = (RadioGroup) view
				.findViewById(R.id.second_rg_new_hot_best);
		second_first_line = view.findViewById(R.id.second_first_line);
		second_second_line = view.findViewById(R.id.second_second_line);
		second_third_line = view.findViewById(R.id.second_third_line);
		second_pull_refresh_grid = (PullToRefreshListView) view
				.findViewById(R.id.second_pull_refresh_grid);
		secondSchool = second_pull_refresh_grid.getRefreshableView();
		// logo, ibBack, ivTitle, search and flContent are not declared here, so they come from
		// MainBasePager; this turns its shared title bar into a back-button bar with a search
		// entry.
		logo.setVisibility(View.GONE);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.bt_title_back);
		ivTitle.setVisibility(View.VISIBLE);
		ivTitle.setText("初中课程列表");
		search.setVisibility(View.VISIBLE);
		search.setOnClickListener(this);
		// The inflated layout is attached to the base pager's content frame; the returned view is
		// not otherwise used.
		flContent.addView(view);
		return view;
	}

	@Override
	public void initData() {
		// The BitmapUtils instance is created here rather than in the constructor, so getView
		// depends on initData having run first.
		bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
		xueduanUrl = "&xueduan=2";
		xuekeUrl = "&xueke=1";
		paixuUrl = "&paixu=1";
		currentTime = System.currentTimeMillis();
		url = "http://video.example/v/vkt.php?secret_key=YOUR_SECRET_KEY&act=list&start_time="
				+ currentTime + xueduanUrl;
		// When the stored home selection is "second_review", the high-exam theme is pre-checked.
		// If the radio group already has its listener, this runs onCheckedChanged, which sets
		// zhutiUrl and sends a request of its own before the one below.
		if (CacheUtils.getString(mContext, HomePager.home_second_select, "").equals("second_review")) {
			second_tv_high_exam.setChecked(true);
		}
		// The first load puts the page number before the filters, for example url +
		// "&page=1&xueke=1&paixu=1", plus zhutiUrl if a theme is set.
		String firstUrl = url + "&page=1" + xuekeUrl + paixuUrl + zhutiUrl;
		pullPage = 1;
		getDataFromNet(firstUrl);
	}

	// 网络请求数据的缓存、解析数据并显示
	private void getDataFromNet(final String url) {
		// The cache key is the full request URL, so each mix of filters and page number has its
		// own stored response.
		String json = CacheUtils.getString(mContext, url, null);
		if (!TextUtils.isEmpty(json)) {
			// Cached data is drawn before the request returns, so the list is not empty while the
			// network call is in progress.
			processData(json);
		}
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The fresh response overwrites the cached copy under the same URL, and then it is
				// drawn in place of the cached one.
				CacheUtils.putString(mContext, url, responseInfo.result);
				processData(responseInfo.result);
				second_pull_refresh_grid.onRefreshComplete();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the list keeps whatever was drawn from the cache, if anything.
				Toast.makeText(mContext, "访问失败，请检查网络问题", Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void processData(String result) {
		Gson gson = new Gson();
		Lesson bean = gson.fromJson(result, Lesson.class);
		// The server's state code decides the outcome: "10004", "10005" and "10007" clear the
		// list, "1" loads the data, and any other code leaves the list as it is.
		String state = bean.state;
		String msg = bean.msg;
		if (state.equals("10004") || state.equals("10005")
				|| state.equals("10007")) {
			removeAllDatas();
			Toast.makeText(mContext, "视频正在录制中,暂时没有数据", Toast.LENGTH_SHORT).show();
		} else if (state.equals("1")) {
			// Assigning a new list is enough: getCount and getView read the dataList field on each
			// call, so notifyDataSetChanged picks up the replacement.
			dataList = bean.data;
			// The adapter is created and attached only once; later loads just notify it.
			if (mAdapter == null) {
				mAdapter = new SecondAdapter();
				secondSchool.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * This replaces the current list, if any, with an empty one. The adapter then sees a count of zero.
	 */
	public void removeAllDatas() {
		dataList = new ArrayList<Lesson.DataItem>();
		// Creating the adapter here lets an empty result show an empty list even when no data has
		// loaded yet.
		if (mAdapter == null) {
			mAdapter = new SecondAdapter();
			secondSchool.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	// 显示数据适配器
	class SecondAdapter extends BaseAdapter {

		/**
		 * Holder for the row being bound; getView reassigns it on every call.
		 */
		private SecondViewHolder mHolder;

		@Override
		public int getCount() {
			return dataList.size();
		}

		/**
		 * No item or stable id is exposed; onItemClick reads dataList directly instead.
		 */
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
			// Rows are inflated only when there is no recycled view; a recycled row brings its
			// holder back through its tag.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.high_second_item, null);
				mHolder = new SecondViewHolder();
				mHolder.iv_video = (ImageView) convertView
						.findViewById(R.id.iv_high_second_item);
				mHolder.tv_description = (TextView) convertView
						.findViewById(R.id.tv_high_second_subjuct_item);
				mHolder.tv_click_month = (TextView) convertView
						.findViewById(R.id.tv_high_second_playnum_item);
				mHolder.tv_director = (TextView) convertView
						.findViewById(R.id.tv_high_second_dorctor_item);
				convertView.setTag(mHolder);
			} else {
				mHolder = (SecondViewHolder) convertView.getTag();
			}
			// 根据奇偶行数设置字体颜色
			if ((position + 1) % 2 == 0) {
				mHolder.tv_description.setTextColor(0xaafe7d5d);
				mHolder.tv_director.setTextColor(0xaafe7d5d);
			} else {
				mHolder.tv_description.setTextColor(0xaa005997);
				mHolder.tv_director.setTextColor(0xaa005997);
			}
			Lesson.DataItem dataItem = dataList.get(position);
			title_g = dataItem.title_g;
			String director = dataItem.director;
			String click_month = dataItem.click_month;
			String listImageUrl = dataItem.image_android_t_image;
			// 加载图片
			mHolder.iv_video
					.setBackgroundResource(R.drawable.home_recommend_high_second_false);
			bitmapUtils.display(mHolder.iv_video, listImageUrl);
			mHolder.tv_description.setText(title_g);
			mHolder.tv_click_month.setText(click_month);
			mHolder.tv_director.setText(director);
			return convertView;
		}

	}

	class SecondViewHolder {
		public ImageView iv_video;
		public TextView tv_description;
		public TextView tv_click_month;
		public TextView tv_director;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title text and the back button act the same way: the outer pager goes back to page 0
		// and the home tab button is checked in place of this one.
		case R.id.iv_title:
		case R.id.ib_back:
			viewPager.setCurrentItem(0);
			second.setChecked(false);
			home.setChecked(true);
			break;
		case R.id.search:
			Intent intent = new Intent(mContext, SearchActivity.class);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// All three radio groups share this method, so it sorts them out by checked button id
		// alone. Sort buttons also switch which one of the three underline views is visible.
		switch (checkedId) {
		case R.id.second_btn_new:
			paixuUrl = "&paixu=1";
			second_first_line.setVisibility(View.VISIBLE);
			second_second_line.setVisibility(View.INVISIBLE);
			second_third_line.setVisibility(View.INVISIBLE);
			break;
		case R.id.second_btn_hot:
			paixuUrl = "&paixu=2";
			second_first_line.setVisibility(View.INVISIBLE);
			second_second_line.setVisibility(View.VISIBLE);
			second_third_line.setVisibility(View.INVISIBLE);
			break;
		case R.id.second_btn_best:
			paixuUrl = "&paixu=3";
			second_first_line.setVisibility(View.INVISIBLE);
			second_second_line.setVisibility(View.INVISIBLE);
			second_third_line.setVisibility(View.VISIBLE);
			break;
		case R.id.second_tv_chinese:
			xuekeUrl = "&xueke=1";
			break;
		case R.id.second_tv_math:
			xuekeUrl = "&xueke=2";
			break;
		case R.id.second_tv_english:
			xuekeUrl = "&xueke=3";
			break;
		case R.id.second_tv_physical:
			xuekeUrl = "&xueke=4";
			break;
		case R.id.second_tv_chemical:
			xuekeUrl = "&xueke=5";
			break;
		case R.id.second_tv_political:
			xuekeUrl = "&xueke=9";
			break;
		case R.id.second_tv_history:
			xuekeUrl = "&xueke=8";
			break;
		case R.id.second_tv_high_exam:
			// No case sets zhutiUrl back to empty, so once a theme is chosen a theme filter is
			// sent from then on.
			zhutiUrl = "&zhuti=4";
			break;
		case R.id.second_tv_first_review:
			zhutiUrl = "&zhuti=5";
			break;

		default:
			break;
		}
		// Any change resets paging. For example, after math and then hot are chosen, the URL ends
		// in "&xueke=2&paixu=2" + zhutiUrl + "&page=1".
		String checkedUrl = url + xuekeUrl + paixuUrl + zhutiUrl + "&page=1";
		pullPage = 1;
		getDataFromNet(checkedUrl);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// currentTime is updated here, but url already holds the time captured in initData.
		currentTime = System.currentTimeMillis();
		String pullDownUrl = url + xuekeUrl + paixuUrl + zhutiUrl
				+ "&page=1";
		HttpUtils utils = new HttpUtils();
		// The response is sent through neither getDataFromNet nor the cache; it is parsed here
		// only to pick the outcome.
		utils.send(HttpRequest.HttpMethod.POST, pullDownUrl,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						Lesson bean = gson.fromJson(responseInfo.result,
								Lesson.class);
						String state = bean.state;
						if (state.equals("10004") || state.equals("10005")
								|| state.equals("10007")) {
							removeAllDatas();
							Toast.makeText(mContext, "视频录制中，暂时没有数据", Toast.LENGTH_SHORT)
									.show();
							second_pull_refresh_grid.onRefreshComplete();
						} else if (state.equals("1")) {
							// Pull-down replaces the whole list with page 1, and pull-up counts on
							// from there.
							pullPage = 1;
							// processData parses the same text again and replaces dataList with
							// page 1.
							processData(responseInfo.result);
							second_pull_refresh_grid.onRefreshComplete();
						} else {
							Toast.makeText(mContext, "非法操作，请稍后再试", Toast.LENGTH_SHORT).show();
							second_pull_refresh_grid.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(mContext, "访问失败，请检查网络问题", Toast.LENGTH_SHORT).show();
						second_pull_refresh_grid.onRefreshComplete();
					}
				});
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentTime = System.currentTimeMillis();
		// The page counter advances before the request and goes back when the request fails; while
		// no list is shown, pull-up asks for page 1. Every state outcome below closes the refresh
		// indicator, so the list is never left stuck in the loading state.
		pullPage = mAdapter == null ? 1 : pullPage + 1;
		String pullUpUrl = url + xuekeUrl + paixuUrl + zhutiUrl + "&page="
				+ pullPage;
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, pullUpUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				Lesson bean = gson.fromJson(responseInfo.result, Lesson.class);
				String state = bean.state;
				// 1正常加载，10004和10005暂时没有数据，10007没有更多数据，其他请稍后
				if (state.equals("1")) {
					// While no adapter exists, processData builds it and sets the first list.
					if (mAdapter == null) {
						// no page is shown yet, so this one is the first
						processData(responseInfo.result);
					} else {
						// Appends after the rows already shown. For example, if pages 1 and 2 hold
						// 10 items each, the list grows from 10 to 20 and pullPage is 2.
						dataList.addAll(bean.data);
						mAdapter.notifyDataSetChanged();
					}
					second_pull_refresh_grid.onRefreshComplete();
				} else if (state.equals("10004") || state.equals("10005")) {
					Toast.makeText(mContext, "视频录制中，暂时没有数据", Toast.LENGTH_SHORT).show();
					second_pull_refresh_grid.onRefreshComplete();
				} else if (state.equals("10007")) {
					Toast.makeText(mContext, "已经到最底部，没有更多数据", Toast.LENGTH_SHORT).show();
					second_pull_refresh_grid.onRefreshComplete();
				} else {
					Toast.makeText(mContext, "非法操作，请稍后再试", Toast.LENGTH_SHORT).show();
					second_pull_refresh_grid.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Undoes the increment made before the request, so the next pull-up asks for the
				// same page again.
				pullPage--;
				Toast.makeText(mContext, "访问失败，请检查网络问题", Toast.LENGTH_SHORT).show();
				second_pull_refresh_grid.onRefreshComplete();
			}
		});
	}

	// 子条目的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, DetailActivity.class);
		// Position is taken one ahead of dataList: tapping position 1 opens dataList item 0.
		Lesson.DataItem dataItem = dataList.get(position - 1);
		String clickMonth = dataItem.click_month;
		String director = dataItem.director;
		String showId = dataItem.show_id;
		String title = dataItem.title;
		String titleDetail = dataItem.title_g;
		String playUrl = dataItem.url;
		String relatedUrl = dataItem.xg_url;
		// The detail screen gets its own image field, not the list thumbnail that getView loads.
		String detailImageUrl = dataItem.image_android_z_image;
		Bundle bundle = new Bundle();
		bundle.putString("clickMonth", clickMonth);
		bundle.putString("director", director);
		bundle.putString("showId", showId);
		bundle.putString("title", title);
		bundle.putString("titleDetail", titleDetail);
		bundle.putString("playUrl", playUrl);
		bundle.putString("relatedUrl", relatedUrl);
		// A fixed marker "second" is passed with the lesson fields, separate from the dataItem
		// values.
		bundle.putString("xueduan", "second");
		bundle.putString("detailImageUrl", detailImageUrl);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
}
