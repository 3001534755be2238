/*
 * Alert that explains a capture failure from an integer error code and, for one code, closes the
 * capture activity. The code comes in through setArguments and survives recreation in the saved
 * instance state under the same key, error.
 */
package com.belmevel.icam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

public class CaptureErrorDialog extends DialogFragment {
    int errorCode;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation, the saved code replaces whatever setArguments left in the field.
        if (savedInstanceState != null)
            errorCode = savedInstanceState.getInt("error");
        // The host must be a CamActivity, or the cast throws.
        final CamActivity ca = (CamActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(ca);
        Resources res = ca.getResources();

        String msg;
        // Codes -2, -3 and -10 get specific messages; any other value, including the default 0,
        // gets the unknown-error text.
        if (errorCode == -2)
            msg = res.getString(R.string.msg_err_sdcard_full);
        else if (errorCode == -3)
            msg = res.getString(R.string.msg_err_sdcard_not_available);
        else if (errorCode == -10)
            msg = res.getString(R.string.msg_err_camera_not_available);
        else
            msg = res.getString(R.string.msg_err_unknown);

        // Not cancelable, so the button is the only way to close it; only -10 also finishes the
        // activity, while for example -2 just dismisses.
        builder.setMessage(msg).setCancelable(false).setPositiveButton(res.getString(R.string.dismiss),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (errorCode == -10)
                            ca.finish();
                    }
                }
            );

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("error", errorCode);
    }

    @Override
    public void setArguments(Bundle arguments) {
        // Bundle.getInt returns 0 when the key is missing, which leads to the unknown-error
        // message.
        errorCode = arguments.getInt("error");
    }
}
