package com.orange.d4m.gallery;

public final class R {
    public static final class anim {
        public static int default_fade_in=0x7f040002;
        public static int photo_show=0x7f040011;
        public static int thumbs_fade_in=0x7f040022;
        public static int thumbs_fade_out=0x7f040023;
    }
    public static final class attr {
        public static int galleryD4MItemBackground=0x7f010039;
    }
    public static final class dimen {
        public static int big_pg_default_dimension=0x7f0a0021;
        public static int thumb_pg_default_dimension=0x7f0a0022;
        public static int gal_d4m_pager_space=0x7f0a0036;
        public static int gal_d4m_thumbs_height=0x7f0a0034;
        public static int gal_d4m_thumbs_pg_size=0x7f0a0037;
        public static int gal_d4m_thumbs_width=0x7f0a0035;
    }
    public static final class drawable {
        public static int carousel_off=0x7f020078;
        public static int carousel_off_pressed=0x7f020079;
        public static int carousel_on=0x7f02007a;
        public static int d4m_gallery_item_background=0x7f0200d1;
        public static int default_progress=0x7f0200da;
        public static int ic_launcher=0x7f0200fe;
        public static int no_picture=0x7f02014e;
        public static int no_picture_big=0x7f02014f;
        public static int no_picture_thumbs=0x7f020150;
        public static int pagination_off=0x7f020154;
        public static int pagination_on=0x7f020155;
        public static int progress_medium=0x7f020174;
        public static int tab_selected_bar_right=0x7f0201ba;
        public static int tabhost_bottom=0x7f0201be;
        public static int thumb_default_progress=0x7f0201c5;
    }
    public static final class id {
        public static int contact_tag=0x7f0b0001;
        public static int galleryPager=0x7f0b01f0;
        public static int galleryPhoto=0x7f0b01ee;
        public static int galleryThumbsPhoto=0x7f0b01f1;
        public static int imgBigPhoto=0x7f0b01ef;
        public static int progress_tag=0x7f0b0002;
        public static int small_gallery_container=0x7f0b0216;
        public static int small_gallery_scroll=0x7f0b0215;
        public static int small_gallery_thumb=0x7f0b0214;
        public static int url_tag=0x7f0b0000;
    }
    public static final class layout {
        public static int layout_appdemo=0x7f030060;
        public static int layout_big_photo=0x7f030061;
        public static int layout_photo_gallery=0x7f030062;
        public static int small_gallery_item=0x7f030076;
        public static int small_gallery_layout=0x7f030077;
    }
    public static final class string {
        public static int imageContentDescription=0x7f070068;
    }
    public static final class style {
        public static int StyleGalleryD4M=0x7f06004c;
        public static int Widget_Gallery_D4M=0x7f06004d;
    }
    public static final class styleable {
        public static final int[] gallery_d4m={
            0x7f010039
        };
        public static int gallery_d4m_galleryD4MItemBackground=0;
    };
}
