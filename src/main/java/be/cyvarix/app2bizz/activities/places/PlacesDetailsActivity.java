/*
 * Shows the full record of one Place that arrives in the launching intent under "place": title,
 * address, HTML body in a WebView, and optional contact rows for email, phone, fax, contact name
 * and website. recupComponents binds the view fields, and initializeComponents reads them, so the
 * views must be looked up before the place is rendered. Each contact row is either filled and made
 * tappable or hidden completely.
 */
package be.cyvarix.app2bizz.activities.places;

import android.graphics.Color;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Place;

public class PlacesDetailsActivity extends App2BizzSherlockActivity {

	private TextView mTitleTextView;
	private TextView mAdressTextView;
	private WebView mWebView;
	private Place mPlace;
	private LinearLayout mColorLayout;
	private LinearLayout mEmailLayout;
	private LinearLayout mPhoneLayout;
	private LinearLayout mFaxLayout;
	private LinearLayout mNameLayout;
	private LinearLayout mWebLayout;
	private TextView mEmailTextView;
	private TextView mPhoneTextView;
	private TextView mFaxTextView;
	private TextView mNameTextView;
	private TextView mWebTextView;
	
	@Override
	protected int getLayoutId() {
		return R.layout.places_details_activity;
	}

	@Override
	protected void recupComponents() {
		mWebView = (WebView) findViewById(R.id.place_details_webview);
		mColorLayout = (LinearLayout) findViewById(R.id.place_details_colorlayout);
		mTitleTextView = (TextView) findViewById(R.id.place_details_title);
		mAdressTextView = (TextView) findViewById(R.id.place_details_address);
		mEmailLayout = (LinearLayout) findViewById(R.id.places_layout_email);
		mPhoneLayout = (LinearLayout) findViewById(R.id.places_layout_phone);
		mFaxLayout = (LinearLayout) findViewById(R.id.places_layout_fax);
		mNameLayout = (LinearLayout) findViewById(R.id.places_layout_name);
		mWebLayout = (LinearLayout) findViewById(R.id.places_layout_website);
		mEmailTextView = (TextView) findViewById(R.id.place_email);
		mPhoneTextView = (TextView) findViewById(R.id.place_phone);
		mFaxTextView = (TextView) findViewById(R.id.place_fax);
		mNameTextView = (TextView) findViewById(R.id.place_name);
		mWebTextView = (TextView) findViewById(R.id.place_website);
	}

	@Override
	protected void initializeComponents() {
		// Both the list and map fragments put a Place under this key, so the extra is read back as
		// the same serialized type.
		mPlace = (Place) getIntent().getSerializableExtra("place");
		
		// Only a non-null style colour tints the header band, and the string must be in a form
		// Color.parseColor accepts, e.g. "#3366CC".
		if(App2biz.style.navigation_bar_title_text_color != null) {
			mColorLayout.setBackgroundColor(Color.parseColor(App2biz.style.navigation_bar_title_text_color));
		}
		mTitleTextView.setText(mPlace.title);
		mAdressTextView.setText(mPlace.displayAddress());
		
		String html = AppUtils.getFormattedHtml(mPlace.content);
		// The transparent background lets the layout colour show behind the HTML, and utf-8 is set
		// both as the default and in the load call so accented content renders correctly. With a
		// null base URL, relative links in the content have no server to resolve against.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		
		// Every contact row follows one rule: a null or empty value hides the whole row, label
		// included, with GONE so it takes no space. Otherwise the text is set and Linkify turns it
		// into a tappable email, phone or web link.
		if((mPlace.email != null && !mPlace.email.equals(""))) {
			mEmailTextView.setText(mPlace.email);
			Linkify.addLinks(mEmailTextView, Linkify.EMAIL_ADDRESSES);
		} else {
			mEmailLayout.setVisibility(View.GONE);
		}
		if((mPlace.phone_number != null && !mPlace.phone_number.equals(""))) {
			mPhoneTextView.setText(mPlace.phone_number);
			Linkify.addLinks(mPhoneTextView, Linkify.PHONE_NUMBERS);
		} else {
			mPhoneLayout.setVisibility(View.GONE);
		}
		if(mPlace.fax != null && !mPlace.fax.equals("")) {
			mFaxTextView.setText(mPlace.fax);
			// Fax numbers use PHONE_NUMBERS too, so tapping one opens the dialer like the phone
			// row.
			Linkify.addLinks(mFaxTextView, Linkify.PHONE_NUMBERS);
		} else {
			mFaxLayout.setVisibility(View.GONE);
		}
		// The name row needs both parts to be non-empty. For example, firstname "Ann" with an
		// empty lastname hides the row instead of showing "Ann ".
		if(mPlace.firstname != null && !mPlace.firstname.equals("") &&
				mPlace.lastname != null && !mPlace.lastname.equals("")) {
			mNameTextView.setText(mPlace.firstname+" "+mPlace.lastname);
		} else {
			mNameLayout.setVisibility(View.GONE);
		}
		if(mPlace.website != null && !mPlace.website.equals("")) {
			mWebTextView.setText(mPlace.website);
			Linkify.addLinks(mWebTextView, Linkify.WEB_URLS);
		} else {
			mWebLayout.setVisibility(View.GONE);
		}
	}
}
