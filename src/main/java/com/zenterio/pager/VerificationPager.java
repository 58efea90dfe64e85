/*
 * Runs the registration step in which the user asks for a verification code for the phone number
 * stored as SPuserName, then types it in to finish creating the account. Tapping the get-code
 * button posts that number on a worker thread, and parserJson saves the code the server returns as
 * SPverification in the shared preferences file. Tapping confirm compares the typed text with that
 * saved value and, on a match, posts the register request with the stored phone and password,
 * whose reply parserJsonadd handles. Two countdowns drive the same button label: a CountDownTimer
 * started on each tap and a java.util.Timer started by initData.
 */
package com.zenterio.pager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zenterio.R;
import com.zenterio.bean.AddUser;
import com.zenterio.bean.RegisterUser;
import com.zenterio.utils.UIUtils;
import com.zenterio.view.NoScrollViewPager;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 申请注册账号输入验证码页面
 */
public class VerificationPager extends MainBasePager {

	/**
	 * Pager owned by the host; page index 3 is where a successful registration, a server error
	 * state and a confirmed back press all return.
	 */
	private NoScrollViewPager viewPager;
	private EditText verification;
	private Button registerTime;
	private ImageButton verificationBtn;
	private String inputVerification;

	/**
	 * Recreated on every get-code tap; initData cancels the previous instance before starting its
	 * own countdown.
	 */
	private TimeCount time;
	private Context mContext;
	private TimerTask task;
	/**
	 * Recreated by initData and cancelled either there or by handler message 0.
	 */
	private Timer timer;

