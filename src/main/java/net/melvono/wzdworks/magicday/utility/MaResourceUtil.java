/*
 * Static helpers: resource strings, reading Arrays.toString text back into an int array, checks
 * for integer, decimal and email input, small string trims, dp to pixel conversion, and a box
 * blur.
 */
package net.melvono.wzdworks.magicday.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;

public class MaResourceUtil {

	public static String getStringResource(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * Reads the text of Arrays.toString, e.g. "[1, 0, 2]". Null or empty text gives an empty array.
	 */
	public static int[] convertFromStringToArray(String text) {
		if (text == null) return new int[0];
		// "[1, 0, 2]" becomes "1, 0, 2", and then the items 1, 0, 2. "[]" gives an empty array,
		// and a non-number item throws NumberFormatException.
		String body = text.replace("[", "").replace("]", "").trim();
		if (body.length() == 0) return new int[0];
		String[] items = body.split(",");
		int[] result = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			result[i] = Integer.parseInt(items[i].trim());
		}
		return result;
	}

	/**
	 * An empty array returns true.
	 */
	public static boolean isAllZero(int[] array) {
		for (int value : array) {
			if (value != 0) return false;
		}
		return true;
	}

	public static boolean isInteger(String text) {
		if (TextUtils.isEmpty(text)) return false;
		try {
			// Limited to the long range: "12.5" and "9223372036854775808" are both false.
			Long.parseLong(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isDecimal(String text) {
		if (TextUtils.isEmpty(text)) return false;
		try {
			// parseDouble also accepts forms such as "1e3" and "NaN".
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isEmail(String text) {
		return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}

	/** Drops the trailing dot of dates such as "2024. 1. 5.". */
	public static String removeLastDot(String text) {
		// Only one dot is dropped: "2024. 1. 5." becomes "2024. 1. 5". Null is returned as is.
		if (text != null && text.endsWith(".")) return text.substring(0, text.length() - 1);
		return text;
	}

	public static String removeCharAt(String text, int index) {
		// index must lie in 0..length-1, or substring throws.
		return text.substring(0, index) + text.substring(index + 1);
	}

	public static float getDpToPixel(Context context, float dp) {
		// For example, 16dp at density 2 gives 32px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static void setAlphaForView(View view, float alpha) {
		view.setAlpha(alpha);
	}

	/**
	 * Box blur (three passes) of a copy of the bitmap; radius in pixels.
	 */
	public static Bitmap fastblur(Bitmap source, int radius) {
		// The copy leaves the source untouched and is mutable, which setPixels needs.
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		// A radius below 1 returns the unblurred copy.
		if (radius < 1) return bitmap;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// Each pass blurs the rows into tmp, then the columns back into pix, so pix holds the
		// result after every pass.
		for (int pass = 0; pass < 3; pass++) {
			blurLine(pix, tmp, w, h, radius, 1, w);
			blurLine(tmp, pix, h, w, radius, w, 1);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// Averages each line of "len" pixels (step "step", lines "lineStep" apart) over [i-r, i+r].
	private static void blurLine(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		int[] sum = new int[4];
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			java.util.Arrays.fill(sum, 0);
			// Preloads positions 0..r-1; the main loop adds position i+r before writing i.
			for (int k = 0; k < Math.min(len, r); k++) add(sum, in[base + k * step], 1);
			for (int i = 0; i < len; i++) {
				if (i + r < len) add(sum, in[base + (i + r) * step], 1);
				if (i - r - 1 >= 0) add(sum, in[base + (i - r - 1) * step], -1);
				// n counts the window clipped to the line. With len 5 and r 2, i=0 gives 3, i=2
				// gives 5, and i=4 gives 3.
				int n = Math.min(len - 1, i + r) - Math.max(0, i - r) + 1;
				// Writes the per-channel averages back in ARGB order.
				out[base + i * step] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | (sum[3] / n);
			}
		}
	}

	private static void add(int[] sum, int c, int sign) {
		// The unsigned shift keeps an alpha of 128 or more from turning negative.
		sum[0] += sign * (c >>> 24);
		sum[1] += sign * ((c >> 16) & 0xff);
		sum[2] += sign * ((c >> 8) & 0xff);
		sum[3] += sign * (c & 0xff);
	}
}
