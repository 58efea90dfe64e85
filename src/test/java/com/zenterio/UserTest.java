/*
 * Drives MainActivity's login and register flows through its views under Robolectric, and checks
 * the toasts, the shown ViewPager item and the shared preferences that result. JUnit makes a new
 * instance for each test, so every test starts from a fresh activity created by the field
 * initialisers. Users and unused phone numbers come from the base class helpers. Server replies
 * arrive later, so the tests wait for them with waitFor rather than sleeping. Within these tests,
 * item 0 is home, 3 login, 4 register, 5 code entry and 6 the logged-in page.
 */
package com.zenterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenterio.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class UserTest extends AppTestBase {
    private final MainActivity main = startMain(new Intent());
    private final ViewPager pager = main.findViewById(R.id.main_content);

    /**
     * Polls until the latest toast has this text, so a matching toast shown before the call also
     * ends the wait at once.
     */
    private void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills the register page, opened from the login page, and taps its button. */
    private void register(String phone, String pass) {
        // When nobody is logged in, the centre tab leads to the page with the register link, and
        // the assertion below checks that item 4 opened.
        main.findViewById(R.id.rb_center).performClick();
        main.findViewById(R.id.register).performClick();
        assertEquals(4, pager.getCurrentItem());
        // Searching from ib_send's grandparent keeps the field lookups inside the register page
        // rather than the login page.
        View page = (View) main.findViewById(R.id.ib_send).getParent().getParent(); // the login page has the same ids
        ((EditText) page.findViewById(R.id.et_username)).setText(phone);
        ((EditText) page.findViewById(R.id.et_password)).setText(pass);
        // An empty phone or password gives its toast straight away (see registrationErrors); any
        // other result comes later and has to be awaited.
        page.findViewById(R.id.ib_send).performClick();
    }

    private void confirmCode(String code) {
        ((EditText) main.findViewById(R.id.et_verification)).setText(code);
        main.findViewById(R.id.ib_verification).performClick();
    }

    /** Whether the threads that the register page started have all ended. */
    private static boolean registerThreadsEnded() {
        // Checks every live thread's stack; the trailing .* also matches RegisterPager's nested
        // and anonymous classes, such as RegisterPager$1.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().matches("com\\.zenterio\\.pager\\.RegisterPager.*"));
    }

    @Test
    public void loginWithTheRightPassword() throws Exception {
        String phone = newPhone();
        addUser(phone, "secret");
        login(main, phone, "secret");
        waitForToast("登录成功");
        assertTrue(loggedIn(main));
        assertFalse(main.getSharedPreferences("user_file_cache", Context.MODE_PRIVATE).contains("Loginpassword"));
        // A successful login goes back to home, item 0, with its tab checked.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());
    }

    @Test
    public void loginErrors() throws Exception {
        String phone = newPhone();
        addUser(phone, "secret");
        // Each case waits for its own toast before the next login, so the three checks cannot
        // overlap.
        login(main, "", "secret");
        waitForToast("用户名或者密码不能为空");
        login(main, newPhone(), "secret");
        waitForToast("用户不存在");
        login(main, phone, "wrong");
        waitForToast("密码错误，请重新登陆");
        assertFalse(loggedIn(main));
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void registrationWithTheSentCodeCreatesTheAccount() {
        String phone = newPhone();
        register(phone, "secret");
        // The code page opens only once the code request has succeeded.
        waitFor(() -> pager.getCurrentItem() == 5);
        SharedPreferences preferences = main.getSharedPreferences("user_file_cache", Context.MODE_PRIVATE);
        // The app keeps the code it received under SPverification, and the test reads it from
        // there to confirm.
        String sent = preferences.getString("SPverification", null);
        assertTrue(sent.matches("\\d{6}"));
        main.findViewById(R.id.bt_register_time).performClick(); // asks for a new code
        // The old code is the default, so a missing key does not end the wait; it ends only once a
        // different code is stored.
        waitFor(() -> !sent.equals(preferences.getString("SPverification", sent)));
        confirmCode(preferences.getString("SPverification", null));
        waitForToast("注册成功");
        assertEquals(3, pager.getCurrentItem());
        assertFalse(requests.toString().contains("pass=")); // the password goes in the body
        // Logs in with the new account only after no RegisterPager frame is left on any thread.
        waitFor(UserTest::registerThreadsEnded);
        login(main, phone, "secret");
        // Waits on the login state rather than on a toast.
        waitFor(() -> loggedIn(main));
    }

    @Test
    public void registrationErrors() {
        register("", "secret");
        // These two toasts are read without waiting, so the click shows them right away.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        register(newPhone(), "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Unlike the empty fields, a five-digit number's toast is awaited before it is checked.
        register("12345", "secret");
        waitForToast("您的手机号输入不正确！");
        assertEquals(4, pager.getCurrentItem());

        register(newPhone(), "secret");
        waitFor(() -> pager.getCurrentItem() == 5);
        // A code other than the stored one is refused at once, and the code page stays.
        confirmCode("wrong");
        assertEquals("验证码输入错误，请重新获取验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(5, pager.getCurrentItem());
    }

    @Test
    public void loggedInPageShowsTheUserAndLogsOut() throws Exception {
        String phone = newPhone();
        addUser(phone, "secret");
        login(main, phone, "secret");
        waitForToast("登录成功"); // the login's tab switch is done too
        main.findViewById(R.id.rb_center).performClick();
        // When logged in, the centre tab opens item 6, which names the user.
        assertEquals(6, pager.getCurrentItem());
        assertEquals("用户名：" + phone, ((TextView) main.findViewById(R.id.tv_login_success)).getText().toString());
        main.findViewById(R.id.bt_logout_loginsuccess).performClick();
        assertFalse(loggedIn(main));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("您已退出登录", ShadowToast.getTextOfLatestToast());
    }
}
