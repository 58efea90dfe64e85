package com.zenterio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenterio.ui.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.LessonServer;

/** Starts the server stand-in and the app's activities under Robolectric, and waits for their replies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS, for the server stand-in's HTTPS
public abstract class AppTestBase {

    /** The addresses that the app's HttpURLConnection requests went to, oldest first. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /** Requests whose address contains this text fail, as without a network. */
    private static volatile String unreachable;

    /**
     * Set once per test class. Every HttpURLConnection asks this selector for a proxy, which is
     * how each address gets recorded.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        LessonServer.start();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Recorded before the failure is decided, so failed requests are listed too.
                requests.add(uri.toString());
                String text = unreachable;
                boolean down = text != null && uri.toString().contains(text);
                // Matching requests go through a proxy on a local port and fail. All others
                // connect directly.
                return List.of(down ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @Before
    public void forgetRequests() {
        // The list is static, so it is emptied before every test.
        requests.clear();
    }

    /** The newest request whose address contains the text, or "" if none. */
    public static String lastRequest(String text) {
        String last = "";
        for (String request : requests) {
            // Keeps the last match. A test can call contains on the result even when nothing
            // matched.
            last = request.contains(text) ? request : last;
        }
        return last;
    }

    /** Runs the action while requests whose address contains the text fail, until one failure is shown. */
    public static void withoutNetwork(String text, Runnable action) {
        // The action counts as finished only once a new toast appears. Requests still fail until
        // then, including retries.
        int toasts = ShadowToast.shownToastCount();
        unreachable = text;
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        unreachable = null;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks that network threads posted to the main looper. The condition is
            // checked only after that.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // Gives network threads time to reply between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static MainActivity startMain(Intent intent) {
        // setup runs create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The texts of one view of each row of a list, without the pull-to-refresh header and footer. */
    public static List<String> rows(AbsListView list, int textId) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The pull-to-refresh header wraps the adapter. Unwrapping it makes index 0 the first
        // lesson.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView builds a fresh row, so rows need not be on screen.
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /** Drags the list past its last row (up) or its first row (down), as a finger would. */
    public static void pull(PullToRefreshListView view, boolean up) {
        ListView list = view.getRefreshableView();
        // The list must sit at its end (up) or its start (down) for a drag to pull. Idling once
        // lets the selection be laid out.
        list.setSelection(up ? list.getCount() - 1 : 0);
        waitFor(() -> true);
        long t = SystemClock.uptimeMillis();
        // The finger moves 400 px in ten steps of 40, then lifts at the full distance. A negative
        // dy drags upward, past the last row.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dy = up ? -400 : 400;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** A mobile number that no other test uses. */
    public static String newPhone() {
        // nanoTime modulo 10^8, padded to eight digits. For example, 123456 gives "13800123456",
        // which is 11 digits.
        return String.format("138%08d", System.nanoTime() % 100000000);
    }

    /** Creates a user on the server, as a finished registration does. */
    public static void addUser(String phone, String pass) throws Exception {
        // Goes through the proxy selector as well, so it is recorded in requests.
        URL url = new URL("https://client.app.example/user/user.php?act=ex_register&phone=" + phone + "&pass=" + pass);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.getInputStream().close();
    }

    /** Logs in on the login page, opened with the center tab. */
    public static void login(MainActivity main, String user, String pass) {
        main.findViewById(R.id.rb_center).performClick();
        // Searching from the login button's parent keeps the lookups on the login page.
        View page = (View) main.findViewById(R.id.ib_login).getParent(); // the register page has the same ids
        ((EditText) page.findViewById(R.id.et_username)).setText(user);
        ((EditText) page.findViewById(R.id.et_password)).setText(pass);
        page.findViewById(R.id.ib_login).performClick();
    }

    public static boolean loggedIn(Context context) {
        // The same file and key that MainActivity reads for the center tab.
        return context.getSharedPreferences("user_file_cache", Context.MODE_PRIVATE).getBoolean("login", false);
    }
}
