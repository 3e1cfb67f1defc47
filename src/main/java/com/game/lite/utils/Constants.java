/*
 * Collects the fixed strings and numbers the SDK shares: its version label, request and permission
 * codes, preference names, language codes, the keys that Res looks up in its dictionaries, server
 * endpoint URLs and request header names. Every URL is built from BASE_URL_DOMAIN, which takes the
 * "mobgame.base_url" system property when it is set and otherwise wraps DOMAIN_NAME in an https
 * address. All URL fields are computed once, when the class is first loaded. The property
 * therefore has to be set before any code touches Constants.
 */
package com.game.lite.utils;

/**
 * Holds only static members, so callers read them through the class name and never need an
 * instance.
 */
public class Constants {
	
	// Sdk Version
	public static final String SDK_VERSION = "Lite.2.4.3.7.EC";
	
	//Permission
	public static final int REQUEST_CAMERA = 10;
	public static final int SELECT_FILE = 11;
	
	// Intent Action
	public static final String INTENT_FILTER = "com.mobgame.lite.broadcast";
	
	// Fragment Tag
	public static final String TAG_FRAGMENT = "tag_fragment";
	
	// Shared Preference
	public static final String SHARED_PREF_MAIN_ACTIVITY = "shared_pref_main_activity";
	public static final String SHARED_PREF_REFERRER = "shared_pref_referrer";
	public static final String SHARED_PREF_COOKIES = "shared_pref_cookies";
	public static final String SHARED_PREF_UNREAD_NTFS = "shared_pref_unread_ntfs";
	public static final String SHARED_PREF_INSTALL_SECRET = "shared_pref_install_secret";
	
	// Request Code
	public static final int REQUEST_CODE_PAYPAL_PAYMENT = 1;
	/**
	 * The codes in this block and the two permission codes above are pairwise distinct (1, 2, 3,
	 * 10, 11, 10001, 64206, 64207, 64213). A handler can tell them apart by value alone, so any
	 * new code must also avoid these values.
	 */
	public static final int REQUEST_CODE_PAYPAL_FUTURE_PAYMENT = 2;
	public static final int REQUEST_CODE_PAYPAL_PROFILE_SHARING = 3;
	public static final int REQUEST_CODE_GOOGLE_IN_APP_BILLING = 10001;
	public static final int REQUEST_CODE_FACEBOOK_LOGIN = 64206;
	public static final int REQUEST_CODE_FACEBOOK_SHARE = 64207;
	public static final int REQUEST_CODE_FACEBOOK_INVITE = 64213;
			
	// Localization
	public static final String LANG_VI = "vie";
	/**
	 * Only LANG_VI and LANG_EN have dictionaries in Res. Any other code here, such as "zh_cn",
	 * makes Res.str return an empty string for every key.
	 */
	public static final String LANG_EN = "eng";
	public static final String LANG_CN = "zh_cn";
	public static final String LANG_ID = "ind";
	public static final String LANG_TH = "tha";
	public static final String LANG_ES = "es_es";
	
	//Localization String
	public static final String STR_HELLO = "str_hello";
	/**
	 * Each STR_ key is put into both Res dictionaries. A new key must be added to both maps, or
	 * Res.str returns null for it in the language that lacks it.
	 */
	public static final String STR_RELOAD = "str_reload";
	public static final String STR_CONNECTION_LOST = "str_connection_lost";
	public static final String STR_ERROR_OCCURS = "str_error_occurs";
	public static final String STR_ERROR_CONNECTION = "str_error_connection";
	public static final String STR_ERROR_CONNECTION_DETAILS = "str_error_connection_details";
	public static final String STR_RETRY = "str_retry";
	public static final String STR_EXIT_GAME = "str_exit_game";
	public static final String STR_CONNECTING_SERVER = "str_connecting_server";
	public static final String STR_COPIED_TO_CLIPBOARD = "str_copied_to_clipboard";
	public static final String STR_CHANGE_PROFILE_IMAGE = "str_change_profile_image";
	public static final String STR_TAKE_PHOTO = "str_take_photo";
	public static final String STR_CHOOSE_FROM_GALLERY = "str_choose_from_gallery";
	public static final String STR_CANCEL = "str_cancel";
	public static final String STR_OK = "str_ok";
	public static final String STR_CHOOSE_PHOTO = "str_choose_photo";
	public static final String STR_ARE_YOU_SURE = "str_are_you_sure";
	public static final String STR_UPLOAD_IMAGE_SUCCESSFULLY = "str_upload_image_successfully";
	public static final String STR_DRAW_OVER_APPS_TITLE = "str_draw_over_apps_title";
	public static final String STR_DRAW_OVER_APPS_MESSAGE = "str_draw_over_apps_message";
	
