/*
 * Shared constants for the app, held as static final strings: one server script URL, the local
 * folders for app files and images, and the short names the app sends to that server to pick an
 * action. Because the class extends GlobalVar, these sit beside that base class's members under
 * one type. APP_IMAGE_FLODER is the only value built from another.
 */
package com.pridato.wanmao.global;

import org.obsalor.library_main.GlobalVar;

public class MyGlobal extends GlobalVar {

    public static final String SERVER_URL = "https://mobile.shop.example/index.php";

    /**
     * Folders under CommonUtil.getRootFilePath(). Both end in "/": callers append file names
     * straight after APP_IMAGE_FLODER (MyinfoFragment), and the image folder sits inside the app
     * folder, so clearing APP_FLODER (SettingFragment) clears the pictures too.
     */
    public static final String APP_FLODER = "wanmao/";
    /**
     * Built at compile time as "wanmao/" + "image/" = "wanmao/image/", so renaming APP_FLODER
     * moves the image folder with it and keeps it inside the folder that gets cleared.
     */
    public static final String APP_IMAGE_FLODER = APP_FLODER + "image/";

    public static final String API_LOGIN = "login";
    public static final String API_INDEX= "index";
    public static final String API_MEMBER= "member_index";
    public static final String API_MEMBER_INFO= "member_information";

    public static final String API_EDIT_INFO= "member_information_edit";
    public static final String API_EDIT_INFO_ICON= "uploa_avatar";

    public static final String API_GOODS= "goods";
    public static final String API_CAR= "member_cart";
    public static final String API_ORDER_MENU= "member_order";
    public static final String API_MEMBER_VOUCHER = "member_voucher";
    public static final String API_MEMBER_PAYMENT= "member_payment";
    public static final String API_GOODS_CLASS= "goods_class";
    public static final String API_GOODS_LIST= "goods_list";
    public static final String API_KEY_METHOD = "act";
    public static final String API_UPLOAD = "sns_album";
    public static final String API_FAVORITES = "member_favorites";
    public static final String API_FAVORITES_LIST = "favorites_list";

    public static final String API_ADDRESS = "member_address";
    public static final String API_FEEDBACK = "member_feedback";
    public static final String API_EVALUATE = "member_evaluate";
    public static final String API_REPLY = "evaluate_goods";
    public static final String API_MEMBER_BUY = "member_buy";
    public static final String API_OP= "op";
}
