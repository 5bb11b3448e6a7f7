package be.cyvarix.app2bizz;

import android.content.Context;
import android.util.TypedValue;

/**
 * Small screen helpers.
 */
public class ITKit {

	public static int toDP(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
