/*
 * Supplies the base URL that ApiClient reads each time it builds a Retrofit instance.
 */
package app.api;

public interface BaseUrlProvider {
    String getBaseUrl();
}
