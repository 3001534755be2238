/*
 * Dialog fragment that shows the consent message with three buttons and passes the user's answer
 * to the host activity as an integer code. The host is bound in onAttach and released in onDetach,
 * so each choice goes to the activity hosting the fragment at that moment. The positive button
 * sends 1, the negative button 2 and the neutral button 3; cancelling also sends 2.
 */
package com.belmevel.icam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * Asks the user for ad consent and reports the choice to the hosting activity.
 */
public class ConsentDialog extends DialogFragment {
    ConsentObserver observer;

    /**
     * Adds the dialog under the tag dlgConsent, which BaseActivity.dismissDialog can use to close
     * it; the activity must also implement ConsentObserver or onAttach throws.
     */
    static public void show(BaseActivity a) {
        ConsentDialog cd = new ConsentDialog();
        cd.show(a.getFragmentManager(), "dlgConsent");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time rather than at the first button press.
        if (!(activity instanceof ConsentObserver))
            throw new ClassCastException("Activity must implement ConsentDialog.ConsentObserver");
        observer = (ConsentObserver) activity;
    }

    /**
     * Cancelling the dialog counts as refusal and sends the same code as the negative button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        observer.onConsentChoice(2); // negative reply
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity a = getActivity();
        Resources res = a.getResources();
        String message = res.getString(R.string.msg_consent);
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setMessage(message)
                .setPositiveButton(res.getString(R.string.but_consent_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ConsentDialog.this.observer.onConsentChoice(1);
                    }
                })
                .setNeutralButton(res.getString(R.string.but_consent_more), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ConsentDialog.this.observer.onConsentChoice(3);
                    }
                })
                .setNegativeButton(res.getString(R.string.but_consent_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                        ConsentDialog.this.observer.onConsentChoice(2);
                    }
                });
        return builder.create();
    }

    @Override
    public void onDetach() {
        // Cleared so that the fragment keeps no reference to an activity it has left.
        observer = null;
        super.onDetach();
    }

    /**
     * Implemented by the host activity to receive 1, 2 or 3 from this dialog.
     */
    public interface ConsentObserver {
        void onConsentChoice(int code);
    }
}
