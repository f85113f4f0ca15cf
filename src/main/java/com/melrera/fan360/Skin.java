/*
 * Theme description: a named skin with a date format, a custom URL, and many colors and asset ids
 * grouped by screen area. Every field is a plain String; nothing here parses the colors or
 * resolves the asset ids.
 */
package com.melrera.fan360;

public class Skin {
    public String id;
    public String name;
    public String customUrl;
    public String displayDateFormat;
    /**
     * Navigation bar text colors, plus its logo and background assets.
     */
    public String navBarTextColor;
    public String navBarLogoAssetId;
    public String navBarDisabledTextColor;
    public String navBarBackgroundAssetId;
    /**
     * Section icon asset ids.
     */
    public String videosIconAssetId;
    public String photosIconAssetId;
    public String newsIconAssetId;
    public String socialIconAssetId;
    public String smallLogoAssetId;
    public String subnavTextColor;
    public String statsTextColor;
    public String flipBackgroundAssetId;
    public String widgetIconGlowColor;
    /**
     * Profile screen text, border and background colors.
     */
    public String profileTextColor;
    public String profileTextBorderColor;
    public String profileTextBackgroundColor;
    public String profileTextBackgroundActiveColor;
    public String profileTextSuggestionColor;
    public String artistTextColor;
    public String artistBackgroundColor;
    /**
     * Login screen text and field colors.
     */
    public String loginTextColor;
    public String loginFieldBorderColor;
    public String loginFieldBackgroundColor;
    public String errorTextColor;
    public String socialTextColor;
    public String socialHeaderColor;
    public String socialSidebarTextColor;
    public String twitterStreamTextColor;
    public String replayActiveControlColor;
    public String participantNameTextColor;
    public String participantDescriptionTextColor;
    /**
     * Calendar colors and highlight asset.
     */
    public String calendarTodayColor;
    public String calendarDayLabelBackgroundColor;
    public String calendarHighlightAssetId;
    /**
     * Live video and media frame colors.
     */
    public String liveVideoGlowColor;
    public String liveVideoFrameBorderColor;
    public String mediaFrameBorderColor;
    public String actionBarColor;
    public String backButtonColor;
    public String liveVideoChannelNumberColor;
    public String profileButtonColor;
    public String profileCellLabelTextColor;
}
