/*
 * Converts dp to pixels from the screen's dpi: 10 dp at 320 dpi gives 20 px.
 */
package com.galronix.hmart;

import android.content.Context;

public class CommonFunctions {
	/**
	 * Pixels for dp at the display's density (160 dpi is 1 px per dp).
	 */
	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}
}
