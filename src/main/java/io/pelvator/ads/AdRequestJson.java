/*
 * Builds JSONObject and JSONArray fragments for ad requests: a banner spec, native assets (main
 * image, icon, title, sponsored text, rating data), and a video spec drawn from a CustomPlatData
 * and its VideoBean config. The two MIME helpers are shared by the banner and image builders.
 * Every builder is static, creates its result object first, catches any Throwable, reports it
 * through CrashHandler, and still returns what it had filled so far, so no method here returns
 * null.
 */
package io.pelvator.ads;

import io.pelvator.ads.open.data.ConfigDataRes;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdRequestJson {


    /**
     * Width and height are written unchanged. allMimeTypes is attached, so the banner accepts
     * markup and script types as well as images. On a failure the partly filled spec is still
     * returned.
     */
    public static JSONObject buildBannerSpec(int width, int height, int position) {
        JSONObject ProtocolVersion = new JSONObject();
        try {
            ProtocolVersion.put("w", width);//宽
            ProtocolVersion.put("h", height);//高
            ProtocolVersion.put("mimes", allMimeTypes());

            JSONArray api = new JSONArray();
            try {//目前需要支持的列表为： [3,5,6]
                api.put(3);
                api.put(5);
                api.put(6);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            ProtocolVersion.put("api", api);
            ProtocolVersion.put("topframe", 1);
            // Only position 4 or 5 maps to pos 7. Every other value, including 0 or negatives,
            // maps to pos 5. For example, position 2 yields pos 5.
            if (position == 4 | position == 5) {
                ProtocolVersion.put("pos", 7);
            } else {
                ProtocolVersion.put("pos", 5);
            }

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return ProtocolVersion;
    }


    /**
     * square icon of app
     */
    public static JSONObject imageAsset(int spec) {
        // spec sets both w and h, so the icon is always square: spec 80 asks for an 80x80 image.
        JSONObject imageAssets = new JSONObject();
        try { // icon
            JSONObject image = new JSONObject();
            image.put("type", 1);//1-ICON
            image.put("w", spec);
            image.put("h", spec);
            image.put("mimes", imageMimeTypes());
            // Asset ids are distinct across these builders: main image 1, icon 2, sponsored 3,
            // rating data 5, title 6.
            imageAssets.put("id", 2);
            imageAssets.put("img", image);
            imageAssets.put("required", 1);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return imageAssets;
    }

    /**
     * txt of app name
     */
    public static JSONObject titleAsset() {
        JSONObject titleAsset = new JSONObject();
        try { // title
            JSONObject title = new JSONObject();
            // The title allows up to 140 characters and is the only asset here sent as optional
            // (required 0).
            title.put("len", 140);
            title.put("type", 1);
            titleAsset.put("id", 6);
            titleAsset.put("data", title);
            titleAsset.put("required", 0);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return titleAsset;
    }

    /**
     * txt of app sponsored
     */
    public static JSONObject sponsoredAsset() {
        JSONObject sponsored = new JSONObject();
        try { // sponsored
            JSONObject sponsor = new JSONObject();
            sponsor.put("len", 15);
            sponsor.put("type", 12);//物料字符长度限制为15个字符
            // The sponsored label goes under id 3 with data type 12 and is marked required.
            sponsored.put("id", 3);
            sponsored.put("data", sponsor);
            sponsored.put("required", 1);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return sponsored;
    }

    /**
     * main image of app
     */
    public static JSONObject mainImageAsset(int width, int height) {
        // Unlike imageAsset, width and height are separate, so a 1200x627 request is not forced
        // square. It uses the image-only MIME list.
        JSONObject mainAsset = new JSONObject();
        try { // main
            JSONObject main = new JSONObject();
            main.put("type", 3);//3-Main Image
            main.put("w", width);
            main.put("h", height);
            main.put("mimes", imageMimeTypes());
            mainAsset.put("id", 1);
            mainAsset.put("img", main);
            mainAsset.put("required", 1);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return mainAsset;
    }

    /**
     * rating star result of app
     */
    public static JSONObject dataAsset(int length) {
        JSONObject dataAsset = new JSONObject();
        try { // rating
            JSONObject rating = new JSONObject();
            // length is passed through unchecked, so a zero or negative value goes into the JSON
            // as given.
            rating.put("len", length);
            rating.put("type", 2);
            dataAsset.put("id", 5);
            dataAsset.put("data", rating);
            dataAsset.put("required", 1);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return dataAsset;
    }

    /**
     * video
     */
    public static JSONObject buildVideoJson(CustomPlatData builder, int posType) {
        JSONObject mediaJson = new JSONObject();

        try {
            // Config-driven fields (durations, playback, delivery, skip, companions) are added
            // only when builder.video is non-null. pos, w, h and ext need only a non-null builder.
            // api, mimes, boxingallowed, protocols, placement and linearity are written on every
            // path that does not throw, so a null builder still yields those fixed fields.
            if (builder != null) {
                ConfigDataRes.SlotBean.SlotListBean.VideoBean mVideo = builder.video;
                if (mVideo != null) {
                    mediaJson.put("maxduration", mVideo.getMaxduration());
                    mediaJson.put("minduration", mVideo.getMinduration());
                    JSONArray playbackmethod = new JSONArray();
                    // The playback method list holds one value: 6 when the config asks for muted
                    // playback, 5 otherwise.
                    playbackmethod.put(mVideo.getMute() ? 6 : 5);
                    mediaJson.put("playbackmethod",playbackmethod);
                    mVideo.getOnline();
                    JSONArray delivery = new JSONArray();
                    try {//目前需要支持的列表为： [2,3]
                        delivery.put(2);
                        delivery.put(3);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    mediaJson.put("delivery", delivery);
                    // Skip is forced to 0 for posType 3 even if the config allows skipping. Only
                    // the skippable branch adds skipafter and skipmin, so a config with skip 1 and
                    // posType 1 yields skip 1 plus both timing fields.
                    if (mVideo.getSkip() == 0 || posType == 3) { //该视频流量是否可跳过  0:不可跳过 1：可跳过
                        mediaJson.put("skip", 0);
                    } else {
                        int videoSkip = 1;
                        mediaJson.put("skip", videoSkip);
                        int skipper = mVideo.getSkipAfter();
                        mediaJson.put("skipafter", skipper);
                        mediaJson.put("skipmin", mVideo.getSkipMin());
                    }

                    List<ConfigDataRes.SlotBean.SlotListBean.ComAdSizeBean> comAdSize = mVideo.getComAdSize();
                    JSONArray companionads = new JSONArray();
                    // Each non-null size entry becomes one {w,h} object and null entries are
                    // dropped, so a list of [320x50, null] sends one companion.
                    if (comAdSize != null && !comAdSize.isEmpty()) {
                        for (int i = 0; i < comAdSize.size(); i++) {
                            ConfigDataRes.SlotBean.SlotListBean.ComAdSizeBean bean = comAdSize.get(i);
                            if (bean != null) { // 按照配置下发的伴生广告尺寸来申请
                                JSONObject comadsize = new JSONObject();
                                comadsize.put("w", bean.getW());
                                comadsize.put("h", bean.getH());
                                companionads.put(comadsize);
                            }
                        }
                    }
                    // companiontype is sent only alongside a non-empty companionad array. An
                    // absent or all-null size list omits both keys.
                    if (companionads.length() > 0) {
                        mediaJson.put("companionad", companionads);
                        JSONArray companiontype = new JSONArray();
                        try {
                            companiontype.put(1);
                            companiontype.put(2);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        mediaJson.put("companiontype", companiontype);
                    }
                }
                // pos mapping: posType 3, 4 or 5 gives 7, 1 gives 5, and 2 gives 1. Any other
                // posType leaves pos out.
                if (posType == 4 | posType == 5 || posType == 3) {
                    mediaJson.put("pos", 7);
                } else if (posType == 1) {
                    mediaJson.put("pos", 5);
                } else if (posType == 2) {
                    mediaJson.put("pos", 1);
                }
                mediaJson.put("w", builder.adWidth);
                mediaJson.put("h", builder.adHeight);

                // ext is attached before it is filled. org.json keeps the same object reference,
                // so the rewarded flag set next still appears in mediaJson. rewarded is 1 only for
                // slotType 3.
                JSONObject ext = new JSONObject();
                mediaJson.put("ext", ext);
                ext.put("rewarded", builder.slotType == 3 ? 1 : 0);
            }
            JSONArray api = new JSONArray();
            try {//目前需要支持的列表为： [3,5,6]
                api.put(3);
                api.put(5);
                api.put(6);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mediaJson.put("api", api);//支持的api

            JSONArray mimes = new JSONArray();
            try {
                mimes.put("video/mp4");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mediaJson.put("mimes", mimes);

            mediaJson.put("boxingallowed", 1);

            new JSONArray();

            JSONArray protocols = new JSONArray();
            try {
                protocols.put(1);
                protocols.put(2);
                protocols.put(3);
                protocols.put(4);
                protocols.put(5);
                protocols.put(6);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mediaJson.put("protocols", protocols);//支持的协议
            // placement follows the same grouping as pos: posType 1 gives 2, posType 3, 4 or 5
            // gives 5, and posType 2 gives 4. Other values omit placement.
            if (posType == 1) {
                mediaJson.put("placement", 2);
            } else if (posType == 4 | posType == 5 || posType == 3) {
                mediaJson.put("placement", 5);
            } else if (posType == 2) {
                mediaJson.put("placement", 4);
            }
            mediaJson.put("linearity", 1);

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

        return mediaJson;

    }




    /**
     * A new array is created on each call, so a caller that adds to it does not change what later
     * requests receive.
     */
    public static JSONArray imageMimeTypes() {
        JSONArray mimeTypes = new JSONArray();
        try {
            mimeTypes.put("image/jpeg");
            mimeTypes.put("image/jpg");
            mimeTypes.put("image/gif");
            mimeTypes.put("image/png");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mimeTypes;
    }

    /**
     * Starts with the same four image types as imageMimeTypes, then adds the HTML, JavaScript,
     * Flash and CSS types.
     */
    public static JSONArray allMimeTypes() {
        JSONArray mimeTypes = new JSONArray();
        try {
            mimeTypes.put("image/jpeg");
            mimeTypes.put("image/jpg");
            mimeTypes.put("image/gif");
            mimeTypes.put("image/png");
            mimeTypes.put("text/html");
            mimeTypes.put("application/javascript");
            mimeTypes.put("application/x-shockwave-flash");
            mimeTypes.put("text/css");
            mimeTypes.put("text/javascript");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mimeTypes;
    }
}
