package com.zenterio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.zenterio.ui.MainActivity;

import org.junit.Test;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (not part of the test run): starts the server stand-in and
 * MainActivity, waits for the home page, prints the lessons it lists and writes target/home.png.
 */
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = startMain(new Intent(Intent.ACTION_MAIN));
        GridView recommend = main.findViewById(R.id.gv_reconmmend);
        // Until the home page's data arrives, a grid's adapter is null and the count loop below
        // would throw.
        waitFor(() -> recommend.getAdapter() != null);
        for (int grid : new int[] {R.id.gv_highSchool, R.id.gv_secondSchool, R.id.gv_reconmmend}) {
            GridView view = main.findViewById(grid);
            System.out.println(main.getResources().getResourceEntryName(grid) + ":");
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                // a tap on a lesson opens its detail page with its titles
                view.performItemClick(null, i, 0);
                // Robolectric hands out each started intent once, so this reads the intent for
                // this tap only; a tap that starts nothing gives null here.
                Intent detail = shadowOf(main).getNextStartedActivity();
                System.out.println("  " + detail.getStringExtra("title") + " | " + detail.getStringExtra("titleDetail")
                        + " | " + detail.getStringExtra("director") + " | " + detail.getStringExtra("clickMonth"));
            }
        }
        // A fixed wait, since images load on their own threads and nothing here signals that they
        // are done.
        long end = System.currentTimeMillis() + 2000; // lets the lesson images arrive
        waitFor(() -> System.currentTimeMillis() > end);
        View screen = main.getWindow().getDecorView();
        // createBitmap throws if the decor view has not been laid out to a nonzero size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or this throws.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/home.png");
    }
}
