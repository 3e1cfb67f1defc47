/*
 * Two stand-alone helpers: one turns text into a hex SHA-1 checksum, the other turns any Drawable
 * into a Bitmap, reusing an existing bitmap when there is one.
 */
package com.game.lite.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

	/**
	 * SHA-1 of the UTF-8 bytes, as lower-case hex.
	 */
	public static String getSHACheckSum(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// A negative byte prints as its unsigned value, so -1 becomes "ff"; the 20-byte digest
			// therefore always gives 40 hex characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// The drawable's own bitmap object is returned, so drawing on the result also changes the
		// drawable.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Intrinsic sizes are -1 for drawables without one, and createBitmap rejects sizes below
		// 1, so each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds must cover the canvas or the drawable draws at its old bounds, possibly
		// leaving the bitmap blank.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
