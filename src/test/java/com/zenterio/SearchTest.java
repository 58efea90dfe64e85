/*
 * Drives the search screen opened from the home page's search button. The tests cover a hot word
 * that fills the box, a search that shows the result panel, a new query that replaces the results,
 * and a tap on a result that opens the detail screen. They also cover paging after a failed query
 * and a query with no results.
 */
package com.zenterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenterio.ui.MainActivity;
import com.zenterio.ui.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class SearchTest extends AppTestBase {
    private SearchActivity search;

    /** Opens the search screen from the home page's search button. */
    private void open() {
        MainActivity main = startMain(new Intent());
        main.findViewById(R.id.search).performClick();
        // The intent recorded from the main screen is built into a real SearchActivity.
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private List<String> titles() {
        return rows(list(), R.id.tv_high_second_subjuct_item);
    }

    private ListView list() {
        return view().getRefreshableView();
    }

    private PullToRefreshListView view() {
        return search.findViewById(R.id.search_pull_refresh);
    }

    /** Opens the search screen and searches while the search can't reach the server. */
    private void failedSearch(String text) {
        open();
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        withoutNetwork("act=query", () -> search.findViewById(R.id.search_search).performClick());
    }

    @Test
    public void hotWordSearchListsLessonsThatOpen() {
        open();
        // A hot word button only fills the search box; the search runs on the search button.
        search.findViewById(R.id.search_high_parsing).performClick();
        assertEquals("真题解析", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        search.findViewById(R.id.search_search).performClick();
        // Searching shows the result panel and hides the recommendation text.
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_result_listview).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.ll_recommend_text).getVisibility());
        waitFor(() -> titles().equals(Arrays.asList("真题解析：阅读理解", "真题解析：导数压轴题", "真题解析：名句默写",
                "真题解析：全国卷作文审题", "真题解析：全国卷古诗词鉴赏")));

        ((EditText) search.findViewById(R.id.et_search)).setText("函数");
        search.findViewById(R.id.search_search).performClick();
        // The second query replaces the first query's results instead of adding to them.
        waitFor(() -> titles().equals(Arrays.asList("中考复习：一次函数", "知识点：三角函数图像", "高考复习：函数与方程")));
        // Position 1 is the first result, since position 0 is the pull-to-refresh header.
        list().performItemClick(null, 1, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals("中考复习：一次函数", detail.getStringExtra("titleDetail"));
        assertEquals("second", detail.getStringExtra("xueduan"));
    }

    @Test
    public void pullsAfterAFailedSearch() {
        // After a failed query, a pull up loads page 1 (10 rows), the next pull up loads page 2
        // (13 rows), and a pull down goes back to page 1.
        failedSearch("复习");
        pull(view(), true); // no list yet: page 1
        waitFor(() -> titles().size() == 10);
        pull(view(), true);
        waitFor(() -> titles().size() == 13);
        pull(view(), false); // page 1 again
        waitFor(() -> titles().size() == 10);

        // Fails the same query again on a fresh screen, this time followed by a pull down.
        failedSearch("复习");
        pull(view(), false); // no list yet
        waitFor(() -> titles().size() == 10);
    }

    @Test
    public void searchThatFindsNothing() {
        open();
        ((EditText) search.findViewById(R.id.et_search)).setText("微积分");
        search.findViewById(R.id.search_search).performClick();
        // A query with no match shows the not-found toast and leaves the result list empty.
        waitFor(() -> "没有找到相关课程".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(titles().isEmpty());
    }
}
