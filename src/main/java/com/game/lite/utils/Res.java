/*
 * Turns a localisation key into display text in the language given by the current game config,
 * falling back to English when there is no config. Lookups go through str, which picks the
 * language, makes sure that language's dictionary exists, and then reads the key from it. The two
 * dictionaries are static maps built lazily, so a language's strings cost nothing until the first
 * lookup in it. Only Vietnamese and English are covered; other languages get an empty string.
 */
package com.game.lite.utils;

import android.content.Context;

import com.game.lite.components.GameConfigManager;

import java.util.HashMap;

public class Res {
	
	/**
	 * Both maps stay null until the first lookup in their language. After that they are reused for
	 * the life of the class, so they are filled at most once.
	 */
	private static HashMap<String, String> strings_en;
	private static HashMap<String, String> strings_vi;

	/**
	 * For example, a config language of "eng" and key STR_RETRY returns "Retry", and "VIE" returns
	 * "Thử lại" because matching ignores case. A key absent from the chosen map returns null from
	 * HashMap.get.
	 */
	public static String str(Context context, String key) {
		
		// Default lang if there is no game config
		String lang = Constants.LANG_EN;
		
		// The config is fetched twice. The second fetch runs only after the null check has passed,
		// and a null config keeps the "eng" default.
		if (GameConfigManager.getInstance().getGameConfig() != null) {
			lang = GameConfigManager.getInstance().getGameConfig().getLang();
		}
		
		// This call must come before the map read below, because a map that was never built would
		// throw a NullPointerException on get.
		initDictionary(lang);
		
		// This value is returned unchanged when the language matches neither branch, e.g. "zh_cn"
		// or "tha".
		String value = "";
		
		// The language constant is the receiver, so a null language from the config just fails
		// both comparisons and yields "" rather than throwing.
		if (Constants.LANG_VI.equalsIgnoreCase(lang)) {
			value = strings_vi.get(key);
		} else if (Constants.LANG_EN.equalsIgnoreCase(lang)) {
			value = strings_en.get(key);
		}

		return value;
	}

	/**
	 * Builds only the map for the requested language, and only when it is still null, so later
	 * calls for that language do nothing. Any language other than vie or eng leaves both maps
	 * untouched.
	 */
	private static void initDictionary(String lang) {
		if (Constants.LANG_VI.equalsIgnoreCase(lang)) {
			if (strings_vi == null) {
				strings_vi = new HashMap<String, String>();
				strings_vi.put(Constants.STR_HELLO, "Chào");
				strings_vi.put(Constants.STR_RELOAD, "Tải lại");
				strings_vi.put(Constants.STR_CONNECTION_LOST, "Oops! Mất kết nối");
				strings_vi.put(Constants.STR_ERROR_OCCURS, "Có lỗi xảy ra");
				strings_vi.put(Constants.STR_ERROR_CONNECTION, "Lỗi kết nối");
				strings_vi.put(Constants.STR_ERROR_CONNECTION_DETAILS, "Không thể kết nối đến máy chủ");
				strings_vi.put(Constants.STR_RETRY, "Thử lại");
				strings_vi.put(Constants.STR_EXIT_GAME, "Thoát");
				strings_vi.put(Constants.STR_CONNECTING_SERVER, "Đang kết nối");
				strings_vi.put(Constants.STR_COPIED_TO_CLIPBOARD, "Đã copy!");
				strings_vi.put(Constants.STR_CHANGE_PROFILE_IMAGE, "Thay ảnh đại diện");
				strings_vi.put(Constants.STR_TAKE_PHOTO, "Chụp ảnh");
				strings_vi.put(Constants.STR_CHOOSE_FROM_GALLERY, "Chọn từ Bộ sưu tập");
				strings_vi.put(Constants.STR_CANCEL, "Hủy");
				strings_vi.put(Constants.STR_OK, "OK");
				strings_vi.put(Constants.STR_CHOOSE_PHOTO, "Chọn ảnh");
				strings_vi.put(Constants.STR_ARE_YOU_SURE, "Bạn chắc chắn?");
				strings_vi.put(Constants.STR_UPLOAD_IMAGE_SUCCESSFULLY, "Tải ảnh đại diện thành công");
				strings_vi.put(Constants.STR_DRAW_OVER_APPS_TITLE, "Chú ý");
				strings_vi.put(Constants.STR_DRAW_OVER_APPS_MESSAGE, "Bạn cần cung cấp quyền để game hoạt động tốt nhất");
			}
		} else if (Constants.LANG_EN.equalsIgnoreCase(lang)) {
			if (strings_en == null) {
				strings_en = new HashMap<String, String>();
				strings_en.put(Constants.STR_HELLO, "Hello");
				strings_en.put(Constants.STR_RELOAD, "Reload");
				strings_en.put(Constants.STR_CONNECTION_LOST, "Oops! Connection lost");
				strings_en.put(Constants.STR_ERROR_OCCURS, "Oops! Something went wrong");
				strings_en.put(Constants.STR_ERROR_CONNECTION, "Connection error");
				strings_en.put(Constants.STR_ERROR_CONNECTION_DETAILS, "Unable to connect to server");
				strings_en.put(Constants.STR_RETRY, "Retry");
				strings_en.put(Constants.STR_EXIT_GAME, "Exit");
				strings_en.put(Constants.STR_CONNECTING_SERVER, "Connecting to server");
				strings_en.put(Constants.STR_COPIED_TO_CLIPBOARD, "Copied!");
				strings_en.put(Constants.STR_CHANGE_PROFILE_IMAGE, "Change your profile image");
				strings_en.put(Constants.STR_TAKE_PHOTO, "Take photo");
				strings_en.put(Constants.STR_CHOOSE_FROM_GALLERY, "Choose from Gallery");
				strings_en.put(Constants.STR_CANCEL, "Cancel");
				strings_en.put(Constants.STR_OK, "OK");
				strings_en.put(Constants.STR_CHOOSE_PHOTO, "Choose photo");
				strings_en.put(Constants.STR_ARE_YOU_SURE, "Are you sure?");
				strings_en.put(Constants.STR_UPLOAD_IMAGE_SUCCESSFULLY, "Profile image uploaded successfully");
				strings_en.put(Constants.STR_DRAW_OVER_APPS_TITLE, "Notice");
				strings_en.put(Constants.STR_DRAW_OVER_APPS_MESSAGE, "You have to grant Draw Over Apps permission for our game to perform full features");
			}
		}
	}
}
