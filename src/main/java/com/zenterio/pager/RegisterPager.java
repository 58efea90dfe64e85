/*
 * Registration page that collects a username and password, posts the username to a registration
 * endpoint on a background thread and reacts to the JSON reply. The send button's listener first
 * checks that both fields are non-empty and copies them into the userName and password fields. It
 * then starts a thread that posts the request, checks for HTTP 200 and passes the body to
 * parserJson. parserJson runs on that worker thread, so it writes preferences directly but sends
 * every toast and page change through UIUtils.runInMainThread. A tap on the title bar moves the
 * pager to page 3.
 */
package com.zenterio.pager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zenterio.R;
import com.zenterio.bean.RegisterUser;
import com.zenterio.utils.UIUtils;
import com.zenterio.view.NoScrollViewPager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 注册界面
 */
public class RegisterPager extends MainBasePager {
	/**
	 * This is the same preferences file LoginSuccessPager reads, but this page writes the
	 * SP-prefixed keys, not the "login" keys.
	 */
	public String USER_FILE_NAME = "user_file_cache";
	private Context mContext;
	private NoScrollViewPager viewPager;
	private EditText et_username;
	private EditText et_password;
	
	private ImageButton send;
	/**
	 * Stays null until a reply with state "1" supplies its data field.
	 */
	public String verification;
	/**
	 * Written on the UI thread before the worker starts, then read by that worker and by
	 * parserJson, so each tap's values feed that tap's request.
	 */
	private String userName;
	private String password;

	public RegisterPager(Context context, final NoScrollViewPager viewPager) {
		super(context);
		mContext = context;
		this.viewPager = viewPager;
		logo.setVisibility(View.GONE);
		search.setVisibility(View.GONE);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.bt_title_back);
		ivTitle.setVisibility(View.GONE);
		login_verification.setVisibility(View.VISIBLE);
		login_verification.setText("注册");
		View view = View.inflate(mContext, R.layout.register_activity, null);
		et_username = (EditText) view.findViewById(R.id.et_username);
		et_password = (EditText) view.findViewById(R.id.et_password);
		send = (ImageButton) view.findViewById(R.id.ib_send);

		flContent.addView(view);

		send.setOnClickListener(new View.OnClickListener() {

			

			@Override
			public void onClick(View v) {

				userName = et_username.getText().toString();
				password = et_password.getText().toString();
				// The username is checked first, so when both fields are empty only the
				// phone-number prompt appears.
				if (!TextUtils.isEmpty(userName)) {

					if (!TextUtils.isEmpty(password)) {

						// The pressed image stays set; nothing in this class restores it.
						send.setBackgroundResource(R.drawable.send_press);
						new Thread(new Runnable() {

							@Override
							public void run() {
								// 子线程中弹出Toast需要Looper
								Looper.prepare();

								// Any failure here lands in the catch below with the generic
								// network toast, including exceptions thrown from inside
								// parserJson.
								try {

									HttpPost request = new HttpPost("http://api.example/user/user.php?secret_key=YOUR_SECRET_KEY&act=register");
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									// Only the username goes in the form body; the password is
									// kept for local storage in parserJson.
									params.add(new BasicNameValuePair("user", userName));

									request.setEntity(new UrlEncodedFormEntity(
											params, "UTF-8"));
									DefaultHttpClient httpClient = new DefaultHttpClient();
									HttpResponse response = httpClient
											.execute(request);

									// Non-200 responses skip parsing and show a server-problem
									// toast instead.
									if (response.getStatusLine()
											.getStatusCode() == 200) {
									

										String json = EntityUtils.toString(
												response.getEntity(), "UTF-8");

										parserJson(json);

									} else {
										// The toast is posted to the main thread because this code
										// runs on the worker thread.
										UIUtils.runInMainThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(mContext, "网络异常，请稍后再试,服务器问题",
														Toast.LENGTH_SHORT).show();
											}
										});
									}
									httpClient.getConnectionManager().shutdown();

								} catch (Exception e) {
									// 只需要在主线程中去调用就能把子线程的操作放到主线程中
									UIUtils.runInMainThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(mContext, "网络异常，请稍后再试",
													Toast.LENGTH_SHORT).show();
										}
									});
									e.printStackTrace();
								}
								// 处理完本线程已有的消息后结束消息循环，线程随之退出
								Looper.myLooper().quitSafely();
								Looper.loop();

							}
						}).start();
					} else {
						Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT)
								.show();
					}
					
				}else {
					Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT)
					.show();
				}
				}

			

		});

		rl_main_tile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(3);
			}
		});

	}

	/**
	 * Requires a whole-string match: an optional "(dd)", "(ddd)" or "ddd-" prefix, then an
	 * 11-digit number starting 13, 14, 15 or 18. For example, "13812345678" and "010-13812345678"
	 * pass, while "12812345678" fails on its second digit.
	 */
	public boolean isMobileNum(String mobiles) {
		Pattern p = Pattern
				.compile("((\\(\\d{2,3}\\))|(\\d{3}\\-))?(1[3458]\\d{9})");

		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	private void parserJson(String json) {
		Gson gson = new Gson();

		RegisterUser bean = gson.fromJson(json,	RegisterUser.class);

		String state = bean.state;
		final String msg = bean.msg;
		System.out.println("--------------------state------" + state);
		// Each code is tested by its own if against a distinct literal, so at most one branch
		// fires; a state outside this list produces no toast and no navigation.
		if (state.equals("1")) {

			verification = bean.data;
			System.out.println("-----------verificationfasong----------"
					+ verification);

			// 1、使用getSharedPreferences
			SharedPreferences sp = mContext.getSharedPreferences(USER_FILE_NAME,
					Context.MODE_PRIVATE);
			// commit runs synchronously on the worker thread, so the credentials and code are
			// stored before the toast and the switch to page 5 are posted.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("SPuserName", userName);
			editor.putString("SPpassword", password);
			editor.putString("SPverification", verification);
			editor.commit();
			UIUtils.runInMainThread(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
							.show();
					viewPager.setCurrentItem(5);
				}
			});

		}

		// Codes 10001 through 10006 each just show the server's msg text.
		if (state.equals("10001")) {
			UIUtils.runInMainThread(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
							.show();
				}
			});

		}

		if (state.equals("10002")) {
			UIUtils.runInMainThread(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
							.show();
				}
			});

		}

		if (state.equals("10003")) {
			UIUtils.runInMainThread(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
							.show();
				}
			});

		}


		if (state.equals("10004")) {
			UIUtils.runInMainThread(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
							.show();
				}
			});

		}

		if (state.equals("10006")) {
			UIUtils.runInMainThread(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
							.show();
				}
			});

		}

		if (state.equals("10005")) {
			UIUtils.runInMainThread(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
							.show();
				}
			});

		}



		// Unlike the other codes, 10007 ignores msg and shows a fixed wrong-phone-number message.
		if (state.equals("10007")) {
			UIUtils.runInMainThread(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(mContext, "您的手机号输入不正确！",
							Toast.LENGTH_SHORT).show();
				}
			});

		}
	}

	@Override
	public void initData() {
		// Defers to the empty base hook, so this page loads nothing up front.
		super.initData();

	}
}
