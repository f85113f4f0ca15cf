package com.melrera.fan360;

import java.util.Map;

/**
 * Article video content
 */
public class VideoContent extends BaseContent {

    /**
     * Video Content Provider
     */
    public VideoContentProvider contentProvider;

    /**
     * video embed code;
     */
    public String embedCode;

    /**
     * video partner code;
     */
    public String partnerCode;

    /**
     * player id
     */
    public String playerId;

    /**
     * the url of the video to be played
     */
    public Map<VideoUrlType, String> videoUrl;

    /**
     * ad set code for video
     */
    public String adSetCode;

}
