/*
 * Sign-up form (LoginActivity "register", or the register section): e-mail, name, title, company,
 * bio, web and the password twice. Sending needs a connection and the required fields filled with
 * matching passwords; the account is created by the register task (6), whose error message is
 * shown as it comes.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.profile.Register;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;

public class RegisterActivity extends ValrerenActionBarActivity {

    protected EditText email, name, title, company, bio, web, password, repeatPassword;
    protected Button sendButton;
    protected final ArrayList<EditText> required = new ArrayList<>();
    private LinearLayout form;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    private EditText addField(int hint, int inputType, boolean isRequired) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        editText.setInputType(inputType);
        form.addView(editText);
        if (isRequired) {
            required.add(editText);
        }
        return editText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.register);
        int padding = Tools.dpToPx(this, 16);
        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);
        int text = InputType.TYPE_CLASS_TEXT;
        email = addField(R.string.email, text | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true);
        name = addField(R.string.name, text, true);
        title = addField(R.string.title, text, false);
        company = addField(R.string.company, text, false);
        bio = addField(R.string.bio, text | InputType.TYPE_TEXT_FLAG_MULTI_LINE, false);
        web = addField(R.string.web, text | InputType.TYPE_TEXT_VARIATION_URI, false);
        password = addField(R.string.password, text | InputType.TYPE_TEXT_VARIATION_PASSWORD, true);
        repeatPassword = addField(R.string.repeat_password, text | InputType.TYPE_TEXT_VARIATION_PASSWORD, true);
        sendButton = new Button(this);
        sendButton.setText(R.string.register);
        sendButton.setOnClickListener(v -> send());
        form.addView(sendButton);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(form);
        setContentView(scrollView);
    }

    protected Register getRegister() {
        Register register = new Register();
        register.setEmail(email.getText().toString());
        register.setPassword(password.getText().toString());
        register.setRepeatPassword(repeatPassword.getText().toString());
        fillProfile(register);
        return register;
    }

    protected void fillProfile(Register register) {
        register.setName(name.getText().toString());
        register.setTitle(title.getText().toString());
        register.setCompany(company.getText().toString());
        register.setBio(bio.getText().toString());
        register.setWeb(web.getText().toString());
    }

    /**
     * Marks every empty required field, and a password that differs from its repetition.
     */
    protected boolean isValid() {
        boolean valid = true;
        for (EditText e : required) {
            if (e.getText().toString().trim().isEmpty()) {
                e.setError(getString(R.string.required));
                valid = false;
            }
        }
        if (!password.getText().toString().equals(repeatPassword.getText().toString())) {
            password.setError(getString(R.string.password_do_not_match));
            valid = false;
        }
        return valid;
    }

    protected void send() {
        if (existsConnectionOrAlertUser() && isValid()) {
            apiTaskFragment.register(getRegister());
        }
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object result) {
        if (taskId == ApiTaskFragment.ACTION_REGISTER) {
            UITools.alertUser(this, getString(R.string.register_success), Boolean.TRUE, (dialog, which) -> finish(), null);
        }
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object result, ApiException exception) {
        UITools.alertUser(this, exception.getMessage(), Boolean.TRUE, null, null);
    }
}
