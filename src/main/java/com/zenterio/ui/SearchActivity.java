/*
 * An Activity that searches a remote video API and lists the results. The user types a term, or
 * taps one of three suggestion texts to copy it into the field, then presses the search icon. That
 * press shows the result list, wires its listeners and stores the encoded term. From then on,
 * pull-down and pull-up reuse the term to reload page 1 or add the next page. Every response is
 * parsed with Gson into Search; rows live in datasList, which SearchAdapter reads directly.
 * Tapping a row opens DetailActivity with that row's fields.
 */
package com.zenterio.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenterio.R;
import com.zenterio.bean.Search;
import com.zenterio.bean.Search.Data;
import com.zenterio.utils.CacheUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * The activity is its own listener for button clicks, list row taps and both pull gestures, so all
 * of these run on its shared fields.
 */
public class SearchActivity extends Activity implements OnClickListener, OnItemClickListener, OnRefreshListener2<ListView> {

	private EditText et_search;
	private ImageView search_search;
	private LinearLayout ll_recommend_text;
	private LinearLayout ll_result_listview;
	private BitmapUtils bitmapUtils;
	private TextView search_high_second_review;
	private TextView search_high_parsing;
	private TextView search_second_review;
	/**
	 * Holds the URL of the latest search; each getDataFromNet callback compares its own URL with
	 * it and ignores answers from older searches.
	 */
	private String url;
	private PullToRefreshListView search_pull_refresh;
	private ListView search_listView;
	/**
	 * The page last requested: a new search or a successful pull-down sets it to 1, and each
	 * pull-up moves it one page on.
	 */
	private int pullPage;
	private SearchAdapter searchAdapter;
	/**
	 * Rows on screen: processData replaces this list and pull-up appends to it, and the adapter
	 * reads it on every call.
	 */
	private List<Data> datasList;
	private long currentTime;
	private String searchString;
	/**
	 * The form-encoded search term, reused by both pull requests; for example "a b" becomes "a+b".
	 */
	private String searchEncoded;
	/**
	 * The level text last sent to DetailActivity, set on each row tap.
	 */
	private String xueduan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_activity);
		pullPage = 1;

		// Row images are loaded through this one BitmapUtils instance, which getView uses for
		// every row.
		bitmapUtils = new BitmapUtils(SearchActivity.this);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);

		initView();
	}

	/**
	 * Only the search icon and the three suggestion texts get click listeners here; the list
	 * listeners wait until the first search, when the result panel is shown.
	 */
	private void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		search_search = (ImageView) findViewById(R.id.search_search);
		search_high_second_review = (TextView) findViewById(R.id.search_high_second_review);
		search_high_parsing = (TextView) findViewById(R.id.search_high_parsing);
		search_second_review = (TextView) findViewById(R.id.search_second_review);
		ll_result_listview = (LinearLayout) findViewById(R.id.ll_result_listview);
		search_pull_refresh = (PullToRefreshListView) findViewById(R.id.search_pull_refresh);
		ll_recommend_text = (LinearLayout) findViewById(R.id.ll_recommend_text);

		search_search.setOnClickListener(this);
		search_high_second_review.setOnClickListener(this);
		search_high_parsing.setOnClickListener(this);
		search_second_review.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The search case hides the suggestions panel, shows the list and attaches its listeners
		// before the first request, so later pulls and taps reach this activity.
		case R.id.search_search:
			ll_recommend_text.setVisibility(View.GONE);
			ll_result_listview.setVisibility(View.VISIBLE);

			search_listView = search_pull_refresh.getRefreshableView();
			search_listView.setOnItemClickListener(this);
			search_pull_refresh.setOnRefreshListener(this);

			searchString = et_search.getText().toString();
			try {
				// UTF-8 is always supported, so the catch is not expected to run; if it did,
				// searchEncoded would keep its previous value (null on first search).
				searchEncoded = URLEncoder.encode(searchString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			currentTime = System.currentTimeMillis();
			// a new search starts paging from the first page again
			pullPage = 1;
			// Each request asks for 10 rows per page; start_time takes a fresh millisecond stamp
			// on every call.
			url = "http://api.example/v/vkt.php?secret_key=YOUR_SECRET_KEY&act=query&num=10&title=" + searchEncoded + "&page=1&start_time="
					+ currentTime;
			getDataFromNet(url);

			break;
		// Each suggestion only copies its text into the field; no search runs until the icon is
		// pressed.
		case R.id.search_high_second_review:
			et_search.setText(search_high_second_review.getText().toString());
			break;
		case R.id.search_high_parsing:
			et_search.setText(search_high_parsing.getText().toString());
			break;
		case R.id.search_second_review:
			et_search.setText(search_second_review.getText().toString());
			break;
		}
	}

	/**
	 * Any cached body for this exact URL is shown first, then the network is asked. A cache hit
	 * followed by a network answer therefore runs processData twice.
	 */
	private void getDataFromNet(final String url) {

		final String result = CacheUtils.getString(this, url, null);
		if (!TextUtils.isEmpty(result)) {

			processData(result);

		}

		HttpUtils utils = new HttpUtils();

		utils.send(HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// The response is cached even when a newer search has replaced this one; only the
				// display step is skipped.
				CacheUtils.putString(getApplicationContext(), url, responseInfo.result);

				// only the latest search is shown
				if (url.equals(SearchActivity.this.url)) {
					processData(responseInfo.result);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {

				Toast.makeText(getApplicationContext(), "访问失败，请检查网络问题", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Only state "1" changes the list. It replaces datasList and either creates and attaches the
	 * adapter on first use or notifies it; every other state only shows msg. Whether searchAdapter
	 * is null is what tells pull-up that a list already exists.
	 */
	private void processData(String result) {
		Gson gson = new Gson();
		Search search = gson.fromJson(result, Search.class);

		String state = search.state;
		String msg = search.msg;

		if (state.equals("10001")) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

		} else if (state.equals("10002")) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

		} else if (state.equals("1")) {

			// The adapter has no copy of the rows, so swapping this reference and notifying is
			// enough to redraw.
			datasList = search.data;
			if (searchAdapter == null) {
				searchAdapter = new SearchAdapter();
				search_listView.setAdapter(searchAdapter);
			} else {
				searchAdapter.notifyDataSetChanged();
			}

		} else {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches page 1 again with a new timestamp, straight from the network without the cache.
	 * Success goes through processData like a new search.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		currentTime = System.currentTimeMillis();
		String pullDownUrl = "http://api.example/v/vkt.php?secret_key=YOUR_SECRET_KEY&act=query&num=10&title=" + searchEncoded + "&page=1&start_time="
				+ currentTime;

		HttpUtils utils = new HttpUtils();

		utils.send(HttpMethod.POST, pullDownUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				Gson gson = new Gson();
				Search gsonSearch = gson.fromJson(responseInfo.result, Search.class);

				String state = gsonSearch.state;
				String msg = gsonSearch.msg;

				if (state.equals("1")) {
					// Pull-down shows page 1 again, and pull-up counts on from there.
					pullPage = 1;
					processData(responseInfo.result);
					// Every handled branch ends the refresh so the list stops showing its loading
					// state.
					search_pull_refresh.onRefreshComplete();
				} else if (state.equals("10001")) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					search_pull_refresh.onRefreshComplete();
				} else if (state.equals("10002")) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					search_pull_refresh.onRefreshComplete();
				} else if (state.equals("10003")) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					search_pull_refresh.onRefreshComplete();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "访问失败，请检查网络问题", Toast.LENGTH_SHORT).show();
				search_pull_refresh.onRefreshComplete();
			}
		});
	}

	/**
	 * Worked trace: with pullPage 1 and a list shown, pull-up asks for page 2. Success appends its
	 * 10 rows; failure puts pullPage back to 1, so the next pull-up asks for page 2 again.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		currentTime = System.currentTimeMillis();
		// pullPage advances before the request and goes back on failure, so a failed pull-up asks
		// for the same page again; while no list is shown, pull-up asks for page 1.
		pullPage = searchAdapter == null ? 1 : pullPage + 1;
		String pullUpUrl = "http://api.example/v/vkt.php?secret_key=YOUR_SECRET_KEY&act=query&num=10&title=" + searchEncoded + "&page=" + pullPage
				+ "&start_time=" + currentTime;

		HttpUtils utils = new HttpUtils();

		utils.send(HttpMethod.POST, pullUpUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				Gson gson = new Gson();
				Search gsonSearch = gson.fromJson(responseInfo.result, Search.class);

				String state = gsonSearch.state;
				String msg = gsonSearch.msg;

				if (state.equals("1")) {
					if (searchAdapter == null) {
						// no page is shown yet, so this one is the first
						processData(responseInfo.result);
					} else {
						// Appends to the same list instance the adapter reads, so earlier rows
						// keep their positions.
						datasList.addAll(gsonSearch.data);
						searchAdapter.notifyDataSetChanged();
					}
					search_pull_refresh.onRefreshComplete();
				} else if (state.equals("10001")) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					search_pull_refresh.onRefreshComplete();
				} else if (state.equals("10002")) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					search_pull_refresh.onRefreshComplete();
				} else if (state.equals("10003")) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					search_pull_refresh.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pullPage--;
				Toast.makeText(getApplicationContext(), "访问失败，请检查网络问题", Toast.LENGTH_SHORT).show();
				search_pull_refresh.onRefreshComplete();

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
		// The clicked position runs one ahead of the data index, so position 3 reads datasList
		// entry 2.
		Data data = datasList.get(position - 1);

		String clickMonth = data.click_month;
		String director = data.director;
		String showId = data.show_id;
		String title = data.title;
		String titleDetail = data.title_g;
		String playUrl = data.url;
		String relatedUrl = data.xg_url;
		String detailImageUrl = data.image_android_t_image;

		// A level of "3" is sent as "high", and any other value as "second".
		if (data.xueduan.equals("3")) {
			this.xueduan = "high";

		} else {
			this.xueduan = "second";

		}

		// Every row field is passed under a fixed key; DetailActivity has to read these same key
		// strings.
		Bundle bundle = new Bundle();
		// 把数据放入Bundle
		bundle.putString("clickMonth", clickMonth);
		bundle.putString("director", director);
		bundle.putString("showId", showId);
		bundle.putString("title", title);
		bundle.putString("titleDetail", titleDetail);
		bundle.putString("playUrl", playUrl);
		bundle.putString("relatedUrl", relatedUrl);
		bundle.putString("detailImageUrl", detailImageUrl);
		bundle.putString("xueduan", xueduan);

		// 把Bundle放入intent
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * The list size comes from datasList, so the adapter must not be created before that list is
	 * set; processData sets it first.
	 */
	public class SearchAdapter extends BaseAdapter {

		/**
		 * A single holder field shared by all getView calls; each call points it at the holder of
		 * the view it is filling.
		 */
		private SearchViewHolder mHolder;

		@Override
		public int getCount() {

			return datasList.size();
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
			// Views are inflated and their children looked up only when no recycled view is
			// offered; a recycled view brings its holder back through its tag.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.high_second_item, null);
				mHolder = new SearchViewHolder();
				mHolder.iv_video = (ImageView) convertView.findViewById(R.id.iv_high_second_item);
				mHolder.tv_description = (TextView) convertView.findViewById(R.id.tv_high_second_subjuct_item);
				mHolder.tv_director = (TextView) convertView.findViewById(R.id.tv_high_second_dorctor_item);
				mHolder.tv_click_month = (TextView) convertView.findViewById(R.id.tv_high_second_playnum_item);
				convertView.setTag(mHolder);
			} else {
				mHolder = (SearchViewHolder) convertView.getTag();
			}

			Data data = datasList.get(position);

			String title = data.title_g;
			String director = data.director;
			String click_month = data.click_month;
			String listImageUrl = data.image_iphone_z_image;

			// The placeholder background is reset on every bind, so a recycled row shows it until
			// bitmapUtils finishes loading this row's image.
			mHolder.iv_video.setBackgroundResource(R.drawable.home_recommend_high_second_false);

			bitmapUtils.display(mHolder.iv_video, listImageUrl);

			// Colours alternate by position: position 0 gets 0xAA005997 and position 1 gets
			// 0xAAFE7D5D, and the pattern repeats.
			if ((position + 1) % 2 == 0) {
				mHolder.tv_description.setTextColor(0xAAFE7D5D);
				mHolder.tv_director.setTextColor(0xAAFE7D5D);
			} else {
				mHolder.tv_description.setTextColor(0xAA005997);
				mHolder.tv_director.setTextColor(0xAA005997);
			}

			mHolder.tv_description.setText(title);
			mHolder.tv_director.setText(director);
			mHolder.tv_click_month.setText(click_month);

			return convertView;
		}

	}

	/**
	 * Keeps the four child views of one row, so rebinding a recycled view needs no findViewById
	 * calls.
	 */
	class SearchViewHolder {
		public TextView tv_description;
		public TextView tv_director;
		public TextView tv_click_month;
		public ImageView iv_video;
	}
}
