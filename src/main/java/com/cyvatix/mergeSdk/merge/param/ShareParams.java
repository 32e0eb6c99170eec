/*
 * Carries one share's title, text, source and links, set through setters and passed whole to
 * SharePlugin.share, which gives it to the channel's share plugin.
 */
package com.cyvatix.mergeSdk.merge.param;

/**
 * What the game shares.
 */
public class ShareParams {
    private String title;
    private String content;
    private String sourceName;
    private String sourceUrl;
    private String titleUrl;
    private String url;
    /**
     * Stays false until setDialogMode is called.
     */
    private boolean dialogMode;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
    }
}
