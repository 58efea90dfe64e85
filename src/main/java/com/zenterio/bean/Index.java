/*
 * Holds the home-page reply: a status code, a message and four lists of shows, one for each of
 * show_cz, show_xh, show_gz and show_tj. Every entry type has the same core fields: id, title,
 * url, director, four image keys, title_g, click_month and xg_url. ShowXH also has log and
 * xueduan, and ShowTj also has xueduan. The classes hold data only and have no behaviour.
 */
package com.zenterio.bean;

import java.util.List;

/**
 * 首页数据
 */

public class Index {
    public String state;
    public String msg;
    public List<ShowCZ> show_cz;

    /**
     * Entry type for show_cz, with only the shared core fields.
     */
    public class ShowCZ {
        public String show_id;
        public String title;
        public String url;
        public String director;
        public String image_android_z_image;
        public String image_android_t_image;
        public String image_iphone_z_image;
        public String image_iphone_t_image;
        public String title_g;
        public String click_month;
        public String xg_url;

    }

    public List<ShowXH> show_xh;

    /**
     * Unlike ShowCZ, it also carries log and xueduan.
     */
    public class ShowXH {
        public String show_id;
        public String title;
        public String url;
        public String director;
        public String image_android_z_image;
        public String image_android_t_image;
        public String image_iphone_t_image;
        public String image_iphone_z_image;
        public String title_g;
        public String click_month;
        public String xg_url;
        public String log;
        public String xueduan;
    }

    public List<ShowGZ> show_gz;

    /**
     * Same fields as ShowCZ. The two iphone image fields are declared in the other order, which
     * makes no difference to name-based mapping.
     */
    public class ShowGZ {
        public String show_id;
        public String title;
        public String url;
        public String director;
        public String image_android_z_image;
        public String image_android_t_image;
        public String image_iphone_t_image;
        public String image_iphone_z_image;
        public String title_g;
        public String click_month;
        public String xg_url;
    }

    public List<ShowTj> show_tj;

    /**
     * ShowGZ's fields plus xueduan.
     */
    public class ShowTj {
        public String show_id;
        public String title;
        public String url;
        public String director;
        public String image_android_z_image;
        public String image_android_t_image;
        public String image_iphone_t_image;
        public String image_iphone_z_image;
        public String title_g;
        public String click_month;
        public String xg_url;
        public String xueduan;
    }
}
