package com.valreren.app.model;

/**
 * A downloadable file that the device can open with another app.
 */
public interface Openable {
    String filename();

    String url();

    String getExtension();

    String getSuffix();
}