	// Domain
	public static String DOMAIN_NAME = "api.gameportal.example";
	
	public static String BASE_URL_DOMAIN = System.getProperty("mobgame.base_url", "https://" + DOMAIN_NAME + "/plf");
	
	public static final String URL_USER_V3 = BASE_URL_DOMAIN + "/users/index1";
	// News
	public static final String URL_DASHBOARD = BASE_URL_DOMAIN + "/news/news+events";
	// Events
	public static final String URL_EVENT = BASE_URL_DOMAIN + "/categories/events_slider";
	// Vip
	public static final String URL_VIP = BASE_URL_DOMAIN + "/categories/guide/vip";
	// Package
	public static final String URL_PAYMENT_V3 = BASE_URL_DOMAIN + "/payments/payv";
	// Extras
	public static final String URL_EXTRAS = BASE_URL_DOMAIN + "/IngameCoinEvents/index";
	// Profile
	public static final String URL_PROFILE = BASE_URL_DOMAIN + "/users/view";
	
	public static final String URL_ACCOUNT_UPGRADE = BASE_URL_DOMAIN + "/users/show_popup_upgrade";
	public static final String URL_RECEIVE_MAC_ADDRESS = BASE_URL_DOMAIN + "/users/reveiceMacAddress";
	public static final String URL_RECEIVE_ACCESS_TOKEN = BASE_URL_DOMAIN + "/users/reveiceAccessTokenV2";
	public static final String URL_UPDATE_FROM_FACEBOOK = BASE_URL_DOMAIN + "/users/updateFromFacebookV2";
	public static final String URL_RECEIVE_IAB_RECEIPT = BASE_URL_DOMAIN + "/payments/googleRetrieveReceipt.json";
	public static final String URL_RECEIVE_PAYPAL_RECEIPT = BASE_URL_DOMAIN + "/payments/paypalRetrieveReceipt.json";
	public static final String URL_SAVE_CHARACTER = BASE_URL_DOMAIN + "/Oauthv2/saveCharacter.json";
	public static final String URL_SAVE_GCM = BASE_URL_DOMAIN + "/Oauthv2/saveGCM.json";
	public static final String URL_GET_GAME_V3 = BASE_URL_DOMAIN + "/Oauthv2/getInfoBeforeAuthenv3.json";
	public static final String URL_INFO_AFTER_V3 = BASE_URL_DOMAIN + "/Oauthv2/getInfoAfterAuthenv3.json";
	public static final String URL_UPLOAD_IMAGE = BASE_URL_DOMAIN + "/Oauthv2/uploadAvatar.json";
	
	// REQUEST HEADER PARAMS
	public static final String MOBGAME_REFERRER = "mobgame-distributor"; 
	/**
	 * These are header names only. Every name but MOBGAME_SIGN ("sign") carries the "mobgame-"
	 * prefix, so code matching headers by prefix would miss that one.
	 */
	public static final String MOBGAME_APPKEY = "mobgame-appkey";
	public static final String MOBGAME_TOKEN = "mobgame-token";
	public static final String MOBGAME_AREAID = "mobgame-area-id";
	public static final String MOBGAME_AREANAME = "mobgame-area-name";
	public static final String MOBGAME_ROLEID = "mobgame-role-id";
	public static final String MOBGAME_ROLENAME = "mobgame-role-name";
	public static final String MOBGAME_SIGN = "sign";
	public static final String MOBGAME_APP_VERSION = "mobgame-app-version";
	public static final String MOBGAME_APP_VERSION_CODE = "mobgame-app-version-code";
	public static final String MOBGAME_ORIENTATION = "mobgame-orientation";
	public static final String MOBGAME_RESOLUTION = "mobgame-resolution";
	public static final String MOBGAME_DEVICE = "mobgame-device";
	public static final String MOBGAME_OS = "mobgame-os";
	public static final String MOBGAME_SDK_VERSION = "mobgame-sdk-version";
	public static final String MOBGAME_ADVERTISING_ID = "mobgame-advertising-id";
	public static final String MOBGAME_NETWORK = "mobgame-network";
	
	public static final String ITEM_NEW = "item_new";
}
