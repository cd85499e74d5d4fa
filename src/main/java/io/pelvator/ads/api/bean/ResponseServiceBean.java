/*
 * Holds a bid response as a plain Java bean tree. A response carries a list of seat bids, each
 * seat bid a list of bids, and each bid an optional ext object with a list of entries. Field names
 * follow the OpenRTB bid response layout, with extra fields alongside the standard ones. Every
 * class implements Serializable so the whole tree can pass through Java serialization. Nothing
 * here validates or transforms values, so primitive fields read 0 when never set and object fields
 * read null.
 */
package io.pelvator.ads.api.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or renaming a field changes it and makes previously serialized instances unreadable.
 */
public class ResponseServiceBean implements Serializable {

    /**
     * In OpenRTB terms, bidid is the bidder-assigned response id and id echoes the id of the
     * request being answered.
     */
    private String bidid;
    private String id;
    /**
     * cur is the currency code that applies to every price in this response.
     */
    private String cur;
    /**
     * May be null; nothing here supplies an empty list, so check it before iterating.
     */
    private List<SeatbidBean> seatbid;
    private int adt;
    /**
     * nbr carries the OpenRTB no-bid reason code. 0 is also what an unset int reads, so an
     * explicit code 0 cannot be told apart from no reason given.
     */
    private int nbr;

    public String getBidid() {
        return bidid;
    }

    public void setBidid(String bidid) {
        this.bidid = bidid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCur() {
        return cur;
    }

    public void setCur(String cur) {
        this.cur = cur;
    }

    public List<SeatbidBean> getSeatbid() {
        return seatbid;
    }

    public void setSeatbid(List<SeatbidBean> seatbid) {
        this.seatbid = seatbid;
    }

    public int getNbr() {
        return nbr;
    }

    public void setNbr(int nbr) {
        this.nbr = nbr;
    }

    public int getAdt() {
        return adt;
    }

    public void setAdt(int adt) {
        this.adt = adt;
    }

    /**
     * Groups the bids made on behalf of one buyer seat.
     */
    public static class SeatbidBean  implements Serializable {

        /**
         * Per OpenRTB, group 1 means this seat's bids must win or lose together, and 0 lets them
         * win individually.
         */
        private int group;
        private String seat;
        private List<BidBean> bid;

        public int getGroup() {
            return group;
        }

        public void setGroup(int group) {
            this.group = group;
        }

        public String getSeat() {
            return seat;
        }

        public void setSeat(String seat) {
            this.seat = seat;
        }

        public List<BidBean> getBid() {
            return bid;
        }

        public void setBid(List<BidBean> bid) {
            this.bid = bid;
        }

        /**
         * A single bid; impid is the only field here that ties it back to an impression in the
         * request.
         */
        public static class BidBean  implements Serializable {

            private String id;
            private String impid;
            /**
             * A double in the currency given by the enclosing response's cur field.
             */
            private double price;
            /**
             * In OpenRTB terms, burl is the billing notice URL, lurl the loss notice URL and nurl
             * the win notice URL. They are stored untouched, and nothing in this class fires them.
             */
            private String burl;
            private String lurl;
            private String nurl;
            /**
             * adm holds the creative markup as a raw string; this bean does not parse it.
             */
            private String adm;
            private String adid;
            private String bundle;
            private ExtBean ext;
            private String language;
            /**
             * The primitive ints here (api, cType, w, h, protocol) read 0 when absent, so a width
             * or height of 0 cannot be told apart from a missing one.
             */
            private int api;
            private int cType;
            private int w;
            private int h;
            private String dspId;
            private String clk_link;
            private String imp_link;
            private String cid;
            private String crid;
            private int protocol;
            /**
             * These string lists may be null. In OpenRTB, adomain lists advertiser domains and cat
             * lists content categories.
             */
            private List<String> attr;
            private List<String> adomain;
            private List<String> cat;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getImpid() {
                return impid;
            }

            public void setImpid(String impid) {
                this.impid = impid;
            }

            public double getPrice() {
                return price;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public String getBurl() {
                return burl;
            }

            public void setBurl(String burl) {
                this.burl = burl;
            }

            public String getLurl() {
                return lurl;
            }

            public void setLurl(String lurl) {
                this.lurl = lurl;
            }

            public String getNurl() {
                return nurl;
            }

            public void setNurl(String nurl) {
                this.nurl = nurl;
            }

            public String getAdm() {
                return adm;
            }

            public void setAdm(String adm) {
                this.adm = adm;
            }

            public String getAdid() {
                return adid;
            }

            public void setAdid(String adid) {
                this.adid = adid;
            }

            public String getBundle() {
                return bundle;
            }

            public void setBundle(String bundle) {
                this.bundle = bundle;
            }

            public ExtBean getExt() {
                return ext;
            }

            public void setExt(ExtBean ext) {
                this.ext = ext;
            }

            public String getLanguage() {
                return language;
            }

            public void setLanguage(String language) {
                this.language = language;
            }

            public int getApi() {
                return api;
            }

            public void setApi(int api) {
                this.api = api;
            }

            public int getcType() {
                return cType;
            }

            public void setcType(int cType) {
                this.cType = cType;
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

            public String getDspId() {
                return dspId;
            }

            public void setDspId(String dspId) {
                this.dspId = dspId;
            }

            public String getClk_link() {
                return clk_link;
            }

            public void setClk_link(String clk_link) {
                this.clk_link = clk_link;
            }

            public String getImp_link() {
                return imp_link;
            }

            public void setImp_link(String imp_link) {
                this.imp_link = imp_link;
            }

            public String getCid() {
                return cid;
            }

            public void setCid(String cid) {
                this.cid = cid;
            }

            public String getCrid() {
                return crid;
            }

            public void setCrid(String crid) {
                this.crid = crid;
            }

            public int getProtocol() {
                return protocol;
            }

            public void setProtocol(int protocol) {
                this.protocol = protocol;
            }

            public List<String> getAttr() {
                return attr;
            }

            public void setAttr(List<String> attr) {
                this.attr = attr;
            }

            public List<String> getAdomain() {
                return adomain;
            }

            public void setAdomain(List<String> adomain) {
                this.adomain = adomain;
            }

            public List<String> getCat() {
                return cat;
            }

            public void setCat(List<String> cat) {
                this.cat = cat;
            }

            /**
             * Wraps only iList; the entries carry no behavior of their own.
             */
            public static class ExtBean  implements Serializable {
                private List<IListBean> iList;

                public List<IListBean> getIList() {
                    return iList;
                }

                public void setIList(List<IListBean> iList) {
                    this.iList = iList;
                }
            }

            /**
             * Each entry keeps two doubles and an int type with no range checks, so values come
             * back exactly as they were set.
             */
            public static class IListBean  implements Serializable {

                private double ang;
                private double speed;
                private int type;

                public double getAng() {
                    return ang;
                }

                public void setAng(double ang) {
                    this.ang = ang;
                }

                public double getSpeed() {
                    return speed;
                }

                public void setSpeed(double speed) {
                    this.speed = speed;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }
            }
        }
    }
}
