// Stand-in for the Facebook Android SDK: not the real SDK, only what this app calls.
package com.facebook.model;

/**
 * An object returned by the Graph API, read property by property.
 */
public interface GraphObject {

    Object getProperty(String propertyName);
}
