/*
 * Holds one companion creative, which VideoModel stores as its end card: HTML markup, width and
 * height, a click URL, and lists of click and impression tracker URLs. It is a plain Serializable
 * holder. Setters store the references as given and getters return them, with no copying or
 * checks.
 */
package io.pelvator.ads.api.vast;

import java.io.Serializable;
import java.util.List;

public class CompanionCreativeModel implements Serializable {
    private List<String> clickTrackers;
    private String clickUrl;
    /**
     * Width and height stay at 0 until set.
     */
    private int height = 0;
    private String html;
    private List<String> impTrackers;
    /**
     * Starts as true, and only setRequireImpressionUrl changes it.
     */
    private boolean requireImpressionUrl = true;
    private int width = 0;

    public List<String> getClickTrackers() {
        return this.clickTrackers;
    }

    public void setClickTrackers(List<String> clickTrackers) {
        this.clickTrackers = clickTrackers;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getHtml() {
        return this.html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public List<String> getImpTrackers() {
        return this.impTrackers;
    }

    public void setImpTrackers(List<String> pixels) {
        this.impTrackers = pixels;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isRequireImpressionUrl() {
        return this.requireImpressionUrl;
    }

    public void setRequireImpressionUrl(boolean requireImpressionUrl) {
        this.requireImpressionUrl = requireImpressionUrl;
    }

    /**
     * The body is empty, so nothing is released here, unlike VideoModel.onDestroy.
     */
    public void onDestroy() {
    }
}
