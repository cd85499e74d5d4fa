/*
 * Holds one configuration response as a tree of plain Serializable value objects. The top level
 * carries status fields, report and error URLs, an app description, a location holder, an install
 * list and a list of slot groups. Each slot group nests per-slot settings with native, video and
 * source sub-objects. Every class only stores and returns what its setters receive, except
 * getReportUrl, which builds its result from the stored URL plus the SDK application id read at
 * call time. Unset numbers read 0, unset booleans false and unset lists and objects null, so
 * callers must null-check before walking the tree.
 */
package io.pelvator.ads.open.data;

import android.text.TextUtils;

import io.pelvator.ads.AdSdkManager;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared here or in any nested class, so the JVM derives one from each
 * class's shape; adding, removing or retyping a field changes it, and instances serialized before
 * the change then fail to deserialize.
 */
public class ConfigDataRes implements Serializable {
    /**
     * Writing this object with Java serialization throws NotSerializableException unless every
     * field value, including the runtime class of each list and each list element, is
     * serializable; all nested bean classes here implement Serializable, which covers them.
     */
    private AppBean app;
    /**
     * code and status are separate ints with no link enforced between them in this class; both
     * read 0 until set.
     */
    private int code;
    private String conVer;
    private String errmsg;
    private String errorUrl;
    /**
     * The list getters return the stored reference rather than a copy, so adding to or removing
     * from a returned list changes this object's state.
     */
    private List<InstallBean> install;
    private LocationBean location;
    private String reportUrl;
    private List<SlotBean> slot;
    private int status;

    public AppBean getApp() {
        return app;
    }

    public int getCode() {
        return code;
    }

