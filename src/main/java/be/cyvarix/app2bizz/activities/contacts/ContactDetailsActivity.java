/*
 * Shows one contact, passed in as a serialized intent extra, as a header plus a vertical form
 * built from local database data. The header holds the name, first name, function and thumbnail.
 * recupComponents reads the views and extras, and initializeComponents fills the header and then
 * calls createForm. createForm adds a group only when its data is present: phones, email,
 * birthday, motto, comment, the contact's user group, custom properties, and finally an HTML
 * comment. It ends by calling addAllViews. The activity is the action listener for the phone and
 * email fields, so a tap on their icon opens the dialer or an email chooser with the value stored
 * in the field's tag.
 */
package be.cyvarix.app2bizz.activities.contacts;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.activities.reusable.ImageDialogActivity;
import be.cyvarix.app2bizz.components.custom.forms.FormFieldV2;
import be.cyvarix.app2bizz.components.custom.forms.FormGroupV2;
import be.cyvarix.app2bizz.components.custom.forms.FormV2;
import be.cyvarix.app2bizz.components.custom.forms.OnActionClickListener;
import be.cyvarix.app2bizz.components.custom.imageviews.LoadingImageView;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Contact;
import be.cyvarix.app2bizz.model.classes.Property;
import be.cyvarix.app2bizz.model.classes.UserGroup;
import be.cyvarix.app2bizz.model.classes.UserProperty;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.holoeverywhere.widget.Toast;

public class ContactDetailsActivity extends App2BizzSherlockActivity implements OnActionClickListener{
	
	private TextView name;
	private TextView prenom;
	private TextView poste;
	private Contact contact;
	private LoadingImageView thumb;
	private FormV2 form;
	private UserGroup mUserGroup;
	/**
	 * Read from the "participant" extra; when true, createForm leaves out the user-group section.
	 */
	private boolean isShownFromParticipants;


	@Override
	protected int getLayoutId() {
		return R.layout.contact_details_layout;
	}

	@Override
	protected void recupComponents()
	{
		name=(TextView)findViewById(R.id.contact_details_name);
		prenom=(TextView)findViewById(R.id.contact_details_prenom);
		poste=(TextView)findViewById(R.id.contact_details_post);
		thumb=(LoadingImageView)findViewById(R.id.contact_details_thumb);
		form=(FormV2)findViewById(R.id.contact_details_form);
		// Null when the extra is missing; every later use of contact checks for null first,
		// directly or through the presence helpers.
		contact=(Contact)getIntent().getSerializableExtra(getString(R.string.contact));
		isShownFromParticipants=getIntent().getBooleanExtra("participant", false);

		
	}

	@Override
	protected void initializeComponents()
	{
		if(this.contact!=null && this.contact.lastname!=null)
		name.setText(this.contact.lastname.toUpperCase());
		
		if(this.contact!=null &&  this.contact.firstname!=null)
		prenom.setText(this.contact.firstname);
		
		if(this.contact!=null && this.contact.function!=null)
		poste.setText(this.contact.function);
		
		if(this.contact!=null && this.contact.small_image!=null)
		{
			// small_image holds a path relative to the server URL; without it the empty-contact
			// drawable is shown instead.
			thumb.loadUrl(AppConstants.SERVER_URL+contact.small_image);
		}
		
		else
		{
			thumb.setImageResource(R.drawable.contact_empty);
		}
		
		if(this.contact!=null)
		thumb.setOnClickListener(getThumbClickListener());
		
		createForm();

	}
	
