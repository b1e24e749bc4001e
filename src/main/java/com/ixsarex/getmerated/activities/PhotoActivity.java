/*
 * Obtains a picture in one of two ways and routes it onward: either a camera capture written
 * straight into a temp file, or a content pick that a background task copies into a temp file. A
 * camera result is rotated on the main thread, and a picked one is rotated in the background. Both
 * paths end in the listener, which returns the path to the caller for comment pictures or starts
 * the crop screen. The crop result then goes back to the caller for chat pictures, or is forwarded
 * with its crop geometry to the post screen. tempPictureFile is the state these steps share, and
 * it survives recreation through the saved instance state.
 */
package com.ixsarex.getmerated.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.dratanex.util.FileSystemUtil;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.utils.DialogUtil;
import com.ixsarex.getmerated.utils.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Takes a photo with the camera or picks one from the gallery, then passes it on for cropping.
 */
public class PhotoActivity extends AppCompatActivity {
    /**
     * These request codes tell the two kinds of result apart in onActivityResult.
     */
    private static final int PHOTO_REQUEST_CODE = 5555;
    private static final int CROP_REQUEST_CODE = 7777;
    /**
     * Holds the working copy of the picture. It is set before the camera launch or by the
     * background copy, sent on as the uncropped file after cropping, and then cleared.
     */
    private File tempPictureFile = null;
    /**
     * Read from the launching intent in onCreate: a chat picture returns the crop result to the
     * caller, and a comment picture skips cropping.
     */
    private boolean isPhotoChatPic = false;
    private boolean isCommentPic = false;
    private boolean isFromCamera;
    /**
     * Receives the rotated picture path from either path. A comment picture returns it to the
     * caller as screen_shot_img, and every other picture goes to the crop screen under
     * CROP_REQUEST_CODE.
     */
    private final PictureDownloadListener listener = photoPath -> {
        if(isCommentPic) {
            Intent intent = new Intent();
            intent.putExtra("screen_shot_img", photoPath);
            setResult(RESULT_OK, intent);
            finish();
        }else {
            Intent intent = new Intent(PhotoActivity.this, CropActivity.class);
            intent.putExtra("image-path", photoPath);
            startActivityForResult(intent, CROP_REQUEST_CODE);
        }
    };
    /**
     * Shown in onPreExecute and dismissed in onPostExecute, but only while the activity is still
     * alive.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PHOTO_REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        // A non-null temp file means the camera path, since onCreate or a state
                        // restore set it. Null means a gallery pick, whose copy is made later in
                        // DownloadPictureFromIntent.
                        if (tempPictureFile != null) {
                            if (!tempPictureFile.exists()) {
                                DialogUtil.createAlertDialog(PhotoActivity.this, R.string.generic_error_title, R.string.file_not_found);
                                return;
                            }

                            // rotatePicture returns its own file name, and that name is passed on
                            // rather than the temp path.
                            String fileName = ImageUtil.rotatePicture(tempPictureFile.getAbsolutePath(), PhotoActivity.this);


                            listener.onPictureDownloaded(fileName);
                        } else {
                            // Picked from the gallery: copy the picture into a temp file first
                            runOnUiThread(() -> new DownloadPictureFromIntent().execute(data));
                        }
                        break;
                    // Any other result, such as a cancelled capture, closes the activity without
                    // setting a result.
                    default:
                        finish();
                        break;
                }
                break;
            case CROP_REQUEST_CODE:

                switch (resultCode) {
                    case RESULT_OK:
                        // Read before the field is cleared so that the post screen still gets the
                        // uncropped file.
                        String originalFile = tempPictureFile.getAbsolutePath();
                        tempPictureFile = null;
                        String fileName = data.getStringExtra("file_name");
                        // Any crop extra the crop screen leaves out defaults to 0.
                        int cropWidth = data.getIntExtra("screenshot_width", 0);
                        int cropHeight = data.getIntExtra("screenshot_height", 0);
                        int cropTopLeftX = data.getIntExtra("top_left_corner_x", 0);
                        int cropTopLeftY = data.getIntExtra("top_left_corner_y", 0);
                        if (isPhotoChatPic) {
                            Intent intent = new Intent();
                            intent.putExtra("screen_shot_img", fileName);
                            setResult(RESULT_OK, intent);
                            finish();

                        } else {
                            // Forwards the cropped image, the uncropped file, the crop rectangle
                            // and whether the picture came from the camera.
                            Intent intent = new Intent(PhotoActivity.this, MePhotoPostActivity.class);
                            intent.putExtra("screen_shot_img", fileName);
                            intent.putExtra("file_name", originalFile);
                            intent.putExtra("screenshot_height", cropHeight);
                            intent.putExtra("screenshot_width", cropWidth);
                            intent.putExtra("top_left_corner_x", cropTopLeftX);
                            intent.putExtra("top_left_corner_y", cropTopLeftY);
                            intent.putExtra("is_photo_from_camera", isFromCamera);
                            startActivity(intent);
                        }
                    // Both RESULT_OK branches also reach this label, because no break comes before
                    // it, so the activity finishes after starting the post screen too.
                    default:
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These extra keys are read exactly as they are spelled, since the caller must send the
        // same strings.
        isPhotoChatPic = getIntent().getBooleanExtra("photo_chat_pic", false);
        isCommentPic = getIntent().getBooleanExtra("photo_comment_pic", false);
        isFromCamera = getIntent().getBooleanExtra("take_from_camera", false);
        boolean isFromGallery = getIntent().getBooleanExtra("take_from_iamges", false);
        // Recreated while the camera, gallery or crop screen is in front: its result comes back to
        // this instance, and the saved state gives back the camera's file.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = null;
        if (isFromCamera) {
            // Created before launch so that the camera app can write into it, which leaves the
            // file itself to be checked on return.
            tempPictureFile = FileSystemUtil.createTempFile("getmerated_camera.jpg", "TEMP_MEDIA");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The output goes through a FileProvider URI whose authority is the package name plus
            // ".provider", so the provider must be declared under that authority.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    this,
                    getApplicationContext().getPackageName() + ".provider", tempPictureFile));
            // These hints ask camera apps to open the front lens. Apps that ignore them keep their
            // own default.
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        } else if (isFromGallery) {
            // Limits the picker to images. The returned intent carries the chosen content, which
            // the background task resolves.
            intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
        }


        startActivityForResult(intent, PHOTO_REQUEST_CODE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The file name is used as the key here, and onRestoreInstanceState reads the same key.
        if (tempPictureFile != null) {
            outState.putString("getmerated_camera.jpg", tempPictureFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getString("getmerated_camera.jpg") != null) {
            tempPictureFile = new File(savedInstanceState.getString("getmerated_camera.jpg"));
        }
    }

    public boolean isAlive() {
        // isDestroyed exists only from API 17, so older versions check only whether the activity
        // is finishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !isDestroyed() && !isFinishing();
        } else {
            return !isFinishing();
        }
    }

    private interface PictureDownloadListener {
        void onPictureDownloaded(String photoPath);
    }

    /**
     * Copies a picked image into the temp file and rotates it off the main thread. It returns the
     * rotated path, or null if resolving, copying or rotating fails.
     */
    private class DownloadPictureFromIntent extends AsyncTask<Intent, Void, String> {