    public String getConVer() {
        return conVer;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public List<InstallBean> getInstall() {
        return install;
    }

    public LocationBean getLocation() {
        return location;
    }

    public String getReportUrl() {
        // TextUtils.isEmpty is true for both null and "", so either value skips the append and is
        // returned unchanged.
        if (!TextUtils.isEmpty(reportUrl)) {
            // Built fresh on every call and never written back. With a stored "r/" and an appId of
            // 42 the result is "r/42/". Passing that result to setReportUrl would append the id a
            // second time on the next read. A later change to the manager's appId also changes
            // what later calls return.
            return reportUrl + AdSdkManager.getInstance().appId + "/";
        }
        return reportUrl;
    }

    public List<SlotBean> getSlot() {
        return slot;
    }

    public int getStatus() {
        return status;
    }

    public void setApp(AppBean app) {
        this.app = app;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setConVer(String conVer) {
        this.conVer = conVer;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

    public void setInstall(List<InstallBean> install) {
        this.install = install;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    /**
     * Stores the base value only; the id suffix is added by getReportUrl on read, not here.
     */
    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public void setSlot(List<SlotBean> slot) {
        this.slot = slot;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The nested classes are static, so each can be created and serialized without an enclosing
     * ConfigDataRes instance.
     */
    public static class AppBean implements Serializable{
        private List<String> badv;
        private List<String> bapp;
        private List<String> bcat;
        private List<String> cat;
        private String domain;
        private PublisherBean publisher;
        private String storeUrl;
        /**
         * Held as an int rather than a boolean and reads 0 when never set; this class gives no
         * meaning to any particular value.
         */
        private int test;

        public List<String> getBadv() {
            return badv;
        }

        public List<String> getBapp() {
            return bapp;
        }

        public List<String> getBcat() {
            return bcat;
        }

        public List<String> getCat() {
            return cat;
        }

        public String getDomain() {
            return domain;
        }

        public PublisherBean getPublisher() {
            return publisher;
        }

        public String getStoreUrl() {
            return storeUrl;
        }

        public int getTest() {
            return test;
        }

        public void setBadv(List<String> badv) {
            this.badv = badv;
        }

        public void setBapp(List<String> bapp) {
            this.bapp = bapp;
        }

        public void setBcat(List<String> bcat) {
            this.bcat = bcat;
        }

        public void setCat(List<String> cat) {
            this.cat = cat;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setPublisher(PublisherBean publisher) {
            this.publisher = publisher;
        }

        public void setStoreUrl(String storeUrl) {
            this.storeUrl = storeUrl;
        }

        public void setTest(int test) {
            this.test = test;
        }

        /**
         * PublisherBean has its own cat and domain fields, separate from those of AppBean; setting
         * one pair never updates the other.
         */
        public static class PublisherBean implements Serializable{
            private List<String> cat;
            private String domain;
            private String id;
            private String name;

            public List<String> getCat() {
                return cat;
            }

            public String getDomain() {
                return domain;
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public void setCat(List<String> cat) {
                this.cat = cat;
            }

            public void setDomain(String domain) {
                this.domain = domain;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }

    /**
     * Holds a single string; getLocation returns null until setLocation is called, so
     * getLocation().getAdxUrl() needs a null check first.
     */
    public static class LocationBean implements Serializable{
        private String adxUrl;

        public String getAdxUrl() {
            return adxUrl;
        }

        public void setAdxUrl(String adxUrl) {
            this.adxUrl = adxUrl;
        }
    }

    /**
     * Groups a list of slot settings under one int type; nothing here checks that the entries in
     * slotList agree with slotType.
     */
    public static class SlotBean implements Serializable{
        private List<SlotListBean> slotList;
        private int slotType;

        public List<SlotListBean> getSlotList() {
            return slotList;
        }

        public int getSlotType() {
            return slotType;
        }

        public void setSlotList(List<SlotListBean> slotList) {
            this.slotList = slotList;
        }

        public void setSlotType(int slotType) {
            this.slotType = slotType;
        }

        public static class SlotListBean implements Serializable{
            private int adHeight;
            /**
             * adModel holds boxed Integer values, so an element can be null, and unboxing such an
             * element to int throws NullPointerException.
             */
            private List<Integer> adModel;
            private int adType;
            private int adWidth;
            private int at;
            private int cutType;
            /**
             * fixedPrice is a double, so exact equality checks on prices can fail through
             * rounding; 0.1, for example, has no exact binary form.
             */
            private double fixedPrice;
            private boolean isBid;
            /**
             * The accessor names for these booleans do not follow one pattern (getIsBid, getFull,
             * getIsHot, getIsShake). Tools that derive property names from accessors therefore see
             * "full" for isFull but "isBid" for isBid, while tools that read the fields by
             * reflection see the "is" names.
             */
            private boolean isFull;
            private boolean isHot;
            private boolean isShake;
            private NativeXBean nativeX;
            private int screenType;
            private boolean selfRender;
            private int skipTime;
            private String slotId;
            /**
             * The list keeps the order it was given in setSource; this class neither sorts nor
             * filters it.
             */
            private List<SourceBean> source;
            private int timeout;
            private VideoBean video;

            public int getAdHeight() {
                return adHeight;
            }

            public List<Integer> getAdModel() {
                return adModel;
            }

            public int getAdType() {
                return adType;
            }

            public int getAdWidth() {
                return adWidth;
            }

            public int getAt() {
                return at;
            }

            public int getCutType() {
                return cutType;
            }

            public double getFixedPrice() {
                return fixedPrice;
            }

            /**
             * Returns isFull; this accessor pair is getFull/setFull, while its sibling booleans
             * keep "Is" in their accessor names.
             */
            public boolean getFull() {
                return isFull;
            }

            public boolean getIsBid() {
                return isBid;
            }

            public boolean getIsHot() {
                return isHot;
            }

            public boolean getIsShake() {
                return isShake;
            }

            public NativeXBean getNativeX() {
                return nativeX;
            }

            public int getScreenType() {
                return screenType;
            }

            public boolean getSelfRender() {
                return selfRender;
            }

            public int getSkipTime() {
                return skipTime;
            }

            public String getSlotId() {
                return slotId;
            }

            public List<SourceBean> getSource() {
                return source;
            }

            public int getTimeout() {
                return timeout;
            }

            public VideoBean getVideo() {
                return video;
            }

            public void setAdHeight(int adHeight) {
                this.adHeight = adHeight;
            }

            public void setAdModel(List<Integer> adModel) {
                this.adModel = adModel;
            }

            public void setAdType(int adType) {
                this.adType = adType;
            }

            public void setAdWidth(int adWidth) {
                this.adWidth = adWidth;
            }

            public void setAt(int at) {
                this.at = at;
            }

            public void setCutType(int cutType) {
                this.cutType = cutType;
            }

            public void setFixedPrice(double fixedPrice) {
                this.fixedPrice = fixedPrice;
            }

            /**
             * The parameter is named full, so the field is assigned without a this. prefix;
             * renaming the parameter to isFull would turn this line into a self-assignment.
             */
            public void setFull(boolean full) {
                isFull = full;
            }

            public void setIsBid(boolean isBid) {
                this.isBid = isBid;
            }

            public void setIsHot(boolean isHot) {
                this.isHot = isHot;
            }

            public void setIsShake(boolean shake) {
                isShake = shake;
            }

            public void setNativeX(NativeXBean nativeX) {
                this.nativeX = nativeX;
            }

            public void setScreenType(int screenType) {
                this.screenType = screenType;
            }

            public void setSelfRender(boolean selfRender) {
                this.selfRender = selfRender;
            }

            public void setSkipTime(int skipTime) {
                this.skipTime = skipTime;
            }

            public void setSlotId(String slotId) {
                this.slotId = slotId;
            }

            public void setSource(List<SourceBean> source) {
                this.source = source;
            }

            public void setTimeout(int timeout) {
                this.timeout = timeout;
            }

            public void setVideo(VideoBean video) {
                this.video = video;
            }

            /**
             * Four int settings that read 0 until set; nothing here bounds or cross-checks them.
             */
            public static class NativeXBean implements Serializable{
                private int context;
                private int desLength;
                private int iconSize;
                private int titleLength;

                public int getContext() {
                    return context;
                }

                public int getDesLength() {
                    return desLength;
                }

                public int getIconSize() {
                    return iconSize;
                }

                public int getTitleLength() {
                    return titleLength;
                }

                public void setContext(int context) {
                    this.context = context;
                }

                public void setDesLength(int desLength) {
                    this.desLength = desLength;
                }

                public void setIconSize(int iconSize) {
                    this.iconSize = iconSize;
                }

                public void setTitleLength(int titleLength) {
                    this.titleLength = titleLength;
                }
            }

            /**
             * minduration and maxduration are stored independently, with no check that the minimum
             * does not exceed the maximum. skip, skipAfter and skipMin are likewise separate ints
             * that read 0 when unset.
             */
            public static class VideoBean implements Serializable{
                private List<ComAdSizeBean> comAdSize;
                private int maxduration;
                private int minduration;
                private boolean mute;
                private boolean online;
                private int skip;
                private int skipAfter;
                private int skipMin;

                public List<ComAdSizeBean> getComAdSize() {
                    return comAdSize;
                }

                public int getMaxduration() {
                    return maxduration;
                }

                public int getMinduration() {
                    return minduration;
                }

                public boolean getMute() {
                    return mute;
                }

                public boolean getOnline() {
                    return online;
                }

                public int getSkip() {
                    return skip;
                }

                public int getSkipAfter() {
                    return skipAfter;
                }

                public int getSkipMin() {
                    return skipMin;
                }

                public void setComAdSize(List<ComAdSizeBean> comAdSize) {
                    this.comAdSize = comAdSize;
                }

                public void setMaxduration(int maxduration) {
                    this.maxduration = maxduration;
                }

                public void setMinduration(int minduration) {
                    this.minduration = minduration;
                }

                public void setMute(boolean mute) {
                    this.mute = mute;
                }

                public void setOnline(boolean online) {
                    this.online = online;
                }

                public void setSkip(int skip) {
                    this.skip = skip;
                }

                public void setSkipAfter(int skipAfter) {
                    this.skipAfter = skipAfter;
                }

                public void setSkipMin(int skipMin) {
                    this.skipMin = skipMin;
                }
            }

            /**
             * platBidFloor, platFixedPrice and platRatio default to 0.0 and platIsBid to false;
             * this class only stores them and does not choose between bidding and a fixed price.
             */
            public static class SourceBean implements Serializable{
                private String platAppid;
                private double platBidFloor;
                private double platFixedPrice;
                private String platId;
                private boolean platIsBid;
                private String platKey;
                private double platRatio;
                private String platSlotId;

                public String getPlatAppid() {
                    return platAppid;
                }

                public double getPlatBidFloor() {
                    return platBidFloor;
                }

                public double getPlatFixedPrice() {
                    return platFixedPrice;
                }

                public String getPlatId() {
                    return platId;
                }

                public boolean getPlatIsBid() {
                    return platIsBid;
                }

                public String getPlatKey() {
                    return platKey;
                }

                public double getPlatRatio() {
                    return platRatio;
                }

                public String getPlatSlotId() {
                    return platSlotId;
                }

                public void setPlatAppid(String platAppid) {
                    this.platAppid = platAppid;
                }

                public void setPlatBidFloor(double platBidFloor) {
                    this.platBidFloor = platBidFloor;
                }

                public void setPlatFixedPrice(double platFixedPrice) {
                    this.platFixedPrice = platFixedPrice;
                }

                public void setPlatId(String platId) {
                    this.platId = platId;
                }

                public void setPlatIsBid(boolean platIsBid) {
                    this.platIsBid = platIsBid;
                }

                public void setPlatKey(String platKey) {
                    this.platKey = platKey;
                }

                public void setPlatRatio(double platRatio) {
                    this.platRatio = platRatio;
                }

                public void setPlatSlotId(String platSlotId) {
                    this.platSlotId = platSlotId;
                }
            }

            /**
             * getH and getW return the stored ints unchanged and read 0 until set.
             */
            public static class ComAdSizeBean implements Serializable{
                private int h;
                private int w;

                public int getH() {
                    return h;
                }

                public int getW() {
                    return w;
                }

                public void setH(int h) {
                    this.h = h;
                }

                public void setW(int w) {
                    this.w = w;
                }
            }
        }
    }

    /**
     * id is a double, so integral ids above 2^53 (9007199254740992) cannot all be held exactly;
     * 9007199254740993, for example, is stored as 9007199254740992.
     */
    public static class InstallBean implements Serializable{
        private double id;
        private String pkg;
        /**
         * Defaults to false when never set.
         */
        private boolean upNo;

        public double getId() {
            return id;
        }

        public String getPkg() {
            return pkg;
        }

        public boolean getUpNo() {
            return upNo;
        }

        public void setId(double id) {
            this.id = id;
        }

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }

        public void setUpNo(boolean upNo) {
            this.upNo = upNo;
        }
    }
}