	private View.OnClickListener getThumbClickListener()
	{
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ContactDetailsActivity.this,ImageDialogActivity.class);
				intent.putExtra("url", AppConstants.SERVER_URL+contact.image);
				startActivity(intent);
			}
		};
	}
	
	private void createForm() {
		form.setGroupVerticalSpacing(20);
		// The phone group is created only if at least one number exists, so no empty header
		// appears; fields follow in the order mobile, office, private.
		if(isMobilePhonePresent() || isPrivatePhonePresent() || isOfficePhonePresent())
		{
			//telephones
			FormGroupV2 phoneGroup=new FormGroupV2(this);
			phoneGroup.setTitle(getString(R.string.telephones).toUpperCase());
			
			form.addGroup(phoneGroup);
			
			if(isMobilePhonePresent())
			{
				FormFieldV2 mobileField=new FormFieldV2(this);
				mobileField.setTitle(contact.mobile_phone);
				mobileField.setSubTitle(getString(R.string.telephone_mobile));
				mobileField.setActionIcon(getResources().getDrawable(R.drawable.call));
				mobileField.setTitleVisible(true);
				// The tag carries the raw number that onClick reads back to build the tel: URI.
				mobileField.setTag(contact.mobile_phone);
				mobileField.setOnActionClickListener(this);
				phoneGroup.addField(mobileField);
			}
			
			if(isOfficePhonePresent())
			{
				FormFieldV2 proField=new FormFieldV2(this);
				proField.setTitle(contact.office_phone);
				proField.setSubTitle(getString(R.string.telephone_bureau));
				proField.setActionIcon(getResources().getDrawable(R.drawable.call));
				proField.setTitleVisible(true);
				proField.setTag(contact.office_phone);
				proField.setOnActionClickListener(this);
				phoneGroup.addField(proField);
				
			}
			
			if(isPrivatePhonePresent())
			{
				FormFieldV2 privateField=new FormFieldV2(this);
				privateField.setTitle(contact.private_phone);
				privateField.setTag(contact.private_phone);
				privateField.setOnActionClickListener(this);
				privateField.setTitleVisible(true);
				privateField.setSubTitle(getString(R.string.telephone_prive));
				privateField.setActionIcon(getResources().getDrawable(R.drawable.call));
				phoneGroup.addField(privateField);
			}
		}

		
		if(isEmailPresent())
		{
			//email
			FormGroupV2 emailGroup=new FormGroupV2(this);
			emailGroup.setTitle(getString(R.string.email).toUpperCase());
			
			
				FormFieldV2 emailField=new FormFieldV2(this);
				emailField.setTitle(contact.email);
				// onClick chooses email over phone because this tag contains "@".
				emailField.setTag(contact.email);
				emailField.setOnActionClickListener(this);
				emailField.setTitleVisible(true);
				emailField.setSubTitleVisibility(true);
				emailField.setActionIcon(getResources().getDrawable(R.drawable.email));
				emailGroup.addField(emailField);
				
				form.addGroup(emailGroup);
		}
		
		if(isBirthdayPresent())
		{
			//birthday
			try
			{
			FormGroupV2 birthdayGroup=new FormGroupV2(this);
			birthdayGroup.setTitle(getString(R.string.birthday).toUpperCase());
			
			
				FormFieldV2 birthdayField=new FormFieldV2(this);
				// Example: "1985-03-07" parses, then formats in French as "jeudi 07 mars 1985",
				// and the next steps capitalise the first letter to give "Jeudi 07 mars 1985".
				SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.FRENCH);  
			    SimpleDateFormat destinationFormat = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.FRENCH);  
			    
			    Date birthdate=sourceFormat.parse(contact.birthday);
			    String formattedDate = destinationFormat.format(birthdate);
			    formattedDate=formattedDate.substring(0, 1).toUpperCase() + formattedDate.subSequence(1, formattedDate.length());
				birthdayField.setTitle(formattedDate);
				birthdayField.setTitleVisible(true);
				birthdayField.setSubTitleVisibility(false);
				birthdayField.setActionVisibility(false);
				birthdayGroup.addField(birthdayField);
				
				// Added inside the try, so a birthday that fails to parse adds no group at all,
				// not even an empty one.
				form.addGroup(birthdayGroup);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		if(isMottoPresent())
		{
			//motto
			FormGroupV2 mottoGroup=new FormGroupV2(this);
			mottoGroup.setTitle(getString(R.string.devises).toUpperCase());
			
				FormFieldV2 mottoField=new FormFieldV2(this);
				mottoField.setTitle(contact.motto_in_life);
				mottoField.setTitleVisible(true);
				mottoField.setSubTitleVisibility(false);
				mottoField.setActionVisibility(false);
				mottoGroup.addField(mottoField);
				
				form.addGroup(mottoGroup);
				
		}
		
		if(isCommentPresent())
		{
			//comment
			FormGroupV2 commentGroup=new FormGroupV2(this);
			commentGroup.setTitle(getString(R.string.comments).toUpperCase());
			
				FormFieldV2 commentField=new FormFieldV2(this);
				commentField.setTitle(contact.comment);
				commentField.setTitleVisible(true);
				commentField.setSubTitleVisibility(false);
				commentField.setActionVisibility(false);
				commentGroup.addField(commentField);
				
				form.addGroup(commentGroup);
				
		}
		
		if (!isShownFromParticipants) {
		
		if(mUserGroup == null && contact!=null)
		{
			try
			{
			// Looks up at most one group whose id equals contact.group_id; the result is kept in
			// mUserGroup, so the query runs only while that is still null.
			List<UserGroup>groups= App2biz.dbh.getDao(UserGroup.class).queryBuilder().limit(1l).where().eq("id",contact.group_id).query();
			
			if(groups!=null && groups.size()>0)
			{
				mUserGroup=groups.get(0);
			}
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
		}
		
		
		if(mUserGroup!=null)
		{
		//user group
		FormGroupV2 extraGroup=new FormGroupV2(this);
		// This title is a fixed literal, while the other group titles come from string resources.
		extraGroup.setTitle("Group");
		
		
			FormFieldV2 field=new FormFieldV2(this);
			field.setTitleVisible(true);
			field.setTitle(mUserGroup.name);
			field.setActionVisibility(false);
			extraGroup.addField(field);
			form.addGroup(extraGroup);
	}

		}
		
		//get property groups
		try
		{
			// Loads every user property, sorted by group and then by position, and makes one field
			// per property; for example, groups 1, 1, 2 give two form groups holding two fields
			// and one field.
			ArrayList<UserProperty>userProperties=(ArrayList<UserProperty>)App2biz.dbh.getDao(UserProperty.class).queryBuilder().orderBy("group",true).orderBy("position", true).query();

			if(userProperties!=null && userProperties.size()>0)
			{
				// A null group on the first property counts as group 1, matching how the loop
				// below treats null groups.
				int currentGroup;
				if(userProperties.get(0).group!=null)
					currentGroup=userProperties.get(0).group;
				else
					currentGroup=1;
				FormGroupV2 extraGroup=new FormGroupV2(this);
				// The first group is added before the loop, so the first properties already have a
				// group to go into.
				form.addGroup(extraGroup);
				
				for (UserProperty userProperty : userProperties) {
					// Writes the default back onto the loaded object, so the comparison below
					// never unboxes a null.
					userProperty.group=userProperty.group!=null?userProperty.group:1;
					 
					// Each new group number starts a new form group, so every group is shown.
					if(userProperty.group!=currentGroup)
					{
						currentGroup=userProperty.group;
						extraGroup=new FormGroupV2(this);
						form.addGroup(extraGroup);
					}
					if(contact!=null && userProperty!=null)
					{
						try
						{
						FormFieldV2 extraField=new FormFieldV2(this);
						// The property name becomes the visible title only when it is non-empty.
						if(userProperty.property_name!=null && !userProperty.property_name.equals(""))
						{
						extraField.setTitleVisible(true);
						extraField.setTitle(userProperty.property_name);
						}
						else
							extraField.setTitleVisible(false);
					
						//try to find property value
						ArrayList<Property>properties=null;
						// Finds this contact's value for the property, as a Property row matching
						// both the contact id and the property id; only the first match is used.
						if(contact.id !=null && userProperty.id!=null)
						properties=(ArrayList<Property>)App2biz.dbh.getDao(Property.class).queryBuilder().where().eq("user_id", contact.id).and().eq("user_property_id", userProperty.id).query();
					
						if(properties!=null && properties.size()>0)
						{
							Property property=properties.get(0);
							// An empty or missing value hides both title and subtitle, but the
							// blank field is still added to the group.
							if(property.string_value !=null && !property.string_value.equals(""))
							{
								extraField.setTitleVisible(true);
								extraField.setSubTitleVisibility(true);
								extraField.setSubTitle(property.string_value);
							}
							else
							{
								extraField.setSubTitleVisibility(false);
								extraField.setTitleVisible(false);								
							}
						}
						else
						{
							extraField.setTitleVisible(false);
							extraField.setSubTitleVisibility(false);
						}
						
							extraField.setActionVisibility(false);
							extraGroup.addField(extraField);
						}
						catch(SQLException e)
						{
							// A database error during one property's lookup skips only that field;
							// the loop goes on with the next property.
							e.printStackTrace();
						}
					}
					}
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		
		//html comments
		if(contact!=null && contact.html_comment!=null && !contact.html_comment.equals(""))
		{
			WebView webView=new WebView(this);
			// The HTML comment is wrapped in html tags and loaded with no base URL; the WebView is
			// queued as a future view, so addAllViews places it after all the groups.
			webView.loadDataWithBaseURL(null, "<html>"+contact.html_comment+"</html>","text/html","UTF-8",null);
			form.addFutureView(webView);
		}
		
		// Must come last, since it lays out every group and queued view added above.
		form.addAllViews();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.customizeActionBar(this, getString(R.string.contact));
	}
	
	private boolean isMobilePhonePresent()
	{
		return (contact!=null && contact.mobile_phone!=null && contact.mobile_phone.length()>0);
	}
	
	private boolean isOfficePhonePresent()
	{
		return (contact!=null && contact.office_phone!=null && contact.office_phone.length()>0);
	}
	
	private boolean isPrivatePhonePresent()
	{
		return (contact!=null && contact.private_phone!=null && contact.private_phone.length()>0);
	}
	
	private boolean isEmailPresent()
	{
		return (contact!=null && contact.email!=null && contact.email.length()>0 && contact.show_email);
	}
	
	private boolean isBirthdayPresent()
	{
		return (contact!=null && contact.birthday!=null && contact.birthday.length()>0);
	}
	
	private boolean isMottoPresent()
	{
		return (contact!=null && contact.motto_in_life!=null && contact.motto_in_life.length()>0);
	}
	
	private boolean isCommentPresent()
	{
		return (contact!=null && contact.comment!=null && contact.comment.length()>0);
	}
	
	int count=0;

	@Override
	public void onClick(View v) {
		// The clicked view is the action icon, and its field is found two parents up; the tag set
		// in createForm then holds the number or address.
		FormFieldV2 field=(FormFieldV2)v.getParent().getParent();
		
		// A tag without "@" counts as a phone number: " 0470 00 00 00 " becomes "tel:0470 00 00
		// 00" after trim and is sent as an ACTION_VIEW intent.
		if(!field.getTag().toString().contains("@"))
		{
		String number = "tel:"+field.getTag().toString().trim();
			AppUtils.Trace(number);
		Intent callIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(number));    
		startActivity(callIntent);
		}
		else
		{
			// The mail intent is wrapped in a chooser with a preset subject; if no activity can
			// handle it, a toast is shown instead.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Formulaire de contact");
			emailIntent.setData(Uri.parse("mailto:"+field.getTag().toString()));
			
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
			    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
			    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
