/*
 * Sends the account activation e-mail again (LoginActivity "resend", when registration needs
 * e-mail validation): the typed e-mail goes to the resend task (31); success is confirmed and
 * closes the screen, an error shows the server's message.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class ResendActivationActivity extends ValrerenActionBarActivity {

    EditText email;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.resend_activation);
        int padding = Tools.dpToPx(this, 16);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        email = new EditText(this);
        email.setHint(R.string.email);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button send = new Button(this);
        send.setText(R.string.resend_activation);
        send.setOnClickListener(v -> {
            if (!email.getText().toString().trim().isEmpty() && existsConnectionOrAlertUser()) {
                apiTaskFragment.resendActivation(email.getText().toString().trim());
            }
        });
        layout.addView(email);
        layout.addView(send);
        setContentView(layout);
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object result) {
        if (taskId == ApiTaskFragment.ACTION_RESEND_ACTIVATION) {
            UITools.alertUser(this, getString(R.string.resend_activation_success), Boolean.TRUE, (dialog, which) -> finish(), null);
        }
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object result, ApiException exception) {
        UITools.alertUser(this, exception.getMessage(), Boolean.TRUE, null, null);
    }
}
