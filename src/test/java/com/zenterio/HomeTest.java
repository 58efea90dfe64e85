/*
 * Drives the home page of the main screen against the server that the tests start. The tests check
 * the three lesson grids, the carousel dots and a recommended image. They check that taps open the
 * detail screen or jump to a filtered list page. One test checks that a reply in CacheUtils shows
 * before the server replies.
 */
package com.zenterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenterio.ui.DetailActivity;
import com.zenterio.ui.MainActivity;
import com.zenterio.utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

public class HomeTest extends AppTestBase {

    @Test
    public void startShowsTheHomePageFromTheServer() throws Exception {
        MainActivity main = startMain(new Intent());
        GridView recommend = main.findViewById(R.id.gv_reconmmend);
        // The recommendation grid gets its adapter once the home reply is parsed; the other two
        // grids are checked only after that.
        waitFor(() -> recommend.getAdapter() != null);
        assertEquals(6, ((GridView) main.findViewById(R.id.gv_highSchool)).getAdapter().getCount());
        assertEquals(6, ((GridView) main.findViewById(R.id.gv_secondSchool)).getAdapter().getCount());
        // The titles are read through the adapter, so their order is the order of the reply.
        assertEquals(Arrays.asList("真题解析：导数压轴题", "中考复习：一次函数", "真题解析：全国卷作文审题", "高考复习：函数与方程"),
                rows(recommend, R.id.tv_subjuct_item));

        // one dot per carousel entry; the dot of the entry shown is the enabled one
        LinearLayout dots = main.findViewById(R.id.ll_point_group);
        ViewPager carousel = main.findViewById(R.id.viewpager_main);
        assertEquals(3, dots.getChildCount());
        for (int i = 0; i < 3; i++) {
            // The carousel position can pass the entry count, hence the modulo: at item 4, only
            // dot 1 would be enabled.
            assertEquals(i == carousel.getCurrentItem() % 3, dots.getChildAt(i).isEnabled());
        }

        // a recommended lesson shows the image that the server returned for it
        waitFor(() -> recommend.getChildCount() > 0 && image(recommend).getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) image(recommend).getDrawable()).getBitmap();
        try (InputStream in = new URL("http://video.example/img/8.png").openStream()) {
            // Comparing one pixel with the image fetched straight from the same address shows that
            // the grid drew that image.
            assertEquals(BitmapFactory.decodeStream(in).getPixel(0, 0), shown.getPixel(0, 0));
        }
    }

    private static ImageView image(GridView recommend) {
        return recommend.getChildAt(0).findViewById(R.id.iv_reconmmend_iamge);
    }

    @Test
    public void lessonAndSectionTapsOpenTheirPages() {
        MainActivity main = startMain(new Intent());
        GridView high = main.findViewById(R.id.gv_highSchool);
        waitFor(() -> high.getAdapter() != null);
        // Position 0 of the high school grid; the intent carries the lesson title and the school
        // stage.
        high.performItemClick(null, 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("知识点：牛顿运动定律", detail.getStringExtra("titleDetail"));
        assertEquals("high", detail.getStringExtra("xueduan"));

        // a tap on the carousel before it first moves opens the entry shown
        ViewPager carousel = main.findViewById(R.id.viewpager_main);
        assertEquals(0, carousel.getCurrentItem());
        View shown = carousel.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same time and place form a tap on the page the carousel shows.
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("中考复习：时态与语态", shadowOf(main).getNextStartedActivity().getStringExtra("titleDetail"));

        // A home section button moves the pager to page 1 and checks that page's theme filter; the
        // list then loads the filtered rows.
        main.findViewById(R.id.ib_high_parsing).performClick();
        ViewPager pager = main.findViewById(R.id.main_content);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.tv_high_exam)).isChecked());
        ListView highList = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        waitFor(() -> rows(highList, R.id.tv_high_second_subjuct_item).equals(
                Arrays.asList("真题解析：名句默写", "真题解析：全国卷作文审题", "真题解析：全国卷古诗词鉴赏")));

        main.findViewById(R.id.rb_home).performClick();
        main.findViewById(R.id.ib_home_second_review).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.second_tv_high_exam)).isChecked());
        ListView second = ((PullToRefreshListView) main.findViewById(R.id.second_pull_refresh_grid)).getRefreshableView();
        waitFor(() -> rows(second, R.id.tv_high_second_subjuct_item).equals(
                Arrays.asList("中考复习：作文开头与结尾", "中考复习：古诗文默写", "中考复习：记叙文阅读")));
        // None of the loads above may have shown the network failure toast.
        assertFalse(ShadowToast.showedToast("访问失败，请检查网络问题"));

        // each page keeps its own choice: the high-school page opens on its theme again
        MainActivity again = startMain(new Intent());
        again.findViewById(R.id.rb_high).performClick();
        assertTrue(((RadioButton) again.findViewById(R.id.tv_high_exam)).isChecked());
    }

    @Test
    public void cachedReplyShowsBeforeTheServers() {
        // The cache key is the home request address, so the stored reply stands in for that
        // request.
        String url = "http://client.app.example/v/vkt.php?secret_key=YOUR_SECRET_KEY&act=index";
        String lesson = "{\"title_g\":\"缓存的课程\",\"xueduan\":\"3\"}";
        // One lesson goes in both show_xh and show_tj, so the recommendation grid has exactly one
        // row to show from the cache.
        CacheUtils.putString(RuntimeEnvironment.getApplication(), url,
                "{\"state\":\"1\",\"show_xh\":[" + lesson + "],\"show_gz\":[],\"show_cz\":[],\"show_tj\":[" + lesson + "]}");
        // Only created, not started, so no server reply can have arrived yet.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // the pager adds no page before the window shows; its adapter hands out the home page's view
        ViewPager pager = controller.get().findViewById(R.id.main_content);
        // Instantiating and then destroying takes the home view out of the adapter without leaving
        // it added to the pager.
        View home = (View) pager.getAdapter().instantiateItem(pager, 0);
        pager.getAdapter().destroyItem(pager, 0, home);
        GridView recommend = home.findViewById(R.id.gv_reconmmend);
        assertEquals(Arrays.asList("缓存的课程"), rows(recommend, R.id.tv_subjuct_item));
        controller.start().resume().visible();
        // Once the activity is visible, the server's reply replaces the cached row with four rows.
        waitFor(() -> rows(recommend, R.id.tv_subjuct_item).size() == 4);
    }
}
