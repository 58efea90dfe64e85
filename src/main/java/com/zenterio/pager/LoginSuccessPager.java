/*
 * Shows the signed-in user's name inside the shared base page layout and offers a logout button.
 * The constructor reconfigures the inherited title bar and adds its own content to flContent. It
 * then calls initData, which reads the "login" flag and the stored name from the "user_file_cache"
 * preferences. Logout clears those same keys and, like a tap on the title bar, returns the pager
 * to page 0 with the home radio button checked.
 */
package com.zenterio.pager;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenterio.R;
import com.zenterio.view.NoScrollViewPager;

public class LoginSuccessPager extends MainBasePager {
	/**
	 * This is the same preferences file name RegisterPager uses, so both pages see the same stored
	 * values.
	 */
	public String USER_FILE_NAME = "user_file_cache";
	private TextView tv_login_success;
	private Button bt_logout_loginsuccess;
	 private Context mContext;
	   private NoScrollViewPager viewPager ;
	   private RadioButton center ;
	   private RadioButton home ;
	public LoginSuccessPager(Context context, NoScrollViewPager mViewPager,
			RadioButton rb_center, RadioButton rb_home) {
		super(context);
		mContext = context;
		viewPager = mViewPager;
		center = rb_center;
		home = rb_home;
		// Hides the logo, search icon and image title that the base layout shows, leaving only the
		// back button and the text title.
		logo.setVisibility(View.GONE);
		search.setVisibility(View.GONE);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.bt_title_back);
		ivTitle.setVisibility(View.GONE);
		login_verification.setVisibility(View.VISIBLE);
		login_verification.setText("登录成功");
		View view = View.inflate(mContext, R.layout.login_successful_activity,
				null);
		tv_login_success = (TextView) view.findViewById(R.id.tv_login_success);
		bt_logout_loginsuccess = (Button) view.findViewById(R.id.bt_logout_loginsuccess);
		flContent.addView(view);
		// The whole title bar acts as a back control: it jumps to page 0 and also sets both radio
		// buttons itself alongside the page change.
		rl_main_tile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
				home.setChecked(true);
				center.setChecked(false);
			}
		});

		// This must run after tv_login_success is bound above, because initData writes into it.
		initData();

		bt_logout_loginsuccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1、使用getSharedPreferences
				SharedPreferences sp = mContext
						.getSharedPreferences(USER_FILE_NAME,
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("login", false);
				editor.putString("LoginuserName", null);
				editor.putString("Loginpassword", null);
				// commit writes synchronously, so the cleared flag is stored before the page
				// switch below.
				editor.commit();
				Toast.makeText(mContext, "您已退出登录", Toast.LENGTH_SHORT).show();
				viewPager.setCurrentItem(0);
				home.setChecked(true);
				center.setChecked(false);
			}
		});

	}

	@Override
	public void initData() {
		// 2、获取name

		SharedPreferences sp = mContext.getSharedPreferences(USER_FILE_NAME,
				Context.MODE_PRIVATE);
		// When the flag is false the label keeps its layout text; the "a" default only shows if
		// the flag is true but no name was stored.
		boolean login = sp.getBoolean("login", false);
		if (login) {
			String LoginuserName = sp.getString("LoginuserName", "a");
			tv_login_success.setText("用户名：" + LoginuserName);
		}
	}

}
