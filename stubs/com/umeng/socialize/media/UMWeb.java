package com.umeng.socialize.media;

/**
 * Stand-in for the umeng share SDK's web page content: a link with a title and a description.
 */
public class UMWeb {
    private final String url;
    private String title;
    private String description;

    /**
     * Real UMWeb extends BaseMediaObject and also accepts a thumbnail.
     */
    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return title + " " + url + " " + description;
    }
}
