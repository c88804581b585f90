package com.valreren.app.application.config;

/**
 * Private configuration of one app from /api/o/app-private-config: its canonical name, its OAuth
 * client and the keys of the services it uses. Stored as JSON (Gson) per app.
 */
public class PrivateAppConfig {

    private String APP_NAME = "";
    private String CLIENT_ID;
    private String CLIENT_SECRET;
    private String FLURRY_API_KEY;
    private String LINKEDIN_CLIENT_ID;
    private String LINKEDIN_CLIENT_SECRET;
    private String GCM_SENDER_ID;
    private String VALREREN_ACCESS_API_KEY;
    private String VALREREN_ACCESS_API_SECRET;

    public String getAPP_NAME() {
        return APP_NAME;
    }

    public void setAPP_NAME(String APP_NAME) {
        this.APP_NAME = APP_NAME;
    }

    public String getClientId() {
        return CLIENT_ID;
    }

    public void setCLIENT_ID(String CLIENT_ID) {
        this.CLIENT_ID = CLIENT_ID;
    }

    public String getClientSecret() {
        return CLIENT_SECRET;
    }

    public void setCLIENT_SECRET(String CLIENT_SECRET) {
        this.CLIENT_SECRET = CLIENT_SECRET;
    }

    public String getFlurryApiKey() {
        return FLURRY_API_KEY;
    }

    public void setFLURRY_API_KEY(String FLURRY_API_KEY) {
        this.FLURRY_API_KEY = FLURRY_API_KEY;
    }

    public String getLinkedinClientId() {
        return LINKEDIN_CLIENT_ID;
    }

    public void setLINKEDIN_CLIENT_ID(String LINKEDIN_CLIENT_ID) {
        this.LINKEDIN_CLIENT_ID = LINKEDIN_CLIENT_ID;
    }

    public String getLinkedinClientSecret() {
        return LINKEDIN_CLIENT_SECRET;
    }

    public void setLINKEDIN_CLIENT_SECRET(String LINKEDIN_CLIENT_SECRET) {
        this.LINKEDIN_CLIENT_SECRET = LINKEDIN_CLIENT_SECRET;
    }

    public void setGCM_SENDER_ID(String GCM_SENDER_ID) {
        this.GCM_SENDER_ID = GCM_SENDER_ID;
    }

    public String getValrerenAccessApiKey() {
        return VALREREN_ACCESS_API_KEY;
    }

    public void setVALREREN_ACCESS_API_KEY(String VALREREN_ACCESS_API_KEY) {
        this.VALREREN_ACCESS_API_KEY = VALREREN_ACCESS_API_KEY;
    }

    public String getValrerenAccessApiSecret() {
        return VALREREN_ACCESS_API_SECRET;
    }

    public void setVALREREN_ACCESS_API_SECRET(String VALREREN_ACCESS_API_SECRET) {
        this.VALREREN_ACCESS_API_SECRET = VALREREN_ACCESS_API_SECRET;
    }
}
