package be.cyvarix.app2bizz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;

/**
 * Small screen helpers.
 */
public class ITKit {

	public static int toDP(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** Opens the dialer on a "tel:" url. */
	public static void showCall(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
	}

	/** Offers the mail apps, in a chooser titled chooserTitle, a message to these addresses. */
	public static void sendEmail(Activity activity, String[] to, String subject, String text, String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}
}
