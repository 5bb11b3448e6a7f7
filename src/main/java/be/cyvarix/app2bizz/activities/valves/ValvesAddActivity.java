/*
 * Lets the user write a post with an author name, a text and an optional picture, then sends it
 * and closes the screen. Picture selection runs as a chain of activity results: the chooser dialog
 * or a launch extra calls takePicture or pickImage, whose result onActivityResult hands to the
 * image chooser manager. The manager reports back through onImageChosen, which opens CropActivity,
 * and the cropped picture may then go to ValveImageEditActivity. Sending reads whatever bitmap the
 * image view shows at that moment, and the author name is kept in shared preferences for the next
 * post. recupComponents must run before initializeComponents, because the latter uses the views
 * and choices it fills.
 */
package be.cyvarix.app2bizz.activities.valves;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.UniversalAdapter;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Cyprigram;
import be.cyvarix.app2bizz.model.classes.Post;
import be.cyvarix.app2bizz.tasks.web.post.CreateValveTask;
import be.cyvarix.app2bizz.tools.SharedPreferencesManager;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

/**
 * Implements ImageChooserListener so the chooser manager created in takePicture or pickImage can
 * report the chosen file back through onImageChosen.
 */
public class ValvesAddActivity extends App2BizzSherlockActivity implements
        ImageChooserListener {
    /**
     * The author name field is prefilled from the name saved after the last post that returned
     * one; content is the post text.
     */
    private EditText name, content;

    private Button imageButton;
    private ImageView image;
    private LinearLayout editLayout;

    /**
     * Id of the second action bar item; onOptionsItemSelected has no case for it, so selecting it
     * goes to the superclass.
     */
    private static final int SHARE_MENU_ITEM = 600;
    /**
     * Request code for ValveImageEditActivity; its result replaces the displayed image with the
     * "picture_uri" extra.
     */
    private static final int EDIT_IMAGES_INTENT = 500;

    /**
     * A new manager replaces this one on every takePicture or pickImage call; onActivityResult
     * forwards chooser results only while it is non-null.
     */
    private ImageChooserManager mImageChooserManager;
    /**
     * Full-size path of the last chosen image, passed to CropActivity.
     */
    private String mImagePath;
    /**
     * Thumbnail path of the last chosen image, shown in the image view before cropping.
     */
    private String mThumbImagePath;
	/**
	 * Set only in sendPost, from the drawable the image view holds at that moment.
	 */
	private Bitmap uploadedImage;

    /**
     * Read from the "camera" and "gallery" intent extras; when either is set, a cancelled result
     * closes the screen and the edit screen receives a "share" extra.
     */
    private boolean directLaunchCamera = false, directLaunchGallery = false;
    /**
     * Holds the two localized labels shown in the chooser dialog; the adapter and the click
     * listener both decide what a row does by comparing its text with those labels.
     */
    private ArrayList<Object> choices = new ArrayList<Object>();
    /**
     * Request codes that let onActivityResult tell results apart; they differ from the chooser's
     * own codes 291 and 294.
     */
    private static final int CROP_ACTIVITY = 700, CAMERA_REQUEST = 200,
	CROP_FROM_CAMERA = 300, CROP_FROM_GALLERY = 400;
    protected static final int SELECT_PHOTO = 100;

    @Override
    protected int getLayoutId() {
        return R.layout.post_add_layout;
    }

    @Override
    protected void recupComponents() {
        name = (EditText) findViewById(R.id.valve_add_name);
        content = (EditText) findViewById(R.id.valve_add_content);

        imageButton = (Button) findViewById(R.id.valve_add_image_button);
        image = (ImageView) findViewById(R.id.valve_add_image_image);

        editLayout = (LinearLayout) findViewById(R.id.edit);

        // Camera comes first and gallery second, so the dialog lists them in that order.
        choices.add(getString(R.string.prendre_une_photo));
        choices.add(getString(R.string.gallerie));
    }

    @Override
    protected void initializeComponents() {
        imageButton.setOnClickListener(getImageButtonClickListener());
        editLayout.setOnClickListener(getEditLayoutClickListener());

        // A stored name means the author is already known, so focus moves straight to the content
        // field.
        String name = SharedPreferencesManager.get(
                "current_postUser", String.class);
        if (name != null) {
            this.name.setText(name);
            content.requestFocus();
        }
        // Both extras default to false, so a plain launch just shows the empty form.
        directLaunchCamera = getIntent().getBooleanExtra("camera", false);
        directLaunchGallery = getIntent().getBooleanExtra("gallery", false);
        // If both extras are true, only the camera is launched.
        if (directLaunchCamera)
            takePicture(true);
        else if (directLaunchGallery)
            pickImage(true);

    }

    /**
     * Tapping anywhere on the edit area moves focus to the content field.
     */
    private View.OnClickListener getEditLayoutClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                content.requestFocus();
            }
        };
    }

    private android.view.View.OnClickListener getImageButtonClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Shows the two choices as a list dialog whose rows come from createDialogAdapter.
                AlertDialog.Builder builder = new AlertDialog.Builder(
		ValvesAddActivity.this);
                builder.setTitle(R.string.choisir_une_image_);
                builder.setAdapter(createDialogAdapter(), getClickListener());
                builder.create().show();
            }
        };
    }

    /**
     * Each row shows its label and picks an icon by comparing the label with the string resources;
     * a label matching neither keeps whatever icon the row view already had.
     */
    private UniversalAdapter createDialogAdapter() {
        return new UniversalAdapter(this, R.layout.share_cell, choices) {

            @Override
            public void onViewLoaded(Object obj, int position, ViewHolder holder,
                    View convertView) {
                TextView label = (TextView) holder.getView("title");
                ImageView image = (ImageView) holder.getView("image");
                label.setText(obj.toString());
                if (obj.toString().equals(getString(R.string.gallerie))) {
                    image.setImageResource(android.R.drawable.ic_menu_gallery);
                } else if (obj.toString().equals(
                        getString(R.string.prendre_une_photo))) {
                    image.setImageResource(android.R.drawable.ic_menu_camera);
                }

            }

            @Override
            public void onNewViewCreated(ViewHolder holder, View convertView) {
                // The keys "title" and "image" must match the ones onViewLoaded looks up.
                holder.recupView(convertView, R.id.share_cell_text, "title");
                holder.recupView(convertView, R.id.share_cell_icon, "image");
            }
        };
    }

    private DialogInterface.OnClickListener getClickListener() {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index into choices; any row whose text is not the gallery label
                // starts the camera.
                if (choices.get(which).toString()
                        .equals(getString(R.string.gallerie))) {
                    pickImage(true);
                } else {
                    takePicture(true);
                }
            }
        };
    }

    /**
     * Creates an output file named after the current time in milliseconds and stores its URI in
     * the shared static AppConstants.imageUri before handing it to the camera as EXTRA_OUTPUT.
     */
    private void startCamera() {
        AppConstants.imageUri = AppUtils.createImageFile(System
                .currentTimeMillis() + "");
        System.out.println("StartCamera imageUri = " + AppConstants.imageUri);
        Intent cameraIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, AppConstants.imageUri);
        cameraIntent.putExtra("return-data", true);
        this.startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    /**
     * Clears the shared static URI, then opens the system content picker for any image type,
     * limited to openable content.
     */
    private void startImagePicker() {
        AppConstants.imageUri = null;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, SELECT_PHOTO);

    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Item id 0 in group 1 is the send action that onOptionsItemSelected maps to sendPost.
        menu.add(1, 0, 1, R.string.envoyer).setShowAsAction(
                com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(0, SHARE_MENU_ITEM, 0, R.string.share).setShowAsAction(
                com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(
            com.actionbarsherlock.view.MenuItem item) {
        // The send action counts as handled; every other id returns what the superclass reports.
        boolean b = true;
        switch (item.getItemId()) {

            case 0:
                sendPost();
                break;

            default:
                b = super.onOptionsItemSelected(item);
                break;

        }
        return b;
    }

    /**
     * Builds the post from the two fields, this device's id and the valve post type; the picture
     * is not stored in the post but passed to the task separately.
     */
    private Post createPost() {
        String device_id = AppUtils.deviceID(this);
        Post p = new Post();
        p.user_name = name.getText().toString();
        p.device_id = device_id;
        p.content = content.getText().toString();
        p.post_type = Post.TYPE_VALVE;
        return p;
    }

    /**
     * Both fields must exist and hold at least one character; a single space passes, because only
     * the length is checked.
     */
    private boolean checkFields() {
        return name != null && content != null && name.getText().length() > 0
                && content.getText().length() > 0;
    }

    private void sendPost() {
        if (checkFields()) {
        	
            final Post p = createPost();
            // The task receives whatever bitmap the image view is currently showing, or null when it shows none.
            uploadedImage = image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
        // The task receives the post and the bitmap, which can be null.
        getCreateValveTask().execute(p,uploadedImage);
        } else {
            AppUtils.showToastError(this, getString(R.string.missing_field_comments));
        }
    }

    private CreateValveTask getCreateValveTask() {
        return new CreateValveTask() {
            // The progress dialog is created in onPreExecute and dismissed in onPostExecute.
            ProgressDialog p;

            @Override
            protected void onPreExecute() {
                p = ProgressDialog.show(ValvesAddActivity.this, "",
                        getString(R.string.publication_en_cours));
            }

            @Override
            protected void onPostExecute(Post result) {
                p.dismiss();
                p = null;
                // The name is remembered only when the task returns a post with a user name; the
                // screen closes in either case.
                if (result != null && result.user_name != null)
                    SharedPreferencesManager.insert(
                            "current_postUser",
                            result.user_name);
                finish();
            }
        };
    }

    private void copyFile(File sourceFile, File destFile) throws IOException {
        if (sourceFile.exists()) {
            FileChannel source = new FileInputStream(sourceFile).getChannel();
            FileChannel destination = new FileOutputStream(destFile)
                    .getChannel();
            if (destination != null && source != null) {
                destination.transferFrom(source, 0, source.size());
            }
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader cursor = new CursorLoader(this, contentUri, proj, null, null,
                null);
        Cursor c = cursor.loadInBackground();
        int column_index = c
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        c.moveToFirst();
        return c.getString(column_index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent imageReturnedIntent) {
        // The superclass handles the result first, then the request code picks the branch.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // 291 and 294 are the image chooser's pick and capture request codes
        if (resultCode == RESULT_OK
                && (requestCode == 291 || requestCode == 294)) {
            if (mImageChooserManager != null) {
                // submit passes the result to the chooser manager, which reports through
                // onImageChosen or onError.
                mImageChooserManager.submit(requestCode, imageReturnedIntent);
            }
        } else if (requestCode == CROP_ACTIVITY && resultCode == RESULT_OK) {
            // After cropping, new filepath should be returned into "uri_new"
            // extra
            Uri uri = Uri.parse(imageReturnedIntent.getStringExtra("uri_new"));

            // The cropped image is shown at once, even if the edit screen opens next.
            App2biz.loader.displayImage(uri.toString(), image);
            // The edit screen opens only when at least one Cyprigram record is stored; otherwise
            // the cropped image is final.
            ArrayList<Cyprigram> cyps = App2biz.dbh.getAll(Cyprigram.class);
            if (cyps != null && cyps.size() != 0) {
                Intent intent = new Intent(this, ValveImageEditActivity.class);
                intent.putExtra("uri", uri.toString());
                // Tells the edit screen that this screen was opened directly for the camera or
                // gallery.
                if (directLaunchCamera || directLaunchGallery)
                    intent.putExtra("share", true);
                startActivityForResult(intent, EDIT_IMAGES_INTENT);
            }
        } else if (requestCode == EDIT_IMAGES_INTENT && resultCode == RESULT_OK) {
            // The edit screen's result replaces the image shown after cropping.
            Uri uri = Uri.parse(imageReturnedIntent
                    .getStringExtra("picture_uri"));
            App2biz.loader.displayImage(uri.toString(), image);
        } else if (resultCode == RESULT_CANCELED
                && (directLaunchCamera || directLaunchGallery)) {
            // A cancel while launched directly in camera or gallery mode clears the shared URI and
            // closes this screen instead of leaving an empty form.
            AppConstants.imageUri = null;
            finish();
        } else
            AppConstants.imageUri = null;
    }

    private void editImage() {
        ArrayList<Cyprigram> cyps = App2biz.dbh.getAll(Cyprigram.class);
        if (cyps != null && cyps.size() != 0) {
            Intent intent = new Intent(this, ValveImageEditActivity.class);
            System.out.println("URI APPCONSTANTS " + AppConstants.imageUri);
            intent.putExtra("uri", AppConstants.imageUri.toString());
            startActivityForResult(intent, EDIT_IMAGES_INTENT);
        }
    }

    private void cropImageFromGallery(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        AppConstants.imageUri = uri;

        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("noFaceDetection", true);

        // retrieve data on return
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CROP_FROM_GALLERY);
    }

    private void cropImageFromCamera() {
        try {
            System.out.println("cropFromCamera() imageuri ="
                    + AppConstants.imageUri);
            Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
            intent.setType("image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("output", AppConstants.imageUri);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, CROP_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action bar title is reapplied on every resume.
        AppUtils.customizeActionBar(this, this.getString(R.string.ajouter_une_valve));
    }

    @SuppressLint("NewApi")
	@Override
    public void onBackPressed() {
        // Clears the shared static URI so a later screen does not pick up this screen's image.
        AppConstants.imageUri = null;
        super.onBackPressed();
    }

    /**
     * Uses request code 294 and a folder built from APP_IDENTIFIER upper-cased with apostrophes
     * removed and then trimmed, plus "/images"; for example "my app's" becomes "MY APPS/images".
     * Any exception from choose is only printed, so the form stays open without an image.
     */
    public void takePicture(boolean createThumbNail) {
        mImageChooserManager = new ImageChooserManager(ValvesAddActivity.this
		, 294, AppConstants.APP_IDENTIFIER
                .toUpperCase().replace("'", "").trim()
                + "/images", createThumbNail);
        mImageChooserManager.setImageChooserListener(ValvesAddActivity.this);
        try {
            mImageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same setup as takePicture but with request code 291, so onActivityResult forwards gallery
     * results to the same manager.
     */
    public void pickImage(boolean createThumbNail) {
        mImageChooserManager = new ImageChooserManager(ValvesAddActivity.this
		, 291, AppConstants.APP_IDENTIFIER
                .toUpperCase().replace("'", "").trim()
                + "/images", createThumbNail);
        mImageChooserManager.setImageChooserListener(ValvesAddActivity.this);
        try {
            mImageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // The work is posted to the UI thread because it updates the image view and starts an
        // activity.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mThumbImagePath = image.getFileThumbnail();
                mImagePath = image.getFilePathOriginal();
                App2biz.loader.displayImage("file://" + mThumbImagePath,
                        ValvesAddActivity.this.image);
                Intent i = new Intent(ValvesAddActivity.this,
                        CropActivity.class);
                // The full-size original, not the thumbnail, is sent to CropActivity under the
                // "uri" extra.
                i.putExtra("uri", mImagePath);
                startActivityForResult(i, CROP_ACTIVITY);
            }
        });

    }

    @Override
    public void onError(String reason) {
    }

}
