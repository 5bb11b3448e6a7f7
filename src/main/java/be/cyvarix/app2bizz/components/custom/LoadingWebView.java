package be.cyvarix.app2bizz.components.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import be.cyvarix.app2bizz.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint("NewApi")
public class LoadingWebView extends FrameLayout {
	/**
	 * Read only once in init during construction, when it still holds its default false, so the
	 * progress bar starts INVISIBLE.
	 */
	public boolean showLoader;
	private ProgressBar progress;
	public WebView web;
	public LoadingWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LoadingWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadingWebView(Context context) {
		super(context);
		init(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never steals gestures from the WebView, so scrolling and taps reach it and its touch
		// listener.
		return false;
	}
	private void init(Context context) {
		web=new WebView(context);
		progress=new ProgressBar(context);
		web.setBackgroundColor(Color.TRANSPARENT);
		// 80×80 pixels, because FrameLayout.LayoutParams sizes are raw pixels.
		progress.setLayoutParams(new LayoutParams(80,80,Gravity.CENTER));
		addView(web);
		addView(progress);
		web.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP)
					performClick();
				// Returning false lets the WebView still process the event after the click is
				// raised.
				return false;
			}
		});
		web.setVisibility(View.INVISIBLE);
		if(showLoader) progress.setVisibility(View.VISIBLE);
		else progress.setVisibility(View.INVISIBLE);

		web.setFocusable(false);
		progress.setFocusable(false);
		web.setHorizontalScrollBarEnabled(false);
		web.setVerticalScrollBarEnabled(false);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) web.setOverScrollMode(View.OVER_SCROLL_NEVER);
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// client is non-null here because field initializers run right after super(), before the
		// constructor calls init.
		web.setWebViewClient(client);
	}
	private WebViewClient client=new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent=null;
			if(url.startsWith("app://")){
				intent=AppUtils.getIntentForUrl(LoadingWebView.this.getContext(),url);
			}
			else intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if(intent != null) {
				view.getContext().startActivity(intent);
			}
			// Always true, so the WebView never loads the URL itself, even when no intent was
			// produced.
			return true;
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			// Returning true tells the WebView not to handle key events, which leaves them to the
			// host.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			web.startAnimation(getFadeInAnim());
			progress.startAnimation(getFadeOutAnim());
			progress.setVisibility(View.INVISIBLE);
		}
	};


	public void loadData(String data, String mimeType, String encoding) {
		try {
			// URLEncoder writes spaces as '+', which loadData would show literally, so they are
			// turned back into spaces: "a b&c" becomes "a+b%26c" and then "a b%26c".
			web.loadData(URLEncoder.encode(data,"UTF-8").replaceAll("\\+"," "), mimeType, encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	public void loadDataWithBaseURL(String data, String mimeType, String encoding) {
		// The encoding argument is not used; the content is always passed as UTF-8, with no base
		// URL and no history URL.
		web.loadDataWithBaseURL(null, data, mimeType,"UTF-8", null);
	}

	public void hideProgress(boolean keepSpace) {
		// INVISIBLE keeps the bar's 80px slot in the layout; GONE releases it.
		progress.setVisibility(keepSpace?View.INVISIBLE:View.GONE);
	}

	public void clearView() {
		web.clearView();
	}

	public WebSettings getSettings() {
		return web.getSettings();
	}
	private AlphaAnimation getFadeOutAnim() {
		AlphaAnimation anim=new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(500);
		// Keeps the final alpha once the 500 ms animation ends instead of snapping back to the
		// start value.
		anim.setFillAfter(true);
		return anim;
	}
	private AlphaAnimation getFadeInAnim() {
		AlphaAnimation anim=new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		return anim;
	}
	public void setDefaultTextEncodingName(String string) {
		web.getSettings().setDefaultTextEncodingName(string);
	}

}
