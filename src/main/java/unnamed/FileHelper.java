package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * The screenshots folder and the file/image facts the gallery and viewer read.
 */
public class FileHelper {

  public static File getImageDirectory() {
    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshot");
    dir.mkdirs();
    return dir;
  }

  /**
   * A file uri gives its path; a content uri the file MediaStore holds for it; null otherwise, and
   * for no uri.
   */
  public static File fileFromUri(Context context, Uri uri) {
    if (uri == null) {
      return null;
    }
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      return new File(uri.getPath());
    }
    Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
    if (cursor == null) {
      return null;
    }
    try {
      return cursor.moveToFirst() && cursor.getString(0) != null ? new File(cursor.getString(0)) : null;
    } finally {
      cursor.close();
    }
  }

  public static Rect imageBounds(File file) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(file.getPath(), options);
    return new Rect(0, 0, options.outWidth, options.outHeight);
  }

  /**
   * Decodes the image halved as often as it stays at least width pixels wide.
   */
  public static Bitmap decodeSampled(File file, int width) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    int imageWidth = imageBounds(file).width();
    options.inSampleSize = 1;
    while (width > 0 && imageWidth / (options.inSampleSize * 2) >= width) {
      options.inSampleSize *= 2;
    }
    return BitmapFactory.decodeFile(file.getPath(), options);
  }

  /**
   * The type of the saved screenshots: pref_format 1 is JPG, anything else PNG.
   */
  public static String mimeType(Context context) {
    return AppPrefs.getInstance(context).get("pref_format", 0) == 1 ? "image/jpeg" : "image/png";
  }
}