	/**
	 * Built with no Looper argument, so messages are handled on the thread that constructs the
	 * pager. Message 0 ends the initData countdown, while 1 and 2 show the same results as the
	 * success and error states in parserJsonadd.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Stops the task; otherwise it would keep ticking, and because timeCount is put
				// back to 60 after this message is sent, the label would start over at 59.
				timer.cancel();
				registerTime.setBackgroundResource(R.drawable.verification_get);
				registerTime.setClickable(true);
				registerTime.setText("");
				break;
			case 1:
				Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
				viewPager.setCurrentItem(3);
				break;
			case 2:
				Toast.makeText(mContext, "请求异常，请稍后再试。", Toast.LENGTH_SHORT).show();
				viewPager.setCurrentItem(3);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Hides the logo, search and title views of the inherited header, shows the back button and a
	 * "注册" label, inflates the verification layout into flContent and wires the three listeners.
	 */
	public VerificationPager(Context context, NoScrollViewPager viewPager) {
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
		View view = View.inflate(mContext, R.layout.verification, null);
		verification = (EditText) view.findViewById(R.id.et_verification);
		registerTime = (Button) view.findViewById(R.id.bt_register_time);
		verificationBtn = (ImageButton) view.findViewById(R.id.ib_verification);
		flContent.addView(view);

		// 点击获取验证码
		registerTime.setOnClickListener(new View.OnClickListener() {
			// Read again on each tap, so a phone number saved after the pager was built is still
			// used; it falls back to "1" when nothing is stored.
			private String userName;

			@Override
			public void onClick(View v) {

				userName = mContext.getSharedPreferences(USER_FILE_NAME,
						Context.MODE_PRIVATE).getString("SPuserName", "1");

				new Thread(new Runnable() {
					@Override
					public void run() {
						// Gives this worker its own message queue so code on it that needs a
						// Looper can run; the queue is ended below once the request is done.
						Looper.prepare();
						String path = "http://client.app.example/user/user.php?secret_key=YOUR_SECRET_KEY&act=send_information";
						HttpPost request = new HttpPost(path);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// The phone number is the only form field; it is URL-encoded as UTF-8 in
						// the entity set below.
						params.add(new BasicNameValuePair("phone", userName));
						// 设置字符集UTF-8
						try {
							request.setEntity(new UrlEncodedFormEntity(params,
									"UTF-8"));
							System.out
									.println("--------------params-------------"
											+ params);
							DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
							HttpResponse response = defaultHttpClient
									.execute(request);// 获得服务器端返回状态
							// Only status 200 reaches parserJson; any other status shows a toast,
							// which is posted to the main thread because this code runs on the
							// worker.
							if (response.getStatusLine().getStatusCode() == 200) {
								// 获取返回内容
								String json = EntityUtils.toString(
										response.getEntity(), "UTF-8");
								// 调用解析json方法
								parserJson(json);
							} else {
								UIUtils.runInMainThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(mContext, "网络异常，请稍后再试,服务器问题", Toast.LENGTH_SHORT)
												.show();
									}
								});
							}
							// Frees the client's connections; an exception thrown earlier jumps to
							// the catch instead.
							defaultHttpClient.getConnectionManager().shutdown();
						} catch (Exception e) {
							// Network failures and exceptions from parserJson, such as malformed
							// JSON, both end here with the same generic toast.
							UIUtils.runInMainThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContext, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
											.show();
								}
							});
							e.printStackTrace();
						}
						// 处理完本线程已有的消息后结束消息循环，线程随之退出
						Looper.myLooper().quitSafely();
						Looper.loop();
					}
				}).start();
				// 60000为总计时长,1000为计时间隔
				time = new TimeCount(60000, 1000);
				time.start();
				// Clears any code typed earlier so it is not checked against the newly requested
				// one.
				verification.setText("");
			}
		});

		// 输入验证码
		verification.addTextChangedListener(new TextWatcher() {

			// Fires on every change, including the clearing after a get-code tap, and switches the
			// confirm button to its pressed look.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				verificationBtn
						.setBackgroundResource(R.drawable.verification_press);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

		// 点击确定
		verificationBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				inputVerification = verification.getText().toString();
				System.out.println("-------------inputVerification------------"
						+ inputVerification);
				SharedPreferences sharedPreferences = mContext
						.getSharedPreferences(USER_FILE_NAME,
								Context.MODE_PRIVATE);
				String savedVerification = sharedPreferences.getString(
						"SPverification", null);
				System.out.println("------savedVerification--------"
						+ savedVerification);
				String userName = sharedPreferences.getString("SPuserName", "1");
				String password = sharedPreferences.getString("SPpassword", "1");
				// If no code was ever saved, savedVerification is null, equals returns false and
				// the wrong-code toast is shown.
				if (inputVerification.equals(savedVerification)) {
					HttpUtils utils = new HttpUtils();
					// The phone number is encoded into the query string, while the password goes
					// in the POST body.
					final String url = "https://client.app.example/user/user.php"
							+ "?act=ex_register&secret_key=YOUR_SECRET_KEY&phone="
							+ Uri.encode(userName);
					// 密码放在请求体里，不进网址
					RequestParams params = new RequestParams();
					params.addBodyParameter("pass", password);
					utils.send(HttpRequest.HttpMethod.POST, url, params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									// Gson returns null for empty input, so an empty reply or a
									// missing state throws inside parserJsonadd and falls into
									// this catch as well.
									try {
										parserJsonadd(result);
									} catch (Exception e) {// 返回的不是可用的Json
										Toast.makeText(mContext, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									Toast.makeText(mContext, "网络异常，请稍后再试", Toast.LENGTH_SHORT)
											.show();
								}
							});
				} else {
					Toast.makeText(mContext, "验证码输入错误，请重新获取验证码", Toast.LENGTH_SHORT).show();
				}
			}

			// Json解析（添加学生）
			private void parserJsonadd(String json) {
				Gson gson = new Gson();
				AddUser bean = gson.fromJson(json, AddUser.class);
				// 获得提示信息
				String msg = bean.msg;
				// 获得状态
				String state = bean.state;
				if (state.equals("1")) {
					Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
					viewPager.setCurrentItem(3);
				}
				if (state.equals("10001")) {
					Toast.makeText(mContext, "请求异常，请稍后再试。", Toast.LENGTH_SHORT).show();
					viewPager.setCurrentItem(3);
				}
				if (state.equals("10007")) {
					Toast.makeText(mContext, "该用户已经存在", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Asks for confirmation before going to page 3; cancelling only closes the dialog.
		ibBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("确定返回，将放弃本次操作。");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								viewPager.setCurrentItem(3);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
	}

	/**
	 * The task runs at once and then every 1000 ms. Its first run takes timeCount from 60 to 59
	 * and shows "59秒后重新获取"; on the 60th run the count reaches 0, message 0 cancels the Timer and
	 * restores the button, and the count goes back to 60.
	 */
	@Override
	public void initData() {
		// 再次进入本页时，先停掉上一次的两个倒计时
		if (timer != null) {
			timer.cancel();
		}
		if (time != null) {
			time.cancel();
		}
		// Restarts the count from the full 60 even if an earlier countdown stopped partway.
		timeCount = 60;
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				timeCount--;
				// timeCount is decremented on the Timer thread, but the label is updated on the
				// main thread, which reads whatever value is current when the runnable runs.
				UIUtils.runInMainThread(new Runnable() {
					@Override
					public void run() {
						registerTime.setText(timeCount + "秒后重新获取");
						registerTime.setClickable(false);
						if (timeCount == 0) {
							handler.sendEmptyMessage(0);
							timeCount = 60;
						}
					}
				});
			}
		};
		timer.schedule(task, 0, 1000);
	}

	// 获取验证码之后 Json解析方法
	private void parserJson(String json) {
		Gson gson = new Gson();
		RegisterUser bean = gson.fromJson(json, RegisterUser.class);
		String state = bean.state;
		final String msg = bean.msg;
		if (state.equals("1")) {
			String verification = bean.data;
			// 存储在xml中
			SharedPreferences preferences = mContext.getSharedPreferences(
					USER_FILE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("SPverification", verification);
			editor.commit();
		}
		if (state.equals("10002")) {
			UIUtils.runInMainThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Each tick disables the button and shows the whole seconds left, so 45300 ms left becomes
	 * "45秒后重新获取"; onFinish brings back the clickable get-code look.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			registerTime.setBackgroundResource(R.drawable.verification_get);
			registerTime.setClickable(true);
			registerTime.setText("");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			registerTime.setClickable(false);
			registerTime.setText(millisUntilFinished / 1000 + "秒后重新获取");
			registerTime.setBackgroundResource(R.drawable.verification_get_press);
		}
	}

	/**
	 * Shared between the Timer thread, which decrements it, and the main thread, which shows it
	 * and resets it.
	 */
	private int timeCount = 60;// 验证码倒计时
	/**
	 * Preferences file that holds SPuserName, SPpassword and SPverification.
	 */
	private String USER_FILE_NAME = "user_file_cache";
}
