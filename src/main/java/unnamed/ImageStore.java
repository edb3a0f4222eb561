/*
 * Deletes single screenshot files and counts the screenshots in the screenshots folder.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

/**
 * The saved screenshots: the .png and .jpg files of the screenshots folder.
 */
public class ImageStore {

  public static void delete(File file) throws IOException {
    // A null file and a failed delete both throw, so callers can't miss a file that was left in
    // place.
    if (file == null || !file.delete()) {
      throw new IOException("Could not delete " + file);
    }
  }

  public static int count() {
    File[] files = FileHelper.getImageDirectory().listFiles(new FileFilter() {
      @Override
      public boolean accept(File file) {
        return file.getName().endsWith(".png") || file.getName().endsWith(".jpg");
      }
    });
    // listFiles gives null when the folder can't be listed; that counts as 0.
    return files == null ? 0 : files.length;
  }
}
