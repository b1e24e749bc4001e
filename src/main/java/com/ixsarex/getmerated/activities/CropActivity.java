/*
 * Lets the user crop a picture at a fixed aspect ratio and returns the crop as a JPEG file plus
 * its size and position. onCreate reads the image path extra, blocks both buttons and starts
 * LoadImageView, which decodes the bitmap off the main thread. The task then either adds the crop
 * view to its holder and unblocks the buttons, or shows an error dialog that finishes the
 * activity. SaveClickListener writes the cropped bitmap to a temporary file and finishes with
 * RESULT_OK and extras describing it, while CancelClickListener finishes with RESULT_CANCELED.
 */
package com.ixsarex.getmerated.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dratanex.util.FileSystemUtil;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.utils.DialogUtil;
import com.ixsarex.getmerated.utils.ImageUtil;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends AppCompatActivity {

    private CropImageView mCropImageView;
    private FrameLayout mCropImageViewHolder;
    private Button mCancelButton;
    private Button mSaveButton;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cropimage);

        String imagePath = getIntent().getStringExtra("image-path");

        // finish() does not end onCreate, so setup below still runs; with a null path
        // doInBackground returns null and onPostExecute shows the error dialog, whose OK button
        // calls finish.
        if (imagePath == null) {
            Toast.makeText(this, "Incorrect picture data. Try again.", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }

        mCancelButton = findViewById(R.id.cancel_image);
        mSaveButton = findViewById(R.id.save_image);
        mCropImageViewHolder = findViewById(R.id.crop_image_view_holder);

        // The crop view is created here but only added to the holder once the bitmap has loaded.
        mCropImageView = new CropImageView(getApplicationContext());
        mCropImageView.setFixedAspectRatio(true);
        mCancelButton.setOnClickListener(new CancelClickListener());
        mSaveButton.setOnClickListener(new SaveClickListener());

        // Called after setOnClickListener because that call makes a view clickable; the buttons
        // stay inert until the bitmap is shown.
        changeButtonsState(false);

        new LoadImageView().execute(imagePath);

    }

    /**
     * Used to block both buttons while the image loads and while a save is in progress.
     */
    private void changeButtonsState(boolean isClickable) {
        mCancelButton.setClickable(isClickable);
        mSaveButton.setClickable(isClickable);
    }

    private class LoadImageView extends AsyncTask<String, Void, Bitmap> {

        private ProgressDialog mDialog;

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            String path = params[0];
            LogIt.i(CropActivity.this, "image path:" + path);
            if (path != null) {
                bitmap = ImageUtil.decodeSampledBitmapFromFile(path, -1, -1, false, true);
            }
            return bitmap;

        }

        @Override
        protected void onPreExecute() {
            mDialog = DialogUtil.showProgressDialog(CropActivity.this, R.string.loading);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (result != null && mCropImageView != null && mCropImageViewHolder != null) {
                // The view is added through post, so it is attached from the holder's UI queue
                // after this callback returns.
                mCropImageViewHolder.post(() -> {
                    mCropImageView.setImageBitmap(result);
                    mCropImageViewHolder.addView(mCropImageView);
                    changeButtonsState(true);
                });
            } else {
                LogIt.e(CropActivity.this, "bitmap image is null");
                AlertDialog.Builder builder = new AlertDialog.Builder(CropActivity.this);
                builder.setMessage(R.string.generic_error_message);
                builder.setTitle(R.string.generic_error_title);
                builder.setPositiveButton(R.string.alert_dialog_ok, (dialog, id) -> {
                    dialog.dismiss();
                    finish();
                });
                AlertDialog alertDialog = builder.create();
                // The alert cannot be cancelled by back or outside taps, so its OK button, which
                // finishes the activity, is the only way out.
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }

    }

    private class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Blocks repeat taps during the save; each failure path below turns the buttons back
            // on before returning.
            changeButtonsState(false);
            File cropFile = FileSystemUtil.createTempFile("crop_getmerated_camera.jpg", "TEMP_MEDIA");

            Bitmap croppedImage = mCropImageView.getCroppedImage();

            // A null crop is reported as a crop size that is too large, and the user may try
            // again.
            if (croppedImage == null) {
                Toast.makeText(CropActivity.this, R.string.crop_act_large_crop_size, Toast.LENGTH_LONG).show();
                changeButtonsState(true);
            } else {
                // Read before compressing; it gives the crop's position in the image, which is
                // returned truncated to int.
                RectF actualCropRect = mCropImageView.getActualCropRect();

                FileOutputStream fileOutStream;
                try {
                    fileOutStream = new FileOutputStream(cropFile);
                    if (fileOutStream != null && croppedImage != null) {
                        try {
                            // Quality 100 is the highest JPEG quality setting.
                            croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutStream);
                            LogIt.d(CropActivity.this, "Cropped picture saved");
                        } catch (IllegalStateException e) {
                            Toast.makeText(CropActivity.this, R.string.error_try_again, Toast.LENGTH_LONG).show();
                            changeButtonsState(true);
                            return;
                        }
                    }
                    fileOutStream.flush();
                    fileOutStream.close();
                } catch (IOException e) {
                    LogIt.e(CropActivity.this, e, e.getMessage());
                    Toast.makeText(CropActivity.this, R.string.error_try_again, Toast.LENGTH_LONG).show();
                    changeButtonsState(true);
                    return;
                }

                Intent intent = new Intent();
                // Height and width are read before the recycle below, which frees the bitmap's
                // pixels; the file path is absolute so the caller can open it directly.
                intent.putExtra("screenshot_height", croppedImage.getHeight());
                intent.putExtra("screenshot_width", croppedImage.getWidth());
                intent.putExtra("top_left_corner_x", (int) actualCropRect.left);
                intent.putExtra("top_left_corner_y", (int) actualCropRect.top);
                intent.putExtra("file_name", cropFile.getAbsolutePath());
                setResult(RESULT_OK, intent);

                croppedImage.recycle();

                finish();
            }
        }
    }

    private class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // No extras are set, so the caller gets only the cancel code.
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
