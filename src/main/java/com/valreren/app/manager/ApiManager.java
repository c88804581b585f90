/*
 * Manages access to the remote API. It stores serialized OAuth tokens in an
 * ObscuredSharedPreferences wrapper over a private preferences file, builds OAuth2Client instances
 * from the ValrerenContext configuration and the current user, checks network connectivity, and
 * flattens nested maps into bracket-keyed form pairs. Per-app tokens are stored under
 * NEXT_APP_TOKEN_PREFIX plus the app ID. When one is missing, the deprecated getToken supplies the
 * single token stored under PREFERENCES_TOKEN.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.content.ObscuredSharedPreferences;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiManager {

    public static final String TOKEN_PREFERENCES = "com.valreren.app.api.manager.API_MANAGER";

    public static final String NEXT_APP_TOKEN_PREFIX = "NEXT_APP_TOKEN_";

    public static final String PREFERENCES_TOKEN = "TOKEN";

    /**
     * Holds the client built by the most recent getClient call; each call replaces it.
     */
    OAuth2Client client = null;

    Context context;

    SharedPreferences preferences = null;

    /**
     * The singleton is captured once, when the manager is constructed.
     */
    ValrerenContext valrerenContext = ValrerenContext.getInstance();

    public ApiManager(Context context) {
        this.context = context;
        SharedPreferences sp = context.getSharedPreferences(TOKEN_PREFERENCES, Context.MODE_PRIVATE);
        // Every token read and write in this class goes through this wrapper rather than the raw
        // preferences.
        this.preferences = new ObscuredSharedPreferences(context, sp);
    }

    /**
     * Returns the per-app token; if it is absent or Token.create gives null, falls back to the
     * shared PREFERENCES_TOKEN token, which may itself be null.
     */
    public Token _getToken(String appId) {
        String tokenString = this.preferences.getString((NEXT_APP_TOKEN_PREFIX + appId), null);
        Token token = null;
        if (tokenString != null) {
            token = Token.create(tokenString);
        }
        return (token != null) ? token : getToken();
    }

    public void _saveToken(String appId, Token token) {
        SharedPreferences.Editor editor = this.preferences.edit();
        // token.serialize() is called unconditionally, so a null token throws here; apply()
        // persists asynchronously.
        editor.putString(NEXT_APP_TOKEN_PREFIX + appId, token.serialize());
        editor.apply();
    }

    @SneakyThrows
    public void checkConnection() {
        String msg;
        // check network connection
        final ConnectivityManager connMgr = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

        if (activeInfo == null || !activeInfo.isConnected()
                || !activeInfo.isAvailable()) {
            msg = "no hay conexi\u00f3n a internet";
            throw new ApiException(msg);
        }
    }

    public void deleteToken() {
        SharedPreferences.Editor editor = this.preferences.edit();
        // Only the shared token entry is cleared; per-app tokens under NEXT_APP_TOKEN_PREFIX are
        // left in place.
        editor.putString(PREFERENCES_TOKEN, null);
        editor.apply();
    }

    public OAuth2Client getClient() {
        User user = this.valrerenContext.getUserManager().getUser();
        // A logged-in user gets a client with username and password; otherwise only the global
        // password is passed.
        if (this.valrerenContext.getApiManager().isUserLogged()) {
            return getClient(user.getUsername(), user.getPassword(), user.getGlobalPassword());
        } else {
            return getClient(null, null, user.getGlobalPassword());
        }
    }

    public OAuth2Client getClient(String username, String password, String globalPassword) {
        // Client ID, secret and API URL come from the app configuration at call time, so
        // configuration changes apply to the next client built.
        this.client = new OAuth2Client(
                username,
                password,
                this.valrerenContext.getPrivateAppConfig().getClientId(),
                this.valrerenContext.getPrivateAppConfig().getClientSecret(),
                this.valrerenContext.getAppPref().getApiUrl(), globalPassword);
        return this.client;
    }

    public String getPreferencesToken() {
        return this.preferences.getString(PREFERENCES_TOKEN, null);
    }

    /**
     * Obtiene el token.
     *
     * @return token.
     */
    @Deprecated
    public Token getToken() {
        String tokenString = getPreferencesToken();
        Token token = null;
        if (tokenString != null) {
            token = Token.create(tokenString);
        }
        return token;
    }

    /**
     * Flattens nested maps into form pairs. For parentKey "user" and {name: "a", address: {city:
     * "b"}}, the result is "user[name]"="a" and "user[address][city]"="b"; null values become "".
     * The initial capacity covers only the top-level entries.
     */
    public List<NameValuePair> getValuePairs(String parentKey, HashMap<String, Object> data) {

        List<NameValuePair> list = new ArrayList<>(data.size());

        getInnerValuePairs(list, parentKey, data);

        return list;
    }

    private void getInnerValuePairs(List<NameValuePair> list, String parentKey, HashMap<String, Object> data) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // Only HashMap values recurse; any other value, including other Map types, is turned
            // into text with String.valueOf.
            if (!(entry.getValue() instanceof HashMap)) {
                String key = entry.getKey();
                String value = "";
                if (entry.getValue() != null) {
                    value = String.valueOf(entry.getValue());
                }
                String keyValue = String.format("%s[%s]", parentKey, key);
                list.add(new BasicNameValuePair(keyValue, value));
            } else {
                String keyValue = String.format("%s[%s]", parentKey, entry.getKey());
                // Each nesting level appends another "[key]" to the prefix before recursing.
                getInnerValuePairs(list, keyValue, (HashMap<String, Object>) entry.getValue());
            }
        }
    }

    public boolean isAppEventSyncLogged() {
        return this.valrerenContext.getCurrentAppEvent().synLogged;
    }

    /**
     * Verifica si el usuario esta logueado.
     *
     * @return true or false.
     */
    public boolean isUserLogged() {
        // Reads the logged flag from the context's current user rather than from the field
        // captured at construction.
        return ValrerenContext.getInstance().getUserManager().getUser().getLogged();
    }

    /**
     * Almacena el objeto token con el que accederemos a los servicios.
     *
     * @param token la cadena de autentificacion.
     */
    @Deprecated
    @SneakyThrows
    public void saveToken(Token token) {
        SharedPreferences.Editor editor = this.preferences.edit();
        if (token != null) {
            editor.putString(PREFERENCES_TOKEN, token.serialize());
            editor.apply();
        } else {
            throw new ApiException("No existen credenciales");
        }
    }
}
