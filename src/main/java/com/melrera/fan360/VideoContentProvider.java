/*
 * Names the video sources that VideoContent records in contentProvider.
 */
package com.melrera.fan360;

/**
 * VideoContentProvider
 */
public enum VideoContentProvider {

    OOYALA,

    NBA,

    YOUTUBE

}
