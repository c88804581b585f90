/*
 * Asks for an event code. From the event list it redeems the code (task 23, the result opens the
 * event's detail); for an event that needs a download code (check mode) it checks the code against
 * that event (task 36). Results come back to the activity of the given ApiTaskFragment.
 */
package com.valreren.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;

public class InsertCodeDialog extends DialogFragment {

    private ApiTaskFragment apiTaskFragment;
    private boolean check;

    public void setApiTaskFragment(ApiTaskFragment apiTaskFragment, boolean check) {
        this.apiTaskFragment = apiTaskFragment;
        this.check = check;
        // Kept in the arguments too, so a dialog re-created with its activity still knows its mode.
        Bundle args = new Bundle();
        args.putBoolean("check", check);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A re-created dialog takes its mode from the arguments and the task fragment from its
        // activity, which finds its retained one again.
        if (apiTaskFragment == null) {
            apiTaskFragment = ((ApiTaskFragmentListener) getActivity()).getApiTaskFragment();
            check = getArguments().getBoolean("check");
        }
        final EditText code = new EditText(getActivity());
        code.setInputType(InputType.TYPE_CLASS_TEXT);
        code.setHint(R.string.enter_event_code);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.enter_event_code)
                .setView(code)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String text = code.getText().toString().trim();
                    if (text.length() > 0 && apiTaskFragment != null) {
                        if (check) {
                            apiTaskFragment.checkRedeemEvent(text);
                        } else {
                            apiTaskFragment.redeemEvent(text);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
