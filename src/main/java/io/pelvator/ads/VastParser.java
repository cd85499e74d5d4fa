/*
 * Parses a VAST XML document and answers questions about its first ad: media file URL,
 * click-through link, title, ad id, video size, tracking URLs and the preferred companion. The
 * constructor runs parse, which builds the tree in root through VastRootParser, and lookups read
 * only the first entry of root.ads. Parsers can be chained through parent. The collect methods
 * walk from a given parser along the chain and append each level's lists to this object's own.
 * Several getters hand the call to the parent and so answer from the chain's end. Failures are
 * reported and yield null, empty results or zeros instead of exceptions.
 */
package io.pelvator.ads;

import android.text.TextUtils;
import android.util.Xml;

import io.pelvator.ads.api.vast.VideoAdEvent;
import io.pelvator.ads.base.log.PubLog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public final class VastParser {

    /**
     * Null until parse succeeds; lookups that read it then fail inside their own try and return
     * their empty result.
     */
    public VastRootParser root;
    /**
     * Next parser in the chain, or null at its end. No code in this class sets it; it is followed
     * by the collect methods and the delegating getters.
     */
    public volatile VastParser parent;

    /**
     * Filled by collectExtensions with the media file lists that getExtensions finds along the
     * chain.
     */
    public ArrayList extensions;
    /**
     * Filled only by collectImpressions, so it is empty until that runs.
     */
    public ArrayList impressions;
    /**
     * Filled by collectTrackingEvents and searched by getTrackingUrls.
     */
    public ArrayList trackingEvents;

    /**
     * selectBestMediaFile considers only files whose MIME type matches one of these, ignoring
     * case.
     */
    public final String[] supportedMimeTypes = {"video/mp4"};

    /**
     * The lists are created before parsing, so the collect methods and getTrackingUrls work on
     * empty lists even if parsing fails.
     */
    public VastParser(String path) {
        try {
            this.trackingEvents = new ArrayList();
            this.impressions = new ArrayList();
            this.extensions = new ArrayList();
            try {
                parse(path);
            } catch (Exception e) {
                if(PubLog.debugEnabled) {
                    PubLog.logMessage("readVAST:" + e.toString());
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    /**
     * Drops anything before the first '<'. A string with three characters ahead of the root tag is
     * cut at index 3. With no '<' (index -1), or with '<' already first, the string is used
     * unchanged. root is assigned only after the tree is built, so on error it keeps its earlier
     * value.
     */
    public final void parse(String xmlString) {
        try {
            String str = null;
            if (xmlString != null && !xmlString.isEmpty()) {
                int index = xmlString.indexOf("<");
                if (index > 0) {
                    str = xmlString.substring(index);
                    //sliced the invalid string at the beginning of xml
                }
            }
            if(str != null) xmlString = str;
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, element names are read with any prefix as written.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xmlString));
            // Puts the parser on the root element before VastRootParser reads from it.
            parser.nextTag();
            this.root = new VastRootParser(parser);

        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    /**
     * Impressions of the first ad, taken from its InLine part if present, else from its Wrapper.
     * Returns null if the ad has neither or root has no ads.
     */
    public static ArrayList getImpressions(VastRootParser vastParser) {
        try {
            VastAd vastAd = (VastAd) vastParser.ads.get(0);
            if (vastAd.inLine != null) return vastAd.inLine.impressions;
            if (vastAd.wrapper != null) return vastAd.wrapper.impressions;
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
        return null;
    }

    /**
     * Appends the impressions of vastParser and then of each parent in turn to this object's list.
     * Levels with none are skipped without ending the walk, and a second call appends everything
     * again.
     */
    public final void collectImpressions(VastParser vastParser) {
        try {
            ArrayList imp = getImpressions(vastParser.root);
            if (imp != null) {
                impressions.addAll(getImpressions(vastParser.root));
            }
            if (vastParser.parent != null) collectImpressions(vastParser.parent);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    /**
     * Returns the clickThrough URL of the first ClickTracking entry. Creatives are scanned in
     * order, and the first one without click trackings ends the scan with null. Later creatives
     * only add entries after index 0, so the first creative that has any fixes the result. If that
     * entry lacks a clickThrough, or the ad has no InLine part, the result is null.
     */
    public static String getVideoUrl(VastParser vastParser) {
        try {
            List<ClickTracking> clickTrackings = new ArrayList<>();
            if (vastParser == null) return null;
            VastAd vastAd = (VastAd) vastParser.root.ads.get(0);
            List<CreativeHolder> cr = vastAd.inLine.creatives;
            for (CreativeHolder creative : cr) {
                if (creative.creative != null) {
                    Creative c = creative.creative;
                    if (null != c.clickTrackings && !c.clickTrackings.isEmpty())
                        clickTrackings.addAll(c.clickTrackings);
                    if (clickTrackings.isEmpty()) {
                        return null;
                    }
                    if (((ClickTracking) clickTrackings.get(0)).clickThrough != null) {
                        return ((ClickTracking) clickTrackings.get(0)).clickThrough.url;
                    }
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
        return null;
    }

    /**
     * Returns the title text of the first InLine creative. With a parent set, the call moves to
     * the chain's end but passes vastParser unchanged, so the title is always read from the
     * argument's own root. A missing title yields null.
     */
    public final String getAdTitle(VastParser vastParser) {
        try {
            if (this.parent != null) return this.parent.getAdTitle(vastParser);
            VastAd vastAd = (VastAd) vastParser.root.ads.get(0);
            if (vastAd != null) {
                if (vastAd.inLine != null) {
                    List<CreativeHolder> cr = vastAd.inLine.creatives;
                    for (CreativeHolder creative : cr) {
                        if (creative.creative != null) {
                            return creative.creative.title.text;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
        return null;
    }

    /**
     * Returns the adId of the first InLine creative; the scan stops at that creative even if its
     * adId is null. It delegates along the chain the way getAdTitle does, keeping the same
     * argument.
     */
    public final String getAdId(VastParser vastParser) {
        try {
            if (this.parent != null) return this.parent.getAdId(vastParser);
            VastAd vastAd = (VastAd) vastParser.root.ads.get(0);
            if (vastAd != null) {
                String id = null;
                if (vastAd.inLine != null) {
                    List<CreativeHolder> cr = vastAd.inLine.creatives;
                    for (CreativeHolder creative : cr) {
                        if (creative.creative != null) {
                            id = creative.creative.adId;
                            break;
                        }
                    }
                    if (id != null) return id;
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
        return null;
    }

    /**
     * Like collectImpressions, appends what getExtensions returns for vastParser and for each
     * parent in turn.
     */
    public final void collectExtensions(VastParser vastParser) {
        try {
            ArrayList ext = getExtensions(vastParser.root);
            if (ext != null) {
                extensions.addAll(ext);
            }
            if (vastParser.parent != null) collectExtensions(vastParser.parent);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    /**
     * Delegates to the last parser in the chain, then picks the MP4 media file with the largest
     * width times height. Matches from all creatives gather in one list, and the pick is redone
     * over the whole list after each creative; null is returned at once if nothing has matched
     * yet. Blank dimensions count as 0, ties keep the earlier file, and a larger file wins only if
     * it has a URL. For example, 640x360 (230400) against 1280x720 (921600) picks the 1280x720
     * URL. A non-numeric dimension ends the search with the URL chosen so far.
     */
    public final String selectBestMediaFile(VastParser vastParser) {
        String snapshoutUrl = null;
        try {
            List<MediaFile> mediaFileArr = new ArrayList<>();
            if (this.parent != null) {
                return this.parent.selectBestMediaFile(this.parent);
            }

            VastAd vastAd = (VastAd) vastParser.root.ads.get(0);
            List<CreativeHolder> cr = vastAd.inLine.creatives;
            for (CreativeHolder creativeHolder : cr) {
                if (creativeHolder.creative != null) {
                    Creative creative = creativeHolder.creative;
                    List<MediaFile> mediaFiles = creative.mediaFiles;
                    for (MediaFile mediaFile : mediaFiles) {
                        String mimeType = mediaFile.mimeType;
                        try {
                            if (!TextUtils.isEmpty(mimeType)) {
                                for (int i = 0; i < supportedMimeTypes.length; i++) {
                                    if (mimeType.equalsIgnoreCase(supportedMimeTypes[i])) {
                                        mediaFileArr.add(mediaFile);
                                        break;
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            CrashHandler.reportException(t);
                        }
                    }
                    if (mediaFileArr.size() == 0) {
                        return snapshoutUrl;
                    }
                    int width1, height1;
                    MediaFile selectedFile = mediaFileArr.get(0);
                    if (AdUtils.isBlank(selectedFile.width)) width1 = 0;
                    else width1 = Integer.parseInt(selectedFile.width);
                    if (AdUtils.isBlank(selectedFile.height)) height1 = 0;
                    else height1 = Integer.parseInt(selectedFile.height);
                    int maxWidth = width1 * height1;
                    snapshoutUrl = selectedFile.url;
                    for (int i2 = 0; i2 < mediaFileArr.size(); i2++) {
                        MediaFile fileChoice = mediaFileArr.get(i2);
                        int width2, height2;
                        if (AdUtils.isBlank(fileChoice.width)) width2 = 0;
                        else width2 = Integer.parseInt(fileChoice.width);
                        if (AdUtils.isBlank(fileChoice.height)) height2 = 0;
                        else height2 = Integer.parseInt(fileChoice.height);
                        int width = width2 * height2;
                        if (TextUtils.isEmpty(snapshoutUrl)) {
                            TextUtils.isEmpty(selectedFile.url);
                        }
                        if (width > maxWidth) if (!TextUtils.isEmpty(fileChoice.url)) {
                            maxWidth = width;
                            snapshoutUrl = fileChoice.url;
                            selectedFile = fileChoice;
                        }
                    }
                }
            }
            return snapshoutUrl;
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
        return snapshoutUrl;
    }

    /**
     * Returns the mediaFilesHolder.files list of the first creative that has one, searching InLine
     * creatives if the ad is InLine, otherwise Wrapper creatives; null when none has one.
     */
    public static ArrayList getExtensions(VastRootParser vastParser) {
        try {
            VastAd vastAd = (VastAd) vastParser.ads.get(0);
            if (vastAd.inLine != null) {
                List<CreativeHolder> cr2 = vastAd.inLine.creatives;
                for (CreativeHolder creativeHolder : cr2) {
                    if (creativeHolder.creative != null && creativeHolder.creative.mediaFilesHolder != null && creativeHolder.creative.mediaFilesHolder.files != null) {
                        return creativeHolder.creative.mediaFilesHolder.files;
                    }
                }
            } else if (vastAd.wrapper != null && vastAd.wrapper.creatives != null) {
                List<CreativeHolder> cr = vastAd.wrapper.creatives;
                for (CreativeHolder creativeHolder : cr) {
                    if (creativeHolder.creative != null && creativeHolder.creative.mediaFilesHolder != null && creativeHolder.creative.mediaFilesHolder.files != null) {
                        return creativeHolder.creative.mediaFilesHolder.files;
                    }
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
        return null;
    }

    /**
     * Returns the ClickThrough text kept with the media files of the first creative that has it,
     * read from the chain's last parser. Returns null if no creative has it or the ad has no
     * InLine part.
     */
    public final String getClickThroughUrl(VastParser vastParser) {
        try {
            if (this.parent != null) return this.parent.getClickThroughUrl(this.parent);
            VastAd vastAd = (VastAd) vastParser.root.ads.get(0);
            List<CreativeHolder> cr = vastAd.inLine.creatives;
            for (CreativeHolder creativeHolder : cr) {
                if (creativeHolder.creative != null && creativeHolder.creative.mediaFilesHolder != null
                        && creativeHolder.creative.mediaFilesHolder.clickThrough != null) {
                    return creativeHolder.creative.mediaFilesHolder.clickThrough.text;
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
        return null;
    }

    /**
     * Appends the tracking entries of vastParser and each parent to trackingEvents, so
     * getTrackingUrls matches entries from every level of the chain together.
     */
    public final void collectTrackingEvents(VastParser vastParser) {
        try {
            ArrayList event = getTrackingEvents(vastParser.root);
            if (event != null) {
                trackingEvents.addAll(getTrackingEvents(vastParser.root));
            }
            if (vastParser.parent != null) collectTrackingEvents(vastParser.parent);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    /**
     * Tracking entries of the first ad. For InLine, they come from the first holder with a
     * creative. For Wrapper, they come from the first holder with either a creative or non-linear
     * ads, and the creative wins when a holder has both. Returns null when root has no ads or
     * nothing is found.
     */
    public static ArrayList getTrackingEvents(VastRootParser vastParser) {
        try {
            if (vastParser.ads == null || vastParser.ads.isEmpty()) return null;
            VastAd vastAd = (VastAd) vastParser.ads.get(0);
            if (vastAd.inLine != null) {
                List<CreativeHolder> cr2 = vastAd.inLine.creatives;
                for (CreativeHolder creativeHolder : cr2) {
                    if (creativeHolder.creative != null) {
                        return creativeHolder.creative.trackingEvents;
                    }
                }
            } else if (vastAd.wrapper != null && vastAd.wrapper.creatives != null) {
                List<CreativeHolder> cr = vastAd.wrapper.creatives;
                for (CreativeHolder creativeHolder : cr) {
                    if (creativeHolder.creative != null) {
                        Creative creative = creativeHolder.creative;
                        return creative.trackingEvents;
                    } else if (creativeHolder.nonLinearAds != null) {
                        NonLinearAds nt = creativeHolder.nonLinearAds;
                        return nt.trackingEvents;
                    }
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
        return null;
    }

    /**
     * Matches each entry's event attribute against the event's VAST name. Duplicates are kept. The result is empty until
     * collectTrackingEvents has run.
     */
    public final ArrayList getTrackingUrls(VideoAdEvent.Event e) {
        ArrayList urls = new ArrayList();
        try {
            Iterator it = this.trackingEvents.iterator();
            while (it != null && it.hasNext()) {
                XmlEventEntry entry = (XmlEventEntry) it.next();
                int res = e.vastName.equals(entry.event) ? 1 : 0;
                if (res != 0) {
                    urls.add(entry.content);
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
        return urls;
    }

    /**
     * Returns {width, height} of the first media file of the first InLine creative in this
     * parser's own root, without following the chain. The result is {0, 0} when any part is
     * missing. If the width parses but the height doesn't, the width is kept and the height stays
     * 0.
     */
    public final int[] getVideoSize() {
        int[] size = new int[2];
        try {
            ArrayList ads = this.root.ads;
            if (ads == null || ads.isEmpty()) return size;
            VastAd vastAd = (VastAd) ads.get(0);
            if (vastAd != null && vastAd.inLine != null) {
                ArrayList creatives = vastAd.inLine.creatives;
                if (creatives != null && !creatives.isEmpty()) {
                    CreativeHolder creativeHolder = (CreativeHolder) creatives.get(0);
                    if (creativeHolder != null && creativeHolder.creative != null) {
                        ArrayList mediaFiles = creativeHolder.creative.mediaFiles;
                        if (mediaFiles != null && !mediaFiles.isEmpty()) {
                            MediaFile mediaFile = (MediaFile) mediaFiles.get(0);
                            if (mediaFile != null) {
                                size[0] = Integer.parseInt(mediaFile.width);
                                size[1] = Integer.parseInt(mediaFile.height);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
        return size;
    }

    /**
     * Scans every companion of every creative and keeps the one compareCompanions prefers. The
     * first non-null companion replaces the initial null, and later ones replace it only when
     * strictly better, so ties keep the earlier. For example, an HTML 300x250 beats a static
     * 728x90 on type alone.
     */
    public static CompanionAd findCompanionAd(InLine inLine) {
        CompanionAd companion = null;
        try {
            List<CreativeHolder> creatives = inLine.creatives;
            if (creatives == null) {
                return null;
            }
            for (CreativeHolder creativeHolder : creatives) {
                List<CompanionAd> companionCreatives = creativeHolder.companions;
                if (companionCreatives == null || companionCreatives.size() == 0) {
                    continue;
                }
                for (int i = 0; i < companionCreatives.size(); i++) {
                    try {
                        CompanionAd newCompanion = companionCreatives.get(i);
                        if (compareCompanions(newCompanion, companion) == 1) {
                            companion = newCompanion;
                        }
                    } catch (IllegalArgumentException e) {
                        PubLog.logMessage("getCompanionAd:" + e.getMessage());
                    }
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
        return companion;
    }

    /**
     * Returns 1 when companion1 is preferred, 2 when companion2 is, and 0 for a tie. Nulls lose
     * first, then companions with no resource, then the lower rank from getCompanionRank wins,
     * then the larger width times height. Two static companions of 300x250 (75000) and 320x50
     * (16000) give 1 for the first. An error in between yields 0.
     */
    public static int compareCompanions(CompanionAd companion1, CompanionAd companion2) {
        if (companion1 == null && companion2 == null) {
            return 0;
        }
        if (companion1 == null) {
            return 2;
        }
        if (companion2 == null) {
            return 1;
        }
        try {
            Integer type1 = getCompanionRank(companion1);
            Integer type2 = getCompanionRank(companion2);
            if (type1 == null && type2 == null) {
                return 0;
            }
            if (type1 == null) {
                return 2;
            }
            if (type2 == null) {
                return 1;
            }
            if (type1.intValue() < type2.intValue()) {
                return 1;
            }
            if (type1.intValue() > type2.intValue()) {
                return 2;
            }
            int w1 = areaOf(companion1.width, companion1.height);
            int w2 = areaOf(companion2.width, companion2.height);
            if (w1 < w2) {
                return 2;
            }
            if (w1 > w2) {
                return 1;
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
        return 0;
    }

    /**
     * HTML is 1, iframe 2, static 3 (the ranks VastMarkupParser renders), and lower is preferred. They
     * are checked in that order, so a companion with both HTML and static resources ranks 1. Null
     * means no resource.
     */
    public static Integer getCompanionRank(CompanionAd companionAd) {
        if (companionAd == null) {
            return null;
        }
        try {
            if (companionAd.htmlResource != null) {
                return Integer.valueOf(1);
            } else if (companionAd.iFrameResource != null) {
                return Integer.valueOf(2);
            } else if (companionAd.staticResource != null) {
                return Integer.valueOf(3);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
        return null;
    }

    /**
     * Width times height, with a blank side counted as 0, so a companion missing either dimension
     * has area 0. A non-numeric value is reported and also gives 0; "300" and "250" give 75000.
     */
    public static int areaOf(String w, String h) {
        try {
            int width;
            int height;
            if (AdUtils.isBlank(w)) {
                width = 0;
            } else {
                width = Integer.parseInt(w);
            }
            if (AdUtils.isBlank(h)) {
                height = 0;
            } else {
                height = Integer.parseInt(h);
            }
            return width * height;
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
        return 0;
    }
}
