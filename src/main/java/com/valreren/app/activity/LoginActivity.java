/*
 * Runs the sign-in screen for the active app. It switches between a menu view (register or log in)
 * and a credential form, and it requires terms-of-use acceptance before any login path when the
 * app has terms. Credential logins go through apiTaskFragment, whose callbacks processTaskFinish
 * and processTaskFinishError either navigate home or alert the user. LinkedIn and SSO logins run
 * as child activities chained with startActivityForResult, and onActivityResult maps each request
 * code to the next step. The showMenuLogin and acceptedTermsOfuse flags are the shared screen
 * state and are saved across recreation.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.CloseAppTask;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.otherservices.ConnectorService;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.PublicAppConfig;
import com.valreren.app.next.sso.SsoButton;
import com.valreren.app.next.sso.SsoLoginActivity;
import com.valreren.app.next.sso.response.SsoConfig;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class LoginActivity extends ValrerenActionBarActivity {

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private static final String SHOW_MENU_LOGIN = "SHOW_MENU_LOGIN";
    private static final String ACCEPT_TERMS_OF_USE_KEY = "ACCEPT_TERMS_OF_USE_KEY";
    /**
     * Request codes for startActivityForResult. onActivityResult checks each one with a separate
     * if, so they must all stay distinct.
     */
    private static final int ACCEPT_TERMS_OF_USE = 100;
    private static final int ACCEPT_TERMS_OF_USE_LINKEDIN = 200;
    private static final int ACCEPT_TERMS_OF_USE_SSO = 201;
    private static final int OTHER_SERVICE_REGISTER = 1;
    private static final int SSO_CONNECT = 40000;

    ImageView loginIcon;
    View menuLoginContainer;
    View loginContainer;
    View registerButton;
    View resendActivationButton;
    View forgotPasswordButton;
    TextView activity_login_header1;
    TextView activity_login_header2;
    EditText username;
    EditText password;
    View linkedinButton;


    private View accept_terms_button;

    /**
     * True shows menuLoginContainer and false shows the credential form. Change it only together
     * with a call to updateScreens, which applies it to the views and headers.
     */
    boolean showMenuLogin = false;

    /**
     * Must be true before login() sends credentials. onCreate forces it true when the app has no
     * terms of use.
     */
    boolean acceptedTermsOfuse =false;

    /**
     * Looks up the public config of the active app on every call, so force_sso checks in
     * onActivityResult read the current stored value.
     */
    private PublicAppConfig getAppConfig(){
        return valrerenContext.getLocalPublicAppConfig(valrerenContext.appActive());
    }
    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        // Up navigation is hidden only for a private app in single-app mode; otherwise it is
        // always enabled.
        if (valrerenContext.isSingleApp()) {
            return !valrerenContext.getApp().privateApp;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        registerButton = findViewById(R.id.registerButton);

        // With registration disabled, the register button is hidden, the screen starts on the
        // credential form and back leaves the screen directly.
        if (!valrerenContext.getApp().allowUserRegistration) {
            registerButton.setVisibility(View.GONE);
        }

        loginIcon = (ImageView) findViewById(R.id.loginIcon);
        // The configured theme colour must be a string Color.parseColor accepts, or onCreate
        // throws.
        Tools.applyColor(loginIcon, Color.parseColor(valrerenContext.getAppPref().config.theme_ui_color));
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        forgotPasswordButton = findViewById(R.id.forgotPasswordButton);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent;
                // The reset-password page depends on the login type: "connector" opens a fixed
                // external page, and any other value opens the app API URL with the
                // "/reset-password" path.
                if (valrerenContext.getConfigString("com.valreren.app.CNF_TYPE_LOGIN").equals("connector")) {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://connector.example/reset-password"));
                } else   {
                    browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(valrerenContext.getAppPref().getApiUrl("/reset-password")));
                }

                startActivity(browserIntent);
            }
        });

        // The resend-activation entry is shown only when registration needs email validation.
        if (valrerenContext.getApp().registrationNeedsEmailValidation) {
            resendActivationButton = findViewById(R.id.resetButton);
            resendActivationButton.setVisibility(View.VISIBLE);
            resendActivationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LoginActivity.this, ResendActivationActivity.class);
                    startActivity(intent);
                }
            });
        }
        // LinkedIn needs both registration and the integration flag. When the app has terms, the
        // terms screen runs first and goLinkedin follows only on its OK result
        // (ACCEPT_TERMS_OF_USE_LINKEDIN).
        if (valrerenContext.getApp().allowUserRegistration && valrerenContext.getApp().hasLinkedinIntegration) {
            linkedinButton = findViewById(R.id.linkedinButton);
            linkedinButton.setVisibility(View.VISIBLE);
            linkedinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!valrerenContext.getApp().hasTermOfUse){
                        goLinkedin();
                    }else {
                        Intent intent = new Intent(LoginActivity.this,AcceptTermOfUseActivity.class);
                        startActivityForResult(intent,ACCEPT_TERMS_OF_USE_LINKEDIN);
                    }

                }
            });
        }


        menuLoginContainer = findViewById(R.id.menuLoginContainer);
        loginContainer = findViewById(R.id.loginContainer);

        // On recreation both flags come from the Bundle, with the registration setting as the menu
        // fallback. On first start, registration allowed opens the menu; otherwise it opens the
        // form directly.
        if (savedInstanceState != null) {
            showMenuLogin = savedInstanceState.getBoolean(SHOW_MENU_LOGIN, allowUserRegistration());
            acceptedTermsOfuse = savedInstanceState.getBoolean(ACCEPT_TERMS_OF_USE_KEY,false);
        } else {
            showMenuLogin = allowUserRegistration();
        }
        activity_login_header1 = (TextView) findViewById(R.id.activity_login_header1);
        activity_login_header2 = (TextView) findViewById(R.id.activity_login_header2);

        // Runs after the flags are restored so the visible container matches showMenuLogin.
        updateScreens();

        accept_terms_button = findViewById(R.id.accept_terms_button);
        accept_terms_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row toggles acceptance. Unchecked opens the terms screen, whose OK result
                // flips the flag in onActivityResult; checked clears the flag without any screen.
                if(!acceptedTermsOfuse){
                    //open a new screen
                    Intent intent = new Intent(LoginActivity.this,AcceptTermOfUseActivity.class);
                    startActivityForResult(intent,ACCEPT_TERMS_OF_USE);
                }else {
                    acceptedTermsOfuse = false;
                    updateAcceptTermsOfUse();
                }

            }
        });
        // Syncs the checkbox with the flag that may have been restored from the Bundle.
        updateAcceptTermsOfUse();

        // Apps without terms treat them as accepted and hide the row. This runs after the checkbox
        // sync, so only the flag changes, not the hidden checkbox.
        if(!valrerenContext.getApp().hasTermOfUse){
            acceptedTermsOfuse = true;
            accept_terms_button.setVisibility(View.GONE);
        }

        SsoButton ssoButton = (SsoButton) findViewById(R.id.sso_login);
        // The SSO button stays visible only when the layout contains it and the config has at
        // least one SSO entry. Its title and text come from that first entry.
        if(ssoButton != null && getSSoConfig() != null){
            ssoButton.setTitle(getSSoButtonTitle());
            ssoButton.setText(getSSoButtonText());
            ssoButton.setOnClickListener(v -> goSSO());
        }else if(ssoButton != null){
            ssoButton.setVisibility(View.GONE);
        }


        // With force_sso, SSO starts at once on every creation. Cancelling it, or its terms
        // screen, finishes this activity in onActivityResult.
        if(getAppConfig().force_sso){
            goSSO();
        }
    }

    /**
     * Uses only the first SSO entry and returns null for an empty list. getSSoButtonText and
     * getSSoButtonTitle dereference the result, so they are called only after onCreate's null
     * check.
     */
    private SsoConfig getSSoConfig(){
        PublicAppConfig appConfig = valrerenContext().getLocalPublicAppConfig(valrerenContext().appActive());
        return appConfig.sso_configs.size() > 0 ? appConfig.sso_configs.get(0) : null;
    }

    /**
     * When terms exist, the terms screen runs first. Its OK result (ACCEPT_TERMS_OF_USE_SSO)
     * starts SsoLoginActivity in onActivityResult, and that result then comes back under
     * SSO_CONNECT.
     */
    private void goSSO(){
        if(!valrerenContext.getApp().hasTermOfUse){
            Intent sso = new Intent(this, SsoLoginActivity.class);
            startActivityForResult(sso, SSO_CONNECT);
        }else{
            Intent sso = new Intent(this,AcceptTermOfUseActivity.class);
            startActivityForResult(sso, ACCEPT_TERMS_OF_USE_SSO);
        }
    }



    private String getSSoButtonText(){
        SsoConfig ssoConfig = getSSoConfig();
        return ssoConfig.getButtonText();
    }

    private String getSSoButtonTitle(){
        SsoConfig ssoConfig = getSSoConfig();
        return ssoConfig.getButtonTitle();
    }

    /**
     * The checkbox is nested inside the accept_terms_button row and only mirrors
     * acceptedTermsOfuse.
     */
    private void updateAcceptTermsOfUse(){
        ((CheckBox)accept_terms_button.findViewById(R.id.accept_terms_button_check)).setChecked(acceptedTermsOfuse);
    }

    /**
     * Shows the menu with the registration header and an empty subtitle, or the form with the
     * restricted-access header and subtitle.
     */
    private void updateScreens() {
        if (showMenuLogin) {
            menuLoginContainer.setVisibility(View.VISIBLE);
            loginContainer.setVisibility(View.GONE);
            activity_login_header1.setText(R.string.user_register);
            activity_login_header2.setText("");
        } else {
            menuLoginContainer.setVisibility(View.GONE);
            loginContainer.setVisibility(View.VISIBLE);
            activity_login_header1.setText(R.string.user_access_restricted);
            activity_login_header2.setText(R.string.user_access_restricted_subtitle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_MENU_LOGIN, showMenuLogin);
        outState.putBoolean(ACCEPT_TERMS_OF_USE_KEY,acceptedTermsOfuse);
    }

    private boolean allowUserRegistration() {
        return valrerenContext.getApp().allowUserRegistration;
    }

    @Override
    public void onBackPressed() {
        // Back from the form returns to the menu when registration is allowed. From the menu, or
        // with registration off, a private app runs CloseAppTask instead of the default back
        // handling.
        if (!allowUserRegistration() || showMenuLogin) {
            if (valrerenContext.getApp().privateApp) {
                new CloseAppTask(this, valrerenContext).execute();
            } else {
                super.onBackPressed();
            }
        } else {
            showMenuLogin = true;
            updateScreens();
        }
    }

    @Override
    protected void processTaskFinish(Integer eventId, Object result) {
        goHomeAction();
    }

    @Override
    protected void processTaskFinishError(Integer eventId, Object result, ApiException exception) {
        // Only ids 27 and 5 log the exception and show the invalid-password alert. Failures with
        // any other id get no feedback.
        switch (eventId) {
            case ApiTaskFragment.ACTION_LOGIN_OTHER_SERVICE: {
                Tools.logErrorMessage(exception.getClass() + " - " + exception.getMessage());
                UITools.alertUser(this, getString(R.string.user_password_invalid), Boolean.TRUE, null, null);
                break;
            }
            case ApiTaskFragment.ACTION_LOGIN:
                Tools.logErrorMessage(exception.getClass() + " - " + exception.getMessage());
                UITools.alertUser(this, getString(R.string.user_password_invalid), Boolean.TRUE, null, null);
                break;
        }
    }

    /**
     * Picks the next screen. With a current event it opens EventUpdateActivity. Otherwise it opens
     * MyEventsActivity when events are downloaded or AllEventsActivity when none are, with
     * CLEAR_TOP. The source section id is forwarded, and finish() removes the login screen from
     * the back stack.
     */
    private void goHomeAction() {
        Intent intent;
        if (valrerenContext.getCurrentAppEvent() != null) {
            intent = new Intent(this, EventUpdateActivity.class);
        } else {
            if (valrerenContext.getDatabaseManager().getAppEventRepository().hasEventsDownloaded()) {
                intent = new Intent(this, MyEventsActivity.class);
            } else {
                intent = new Intent(this, AllEventsActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (getSectionFrom() != null) {
            intent.putExtra("from_section", getSectionFrom().id);
        }
        startActivity(intent);
        finish();
    }

    private void goLinkedin() {
        // Built from the application context. The ARG_TYPE extra "linkedin" selects the service,
        // and a RESULT_OK under OTHER_SERVICE_REGISTER leads to goHomeAction.
        Intent intent = new Intent(getApplicationContext(), OtherServiceActivity.class);
        intent.putExtra("com.valreren.app.activity.otherservices.OtherServiceActivity.ARG_TYPE", "linkedin");
        startActivityForResult(intent, OTHER_SERVICE_REGISTER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == SSO_CONNECT){
            // A successful SSO goes home. A failed or cancelled one closes the screen only under
            // force_sso; otherwise the user stays on the login form.
            if(resultCode == RESULT_OK){
                goHomeAction();
            }else if(getAppConfig().force_sso){
                finish();
            }
        }

        if (requestCode == OTHER_SERVICE_REGISTER) {
            if(resultCode == RESULT_OK){
                goHomeAction();
            }
        }
        if(requestCode == ACCEPT_TERMS_OF_USE){
            if(resultCode == RESULT_OK){
                // The terms screen is launched from the row only while the flag is false, so an OK
                // result here sets it to true.
                acceptedTermsOfuse = !acceptedTermsOfuse;
                updateAcceptTermsOfUse();
            }

        }
        if(requestCode == ACCEPT_TERMS_OF_USE_LINKEDIN){
            if(resultCode == RESULT_OK){
                goLinkedin();
            }

        }
        if(requestCode == ACCEPT_TERMS_OF_USE_SSO){

            if(resultCode == RESULT_OK){
                // Terms accepted for SSO, so the SSO screen starts, and its outcome returns under
                // SSO_CONNECT.
                Intent sso = new Intent(this, SsoLoginActivity.class);
                startActivityForResult(sso, SSO_CONNECT);

            }else if(getAppConfig().force_sso){
                finish();
            }

        }
    }

    public void register(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    public void login(View view) {
        // Connectivity is checked first, then terms acceptance. Only then are the credentials
        // sent; the outcome arrives in processTaskFinish or processTaskFinishError.
        if (existsConnectionOrAlertUser()) {

            if(!acceptedTermsOfuse){
                UITools.alertUser(this, getString(R.string.accept_terms_of_use_error), Boolean.TRUE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, null);
            }else{
                // The "connector" login type wraps the same username and password in a
                // ConnectorService and calls loginOtherService instead of the plain login call.
                if (valrerenContext.getConfigString("com.valreren.app.CNF_TYPE_LOGIN").equals("connector")) {
                    apiTaskFragment.loginOtherService(new ConnectorService(username.getText().toString(), password.getText().toString()));
                } else {
                    apiTaskFragment.login(username.getText().toString(), password.getText().toString());
                }
            }
        }
    }

    /**
     * Switches from the menu to the credential form; back undoes this while registration is
     * allowed.
     */
    public void activateLogin(View view) {
        showMenuLogin = false;
        updateScreens();
    }

    /**
     * Returns the ValrerenContext singleton directly. getSSoConfig reads through this method rather
     * than the inherited valrerenContext field.
     */
    private ValrerenContext valrerenContext() {
        return ValrerenContext.getInstance();
    }
}
