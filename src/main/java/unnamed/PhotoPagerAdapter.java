/*
 * Feeds a ViewPager from a file array set through setFiles. Each page is built when the pager asks
 * for it and removed when the pager lets it go, and getFile lets the host map the current position
 * back to its file.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

/**
 * One page per file, showing the image scaled to the pager's width; a tap on a page is reported.
 */
public class PhotoPagerAdapter extends PagerAdapter {

  public interface OnPhotoTapListener {
    void onPhotoTap();
  }

  /**
   * Starts empty, so getCount is 0 before setFiles is called.
   */
  private File[] files = new File[0];
  private OnPhotoTapListener onPhotoTapListener;

  public void setFiles(File[] files) {
    this.files = files;
    // Tells the pager to rebuild its pages for the new array.
    notifyDataSetChanged();
  }

  public File getFile(int position) {
    return files[position];
  }

  public void setOnPhotoTapListener(OnPhotoTapListener listener) {
    this.onPhotoTapListener = listener;
  }

  @Override
  public int getCount() {
    return files.length;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    ImageView page = new ImageView(container.getContext());
    page.setScaleType(ImageView.ScaleType.FIT_CENTER);
    // Decoding against the screen width keeps page bitmaps small: a 2160-wide image on a
    // 1080-pixel screen decodes at half size.
    page.setImageBitmap(FileHelper.decodeSampled(files[position],
        container.getResources().getDisplayMetrics().widthPixels));
    page.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onPhotoTapListener != null) {
          onPhotoTapListener.onPhotoTap();
        }
      }
    });
    container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    return page;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // The page view itself is the key object that instantiateItem returns.
    return view == object;
  }
}
