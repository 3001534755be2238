/*
 * Builds a progress dialog with the saving message. The host activity is cast to CamActivity, so
 * the dialog must be shown from one, although only that activity's resources are used.
 */
package com.belmevel.icam;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;

public class SavingDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CamActivity activity = (CamActivity)getActivity();
        Resources res = activity.getResources();

        ProgressDialog dlg = new ProgressDialog(activity);
        dlg.setMessage(res.getString(R.string.msg_saving));
        dlg.setCancelable(false);
        return dlg;
    }
}
