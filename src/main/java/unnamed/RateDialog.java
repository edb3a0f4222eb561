package unnamed;

import android.app.Activity;

import com.melsalin.screenshot.R;

/**
 * Asks the user to rate the app; Rate opens the app's store page, Later just closes.
 */
public class RateDialog {
  private final Activity activity;

  public RateDialog(Activity activity) {
    this.activity = activity;
  }

  /**
   * @param cancelable whether back or a tap outside may close the dialog too
   */
  public void show(boolean cancelable) {
    new MaterialDialog.DialogBuilder(activity)
        .title(R.string.rate_title)
        .contentRes(R.string.rate_content)
        .positiveText(R.string.rate_now)
        .negativeText(R.string.later)
        .onPositive(new MaterialDialog.OnDialogButtonListener() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            AppUtils.openStore(activity);
          }
        })
        .cancelable(cancelable)
        .show();
  }
}
