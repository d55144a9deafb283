/*
 * Integer codes in separate groups: network type, help screens, coupon nature, menu items, share
 * result and popup kinds. Values repeat across groups (1 is WIFI, HELP_SALLES,
 * COUPON_NATURE_MOBILE, MENU_QUITTER, SHARE_SUCCESS and POPUP_QUIT), so a code means something
 * only within its own group.
 */
package fr.fenroren.cineday.enums;

public class WednesdayEnums {

    public final static int WIFI = 1;
    /**
     * Declared out of numeric order: EDGE is 2 and 3G is 3.
     */
    public final static int MOBILE_3G = 3;
    public final static int MOBILE_EDGE = 2;

    public final static int HELP_SALLES = 1;
    public final static int HELP_COUPON = 2;

    public final static int COUPON_NATURE_MOBILE = 1;
    public final static int COUPON_NATURE_INTERNET = 2;

    public final static int MENU_QUITTER = 1;

    public final static int MENU_MAP_CENTER_ME = 10;
    public final static int MENU_MAP_SATELLITE = 11;
    public final static int MENU_MAP_NORMAL = 12;
    public final static int MENU_MAP_BACK = 13;

    public final static int MENU_INFOS = 30;
    public final static int MENU_BACK = 40;
    public final static int MENU_MAP = 50;
    public final static int MENU_REMOVE_ALL_SALLES = 90;

    public final static int SHARE_FAIL = 0;
    public final static int SHARE_SUCCESS = 1;

    /**
     * POPUP_QUIT, declared last, takes the lowest popup value, 1.
     */
    public final static int POPUP_AMP_3G_WIFI = 2;
    public final static int POPUP_AMP_VERSION = 3;
    public final static int POPUP_AMP_DEFAULT = 4;
    public final static int POPUP_AMP_TOKEN = 5;
    public final static int POPUP_INVITE_FRIEND = 6;
    public final static int POPUP_RATING = 7;
    public final static int POPUP_SHARE = 8;
    public final static int POPUP_APP_PLUS = 9;
    public final static int POPUP_QUIT = 1;
}
