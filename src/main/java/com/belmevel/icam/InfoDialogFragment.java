/*
 * Builds an alert with the app name as its title and the installed versionName in its message,
 * closed by its one button.
 */
package com.belmevel.icam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's name and version.
 */
public class InfoDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity a = getActivity();
        // If the package lookup fails, the version stays empty and the dialog is still shown.
        String version = "";
        try {
            version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new AlertDialog.Builder(a).setTitle(R.string.app_name)
                .setMessage(a.getString(R.string.msg_version, version))
                .setPositiveButton(R.string.dismiss, null).create();
    }
}
