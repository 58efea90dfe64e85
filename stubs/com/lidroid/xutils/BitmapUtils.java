// Stand-in for xUtils 2 (not served by any registry): loads an image off the main thread
// and sets it into the view on the main thread; a failed load leaves the view as it was.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class BitmapUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final BitmapFactory.Options options = new BitmapFactory.Options();

    /**
     * This stub ignores the context and caches nothing, unlike xUtils, which keeps image caches.
     */
    public BitmapUtils(Context context) {
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        options.inPreferredConfig = config;
    }

    public void display(final ImageView view, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = HttpUtils.fetch("GET", url, null);
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    if (bitmap == null) {
                        return;
                    }
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // the placeholder that the caller set stays
                }
            }
        }).start();
    }
}
