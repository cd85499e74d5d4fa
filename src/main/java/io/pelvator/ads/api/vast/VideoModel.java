/*
 * Carries the data of one video ad. That covers the media URL and local path, size, duration and
 * skip offset, plus click, impression, error and per-event tracking URLs. It also holds display
 * text, an optional end card and verification info. Setters and getters pass references straight
 * through, so callers share the same lists and map. onDestroy clears and drops the tracking
 * collections and the end card, after which their getters return null.
 */
package io.pelvator.ads.api.vast;

import io.pelvator.ads.AdVerificationInfo;
import io.pelvator.ads.CrashHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoModel implements Serializable {
    private AdVerificationInfo adVerifications;
    private String advertiser;
    private String auid;
    private List<String> clickTracking;
    private CompanionCreativeModel endCardCreativeModel;
    private ArrayList<String> errorUrls;
    private boolean hasEndCard;
    private int height;
    private List<String> impTracking;
    private boolean isReward;
    private String mediaUrl;
    private String title;
    private String vastClickThroughUrl;
    private String VastUrl;
    private long videoDuration;
    private String videoName;
    /**
     * Starts as an empty map, so getVideoEventUrls returns non-null until a null map is set or
     * onDestroy runs.
     */
    private HashMap<VideoAdEvent.Event, ArrayList<String>> videoEventUrls = new HashMap<>();
    /**
     * Starts at -1, unlike the other numeric fields, which start at 0.
     */
    private long videoSkipOffset = -1;
    private int width = 0;
    /**
     * These three start non-null, unlike mediaUrl and VastUrl.
     */
    private String videoPath = "";
    private String iconUrl = "";
    private String des = "";
    {
        // This instance initializer runs on every construction along with the field initializers.
        // Its values equal the Java defaults, except that title and advertiser start non-null.
        this.isReward = false;
        this.hasEndCard = false;
        this.height = 0;
        this.title = "";
        this.advertiser = "";
    }

    public List<String> getClickTracking() {
        return this.clickTracking;
    }

    public void setClickTracking(List<String> clickTracking) {
        this.clickTracking = clickTracking;
    }

    public List<String> getImpTracking() {
        return this.impTracking;
    }

    public void setImpTracking(List<String> impTracking) {
        this.impTracking = impTracking;
    }

    public String getVideoName() {
        return this.videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVastUrl() {
        return this.VastUrl;
    }

    public void setVastUrl(String vastUrl) {
        this.VastUrl = vastUrl;
    }

    public void setVideoEventUrls(HashMap<VideoAdEvent.Event, ArrayList<String>> videoEventUrls) {
        // Replaces the map reference, so a null argument makes later getVideoEventUrls calls
        // return null.
        this.videoEventUrls = videoEventUrls;
    }

    public HashMap<VideoAdEvent.Event, ArrayList<String>> getVideoEventUrls() {
        return this.videoEventUrls;
    }

    public long getVideoDuration() {
        return this.videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVastClickThroughUrl() {
        return this.vastClickThroughUrl;
    }

    public void setVastClickThroughUrl(String vastClickThroughUrl) {
        this.vastClickThroughUrl = vastClickThroughUrl;
    }

    public boolean isReward() {
        return this.isReward;
    }

    public void setReward(boolean reward) {
        this.isReward = reward;
    }

    public String getMediaUrl() {
        return this.mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public boolean isHasEndCard() {
        return this.hasEndCard;
    }

    public void setHasEndCard(boolean hasEndCard) {
        this.hasEndCard = hasEndCard;
    }

    public CompanionCreativeModel getEndCardCreativeModel() {
        return this.endCardCreativeModel;
    }

    public void setEndCardCreativeModel(CompanionCreativeModel endCardCreativeModel) {
        this.endCardCreativeModel = endCardCreativeModel;
    }

    public long getVideoSkipOffset() {
        return this.videoSkipOffset;
    }

    public void setVideoSkipOffset(long videoSkipOffset) {
        this.videoSkipOffset = videoSkipOffset;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return this.des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getAuid() {
        return this.auid;
    }

    public void setAuid(String auid) {
        this.auid = auid;
    }

    public String getAdvertiser() {
        return this.advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public void setErrorUrls(ArrayList<String> errorUrls) {
        this.errorUrls = errorUrls;
    }

    public ArrayList<String> getErrorUrls() {
        return this.errorUrls;
    }

    public void setAdVerifications(AdVerificationInfo adVerifications) {
        this.adVerifications = adVerifications;
    }

    public AdVerificationInfo getAdVerifications() {
        return this.adVerifications;
    }

    /**
     * Each collection is cleared before it is dropped, so a caller still holding the same list or
     * map from a getter sees it emptied. The end card reference is only dropped; its own onDestroy
     * is not called. errorUrls and adVerifications are left as they are. A throwable from any step
     * skips the remaining steps and goes to CrashHandler.
     */
    public void onDestroy() {
        try {
            if (this.endCardCreativeModel != null) {
                this.endCardCreativeModel = null;
            }
            if (this.videoEventUrls != null) {
                this.videoEventUrls.clear();
                this.videoEventUrls = null;
            }
            if (this.clickTracking != null) {
                this.clickTracking.clear();
                this.clickTracking = null;
            }
            if (this.impTracking != null) {
                this.impTracking.clear();
                this.impTracking = null;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
