package com.dratanex.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;

import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GMRConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * File helpers. Temp media folders lie in the application's cache directory, which the
 * FileProvider shares as cache-path "TEMP_MEDIA/".
 */
public class FileSystemUtil {

  /** The folder of that name in the cache directory, created when missing */
  public static File getTempMediaDirectory(String dirName) {
    File dir = new File(GMRApplication.getInstance().getCacheDir(), dirName);
    dir.mkdirs();
    return dir;
  }

  /**
   * The file of that name in the temp media folder. It is created empty when missing, so another
   * app may write into it; an existing file is kept and later overwritten by the caller.
   */
  public static File createTempFile(String fileName, String dirName) {
    File file = new File(getTempMediaDirectory(dirName), fileName);
    try {
      file.createNewFile();
    } catch (IOException e) {
      LogIt.e(FileSystemUtil.class, e, "Can't create temp file ", file);
    }
    return file;
  }

  /**
   * Copies the content an activity result points at (a picked image) into a temp file and
   * returns the path of that file.
   */
  public static String getMediaContentFromIntent(Context context, Intent data) throws IOException {
    File file = createTempFile(GMRConstants.TEMP_FILE_NAME + GMRConstants.IMAGE_EXTENSION,
        GMRConstants.TEMP_MEDIA_FOLDER);
    copy(context.getContentResolver().openInputStream(data.getData()), new FileOutputStream(file));
    return file.getAbsolutePath();
  }

  /** Returns false when the copy failed */
  public static boolean copyFile(File src, File dst) {
    try {
      copy(new FileInputStream(src), new FileOutputStream(dst));
      return true;
    } catch (IOException e) {
      LogIt.e(FileSystemUtil.class, e, e.getMessage());
      return false;
    }
  }

  /** Downloads the URL into the file of that name in dir, and returns that file */
  public static File downloadFileFromURL(String fileName, File dir, String url) throws IOException {
    File file = new File(dir, fileName);
    copy(new URL(url).openStream(), new FileOutputStream(file));
    return file;
  }

  public static boolean isWritableSDCardPresent() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /** Free space on the external storage, in megabytes */
  public static long getAvailableStorageSpace() {
    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
    return stat.getAvailableBytes() / (1024 * 1024);
  }

  private static void copy(InputStream in, OutputStream out) throws IOException {
    try {
      byte[] buffer = new byte[8192];
      int count;
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
    } finally {
      in.close();
      out.close();
    }
  }
}
