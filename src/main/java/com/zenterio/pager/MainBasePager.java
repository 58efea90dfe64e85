/*
 * Base for the app's pages. The constructor inflates main_base_pager and exposes its title widgets
 * and content frame as public fields. Subclass constructors then hide, show or fill those fields
 * and add their own view to flContent. getRootView returns the assembled tree, and initData is an
 * empty hook that subclasses override and call themselves.
 */
package com.zenterio.pager;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenterio.R;

/**
 * 基页面，作为基类
 * 
 */
public class MainBasePager {
	public Context mContext;
	private View rootView;
	public FrameLayout flContent;
	public RelativeLayout rl_main_tile;
	public TextView ivTitle;
	public ImageButton ibBack;
	public ImageView logo, search;
	public TextView login_verification;

	/**
	 * Subclass constructors run only after this returns, so every public widget field is already
	 * bound when they use it.
	 */
	public MainBasePager(Context context) {// 初始化
		mContext = context;

		rootView = initView(); // 窗体对象
		
	}

	/**
	 * 初始化公共布局
	 * 
	 * @return
	 */
	private View initView() {

		View view = View.inflate(mContext, R.layout.main_base_pager, null);
		flContent = (FrameLayout) view.findViewById(R.id.base_pager_content);
		rl_main_tile = (RelativeLayout) view.findViewById(R.id.rl_main_tile);
		ivTitle = (TextView) view.findViewById(R.id.iv_title);
		ibBack = (ImageButton) view.findViewById(R.id.ib_back);
		logo = (ImageView) view.findViewById(R.id.logo);
		search = (ImageView) view.findViewById(R.id.search);
		login_verification = (TextView) view.findViewById(R.id.login_verification);
		
		return view;
	}

	/**
	 * Returns the inflated base layout, including whatever subclasses added to flContent.
	 */
	public View getRootView() {
		return rootView;
	}

	/**
	 * 初始化数据,可被修改
	 * 
	 * 子类重写此方法，就可以不用再设置数据的默认加载方法了。
	 */
	public void initData() {

	}

}
