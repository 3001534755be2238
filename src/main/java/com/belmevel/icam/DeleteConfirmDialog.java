/*
 * Yes/no confirmation whose yes button calls deleteFile on the host ViewActivity; no and cancel
 * just close the dialog.
 */
package com.belmevel.icam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

public class DeleteConfirmDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a ViewActivity; the final local lets the click listener reach it.
        final ViewActivity activity = (ViewActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Resources res = activity.getResources();

        // Cancelable, so a back press closes it without deleting, the same as no.
        builder.setMessage(res.getString(R.string.msg_really_delete)).setCancelable(true).setPositiveButton(res.getString(R.string.yes),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    activity.deleteFile();
                }
            }
        ).setNegativeButton(res.getString(R.string.no),
            new DialogInterface.OnClickListener() {
                // Empty because the dialog closes itself after any button click.
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            }
        );

        return builder.create();
    }
}
