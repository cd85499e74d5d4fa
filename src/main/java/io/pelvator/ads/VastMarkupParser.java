/*
 * Turns VAST ad markup into video ad models. parse reports ADM_NULL to the callback's listener
 * when the markup is empty, and otherwise passes the markup to AdSourceBase with a
 * VastParseHandler. buildVideoModel reads two parsed trees: root supplies tracking, impression,
 * click-tracking, error and click-through data plus the ad id. ad supplies media, size, title,
 * description, advertiser, verifications and the companion end card. Most lookups run in their own
 * try block, so a missing piece is reported and skipped, but a failure outside those blocks stops
 * filling and returns the model as built so far.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.api.bean.ResultCallback;
import io.pelvator.ads.api.bean.VideoSuccessCallback;
import io.pelvator.ads.api.vast.CompanionCreativeModel;
import io.pelvator.ads.api.vast.VideoAdEvent;
import io.pelvator.ads.api.vast.VideoModel;
import io.pelvator.ads.base.log.PubLog;

import java.util.ArrayList;
import java.util.Iterator;

public final class VastMarkupParser {
    public final void parse(String adm, VideoSuccessCallback callback) {
        try {
            PubLog.logMessage("VastParserVideoModel  parse adm=" + adm);
            // Null and empty markup both count as empty here, since TextUtils.isEmpty covers both.
            if (TextUtils.isEmpty(adm)) {
                AdBaseError error = AdBaseError.ADM_NULL;
                ResultCallback loadListener = callback.listener;
                // The listener is cast to LoadResultAdapter, so any other ResultCallback type
                // throws ClassCastException, which the outer catch reports; with no listener,
                // empty markup is dropped without notice.
                if (loadListener != null) {
                    ((LoadResultAdapter) loadListener).onResultFail(error);
                    return;
                }
                return;
            }
            // Non-empty markup goes to AdSourceBase, whose handler holds this parser and the
            // original callback.
            new AdSourceBase(new VastParseHandler(this, callback)).parse(adm);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }


    /**
     * Always returns a model and never null; anything that could not be read stays as the freshly
     * constructed model left it.
     */
    public static VideoModel buildVideoModel(VastParser root, VastParser ad) {
        String uri = "";
        io.pelvator.ads.api.vast.VideoModel videoModel = new io.pelvator.ads.api.vast.VideoModel();
        try {
            // Collection on root runs first because the loops near the end read root.impressions
            // and root.extensions.
            root.collectTrackingEvents(root);
            root.collectImpressions(root);
            root.collectExtensions(root);
            String videoAdTag = null;

            try {
                // Only root's first ad is checked; its inline Error text becomes the single
                // AD_ERROR entry stored near the end, and stays null when absent.
                VastAd vastAd = (VastAd) root.root.ads.get(0);
                if (vastAd != null && vastAd.inLine != null && vastAd.inLine.error != null) {
                    videoAdTag = vastAd.inLine.error.value;
                }
            } catch (Throwable t) {
                CrashHandler.reportException(t);
            }


            String videoClickTrackingTag = root.getClickThroughUrl(root);

            // The strings returned by getAdTitle and getAdId are parsed below as the video
            // duration and the skip offset, not used as title or id.
            String videoTitle = ad.getAdTitle(ad);
            String videoId = ad.getAdId(ad);
            AdVerificationInfo adVerificationInfo = null;

            try {
                VastAd vastAd = (VastAd) ad.root.ads.get(0);
                if (vastAd != null && vastAd.inLine != null) {
                    InLine inLine = vastAd.inLine;
                    // Verifications placed directly on the inline win; otherwise the first
                    // extension entry carrying verifications is used, and null remains when
                    // neither exists.
                    if (inLine.adVerifications != null) {
                        io.pelvator.ads.AdVerificationInfo verifications = inLine.adVerifications;
                        adVerificationInfo = verifications;
                    } else if (inLine.extensions != null && inLine.extensions.entries != null) {

                        for (Object entry : inLine.extensions.entries) {
                            ExtensionEntry ext = (ExtensionEntry) entry;
                            if (ext.adVerifications != null) {
                                adVerificationInfo = ext.adVerifications;
                                break;
                            }

                        }

                    }
                }
            } catch (Throwable t) {
                CrashHandler.reportException(t);
            }


            videoModel.setMediaUrl(ad.selectBestMediaFile(ad));
            videoModel.setVideoDuration(AdUtils.parseDurationSeconds(videoTitle));
            videoModel.setVideoSkipOffset(AdUtils.parseDurationSeconds(videoId));
            videoModel.setAdVerifications(adVerificationInfo);
            // This lookup sits outside any inner try, so an empty ads list on root throws here;
            // the outer catch reports it and the model is returned without size, title or any
            // later field.
            videoModel.setAuid(((VastAd) root.root.ads.get(0)).id);
            // getVideoSize is read as width at index 0 and height at index 1.
            int[] size = ad.getVideoSize();

            videoModel.setWidth(size[0]);
            videoModel.setHeight(size[1]);
            String title = "";
            try {
                // Scans every ad in order and keeps the first inline title; title falls back to an
                // empty string, while description and advertiser below fall back to null.
                if (ad.root.ads != null) {
                    for (VastAd vastAd : (ArrayList<VastAd>) ad.root.ads) {
                        if (vastAd.inLine != null && vastAd.inLine.adTitle != null) {
                            title = vastAd.inLine.adTitle.value;
                            break;
                        }
                    }

                }
            } catch (Throwable tt) {
                CrashHandler.reportException(tt);
            }
            videoModel.setTitle(title);
            String des = null;
            try {
                if (ad.root.ads != null) {
                    for (VastAd vastAd : (ArrayList<VastAd>) ad.root.ads) {
                        if (vastAd.inLine != null && vastAd.inLine.description != null) {
                            des = vastAd.inLine.description.value;
                            break;
                        }
                    }

                }
            } catch (Throwable t) {
                CrashHandler.reportException(t);
            }
            videoModel.setDes(des);
            videoModel.setIconUrl(VastParser.getVideoUrl(ad));


            String advertiser = null;
            try {
                if (ad.root.ads != null) {
                    for (VastAd vastAd : (ArrayList<VastAd>) ad.root.ads) {
                        if (vastAd.inLine != null && vastAd.inLine.advertiser != null) {
                            advertiser = vastAd.inLine.advertiser.value;
                            break;
                        }
                    }

                }
            } catch (Throwable t) {
                CrashHandler.reportException(t);
            }

            videoModel.setAdvertiser(advertiser);
            // Every event type first gets root's tracking URLs; the AD_ERROR entry is replaced
            // further down by the error list, so that put must stay after this loop.
            for (VideoAdEvent.Event type : VideoAdEvent.Event.values()) {
                videoModel.getVideoEventUrls().put(type, root.getTrackingUrls(type));
            }
            ArrayList<String> impUrls = new ArrayList();
            Iterator impressionIterator = root.impressions.iterator();

            while (impressionIterator.hasNext()) {
                VastElementParser element = (VastElementParser) impressionIterator.next();
                impUrls.add(element.text);
            }

            videoModel.setImpTracking(impUrls);
            ArrayList<String> clickTracking = new ArrayList();
            // Click tracking comes from the text of each collected extension node on root.
            Iterator clickIterator = root.extensions.iterator();

            while (clickIterator.hasNext()) {
                XmlNodeParser extension = (XmlNodeParser) clickIterator.next();
                clickTracking.add(extension.text);
            }

            videoModel.setClickTracking(clickTracking);
            // When the inline Error was absent, this list holds one null entry rather than being
            // empty.
            ArrayList<String> error = new ArrayList();
            error.add(videoAdTag);
            videoModel.getVideoEventUrls().put(VideoAdEvent.Event.AD_ERROR, error);
            videoModel.setVastClickThroughUrl(videoClickTrackingTag);
            // Only the first ad's inline on the ad tree is searched for a companion; finding one
            // is what attaches an end card.
            CompanionAd companionAd = VastParser.findCompanionAd(((VastAd) ad.root.ads.get(0)).inLine);
            if (companionAd != null) {
                CompanionCreativeModel companionCreativeModel = new CompanionCreativeModel();
                // Rank 1 takes HTML resource markup, rank 2 takes iframe resource content, and
                // rank 3 builds markup from the static image and click-through; any other rank
                // leaves the companion's HTML unset.
                switch (VastParser.getCompanionRank(companionAd)) {
                    case 1:
                        if (companionAd.htmlResource != null) {
                            companionCreativeModel.setHtml(companionAd.htmlResource.value);
                        }
                        break;
                    case 2:
                        if (companionAd.iFrameResource != null) {
                            companionCreativeModel.setHtml(companionAd.iFrameResource.value);
                        }

                        break;
                    case 3:
                        String clickUrl = "";
                        if (companionAd.clickThrough != null) {
                            clickUrl = companionAd.clickThrough.text;
                        }

                        String imageUrl = uri;
                        if (companionAd.staticResource != null) {
                            imageUrl = companionAd.staticResource.creativeValue;
                        }

                        // Both values are HTML-escaped, so a click URL of a?x=1&y=2 becomes
                        // a?x=1&amp;y=2 in the href; String.valueOf turns a null into the text
                        // null.
                        String html = "<div id=\"ad\" align=\"center\">\n<a href=\"" + TextUtils.htmlEncode(String.valueOf(clickUrl)) + "\">\n<img src=\"" + TextUtils.htmlEncode(String.valueOf(imageUrl)) + "\"></a>\n</div>";
                        companionCreativeModel.setHtml(html);
                }

                // The click URL is set for every rank, not only for the static-image case.
                if (companionAd.clickThrough != null) {
                    companionCreativeModel.setClickUrl(companionAd.clickThrough.text);
                }

                if (companionAd.clickTrackings != null && !companionAd.clickTrackings.isEmpty()) {
                    ArrayList<String> clickTrackers = new ArrayList();
                    int xSize = companionAd.clickTrackings.size();

                    for (int a = 0; a < xSize; ++a) {
                        XmlAdSourceParser aSource = (XmlAdSourceParser) companionAd.clickTrackings.get(a);
                        clickTrackers.add(aSource.text);
                    }

                    companionCreativeModel.setClickTrackers(clickTrackers);
                }

                io.pelvator.ads.XmlEventEntry creativeViewEvent = null;
                try {
                    // Picks the first tracking event named creativeView; an event with a null name
                    // throws inside this try, which is reported and ends the search without a
                    // match.
                    if (companionAd.trackingEvents != null && companionAd.trackingEvents.size() != 0) {
                        int size2 = companionAd.trackingEvents.size();

                        for (int i = 0; i < size2; ++i) {
                            XmlEventEntry impCreativeEvent = (XmlEventEntry) companionAd.trackingEvents.get(i);
                            if (impCreativeEvent.event.equals("creativeView")) {
                                creativeViewEvent = impCreativeEvent;
                                break;
                            }
                        }
                    }
                } catch (Throwable t) {
                    CrashHandler.reportException(t);
                }
                // A missing or blank creativeView URL adds no impression trackers.
                if (creativeViewEvent != null && !AdUtils.isBlank(creativeViewEvent.content)) {
                    ArrayList<String> impTrackers = new ArrayList();
                    impTrackers.add(creativeViewEvent.content);
                    companionCreativeModel.setImpTrackers(impTrackers);
                }

                // Width and height must be numeric strings; a null or non-numeric value throws
                // NumberFormatException to the outer catch, so hasEndCard and the end-card model
                // are never set.
                companionCreativeModel.setWidth(Integer.parseInt(companionAd.width));
                companionCreativeModel.setHeight(Integer.parseInt(companionAd.height));
                companionCreativeModel.setRequireImpressionUrl(false);
                videoModel.setHasEndCard(true);
                videoModel.setEndCardCreativeModel(companionCreativeModel);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }

        return videoModel;
    }
}
