/*
 * Changes the logged user's password (MyAccount menu; hidden for external attendees): both fields
 * must be filled and equal; the profile update (15) sends the attendee's data with the new
 * password, which is then stored for the next token requests.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.model.User;
import com.valreren.app.profile.Register;
import com.valreren.app.utils.UITools;

public class MyAccountEditPasswordActivity extends ValrerenActionBarActivity {

    EditText password;
    EditText repeatPassword;
    String sentPassword;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_change_password);
        setTitle(R.string.my_account_edit_password);
        password = findViewById(R.id.password);
        repeatPassword = findViewById(R.id.repeat_password);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void save() {
        String text = password.getText().toString();
        if (text.isEmpty()) {
            password.setError(getString(R.string.required));
        } else if (!text.equals(repeatPassword.getText().toString())) {
            password.setError(getString(R.string.password_do_not_match));
        } else if (existsConnectionOrAlertUser()) {
            Register register = new Register(valrerenContext.getUserManager().getUser().getAttendee());
            sentPassword = text;
            register.setPassword(text);
            register.setRepeatPassword(text);
            apiTaskFragment.profileUpdate(register);
        }
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object result) {
        if (taskId == ApiTaskFragment.ACTION_UPDATE_PROFILE) {
            User user = valrerenContext.getUserManager().getUser();
            user.setPassword(sentPassword != null ? sentPassword : password.getText().toString());
            valrerenContext.getUserManager().saveUser(user);
            finish();
        }
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object result, ApiException exception) {
        if (exception.mustAlertUser()) {
            UITools.alertUser(this, exception.getMessage(), Boolean.FALSE, null, null);
        }
    }
}
