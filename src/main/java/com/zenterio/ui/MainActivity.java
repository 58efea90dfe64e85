/*
 * Runs the main screen as a pager of seven page objects that fingers cannot swipe. Four bottom
 * tabs switch the pages, and so can the pages themselves, since each one receives the pager. The
 * order of the pagers list is the page position: MainAdapter shows each page's root view at its
 * index. When a tab is checked, the pager moves, and onPageSelected then calls initData on the
 * page it lands on. Page 0 is loaded by hand in onCreate because no selection event fires for the
 * starting page.
 */
package com.zenterio.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenterio.R;
import com.zenterio.pager.CenterPager;
import com.zenterio.pager.HighPager;
import com.zenterio.pager.HomePager;
import com.zenterio.pager.LoginSuccessPager;
import com.zenterio.pager.MainBasePager;
import com.zenterio.pager.RegisterPager;
import com.zenterio.pager.SecondPager;
import com.zenterio.pager.VerificationPager;
import com.zenterio.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部四个按钮切换首页、高中、初中和个人中心
 */
public class MainActivity extends Activity implements RadioGroup.OnCheckedChangeListener,
		ViewPager.OnPageChangeListener {
	/**
	 * Typed as NoScrollViewPager, so only setCurrentItem calls change the page.
	 */
	private NoScrollViewPager mViewPager;
	/**
	 * The list index is the position used by setCurrentItem and onPageSelected, so the order of
	 * the adds below must not change.
	 */
	private List<MainBasePager> pagers = new ArrayList<MainBasePager>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mViewPager = (NoScrollViewPager) findViewById(R.id.main_content);
		RadioGroup rg_main = (RadioGroup) findViewById(R.id.rg_main);
		RadioButton rb_home = (RadioButton) findViewById(R.id.rb_home);
		RadioButton rb_high = (RadioButton) findViewById(R.id.rb_high);
		RadioButton rb_second = (RadioButton) findViewById(R.id.rb_second);
		RadioButton rb_center = (RadioButton) findViewById(R.id.rb_center);

		// 页面顺序与各页面的setCurrentItem一致：0首页 1高中 2初中 3登录 4注册 5验证码 6登录成功
		pagers.add(new HomePager(this, mViewPager, rb_home, rb_high, rb_second));
		pagers.add(new HighPager(this, mViewPager, rb_high, rb_home, rb_center));
		pagers.add(new SecondPager(this, mViewPager, rb_second, rb_home, rb_center));
		pagers.add(new CenterPager(this, mViewPager, rb_center, rb_home));
		pagers.add(new RegisterPager(this, mViewPager));
		pagers.add(new VerificationPager(this, mViewPager));
		pagers.add(new LoginSuccessPager(this, mViewPager, rb_center, rb_home));

		// The adapter and both listeners are set before the fromDetail check, because setChecked
		// there relies on onCheckedChanged and onPageSelected to open the page and load it.
		mViewPager.setAdapter(new MainAdapter());
		mViewPager.setOnPageChangeListener(this);
		rg_main.setOnCheckedChangeListener(this);

		// 未登录时从详情页过来，直接打开登录页
		if (getIntent().getBooleanExtra("fromDetail", false)) {
			// Goes through onCheckedChanged, which opens page 3 or 6 by the login flag; page 0
			// then gets no initData here.
			rb_center.setChecked(true);
		} else {
			pagers.get(0).initData();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_home:
			mViewPager.setCurrentItem(0, false);
			break;
		case R.id.rb_high:
			mViewPager.setCurrentItem(1, false);
			break;
		case R.id.rb_second:
			mViewPager.setCurrentItem(2, false);
			break;
		case R.id.rb_center:
			// Read again on every tap, with false as the default, so a login saved since the last
			// tap sends the tab to page 6 instead of 3.
			boolean login = getSharedPreferences("user_file_cache", Context.MODE_PRIVATE)
					.getBoolean("login", false);
			// The false argument jumps straight to the page without the scroll animation.
			mViewPager.setCurrentItem(login ? 6 : 3, false);
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The position comes from the pager, whose count is pagers.size(), so it is always a valid
		// index.
		pagers.get(position).initData();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	class MainAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pagers.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity is the whole
			// test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pagers.get(position).getRootView();
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
