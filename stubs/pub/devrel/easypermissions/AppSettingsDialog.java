package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Stand-in for EasyPermissions' settings dialog: it explains why the permission is needed, and
 * its positive button opens the app's system settings for result with the given request code.
 */
public class AppSettingsDialog {

    private final AlertDialog.Builder dialog;

    private AppSettingsDialog(AlertDialog.Builder dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {

        private final Activity activity;
        private final AlertDialog.Builder dialog;
        private String positiveButton;
        private int requestCode;

        public Builder(Activity activity, String rationale) {
            this.activity = activity;
            dialog = new AlertDialog.Builder(activity).setMessage(rationale);
            positiveButton = activity.getString(android.R.string.ok);
        }

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setPositiveButton(String text) {
            positiveButton = text;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            dialog.setNegativeButton(text, listener);
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * If setRequestCode is never called, the settings screen is opened with request code 0,
         * and the dialog has no title or negative button unless they were set; the library
         * supplies its own defaults for these.
         */
        public AppSettingsDialog build() {
            dialog.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, requestCode);
                }
            });
            return new AppSettingsDialog(dialog);
        }
    }
}
