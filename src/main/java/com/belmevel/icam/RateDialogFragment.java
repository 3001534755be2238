/*
 * The buttons only call back into the host activity; openMarket and suppressRating decide there
 * what rating and never mean.
 */
package com.belmevel.icam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks for a rating. Rate opens the market page, never stops the asking, later only closes.
 * The host must be a CamActivity.
 */
public class RateDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException if another activity hosts this fragment; ca is final
        // so that both listeners can capture it.
        final CamActivity ca = (CamActivity) getActivity();
        return new AlertDialog.Builder(ca).setMessage(R.string.msg_rate)
                .setPositiveButton(R.string.but_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ca.openMarket();
                    }
                })
                .setNegativeButton(R.string.but_rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ca.suppressRating();
                    }
                })
                .setNeutralButton(R.string.but_rate_later, null).create();
    }
}
