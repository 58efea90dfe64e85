/*
 * Shows one course's details together with a list of related courses. onCreate copies the course
 * fields from the intent extras into activity fields, draws the header through initDetailTop and
 * posts to relatedUrl; the reply is cached under that URL and parsed by processData into dataList,
 * which RelateAdapter displays. Tapping a row copies that item into the same fields and redraws
 * the header. Tapping the image opens PlayActivity when the "login" flag is set and opens
 * MainActivity otherwise. getView also writes these shared fields for each row it binds, but it
 * never sets playUrl.
 */
package com.zenterio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenterio.R;
import com.zenterio.bean.Lesson;
import com.zenterio.utils.CacheUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class DetailActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnTouchListener {
	private ImageView logo;
	private ImageView search;
	private TextView iv_title;
	private ImageButton ib_back;
	private RadioButton btn_related_course;
	private RadioButton btn_course_intruction;
	private RelativeLayout course_intruction;
	private LinearLayout related_course;
	private ListView lv_related_course;
	private ImageView iv_video_detail;
	private TextView tv_title;
	private TextView tv_detail_title;
	private TextView tv_director;
	private TextView tv_playmun;
	private View detail_first_line;
	private View detail_second_line;
	private RelativeLayout rl_main_tile;
	/**
	 * -1 means no row is highlighted; onItemClick sets it and getView reads it.
	 */
	private int selectPosition;
	private BitmapUtils bitmapUtils;

	private String clickMonth;
	private String director;
	private String showId;
	private String title;
	private String titleDetail;
	private String playUrl;
	private String relatedUrl;
	private String xueduan;
	private String detailImageUrl;
	/**
	 * Scratch item written both by onItemClick and by getView for every row it binds.
	 */
	private Lesson.DataItem dataItem;
	/**
	 * Null until processData runs; the adapter is only created once this list is non-empty.
	 */
	private List<Lesson.DataItem> dataList;
	private RelateAdapter relateAdapter;

	/**
	 * The intent must carry extras and a non-null "xueduan", because both are dereferenced here
	 * without checks.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_activity);
		// 初始化控件
		initView();

		Bundle bundle = getIntent().getExtras();
		clickMonth = bundle.getString("clickMonth");
		director = bundle.getString("director");
		showId = bundle.getString("showId");
		title = bundle.getString("title");
		titleDetail = bundle.getString("titleDetail");
		playUrl = bundle.getString("playUrl");
		relatedUrl = bundle.getString("relatedUrl");
		xueduan = bundle.getString("xueduan");
		detailImageUrl = bundle.getString("detailImageUrl");

		// 赋值
		if (xueduan.equals("second")) {
			iv_title.setText("初中课程详情");
		} else {
			iv_title.setText("高中课程详情");
		}

		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);

		// Nothing is highlighted until the user taps a row.
		selectPosition = -1;
		initDetailTop();
		initListViewData(relatedUrl);
	}

	/**
	 * Reads the current field values, so it is called at creation and again after a row tap has
	 * replaced them.
	 */
	private void initDetailTop() {
		tv_detail_title.setText(titleDetail);
		tv_title.setText(title);
		tv_director.setText(director);
		tv_playmun.setText(clickMonth);
		bitmapUtils.display(iv_video_detail, detailImageUrl);
	}

	private void initView() {
		btn_related_course = (RadioButton) findViewById(R.id.btn_related_course);
		btn_course_intruction = (RadioButton) findViewById(R.id.btn_course_intruction);
		btn_course_intruction.setOnClickListener(this);
		btn_related_course.setOnClickListener(this);
		course_intruction = (RelativeLayout) findViewById(R.id.course_intruction);
		related_course = (LinearLayout) findViewById(R.id.related_course);
		lv_related_course = (ListView) findViewById(R.id.lv_related_course);
		lv_related_course.setVisibility(View.VISIBLE);
		lv_related_course.setOnItemClickListener(this);
		iv_video_detail = (ImageView) findViewById(R.id.iv_video_detail);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		tv_director = (TextView) findViewById(R.id.tv_director);
		tv_playmun = (TextView) findViewById(R.id.tv_playmun);
		detail_first_line = findViewById(R.id.detail_first_line);
		detail_second_line = findViewById(R.id.detail_second_line);
		rl_main_tile = (RelativeLayout) findViewById(R.id.rl_main_tile);
		rl_main_tile.setOnClickListener(this);

		logo = (ImageView) findViewById(R.id.logo);
		search = (ImageView) findViewById(R.id.search);
		iv_title = (TextView) findViewById(R.id.iv_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		logo.setVisibility(View.GONE);
		search.setVisibility(View.GONE);
		iv_title.setVisibility(View.VISIBLE);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(this);
		iv_video_detail.setOnClickListener(this);
		
		// onTouch returns false, so the list still receives its own scrolling and item clicks.
		lv_related_course.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_video_detail:
				SharedPreferences loginSharedPreferences = getSharedPreferences(
						USER_FILE_NAME, Context.MODE_PRIVATE);
				// The flag defaults to false, so a missing value is treated as logged out.
				boolean login = loginSharedPreferences.getBoolean("login", false);
				if(login){
					Intent intent = new Intent(this, PlayActivity.class);
					// The extra key is spelled "palyUrl", and PlayActivity must read it with
					// exactly that spelling.
					intent.putExtra("palyUrl", playUrl);
					startActivity(intent);
				}else{
					Toast.makeText(this, "请登录后观看视频", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, MainActivity.class);
					intent.putExtra("fromDetail", true);
					startActivity(intent);
				}
				
				break;
			// The two radio buttons switch between the related list and the introduction, each
			// showing its own underline view.
			case R.id.btn_related_course:
				related_course.setVisibility(View.VISIBLE);
				course_intruction.setVisibility(View.GONE);
				detail_second_line.setVisibility(View.INVISIBLE);
				detail_first_line.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_course_intruction:
				detail_first_line.setVisibility(View.INVISIBLE);
				detail_second_line.setVisibility(View.VISIBLE);
				related_course.setVisibility(View.GONE);
				course_intruction.setVisibility(View.VISIBLE);
				break;
			// The back button and the title bar both close the activity.
			case R.id.ib_back:
			case R.id.rl_main_tile:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Same preferences file name as the one the registration pager uses, which is where the
	 * "login" flag is read from.
	 */
	public String USER_FILE_NAME = "user_file_cache";

	/**
	 * Posts with no parameters. The raw reply is cached under the URL before it is parsed, so even
	 * a reply that fails to parse is stored.
	 */
	private void initListViewData(final String relatedUrl) {
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, relatedUrl,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CacheUtils.putString(getApplicationContext(), relatedUrl,
								responseInfo.result);
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "访问失败，请检查网络问题",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * A missing or empty data list shows a toast and sets no adapter, so the list stays blank.
	 */
	protected void processData(String result) {
		Gson gson = new Gson();
		Lesson bean = gson.fromJson(result, Lesson.class);
		dataList = bean.data;
		if (dataList == null || dataList.size() == 0) {
			Toast.makeText(this, "视频录制中，暂时没有数据", Toast.LENGTH_SHORT).show();
		} else {
			initAdapter();
		}
	}

	private void initAdapter() {
		relateAdapter = new RelateAdapter();
		lv_related_course.setAdapter(relateAdapter);
	}

	/**
	 * The cyan background lasts only until notifyDataSetChanged rebinds the rows, after which
	 * getView paints the selected row light gray. relatedUrl is not changed here.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectPosition = position;
		view.setBackgroundColor(Color.CYAN);
		dataItem = dataList.get(position);
		clickMonth = dataItem.click_month;
		director = dataItem.director;
		showId = dataItem.show_id;
		title = dataItem.title;
		titleDetail = dataItem.title_g;
		playUrl = dataItem.url;
		detailImageUrl = dataItem.image_android_t_image;
		relateAdapter.notifyDataSetChanged();
		initDetailTop();
	}

	/**
	 * getItem returns null and getItemId returns 0, so every row's data is read straight from
	 * dataList by position.
	 */
	class RelateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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

		private String listImageUrl;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The holder is stored as the view's tag, so recycled rows skip the findViewById
			// lookups.
			DetailViewHolder mHolder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.detail_item, null);
				mHolder = new DetailViewHolder();
				mHolder.detail_iv_video = (ImageView) convertView
						.findViewById(R.id.detail_iv_video);
				mHolder.detail_tv_title = (TextView) convertView
						.findViewById(R.id.detail_tv_title);
				mHolder.detail_tv_director = (TextView) convertView
						.findViewById(R.id.detail_tv_director);
				mHolder.detail_tv_playmun = (TextView) convertView
						.findViewById(R.id.detail_tv_playmun);
				convertView.setTag(mHolder);
			} else {
				mHolder = (DetailViewHolder) convertView.getTag();
			}
			dataItem = dataList.get(position);
			clickMonth = dataItem.click_month;
			director = dataItem.director;
			showId = dataItem.show_id;
			title = dataItem.title;
			titleDetail = dataItem.title_g;
			// Binding a row replaces the activity's relatedUrl and header fields with that row's
			// values.
			relatedUrl = dataItem.xg_url;
			detailImageUrl = dataItem.image_android_t_image;
			// The list uses the z image, while the header uses the t image stored in
			// detailImageUrl.
			listImageUrl = dataItem.image_android_z_image;
			mHolder.detail_iv_video
					.setBackgroundResource(R.drawable.detail_list_false);
			bitmapUtils.display(mHolder.detail_iv_video, listImageUrl);
			// The background must be set in both branches, because a recycled view may still carry
			// the previous row's highlight.
			if (position == selectPosition) {
				convertView.setBackgroundColor(Color.LTGRAY);
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}
			mHolder.detail_tv_director.setText(director);
			mHolder.detail_tv_playmun.setText(clickMonth);
			mHolder.detail_tv_title.setText(titleDetail);
			return convertView;
		}
	}

	class DetailViewHolder {
		public ImageView detail_iv_video;
		public TextView detail_tv_title;
		public TextView detail_tv_director;
		public TextView detail_tv_playmun;

	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
