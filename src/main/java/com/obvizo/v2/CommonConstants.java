/*
 * Holds the custom scheme that starts the app's own deep links.
 */
package com.obvizo.v2;

public class CommonConstants {

    public static final String DEEP_LINKING_CUSTOM_SCHEME = "test205://";
}
