package com.melrera.fan360;

/**
 * Kind of a video URL, the key of VideoContent.videoUrl.
 */
public enum VideoUrlType {
    ANDROID, LINK
}
