package com.melrera.fan360;

/**
 * Kind of a media content item: a story, a video or a photo gallery.
 */
public enum ContentType {
    STORY, VIDEO, GALLERY
}
