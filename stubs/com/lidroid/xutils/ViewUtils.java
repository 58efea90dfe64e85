// Stand-in for xUtils 2 (not served by any registry): fills @ViewInject fields from a view.
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {
    public static void inject(Object handler, View view) {
        // Only @ViewInject fields are filled; xUtils also binds event annotations such as
        // @OnClick, which are ignored here.
        for (Field field : handler.getClass().getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(handler, view.findViewById(inject.value()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
