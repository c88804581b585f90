package com.valreren.app.next.sso.response;

/**
 * One SSO login of the app config (sso_configs): the login page, the redirect that ends it and the
 * texts of its button.
 */
public class SsoConfig {

    private String login_url;
    private String redirect_url;
    private String button_title;
    private String button_text;

    public String getLoginUrl() {
        return login_url;
    }

    public String getRedirectUrl() {
        return redirect_url;
    }

    public String getButtonTitle() {
        return button_title;
    }

    public String getButtonText() {
        return button_text;
    }
}
