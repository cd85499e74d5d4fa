/*
 * Describes the JSON of a native ad so Gson can read it into plain objects. The top-level native
 * object holds a version, a click link, a list of assets, event trackers and impression tracker
 * URLs. Each asset carries an id and a required flag plus optional title, image and data objects.
 * Every class is Serializable and has only getters and setters, so all meaning lies in how callers
 * read the fields.
 */
package io.pelvator.ads.api.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 原生广告实体对象
 */
public class NativeResBean implements Serializable{

    /**
     * The JSON key is native, a Java keyword, so the field uses another name and SerializedName
     * maps the key onto it.
     */
    @SerializedName("native")
    private NativeBean nativeX;

    public NativeBean getNativeX() {
        return nativeX;
    }

    public void setNativeX(NativeBean nativeX) {
        this.nativeX = nativeX;
    }

    /**
     * Gson fills these private fields by name through reflection, so each field name must match
     * its JSON key exactly, including lowercase spellings like imptrackers; a missing key leaves
     * null or 0.
     */
    public static class NativeBean implements Serializable{

        private String ver;
        /**
         * Click target of the whole ad, or null when the JSON has no link.
         */
        private LinkBean link;
        /**
         * Each list is null, not empty, when its key is absent.
         */
        private List<AssetsBean> assets;
        private List<EventtrackersBean> eventtrackers;
        /**
         * Impression tracker URLs, kept in JSON order.
         */
        private List<String> imptrackers;

        public String getVer() {
            return ver;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }

        public LinkBean getLink() {
            return link;
        }

        public void setLink(LinkBean link) {
            this.link = link;
        }

        public List<AssetsBean> getAssets() {
            return assets;
        }

        public void setAssets(List<AssetsBean> assets) {
            this.assets = assets;
        }

        public List<EventtrackersBean> getEventtrackers() {
            return eventtrackers;
        }

        public void setEventtrackers(List<EventtrackersBean> eventtrackers) {
            this.eventtrackers = eventtrackers;
        }

        public List<String> getImptrackers() {
            return imptrackers;
        }

        public void setImptrackers(List<String> imptrackers) {
            this.imptrackers = imptrackers;
        }

        /**
         * Destination URL, click tracker URLs and a fallback string for the ad's click, all stored
         * as given.
         */
        public static class LinkBean implements Serializable{

            private String url;
            private List<String> clicktrackers;
            private String fallback;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public List<String> getClicktrackers() {
                return clicktrackers;
            }

            public void setClicktrackers(List<String> clicktrackers) {
                this.clicktrackers = clicktrackers;
            }

            public String getFallback() {
                return fallback;
            }

            public void setFallback(String fallback) {
                this.fallback = fallback;
            }
        }

        /**
         * Event and method are kept as raw integers with no validation here; a missing key reads
         * as 0.
         */
        public static class EventtrackersBean implements Serializable{

            private int event;
            private int method;
            private String url;

            public int getEvent() {
                return event;
            }

            public void setEvent(int event) {
                this.event = event;
            }

            public int getMethod() {
                return method;
            }

            public void setMethod(int method) {
                this.method = method;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * An asset's id and required flag are plain ints, and title, img and data are each null
         * unless the JSON supplies that object.
         */
        public static class AssetsBean implements Serializable{

            private int id;
            private int required;
            private TitleBean title;
            private ImgBean img;
            private DataBean data;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getRequired() {
                return required;
            }

            public void setRequired(int required) {
                this.required = required;
            }

            public TitleBean getTitle() {
                return title;
            }

            public void setTitle(TitleBean title) {
                this.title = title;
            }

            public ImgBean getImg() {
                return img;
            }

            public void setImg(ImgBean img) {
                this.img = img;
            }

            public DataBean getData() {
                return data;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            /**
             * Text of a title asset and its length field, both taken as given with no check that
             * they agree.
             */
            public static class TitleBean implements Serializable{

                private int len;
                private String text;

                public int getLen() {
                    return len;
                }

                public void setLen(int len) {
                    this.len = len;
                }

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }
            }

            /**
             * Image URL with its type, width and height; absent numbers read as 0.
             */
            public static class ImgBean  implements Serializable{

                private String url;
                private int type;
                private int w;
                private int h;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public int getW() {
                    return w;
                }

                public void setW(int w) {
                    this.w = w;
                }

                public int getH() {
                    return h;
                }

                public void setH(int h) {
                    this.h = h;
                }
            }

            /**
             * A typed data value with its length; value stays a string whatever the type.
             */
            public static class DataBean implements Serializable{

                private int type;
                private int len;
                private String value;

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public int getLen() {
                    return len;
                }

                public void setLen(int len) {
                    this.len = len;
                }

                public String getValue() {
                    return value;
                }

                public void setValue(String value) {
                    this.value = value;
                }
            }
        }
    }
}
