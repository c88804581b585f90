/*
 * Asks for a password and sends it through globalLogin before the app goes on. When task 34
 * succeeds the screen is replaced by EventUpdateActivity; when it fails an invalid-password alert
 * is shown. Pressing back runs CloseAppTask instead of the normal back step.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.CloseAppTask;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.utils.UITools;

public class AppPasswordActivity extends ValrerenActionBarActivity {
    EditText password;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back runs CloseAppTask instead of calling super, so it never simply returns to the
        // previous screen.
        new CloseAppTask(AppPasswordActivity.this,valrerenContext).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_password);
        password = (EditText)findViewById(R.id.password);
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object result) {
        switch (taskId){
            case ApiTaskFragment.ACTION_GLOBAL_LOGIN:

                // The screen is replaced by EventUpdateActivity, so back cannot return to the
                // password prompt.
                startActivity(new Intent(this,EventUpdateActivity.class));
                finish();
                break;
        }
    }
    @Override
    protected void processTaskFinishError(Integer taskId, Object result, ApiException apiException) {
        switch (taskId){
            case ApiTaskFragment.ACTION_GLOBAL_LOGIN:
                    // Any failure of task 34 shows the same invalid-password message, whatever the
                    // exception says.
                    UITools.alertUser(
                            this,
                            getString(R.string.user_password_invalid),
                            Boolean.TRUE,
                            null,
                            null
                    );
                break;
        }
    }

    public void login(View view) {
        // The password is sent only when the connection check passes.
        if(existsConnectionOrAlertUser())
            apiTaskFragment.globalLogin(password.getText().toString());
    }
}
