package io.pelvator.ads;

import java.io.File;

public abstract class PathUtils {

    /**
     * The folder videos are downloaded to (in the app's cache), created if missing; ends with "/".
     */
    public static String getDownloadDir() {
        File dir = new File(AdSdkManager.getInstance().getContext().getCacheDir(), "pub_video");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
