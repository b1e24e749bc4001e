package com.dratanex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads and decodes the image at the URL given to execute(), off the UI thread, and reports
 * the bitmap or the error to the listener on the UI thread.
 */
public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

  public interface ImageDownloadListener {
    void onImageDownloadComplete(Bitmap image);

    void onImageDowloadError(String errMessage);
  }

  private final ImageDownloadListener listener;
  private String errorMessage;

  public ImageDownloader(ImageDownloadListener listener) {
    this.listener = listener;
  }

  @Override
  protected Bitmap doInBackground(String... urls) {
    try (InputStream in = new URL(urls[0]).openStream()) {
      Bitmap image = BitmapFactory.decodeStream(in);
      if (image == null) {
        errorMessage = "Can't decode image from " + urls[0];
      }
      return image;
    } catch (IOException e) {
      LogIt.e(ImageDownloader.class, e, e.getMessage());
      errorMessage = e.getMessage();
      return null;
    }
  }

  @Override
  protected void onPostExecute(Bitmap image) {
    if (image != null) {
      listener.onImageDownloadComplete(image);
    } else {
      listener.onImageDowloadError(errorMessage);
    }
  }
}
