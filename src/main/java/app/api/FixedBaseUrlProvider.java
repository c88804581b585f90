/*
 * Returns the base URL given at construction on every call.
 */
package app.api;

public class FixedBaseUrlProvider implements BaseUrlProvider {
    private String baseUrl;
    public FixedBaseUrlProvider(String baseUrl) {
        this.baseUrl = baseUrl;
    }


    @Override
    public String getBaseUrl() {
        return baseUrl;
    }
}
