package com.melrera.fan360;

/**
 * Class used to contain an article for articles that are stories
 */
public class StoryContent extends BaseContent {

    /**
     * Article Author
     */
    public String author;

    /**
     * The story information
     */
    public String story;

    /**
     * The domain from which the story came
     */
    public String storyDomain;
}