        @Override
        protected String doInBackground(Intent... params) {
            String imageResult = null;

            try {
                // Resolves the picked content in the result intent to a path on disk.
                String srcFileName = FileSystemUtil.getMediaContentFromIntent(
                        PhotoActivity.this, params[0]);

                final File originalFile = new File(srcFileName);

                if (!originalFile.exists()) {
                    DialogUtil.createAlertDialog(PhotoActivity.this,
                            R.string.generic_error_title, R.string.file_not_found);
                } else {
                    // Replaces tempPictureFile, so the crop step later sends this copy as the
                    // uncropped file.
                    tempPictureFile = FileSystemUtil.createTempFile("getmerated_camera.jpg", "TEMP_MEDIA");
                    // Copy file into temp location
                    boolean fileCopiedSuccessful = FileSystemUtil.copyFile(originalFile, tempPictureFile);

                    if (fileCopiedSuccessful) {
                        LogIt.d(PhotoActivity.class, "Source file copied to: ",
                                tempPictureFile.getAbsoluteFile());

                        // Rotate the image
                        imageResult = ImageUtil.rotatePicture(tempPictureFile.getAbsolutePath(),
                                PhotoActivity.this);
                    } else {
                        LogIt.d(PhotoActivity.class, "Error copying source file into temp location");
                    }
                }
            } catch (final MalformedURLException e) {
                // Exceptions are only logged, and the null result they leave behind is reported in
                // onPostExecute.
                LogIt.e(PhotoActivity.this, e, e.getMessage());
            } catch (final IOException e) {
                LogIt.e(PhotoActivity.this, e, e.getMessage());
            }

            return imageResult;
        }

        @Override
        protected void onPreExecute() {
            mDialog = DialogUtil.showProgressDialog(PhotoActivity.this, R.string.loading);
        }

        @Override
        protected void onPostExecute(String result) {
            // Hide the dialog
            if (isAlive()) {
                if (mDialog != null && mDialog.isShowing()) {

                    mDialog.dismiss();
                }

                // A null or empty result means an earlier step failed. It is only logged, nothing
                // moves on, and the activity stays open.
                if (!TextUtils.isEmpty(result)) {
                    LogIt.d(PhotoActivity.class, "Source file copied to: ",
                            tempPictureFile.getAbsoluteFile());
                    listener.onPictureDownloaded(result);

                } else {
                    LogIt.e(PhotoActivity.class, "Error copying source file into temp location");
                }
            }
        }
    }
}
