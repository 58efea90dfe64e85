/*
 * Exercises the lesson detail screen. Each test opens it from the home grid, or directly with
 * extras, and builds the activities that it starts. The tests check the related lessons list and
 * the login gate on the video. They also check the failure toast when the related lessons address
 * does not answer.
 */
package com.zenterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenterio.ui.DetailActivity;
import com.zenterio.ui.MainActivity;
import com.zenterio.ui.PlayActivity;
import com.zenterio.view.StreamVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

public class DetailTest extends AppTestBase {

    /** Opens the detail page of the home page's fourth high-school lesson (高中数学, 知识点：三角函数图像). */
    private DetailActivity openFromHome() {
        // Builds a fresh main screen for each call, so each test starts from the home page.
        MainActivity main = startMain(new Intent());
        GridView high = main.findViewById(R.id.gv_highSchool);
        // A non-null adapter means the home data has arrived.
        waitFor(() -> high.getAdapter() != null);
        high.performItemClick(null, 3, 0);
        // Robolectric only records started activities, so the recorded intent is built into a real
        // DetailActivity here.
        return Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(DetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void relatedLessonsLoadAndShowAtTheTop() {
        DetailActivity detail = openFromHome();
        assertEquals("高中课程详情", text(detail, R.id.iv_title));
        assertEquals("知识点：三角函数图像", text(detail, R.id.tv_detail_title));
        ListView related = detail.findViewById(R.id.lv_related_course);
        // Checks the adapter's rows, which exist before layout; the next wait is for laid-out
        // child views, which the click needs.
        waitFor(() -> rows(related, R.id.detail_tv_title).equals(Arrays.asList("真题解析：导数压轴题", "高考复习：函数与方程")));
        waitFor(() -> related.getChildCount() == 2);
        // Row 1 is the second related lesson, and tapping it replaces the shown lesson in place
        // without a new activity.
        related.performItemClick(related.getChildAt(1), 1, 0);
        assertEquals("高考复习：函数与方程", text(detail, R.id.tv_detail_title));
        assertEquals("赵老师", text(detail, R.id.tv_director));
        assertEquals("760", text(detail, R.id.tv_playmun));
        detail.findViewById(R.id.ib_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void videoTapAsksForLoginThenPlays() throws Exception {
        // A fresh number, registered on the server first, so the later login succeeds.
        String phone = newPhone();
        addUser(phone, "secret");
        DetailActivity detail = openFromHome();
        detail.findViewById(R.id.iv_video_detail).performClick();
        assertEquals("请登录后观看视频", ShadowToast.getTextOfLatestToast());
        // The intent started by the detail screen opens the main screen on page 3 with the center
        // tab checked, just as MainActivity's fromDetail branch does while logged out.
        MainActivity main = startMain(shadowOf(detail).getNextStartedActivity());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_content)).getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_center)).isChecked());

        login(main, phone, "secret");
        // Login is detected through the same flag in user_file_cache that MainActivity reads.
        waitFor(() -> loggedIn(main));
        detail.findViewById(R.id.iv_video_detail).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
        ViewGroup content = player.findViewById(android.R.id.content);
        // PlayActivity makes the video view its whole content, so it is the first child of the
        // content frame.
        ShadowVideoView video = shadowOf((StreamVideoView) content.getChildAt(0));
        assertEquals("http://video.example/video/10.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void relatedLessonsFailWhenTheServerDoesNotAnswer() {
        // The related address points where nothing answers, so the load fails; the xueduan extra
        // still decides the title.
        Intent intent = new Intent().putExtra("xueduan", "second").putExtra("relatedUrl", "http://127.0.0.1:9/none");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        waitFor(() -> "访问失败，请检查网络问题".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("初中课程详情", text(detail, R.id.iv_title));
    }
}
