/*
 * Shows the login form as one page of the main pager, posts the typed user name and password to
 * the login service, and handles the JSON reply. A click on the login button first reads the
 * stored login name from the user_file_cache preferences. If that name equals the typed name,
 * nothing is sent; otherwise LoginRunnable runs on a new thread. LoginRunnable passes the body of
 * a 200 response to parserJson, which turns it into a LoginUser, saves the login flag and name on
 * success, and shows a toast for each known state. userName and password are shared fields: the UI
 * thread writes them and the worker reads them.
 */
package com.zenterio.pager;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenterio.R;
import com.zenterio.bean.LoginUser;
import com.zenterio.utils.UIUtils;
import com.zenterio.view.NoScrollViewPager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 个人中心的页面
 */
public class CenterPager extends MainBasePager {
    private NoScrollViewPager viewPager;
    private EditText et_username;
    private EditText et_password;
    /**
     * Set on each login click and read later by LoginRunnable and parserJson on the worker thread,
     * so they hold whatever was typed at the last click.
     */
    private String userName;
    private String password;
    private Button login;
    private RadioButton center;
    private RadioButton home;
    /**
     * Name of the preferences file that both the duplicate-login check and parserJson use. The two
     * must use the same name for the check to see the saved login.
     */
    public String USER_FILE_NAME = "user_file_cache";
    private Context mContext;
    private TextView register;

    public CenterPager(Context context, final NoScrollViewPager viewPager, final RadioButton center, final RadioButton home) {
        super(context);
        mContext = context;
        this.viewPager = viewPager;
        this.center = center;
        this.home = home;
        // The login layout is inflated and added to flContent, the content area inherited from
        // MainBasePager, together with the title-bar views configured below.
        View view = View.inflate(mContext, R.layout.login_activity, null);
        et_username = (EditText) view.findViewById(R.id.et_username);
        et_password = (EditText) view.findViewById(R.id.et_password);
        login = (Button) view.findViewById(R.id.ib_login);
        register = (TextView) view.findViewById(R.id.register);
        logo.setVisibility(View.GONE);
        search.setVisibility(View.GONE);
        ibBack.setVisibility(View.VISIBLE);
        ibBack.setBackgroundResource(R.drawable.bt_title_back);
        ivTitle.setVisibility(View.GONE);
        login_verification.setVisibility(View.VISIBLE);
        login_verification.setText("登录");
        flContent.addView(view);

        // A tap on the title bar goes back to page 0 and swaps the radio-button checks so the
        // bottom bar matches.
        rl_main_tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                home.setChecked(true);
                center.setChecked(false);
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(4);
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName = et_username.getText().toString();
                password = et_password.getText().toString();
                //判断如果当前是已经登录的用户则不做
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_FILE_NAME, Context.MODE_PRIVATE);
                // When nothing is stored, the default "1" is compared, so only an input of exactly
                // 1 is then treated as already logged in.
                String loginuserName = sharedPreferences.getString("LoginuserName", "1");
                // Only the user name is compared; the password plays no part in skipping the
                // request.
                if (loginuserName.equals(userName)){
                    Toast.makeText(mContext, "当前账户已经登录，请勿重复登录", Toast.LENGTH_SHORT).show();
                }else {
                    // The HTTP call runs off the main thread, because Android throws
                    // NetworkOnMainThreadException for network access on the UI thread.
                    new Thread(new LoginRunnable()).start();
                }

            }
        });
    }

    /**
     * 解析json数据
     */
    private void parserJson(String json) {
        // Runs on the LoginRunnable thread. Each state is checked by a separate if, so at most one
        // branch matches, and a state not listed here shows nothing.
        Gson gson = new Gson();
        LoginUser bean = gson.fromJson(json, LoginUser.class);
        // Marked final so the Runnables posted below can capture them.
        final String state = bean.state;
        final String msg = bean.msg;
        if (state.equals("1")) {
            //登陆成功，更新sp里面的数据
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(USER_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            //记录登录状态和用户名（密码不存）
            edit.putBoolean("login", true);
            edit.putString("LoginuserName", userName);
            // commit writes synchronously, which is acceptable here because this runs on the
            // worker thread.
            edit.commit();
            //提示(吐丝)
            UIUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    //切换到首页
                    home.setChecked(true);
                    center.setChecked(false);
                    viewPager.setCurrentItem(0);
                }
            });

        }
        //网络访问异常，请稍后重试
        if (state.equals("10001") || state.equals("10006")) {
            UIUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "请求异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });

        }
        // Shows the server's own msg instead of fixed text.
        if (state.equals("10002")) {
            //10002 => 用户不存在
            UIUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (state.equals("10003")) {
            //10003 => 密码错误
            UIUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "密码错误，请重新登陆", Toast.LENGTH_SHORT).show();
                }
            });
        }
        if (state.equals("10004") || state.equals("10005")) {
            //10004 => 用户名为空
            //10005 => 密码为空
            UIUtils.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "用户名或者密码不能为空", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * 网络访问（根据输入信息提交服务器）
     */
    class LoginRunnable implements Runnable {

        @Override
        public void run() {
            // Posts the form fields user and pass, URL-encoded as UTF-8.
            HttpPost request = new HttpPost("https://client.app.example/user/user.php?secret_key=YOUR_SECRET_KEY&act=login");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user", userName));
            params.add(new BasicNameValuePair("pass", password));
            try {
                request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(request);
                // Only status 200 is parsed; any other status shows a generic server-error toast,
                // and the reply body is not read.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String entity = EntityUtils.toString(response.getEntity(), "UTF-8");
                    parserJson(entity);
                } else {
                    UIUtils.runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "网络异常，请稍后再试,服务器问题", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                // Reached only when nothing above threw an exception.
                client.getConnectionManager().shutdown();
            } catch (Exception e) {
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            }


        }
    }
}
