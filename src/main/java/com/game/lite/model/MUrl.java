package com.game.lite.model;

/**
 * A page to open in GameFragment: its URL, whether it is posted, and the URLs that close it.
 */
public class MUrl {
    private String url;
    private boolean isPost;
    private String[] listUrlClose;

    public MUrl(String url, boolean isPost, String[] listUrlClose) {
        this.url = url;
        this.isPost = isPost;
        this.listUrlClose = listUrlClose;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPost() {
        return isPost;
    }

    public String[] getListUrlClose() {
        return listUrlClose;
    }
}
