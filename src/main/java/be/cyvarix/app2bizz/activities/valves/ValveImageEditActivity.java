package be.cyvarix.app2bizz.activities.valves;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.ITKit;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.UniversalAdapter;
import be.cyvarix.app2bizz.components.custom.imageviews.EditableImageView.TransformableView;
import be.cyvarix.app2bizz.components.custom.tabbar.Tab;
import be.cyvarix.app2bizz.components.custom.tabbar.UnderlinedTabbarIcon;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Cyprigram;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.holoeverywhere.widget.TextView;

/**
 * Activity permettant d'ajouter des images sur d'autres, pour les partager
 */
public class ValveImageEditActivity extends App2BizzSherlockActivity
		implements UnderlinedTabbarIcon.onTabChangedListener, UnderlinedTabbarIcon.onTabCreatedListener {

	private Bitmap uploadedImage;

	private ImageView mainImageView;

	private TransformableView transformableView;

	private UnderlinedTabbarIcon tabbarIcon;

	private ArrayList<Cyprigram> cyprigrams;

	private RelativeLayout frameLayout;

	private ArrayList<String> tabs;

	private static final int SHARE_INTENT = 654;

	private boolean share;
	
	private static final int EDIT_IMAGES_INTENT = 500;

	protected static final int SELECT_PHOTO = 100;
	private static final int CAMERA_REQUEST = 200;
	private static final int CROP_FROM_CAMERA = 300;
	private static final int CROP_FROM_GALLERY = 400;
	private static final int VALIDATE = 2;

	@Override
	protected int getLayoutId() {
		return R.layout.post_images_edit;
	}

	@Override
	protected void recupComponents() {
		tabbarIcon = (UnderlinedTabbarIcon) findViewById(R.id.tabs_icons);
		mainImageView = (ImageView) findViewById(R.id.posts_editable_imageview);
		frameLayout = (RelativeLayout) findViewById(R.id.frameLayoutImages);
	}

	@Override
	protected void initializeComponents() {
		tabbarIcon.setOnTabChangedListener(this);
		tabbarIcon.setOnTabCreatedListener(this);
		transformableView = (TransformableView) findViewById(R.id.transformableImageView);

		// récupération de l'image choisie dans la gallerie et affichage sur
		// l'image view
		String uri = getIntent().getStringExtra("uri");
		App2biz.loader.displayImage(uri, mainImageView);

		// récuperation par la BDD de la liste des cyprigrammes
		cyprigrams = App2biz.dbh.getAll(Cyprigram.class);
		// ajout a cette liste d'un objet cyprigram vide, pour la tab0 du
		// tabbarIcon
		cyprigrams.add(0, new Cyprigram());

		tabs = new ArrayList<String>();
		// ajout d'un tab et de la miniature du cyprigram correspondant
		if (cyprigrams != null && cyprigrams.size() > 0) {
			for (Cyprigram c : cyprigrams) {
				// Preloads each thumbnail into the loader cache. One empty label is added per
				// cyprigram, so the tab count equals the list size.
				App2biz.loader.loadImage(AppConstants.SERVER_URL + c.small_image, null);
				tabs.add("");
				System.out.println("Cyprigram et tab ajouté");
			}
			tabbarIcon.setTabs(tabs);
			tabbarIcon.setCyprigrams(cyprigrams);
		}
		
		// Chooses the menu: a single OK item, or save and share items.
		share = getIntent().getBooleanExtra("share", false);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		
		// Any non-OK result clears the shared imageUri, whatever the request, so a later result
		// cannot reuse a stale file.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case SELECT_PHOTO:

				if (imageReturnedIntent != null
						&& imageReturnedIntent.getData() != null) {
					uploadedImage = AppUtils.decodeUri(this,
							imageReturnedIntent.getData());
					mainImageView.setImageBitmap(uploadedImage);
					
					// The gallery image is copied to one fixed file, replaced on every pick, so
					// the cropper never works on the original. The folder name is APP_IDENTIFIER
					// upper-cased with apostrophes removed, e.g. ab'c gives ABC.
					File imageFile = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ AppConstants.APP_IDENTIFIER.toUpperCase().replace("'", "").trim() + "/images/cropped.jpg");
					if (imageFile.exists())
						imageFile.delete();
					// When the picked image has no file path, or the copy fails (the trace is
					// printed), the picked image stays shown and the crop screen does not open.
					try {
						String path = getRealPathFromURI(imageReturnedIntent.getData());
						if (path == null) break;
						imageFile.createNewFile();
						copyFile(new File(path), imageFile);
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
					
					AppConstants.imageUri = Uri.fromFile(imageFile);

					Intent i = new Intent(this, CropActivity.class);
					i.putExtra("uri", AppConstants.imageUri.toString());
					// Gallery picks also use CROP_FROM_CAMERA, so both sources come back through
					// the same result branch.
					startActivityForResult(i, CROP_FROM_CAMERA);
				}

				break;

			case CAMERA_REQUEST:
				// après avoir cliqué sur camera puis pris une photo
				if (AppConstants.imageUri != null) {
					System.out
							.println("Photo prise depuis la camera. imageuri = "
									+ AppConstants.imageUri);
					
					uploadedImage = AppUtils.getCameraBitmap(this, AppConstants.imageUri);
					mainImageView.setImageBitmap(uploadedImage);
	
					Intent i = new Intent(this, CropActivity.class);
					i.putExtra("uri", AppConstants.imageUri.toString());
					startActivityForResult(i, CROP_FROM_CAMERA);
				}
				break;

			case CROP_FROM_CAMERA:
				
				// uploadedImage keeps the uncropped picture, while the view ends up showing the
				// cropped file that CropActivity returned under "uri_new".
				if(AppConstants.imageUri != null) {
					uploadedImage = AppUtils.getCameraBitmap(this, AppConstants.imageUri);
					System.out.println("Activity result CROP_FORM_CAMERA, imageuri =" + AppConstants.imageUri);
					mainImageView.setImageBitmap(uploadedImage);
					
					Uri uri = Uri.parse(imageReturnedIntent.getStringExtra("uri_new")); 
					Bitmap b = AppUtils.decodeUri(this, uri);
					
					
					mainImageView.setImageBitmap(b);
				
				}
				
				
				break;

			case CROP_FROM_GALLERY:
				if (AppConstants.imageUri != null) {
					uploadedImage = AppUtils.getCameraBitmap(this, AppConstants.imageUri);
					mainImageView.setImageBitmap(uploadedImage);
					editImage();
				}
				break;

			default:
				break;
			}
		} else {
			AppConstants.imageUri = null;
		}
	}

	/**
	 * When src does not exist, nothing is copied and dst stays as the empty file created by the
	 * caller.
	 */
	private void copyFile(File src, File dst) throws IOException {
		if (src.exists()) {
			FileChannel inChannel = new FileInputStream(src).getChannel();
			FileChannel outChannel = null;
			try {
				outChannel = new FileOutputStream(dst).getChannel();
			
				if (outChannel != null && inChannel != null)
					outChannel.transferFrom(inChannel, 0, inChannel.size());
			} finally {
				if (inChannel != null)
					inChannel.close();
			
				if (outChannel != null)
					outChannel.close();
			}
		}
	}

	/**
	 * Resolves a content URI to a file path through the DATA column of the first row, or null when
	 * there is no row.
	 */
	@SuppressWarnings("deprecation")
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader cursor = new CursorLoader(this, contentUri, proj, null,
				null, null);
		Cursor c = cursor.loadInBackground();
		int column_index = c
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		String path = c.moveToFirst() ? c.getString(column_index) : null;
		c.close();
		return path;
	}

	/**
	 * Bouton OK, ou boutons enregistrer et partager en mode partage
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		if (!share) {
			MenuItem item = menu.add(0, VALIDATE, 0, R.string.ok);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			MenuItem item = menu.add(0, MENU_ITEM_DOWNLOAD, 0, R.string.save);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			MenuItem item2 = menu.add(0, MENU_ITEM_SHARE, 1, R.string.share);
			item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		return true;
	}
	
	private static final int MENU_ITEM_SHARE = 102;
	private static final int MENU_ITEM_DOWNLOAD = 103;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// VALIDATE is the OK item. The frame layout, holding the photo and its overlay, is rendered to
		// an image; its URI goes back as "picture_uri" and is also kept in AppConstants.imageUri.
		if (item.getItemId() == VALIDATE) {
			Intent intent = new Intent();
			Uri uri = ITKit.getUriBitmapFromView(this, frameLayout, null);
			String str = uri.toString();
			System.out.println("URI DE LA NOUVELLE IMAGE = " + str);
			intent.putExtra("picture_uri", str);
			AppConstants.imageUri = uri;
			setResult(RESULT_OK, intent);
			finish();
		} else if (item.getItemId() == MENU_ITEM_DOWNLOAD) {
			saveImageOnDisk();
		} else if (item.getItemId() == MENU_ITEM_SHARE) {
			shareImage();
		}
		return true;
	}
	
	/**
	 * Save the image on the phone
	 */
	private void saveImageOnDisk() {
		ITKit.getUriBitmapFromView(this, frameLayout, null);
	}
	
	/**
	 * Share the modified image
	 */
	private void shareImage() {
		
		Uri uri = ITKit.getUriBitmapFromView(this, frameLayout, null);
		
		Intent emailIntent;
		emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// Lets the receiving app read the rendered image through the URI.
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		emailIntent.setType("image/png");
		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			
        startActivityForResult(Intent.createChooser(emailIntent, "Partager via"), SHARE_INTENT);
		
	}
	

	/**
	 * Appeler lorsque l'on change de tab, l'image view avec le canvas se met a
	 * jours, ses coordonnées aussi
	 */
	@Override
	public void onTabChanged(int position, Tab tab, Object item,
			ViewGroup container) {
		// Lorsque la tab 0 (first tab) est sélectionée, l'image view ne
		// s'affiche plus
		// et s'efface, pour ne laisser apparente que l'image de la gallerie
		if (position != 0) {
			App2biz.loader
					.loadImage(AppConstants.SERVER_URL
							+ tabbarIcon.getCyprigrams().get(
									position).image,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0,
										View arg1) {

								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2) {

								}

								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap b) {
									transformableView.setBitmap(b);
									transformableView.invalidate();
									transformableView.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {

								}
							});
		} else {
			// Tab 0 hides the overlay, so only the base photo remains in the rendered image.
			transformableView.setVisibility(View.GONE);
		}
	}

	/**
	 * Construction de chaque tab, miniature, drawable, textview
	 */
	@Override
	public void onTabCreated(int position, Tab tab, Object item,
			ViewGroup container) {
		// la première tab possède un textview a la place de l'image de la
		// miniature du cyprigram
		// ce textview a pour but d'effacer l'image de l'image view lors de la
		// selection
		if (position == 0) {
			tab.findViewById(R.id.tab_textview).setVisibility(View.VISIBLE);
		} else {
			tab.findViewById(R.id.tab_textview).setVisibility(View.GONE);
			// sinon, affichage des miniatures des toutes les autres tab
			ImageView v = (ImageView) tab.findViewById(R.id.tab_image);
			String url = AppConstants.SERVER_URL
					+ tabbarIcon.getCyprigrams().get(position).small_image;
			System.out.println("URL IMAGE TAB = " + url);
			if (v != null) {
				App2biz.loader.displayImage(url, v);
			}
		}

	}

	// ---------------------------FUNCTIONS---------------------------

	private ArrayList<String> mDialogChoices;
	private static final int SHARE_MENU_ITEM = 600;

	private UniversalAdapter createDialogAdapter() {

		UniversalAdapter mAdapter = new UniversalAdapter(
				ValveImageEditActivity.this, R.layout.share_cell,
				mDialogChoices) {

			@Override
			public void onViewLoaded(Object obj, int position, ViewHolder h,
					View v) {
				TextView label = (TextView) h.getView("title");
				ImageView image = (ImageView) h.getView("image");
				label.setText(obj.toString());

				// The icon is picked by matching the label against localized strings; any other
				// label leaves the icon unchanged.
				if (obj.toString().equals(getString(R.string.gallerie))) {
					image.setImageResource(android.R.drawable.ic_menu_gallery);
				} else if (obj.toString().equals(
						getString(R.string.prendre_une_photo))) {
					image.setImageResource(android.R.drawable.ic_menu_camera);
				}
			}

			@Override
			public void onNewViewCreated(ViewHolder h, View v) {
				h.recupView(v, R.id.share_cell_text, "title");
				h.recupView(v, R.id.share_cell_icon, "image");
			}

		};

		return mAdapter;
	}

	private DialogInterface.OnClickListener getClickListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Si 'Gallerie' est cliqué
				if (mDialogChoices.get(which).equals(getString(R.string.gallerie)))
					startImagePicker();
				// Si 'Prendre une photo' est cliqué
				else
					startCamera();

			}
		};
	}

	/**
	 * creation d'un fichier image et lancement de la camera
	 */
	private void startCamera() {
		// The URI is kept in AppConstants so onActivityResult can find the file that the camera
		// writes through EXTRA_OUTPUT.
		AppConstants.imageUri = AppUtils.createImageFile("" + System.currentTimeMillis());

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, AppConstants.imageUri);
        cameraIntent.putExtra("return-data", true);
		startActivityForResult(cameraIntent, CAMERA_REQUEST);
	}

	/**
	 * lancement de la galerie
	 */
	private void startImagePicker() {
		// Cleared so the camera and crop branches cannot act on an earlier camera file;
		// SELECT_PHOTO sets it again.
		AppConstants.imageUri = null;

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, SELECT_PHOTO);
	}

	/**
	 * lance l'activity permettant de redimmenssionné l'image
	 */
	private void cropImageFromGallery(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		AppConstants.imageUri = uri;
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		// The crop output is written back over the input URI.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, CROP_FROM_GALLERY);
	}

	/**
	 * lance l'activity permettant de redimmenssionné l'image
	 */
	@SuppressWarnings("deprecation")
	private void cropImageFromCamera() {
		try {
			System.out.println("cropFromCamera() imageuri =" + AppConstants.imageUri);
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(AppConstants.imageUri, "image/*");
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("return-data", true);
			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, AppConstants.imageUri);
			startActivityForResult(cropIntent, CROP_FROM_CAMERA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException n) {
			n.printStackTrace();
		}

	}
	
	/**
	 * Launches only when at least one Cyprigram is stored, passing the current imageUri as
	 * "picture_uri".
	 */
	private void editImage() {
		ArrayList<Cyprigram> cyps = App2biz.dbh.getAll(Cyprigram.class);
		
		if (cyps != null && cyps.size() != 0) {
			Intent intent = new Intent(this, ValveImageEditActivity.class);
			System.out.println("URI APPCONSTANTS " + AppConstants.imageUri);
			intent.putExtra("picture_uri", AppConstants.imageUri.toString());
			startActivityForResult(intent, EDIT_IMAGES_INTENT);
		}
	}

}
