package com.zenterio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zenterio.ui.MainActivity;

import org.junit.Test;

public class HomeTest extends AppTestBase {

    @Test
    public void startShowsTheHomePageFromTheServer() {
        MainActivity main = startMain(new Intent());
        GridView recommend = main.findViewById(R.id.gv_reconmmend);
        waitFor(() -> recommend.getAdapter() != null);
        LinearLayout dots = main.findViewById(R.id.ll_point_group);
        assertEquals(3, dots.getChildCount());
        assertEquals(4, recommend.getAdapter().getCount());
    }
}
