/*
 * Drives the high and middle school list pages through their tabs, filters, sort buttons and pull
 * gestures. A pull up loads the next page, and a pull down reloads the first page. The tests also
 * cover recovery after a failed load, an empty filter and the end of the list. Row texts are read
 * through the list's inner adapter.
 */
package com.zenterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenterio.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ListTest extends AppTestBase {
    private MainActivity main;
    private PullToRefreshListView view;
    private ListView list;

    /** Opens a lesson list with its tab and waits for its first page. */
    private void open(int tab, int listId, int rows) {
        // A new main screen for each open, so filters chosen earlier in a test don't carry over.
        main = startMain(new Intent());
        main.findViewById(tab).performClick();
        view = main.findViewById(listId);
        list = view.getRefreshableView();
        // The wait needs the exact row count, so 0 means waiting for the failed load to leave the
        // list empty.
        waitFor(() -> titles().size() == rows);
    }

    private List<String> titles() {
        return rows(list, R.id.tv_high_second_subjuct_item);
    }

    private void assertRowTapOpens(String title, String xueduan) {
        list.performItemClick(null, 1, 0); // row 0 is the pull-to-refresh header
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(title, detail.getStringExtra("titleDetail"));
        assertEquals(xueduan, detail.getStringExtra("xueduan"));
    }

    @Test
    public void highSchoolList() {
        open(R.id.rb_high, R.id.pull_refresh_grid, 5);
        // The math filter narrows the list to three rows; btn_hot then returns the same three in
        // reverse order.
        main.findViewById(R.id.tv_math).performClick();
        waitFor(() -> titles().equals(Arrays.asList("知识点：三角函数图像", "高考复习：函数与方程", "真题解析：导数压轴题")));
        main.findViewById(R.id.btn_hot).performClick();
        waitFor(() -> titles().equals(Arrays.asList("真题解析：导数压轴题", "高考复习：函数与方程", "知识点：三角函数图像")));
        main.findViewById(R.id.tv_chinese).performClick();
        waitFor(() -> titles().size() == 5);
        // A pull up adds page 2 to the five rows, 5 → 7; a pull down reloads page 1, 7 → 5.
        pull(view, true);
        waitFor(() -> titles().size() == 7);
        pull(view, false);
        waitFor(() -> titles().size() == 5);
        pull(view, true); // paging starts again after the pull-down
        waitFor(() -> titles().size() == 7);
        assertRowTapOpens("真题解析：全国卷作文审题", "high");
        main.findViewById(R.id.btn_best).performClick();
        // btn_best sorts the list, and the request then carries paixu=3.
        waitFor(() -> lastRequest("act=list").contains("paixu=3"));
        // No request address may hold the text "null" from an unset filter or sort value.
        assertFalse(requests.toString().contains("null"));
    }

    @Test
    public void middleSchoolList() {
        open(R.id.rb_second, R.id.second_pull_refresh_grid, 5);
        main.findViewById(R.id.second_tv_math).performClick();
        waitFor(() -> titles().equals(Arrays.asList("基础复习：有理数运算", "中考复习：一次函数")));
        main.findViewById(R.id.second_tv_chinese).performClick();
        waitFor(() -> titles().size() == 5);
        // Counts the "page=" parameters: a request with two would split into three parts and give
        // 2.
        assertEquals(1, lastRequest("act=list").split("page=").length - 1); // filters don't pile up
        pull(view, true);
        waitFor(() -> titles().size() == 6);
        assertRowTapOpens("基础复习：词语运用", "second");
        main.findViewById(R.id.second_btn_best).performClick();
        waitFor(() -> lastRequest("act=list").contains("paixu=3"));
        assertFalse(requests.toString().contains("null"));
    }

    /** Opens the list while it can't load and pulls down; then again, and pulls up. */
    private void pullsAfterAFailedLoad(int tab, int listId) {
        // withoutNetwork returns only after the failure toast, and the network works again after
        // that.
        withoutNetwork("act=list", () -> open(tab, listId, 0));
        pull(view, false); // no list yet
        waitFor(() -> titles().size() == 5);
        withoutNetwork("act=list", () -> open(tab, listId, 0));
        pull(view, true); // no list yet: page 1
        waitFor(() -> titles().size() == 5);
    }

    @Test
    public void highSchoolPullsAfterAFailedLoad() {
        pullsAfterAFailedLoad(R.id.rb_high, R.id.pull_refresh_grid);
        // Page 2 fails first; the next pull asks for page 2 again rather than skipping it.
        withoutNetwork("act=list", () -> pull(view, true));
        pull(view, true); // the failed page again
        waitFor(() -> titles().size() == 7);
    }

    @Test
    public void middleSchoolPullsAfterAFailedLoad() {
        pullsAfterAFailedLoad(R.id.rb_second, R.id.second_pull_refresh_grid);
        withoutNetwork("act=list", () -> open(R.id.rb_second, R.id.second_pull_refresh_grid, 0));
        // The network works again by now; the chemistry filter has no lessons and shows the empty
        // list toast.
        main.findViewById(R.id.second_tv_chemical).performClick(); // an empty first list
        waitFor(() -> "视频正在录制中,暂时没有数据".equals(ShadowToast.getTextOfLatestToast()));
        pull(view, false);
        // A pull down on the empty list shows a different toast text, and the refresh indicator
        // must stop.
        waitFor(() -> "视频录制中，暂时没有数据".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(view.isRefreshing());
    }

    @Test
    public void emptyFilterAndLastPage() {
        open(R.id.rb_high, R.id.pull_refresh_grid, 5);
        pull(view, true);
        waitFor(() -> titles().size() == 7);
        // After two pages, a third pull up gets no more rows: the list stays at 7 and shows the
        // end toast.
        pull(view, true);
        waitFor(() -> "已经到最底部，没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, titles().size());

        // An empty filter clears the rows and shows the toast for an empty list.
        main.findViewById(R.id.tv_chemical).performClick();
        waitFor(() -> titles().isEmpty());
        assertEquals("视频正在录制中,暂时没有数据", ShadowToast.getTextOfLatestToast());
    }
}
