/*
 * Holds one media item as a video, story or gallery. Each typed constructor sets only its own
 * content field and the matching type, while the no-arg constructor leaves all four fields, type
 * included, null.
 */
package com.melrera.fan360;

public class MediaFull {
    public ContentType type;
    public VideoContent video;
    public StoryContent story;
    public GalleryContent photo;

    public MediaFull() { }

    public MediaFull(StoryContent story) {
        this.story = story;
        type = ContentType.STORY;
    }

    public MediaFull(VideoContent video) {
        this.video= video;
        type = ContentType.VIDEO;
    }

    public MediaFull(GalleryContent photo) {
        this.photo = photo;
        type = ContentType.GALLERY;
    }
}
