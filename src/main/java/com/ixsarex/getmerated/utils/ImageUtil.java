package com.ixsarex.getmerated.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import com.dratanex.util.DeviceUtil;
import com.dratanex.util.Dimension;
import com.dratanex.util.LogIt;
import com.google.gson.Gson;
import com.ixsarex.getmerated.bo.AtShowingBean;
import com.ixsarex.getmerated.bo.MemberBean;
import com.ixsarex.getmerated.parses.AtShowingJsonParse;
import com.ixsarex.getmerated.parses.ErrorCodeJsonParse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap helpers, and the blocking server calls that the screens run from their AsyncTasks. The
 * callers build the full URL, session parameters included. Every call that returns an int gives
 * the server's ErrorCode, or -1 when the request or the reply failed.
 */
public class ImageUtil {

    /**
     * Receives the drawable loaded by loadHeadDrawableFromurl, on the main thread.
     */
    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    private static final int NETWORK_ERROR = -1;

    // ---------------------------------------------------------------- bitmaps

    /**
     * Decodes the file at path, subsampled by a power of two so that it is still at least
     * reqWidth x reqHeight.
     */
    public Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        return decodeSampled(path, reqWidth, reqHeight);
    }

    private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * A size of -1 means none is asked for: with fitScreen the screen size is used instead,
     * otherwise the file is decoded whole. With exactSize and a given size the result is scaled
     * to exactly that size.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight,
                                                     boolean exactSize, boolean fitScreen) {
        boolean sizeGiven = reqWidth > 0 && reqHeight > 0;
        if (!sizeGiven && !fitScreen) {
            return BitmapFactory.decodeFile(path);
        }
        int width = reqWidth;
        int height = reqHeight;
        if (!sizeGiven) {
            Dimension screen = DeviceUtil.getScreenSize();
            width = screen.getWidth();
            height = screen.getHeight();
        }
        Bitmap bitmap = decodeSampled(path, width, height);
        if (exactSize && sizeGiven && bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    /**
     * The bitmap's pixel memory in megabytes, rounded up, so it can be compared with the free
     * storage space.
     */
    public static long getBitmapMegaByteSize(Bitmap bitmap) {
        long megaByte = 1024L * 1024L;
        return (bitmap.getByteCount() + megaByte - 1) / megaByte;
    }

    /**
     * Turns the picture upright by its EXIF orientation and writes it back to the same file as a
     * JPEG. Returns the path; a picture that needs no turn, or can't be read, stays as it was.
     */
    public static String rotatePicture(String path, Context context) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return path;
            }
            Bitmap source = BitmapFactory.decodeFile(path);
            if (source == null) {
                return path;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                    matrix, true);
            source.recycle();
            FileOutputStream out = new FileOutputStream(path);
            try {
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            LogIt.d(context, "Picture rotated by " + degrees, path);
        } catch (IOException e) {
            LogIt.e(context, e, e.getMessage());
        }
        return path;
    }

    /**
     * Loads the image at imageUrl on a worker thread and hands it to the callback on the main
     * thread. Nothing is called back when the image can't be loaded.
     */
    public void loadHeadDrawableFromurl(final String imageUrl, final ImageCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                InputStream in = new URL(imageUrl).openStream();
                final Drawable drawable;
                try {
                    drawable = Drawable.createFromStream(in, imageUrl);
                } finally {
                    in.close();
                }
                if (drawable != null) {
                    mainHandler.post(() -> callback.imageLoaded(drawable, imageUrl));
                }
            } catch (IOException e) {
                LogIt.e(ImageUtil.class, e, e.getMessage());
            }
        }).start();
    }

    // ---------------------------------------------------------------- server calls

    public static int votePhoto(String url) {
        return post(url, null);
    }

    public static int makeProfile(String url) {
        return post(url, null);
    }

    public static int deleteOwnPic(String url) {
        return post(url, null);
    }

    /**
     * The reason id is already in the URL ("reasonid"); it is passed for the log.
     */
    public static int flagUser(String url, Long reasonId) {
        LogIt.d(ImageUtil.class, "Reporting photo, reason " + reasonId);
        return post(url, null);
    }

    public static int deleteComment(String url) {
        return post(url, null);
    }

    /**
     * Likes or unlikes, as the URL says.
     */
    public static int likeComment(String url) {
        return post(url, null);
    }

    /**
     * Blocks or unblocks, as the URL says. The server answers -710 when the member ends up
     * blocked.
     */
    public static int blockUser(String url) {
        return post(url, null);
    }

    /**
     * A POST without a body to the given API URL (follow, unfollow).
     */
    public static int GMRApiPost(String url) {
        return post(url, null);
    }

    /**
     * A POST of the given JSON body to the API URL (change password).
     */
    public static int GMRApiPost(String url, JSONObject body) {
        return post(url, body.toString());
    }

    /**
     * Posts a picture comment: the body of a text comment plus the picture as Base64 in
     * "FileStream".
     */
    public static int uploadCommentPhoto(String url, String base64Image, String comment) {
        try {
            JSONObject body = new JSONObject();
            body.put("Comment", comment);
            body.put("Latitude", String.valueOf(45));
            body.put("Longitude", String.valueOf(45));
            body.put("Source", String.valueOf(1));
            body.put("FileStream", base64Image);
            return post(url, body.toString());
        } catch (JSONException e) {
            LogIt.e(ImageUtil.class, e, e.getMessage());
            return NETWORK_ERROR;
        }
    }

    /**
     * Sends the picture to Photos/AddFileCache as {"GUID", "FileStream"}, the body of the
     * Retrofit upload. The GUID ties it to the metadata posted next.
     */
    public static int uploadUserPhoto(String url, String guid, String base64Image) {
        try {
            JSONObject body = new JSONObject();
            body.put("GUID", guid);
            body.put("FileStream", base64Image);
            return post(url, body.toString());
        } catch (JSONException e) {
            LogIt.e(ImageUtil.class, e, e.getMessage());
            return NETWORK_ERROR;
        }
    }

    /**
     * Posts the photo metadata to Photos/AddMetaCache. On ErrorCode 0 the result holds the
     * ErrorCode and the NewID; another ErrorCode gives an empty array, a failed request null.
     */
    public static String[] postUserPhotoMetaData(String url, JSONObject meta) {
        try {
            JSONObject reply = new JSONObject(HttpUtil.request("POST", url, meta.toString()));
            int errorCode = reply.getInt("ErrorCode");
            if (errorCode != 0) {
                LogIt.w(ImageUtil.class, "Photo metadata refused, ErrorCode", errorCode);
                return new String[0];
            }
            return new String[]{String.valueOf(errorCode), reply.optString("NewID")};
        } catch (IOException | JSONException e) {
            LogIt.e(ImageUtil.class, e, e.getMessage());
            return null;
        }
    }

    /**
     * The member record of Members/Get, or null when the request fails.
     */
    public static MemberBean getUserInformation(String url) {
        String json = HttpUtil.requestResourceFromServer(url);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, MemberBean.class);
    }

    /**
     * The members the user follows, for @-mentions. AtShowingJsonParse.ERRORCODE tells the
     * outcome; on failure the list is empty.
     */
    public static List<AtShowingBean> atShowing(String url) {
        String json = HttpUtil.requestResourceFromServer(url);
        if (json == null) {
            AtShowingJsonParse.ERRORCODE = NETWORK_ERROR;
            return new ArrayList<>();
        }
        return AtShowingJsonParse.atShowingParse(json);
    }

    private static int post(String url, String jsonBody) {
        try {
            return ErrorCodeJsonParse.errorCodeParse(HttpUtil.request("POST", url, jsonBody));
        } catch (IOException | JSONException e) {
            LogIt.e(ImageUtil.class, e, e.getMessage());
            return NETWORK_ERROR;
        }
    }
}
