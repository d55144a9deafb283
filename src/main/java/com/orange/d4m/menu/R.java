package com.orange.d4m.menu;

public final class R {
    public static final class drawable {
        public static int button_background=0x7f020057;
        public static int button_background_default=0x7f020058;
        public static int button_background_selected=0x7f02005a;
        public static int button_menu_background=0x7f020065;
        public static int button_menu_background_default=0x7f020066;
        public static int button_menu_background_pressed=0x7f020067;
        public static int button_menu_background_selected=0x7f020068;
        public static int button_menu_img_background_focus=0x7f020069;
        public static int button_menu_img_background_pressed=0x7f02006a;
        public static int menu_default_icon=0x7f02012b;
        public static int menu_ics_background_disabled=0x7f02012e;
        public static int menu_ics_background_focus=0x7f02012f;
        public static int menu_ics_background_normal=0x7f020130;
        public static int menu_ics_background_pressed=0x7f020131;
        public static int menu_ics_border=0x7f020133;
        public static int menu_ics_selector_background=0x7f020134;
    }
    public static final class layout {
        public static int button_layout=0x7f03003a;
        public static int d4m_menu_ics_row=0x7f030056;
        public static int d4m_menu_layout=0x7f030057;
    }
    public static final class id {
        public static int d4m_menu_title=0x7f0b01a5;
        public static int d4m_menu_listview=0x7f0b01a6;
    }
    public static final class style {
        public static int Menu4_13=0x7f060008;
        public static int MenuAnimation4_13=0x7f060009;
        public static int Menu14=0x7f06000a;
        public static int MenuAnimation14=0x7f06000b;
        public static int Menu14ListViewStyle=0x7f06000c;
        public static int MenuButton=0x7f06000d;
    }
    public static final class anim {
        public static int menu_ics_in=0x7f04000d;
        public static int menu_ics_out=0x7f04000e;
        public static int menu_in=0x7f04000f;
        public static int menu_out=0x7f040010;
    }
    public static final class dimen {
        public static int btn_menu_height=0x7f0a001d;
        public static int btn_menu_text_size=0x7f0a001e;
        public static int menu_api_14_row_menu_height=0x7f0a001f;
        public static int menu_api14_width=0x7f0a0020;
    }
    public static final class color {
        public static int button_text_color_selector=0x7f08004d;
        public static int menu_ics_text_selector=0x7f080052;
        public static int menu_ics_background=0x7f08002a;
        public static int menu_ics_background_pressed=0x7f08002b;
        public static int menu_ics_background_disabled=0x7f08002c;
        public static int menu_ics_background_pressed_alpha=0x7f08002d;
        public static int menu_ics_background_border=0x7f08002e;
        public static int menu_ics_divider=0x7f08002f;
        public static int menu_ics_border=0x7f080030;
        public static int menu_item_background=0x7f080022;
        public static int menu_item_background_pressed=0x7f080023;
        public static int menu_item_text_normal=0x7f080024;
        public static int menu_item_text_pressed=0x7f080025;
        public static int menu_item_text_disabled=0x7f080026;
        public static int menu_ics_item_text_normal=0x7f080027;
        public static int menu_ics_item_text_pressed=0x7f080028;
        public static int menu_ics_item_text_disabled=0x7f080029;
    }
}
