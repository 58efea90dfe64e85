/*
 * Holds a search reply: status, message and a list of matches. Each match has the core show fields
 * plus xueduan.
 */
package com.zenterio.bean;

import java.util.List;

public class Search {
    public List<Data> data;
    public String state;
    public String msg;
    public class Data {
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
        public String xueduan;
    }
}
