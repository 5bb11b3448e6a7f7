/*
 * Shows one AppActivity in detail. recupComponents binds the views and reads the AppActivity from
 * the launching intent, and initializeComponents fills those views, so it relies on
 * recupComponents having run first. The title, HTML content, subtitle, privilege block and
 * free-text block are filled in that order. The content, privilege and free-text parts are hidden
 * when their fields are null or empty, while the title and subtitle keep their layout text. Accent
 * colors come from App2biz.style only when AppUtils reports a navigation bar title color, and
 * onResume puts the activity title in the action bar.
 */
package be.cyvarix.app2bizz.activities.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.AppActivity;

import java.util.Locale;

@SuppressLint("NewApi")
public class ActivitiesDetailsActivity extends App2BizzSherlockActivity {

	private ImageView puce;
	private TextView lSectionTitle;
	private WebView content;
	private AppActivity currentActivity;
	private WebView privilegeContent;
	private WebView freeText;
	private ViewGroup promo_field;
	private TextView privilegeTitle;

	private TextView mSubtitleTextView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_details_layout;
	}

	@Override
	protected void recupComponents() {
		puce = (ImageView) findViewById(R.id.university_details_puce);
		lSectionTitle = (TextView) findViewById(R.id.university_details_name);
		content = (WebView) findViewById(R.id.activity_details_content);
		privilegeTitle = (TextView) findViewById(R.id.activity_details_privilege_title);
		privilegeContent = (WebView) findViewById(R.id.activity_details_privilege_content);
		freeText = (WebView) findViewById(R.id.activity_details_free_text);
		promo_field = (ViewGroup) findViewById(R.id.activity_details_promo_field);

		mSubtitleTextView = (TextView) findViewById(R.id.university_details_subtitle);

		Intent intent = getIntent();
		// The extra key comes from the _intent_activity string resource; if the extra is missing,
		// currentActivity stays null and initializeComponents returns without touching any view.
		this.currentActivity = (AppActivity) intent
				.getSerializableExtra(getString(R.string._intent_activity));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initializeComponents() {
		if (this.currentActivity == null) {
			return;
		}

		// Title
		if ((this.lSectionTitle != null)
				&& (this.currentActivity.title != null)
				&& (!this.currentActivity.title.equals(""))) {
			// The title is upper-cased with the device's default locale, so the result can differ
			// between locales.
			this.lSectionTitle.setText(this.currentActivity.title
					.toUpperCase(Locale.getDefault()));
		}
		// Once used, each view field is set to null, so code running after this point cannot reach
		// these views through their fields.
		this.lSectionTitle = null;

		// Look out for puce initialisation
		if ((this.puce != null)) {
			if (AppUtils.isNavigationBarTitleTextColorPresent()) {
				// Color.parseColor throws IllegalArgumentException if the style string is not a
				// color it can parse, and nothing here catches it.
				this.puce.setBackgroundColor(Color
						.parseColor(App2biz.style.navigation_bar_title_text_color));
			}
		}
		this.puce = null;

		// Content in html
		if (this.content != null) {
			if (this.currentActivity.content == null) {
				this.content.setVisibility(View.GONE);
			} else if (this.currentActivity.content.equals("")) {
				this.content.setVisibility(View.GONE);
			} else {
				String cHtml = AppUtils.getFormattedHtml(
						this.currentActivity.content, "#000000");
				// An empty base URL and a null history URL are passed; the same call pattern is
				// used for the privilege text and the free text below.
				this.content.loadDataWithBaseURL("", cHtml, "text/html",
						"utf-8", null);
			}
		}
		this.content = null;

		if (mSubtitleTextView != null) {
			// A null or empty subtitle leaves whatever text the layout already holds.
			if (currentActivity.subtitle != null
					&& !currentActivity.subtitle.isEmpty()) {
				mSubtitleTextView.setText(currentActivity.subtitle);
			}
		}

		// Look out for privileges
		if ((this.currentActivity.privilege_text == null)
				|| (this.currentActivity.privilege_resume == null)) {
			// The whole promo block is hidden if either privilege_text or privilege_resume is
			// null; privilege_resume is only checked here and never displayed.
			this.promo_field.setVisibility(View.GONE);
		} else {
			if (this.privilegeTitle != null) {
				// Builds "<votre_avantage> <app name> :". For example, with an app named Shop the
				// text is the resource string followed by " Shop :". With no app or an empty name,
				// only " :" is appended.
				StringBuffer strBuf = new StringBuffer(
						getString(R.string.votre_avantage));
				if (App2biz.app != null) {
					if (App2biz.app.name != null && App2biz.app.name.length() > 0) {
						strBuf.append(" ").append(App2biz.app.name);
					}
				}
				strBuf.append(" :");
				this.privilegeTitle.setText(strBuf);
			}
			this.privilegeTitle = null;

			if (AppUtils.isNavigationBarTitleTextColorPresent()) {
				this.promo_field.setBackgroundColor(Color
						.parseColor(App2biz.style.navigation_bar_title_text_color));
			}

			// Privilege text
			if (this.privilegeContent != null) {
				this.privilegeContent.setBackgroundColor(Color.TRANSPARENT);
				// setLayerType exists only from Honeycomb on, so older devices keep the default
				// layer type.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					this.privilegeContent.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

				// An empty privilege_text leaves the WebView visible but unloaded, unlike the
				// content and free-text views, which are hidden.
				if ((this.currentActivity.privilege_text != null)
						&& (!this.currentActivity.privilege_text.equals(""))) {
					String cHtml = AppUtils.getFormattedHtml(
							this.currentActivity.privilege_text, "#000000");
					this.privilegeContent.loadDataWithBaseURL("", cHtml,
							"text/html", "utf-8", null);
				}
			}
			this.privilegeContent = null;
		}

		// Look out privilege free text
		if (this.freeText != null) {
			this.freeText.setWebChromeClient(new WebChromeClient());
			// Every link followed inside the free text opens through an ACTION_VIEW intent, and
			// returning true keeps the WebView from loading it. A link no app opens shows an error.
			this.freeText.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
					} catch (ActivityNotFoundException e) {
						AppUtils.showToastError(ActivitiesDetailsActivity.this);
					}
					return true;
				}
			});
			this.freeText.getSettings().setJavaScriptEnabled(true);
			// The plugin state is set only up to Jelly Bean MR1 (API 17).
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				this.freeText.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
			}

			if ((this.currentActivity.free_text == null)) {
				this.freeText.setVisibility(View.GONE);
			} else if (this.currentActivity.free_text.equals("")) {
				this.freeText.setVisibility(View.GONE);
			} else {
				String cHtml = AppUtils.getFormattedHtml(
						this.currentActivity.free_text, "#000000");
				this.freeText.loadDataWithBaseURL("", cHtml, "text/html",
						"utf-8", null);
			}
		}

		this.freeText = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a current activity or title, the action bar is left as the base class set it.
		if(currentActivity != null && currentActivity.title != null) {
			AppUtils.customizeActionBar(this, currentActivity.title);
		}
	}

}
