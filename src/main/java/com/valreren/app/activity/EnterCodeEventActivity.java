/*
 * Redeems an event code typed by the user: redeemCode sends non-blank text to the API task
 * fragment, and when task 23 finishes without an exception, the redeem code from the returned
 * EventInfoEvent goes to AppEventDetailActivity and this screen finishes. Failures are shown only
 * when the exception asks to alert the user.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.utils.UITools;

public class EnterCodeEventActivity extends ValrerenActionBarActivity {
    EditText codeEditText;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_code_event);

        codeEditText =findViewById(R.id.code);
    }

    @Override
    public void onTaskFinished(Integer task, Object data, ApiException exception) {
        if (exception == null) {
            switch (task) {
                case ApiTaskFragment.ACTION_EVENT_REDEEM_CODE:
                    // We have an event information
                    Intent intent = new Intent(EnterCodeEventActivity.this, AppEventDetailActivity.class);
                    intent.putExtra("com.valreren.app.fragment.REDEEM_CODE", ((EventInfoEvent) data).getRedeemCode());
                    startActivity(intent);
                    // Finishing removes the code screen, so back does not return to it.
                    finish();
                    break;
            }
        } else {
            if (exception.mustAlertUser()) {
                UITools.alertUser(this, exception.getMessage(), false, null,null);
            }
        }
    }

    public void redeemCode(View view){
        // Blank or whitespace-only input is ignored, but the untrimmed text is sent, e.g. " AB1 "
        // passes the check and goes out with its spaces.
        if(codeEditText.getText() != null && codeEditText.getText().toString().trim().length()>0){
            apiTaskFragment.redeemEvent(codeEditText.getText().toString());
        }
    }
}
