/*
 * Handles storage permission: checkStoragePermission calls the listener at once below Android 6.0
 * or when WRITE_EXTERNAL_STORAGE is held, and otherwise brings MainActivity forward. Both dialogs
 * inflate the same layout; showRationaleDialog reports the user's choice to a
 * PermissionDialogListener, while showDeniedDialog offers the app's system settings page.
 * Everything runs on the context given at construction.
 */
package unnamed;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melsalin.screenshot.MainActivity;
import com.melsalin.screenshot.R;

public class PermissionGate {
  Context context;

  public PermissionGate(Context context) {
    this.context = context;
  }

  private void openAppSettings() {
    if (context != null) {
      // Targets the system details page for this package, built as "package:" plus the package
      // name.
      Intent intent = new Intent();
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.setData(Uri.parse("package:" + context.getPackageName()));
      // NEW_TASK lets the start work from a non-activity context; NO_HISTORY and
      // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the recents list.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      context.startActivity(intent);
    }
  }

  public void showDeniedDialog() {
    final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_ask_permisson, null, false);
    TextView dialogBody = dialogView.findViewById(R.id.body_ask_perm);
    TextView cancelButton = dialogView.findViewById(R.id.button_deny);
    TextView acceptButton = dialogView.findViewById(R.id.button_accept);
    View dialogIcon = dialogView.findViewById(R.id.dlg_icon);

    final AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
    // Neither back nor an outside touch closes it, so only its buttons do.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();

    // Only this dialog hides the icon; the rationale dialog keeps the layout's default.
    dialogIcon.setVisibility(View.GONE);
    dialogBody.setText(context.getString(R.string.ask_storage_permission_setting));
    cancelButton.setText(context.getString(R.string.close));
    acceptButton.setText(context.getString(R.string.setting_btn));

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    // Opening settings does not dismiss the dialog, so it is still showing when the user returns.
    acceptButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openAppSettings();
      }
    });
  }

  public void checkStoragePermission(OnPermissionGrantedListener listener){
    boolean permissionGranted;
    // Below API 23 permissions are granted at install, so no check is made.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
      listener.onGranted();
    } else {
      boolean writePermission = PermissionChecker.checkSelfPermission(context,
          Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED;
      permissionGranted = writePermission;
      if (!permissionGranted) {
        // With CLEAR_TOP, a MainActivity already in the task is brought forward and the activities
        // above it are finished; the listener is not called on this path.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
      } else {
        listener.onGranted();
      }
    }
  }

  public void showRationaleDialog(final PermissionDialogListener listener) {
    final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_ask_permisson, null, false);
    TextView dialogBody = dialogView.findViewById(R.id.body_ask_perm);
    TextView cancelButton = dialogView.findViewById(R.id.button_deny);
    TextView acceptButton = dialogView.findViewById(R.id.button_accept);

    final AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).create();
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();

    // The app name is substituted into the string first, then the result is parsed as HTML so
    // markup in the resource renders.
    dialogBody.setText(Html.fromHtml(context.getString(R.string.ask_storage_permission,
        context.getString(R.string.app_name))));

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener may be null; when present it is called before the dialog closes.
        if (listener!=null) listener.onDeny();
        dialog.dismiss();
      }
    });

    acceptButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener!=null) listener.onAccept();
        dialog.dismiss();
      }
    });
  }

  public interface  PermissionDialogListener{
    void onDeny();
    void onAccept();
  }

  public interface OnPermissionGrantedListener{
    void onGranted();
  }
}
