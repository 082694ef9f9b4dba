/*
 * Display helpers: converts dp to pixels, classifies the screen as large or not, reports screen
 * dimensions and scales an image to fit a box while keeping its aspect ratio.
 */
package com.tortelix.jhsdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
	
	public static int dpToPx(final Context context, final float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel, so 11dp at
		// density 1.5 gives 16.5 + 0.5 = 17.
		return (int) (dp * density + 0.5f);
	}

	public static int getScreenSizeType(final Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// For 1080x1920 at density 3 the diagonal is about 2203 px over 480 dpi, about 4.6 inches,
		// so the type is 1.
		double diagonalPixels = Math.sqrt(Math.pow(metrics.widthPixels, 2.0) + Math.pow(metrics.heightPixels, 2.0));
		double densityDpi = metrics.density * DisplayMetrics.DENSITY_DEFAULT;

		// screen diagonal in inches: 8 and more counts as a large screen
		if (diagonalPixels / densityDpi >= 8.0) {
			return 2;
		} else {
			return 1;
		}
	}

	public static int getScreenWidth(final Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static int getScreenHeight(final Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	public static int[] calculateFitSize(float imgWidth, float imgHeight, float maxWidth, float maxHeight) {
		// Any non-positive dimension returns {0, 0} without scaling.
		if (imgWidth <= 0 || imgHeight <= 0 || maxWidth <= 0 || maxHeight <= 0) {
			return new int[] { 0, 0 };
		}
		float fitWidth;
		float fitHeight;

		// For 200x100 into 100x100 this scales by 0.5 to 100x50, which then passes the height
		// check unchanged.
		if (imgWidth > maxWidth) {
			fitHeight = maxWidth / imgWidth * imgHeight;
			fitWidth = maxWidth;
		} else {
			fitWidth = 0;
			fitHeight = 0;
		}

		// checks the height after the width-based scaling, so the result always fits
		if ((fitHeight == 0 ? imgHeight : fitHeight) > maxHeight) {
			fitWidth = maxHeight / imgHeight * imgWidth;
			fitHeight = maxHeight;
		}

		// image within the bounds: scale it to the bounds keeping its aspect ratio
		if (fitWidth == 0 && fitHeight == 0) {
			float ratio = imgWidth / imgHeight;
			// For 50x25 into 100x100 the ratio 2 exceeds the box ratio 1, so the width fills to
			// 100 and the height becomes 50.
			if (maxWidth / maxHeight > ratio) {
				fitHeight = (int) maxHeight;
				fitWidth = (int) (maxHeight * ratio);
			} else {
				fitWidth = (int) maxWidth;
				fitHeight = (int) (maxWidth / ratio);
			}
		}

		return new int[] { (int) fitWidth, (int) fitHeight };
	}
}
