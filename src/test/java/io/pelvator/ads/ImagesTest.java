/*
 * Serves a real PNG from a local HTTP server and has ImageAdView load it. The test waits until
 * both the sharp and the blurred ImageView hold drawables. It then checks that the bitmap is
 * cached under the MD5 of its URL and that the blurred copy is center-cropped.
 */
package io.pelvator.ads;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A native image is downloaded, cached by its URL's MD5 and shown over a blurred copy. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    @Test
    public void imageIsCachedAndShownOverItsBlurredCopy() throws Exception {
        Map<String, byte[]> files = PelvatorTestSupport.files();
        // A real image from the project's resources, so decoding it yields an actual bitmap.
        files.put("/img.png", Files.readAllBytes(Paths.get("src/main/res/drawable/p_icon_close.png")));
        HttpServer server = PelvatorTestSupport.serve(files);
        try {
            String url = PelvatorTestSupport.base(server) + "/img.png";
            ImageAdView view = new ImageAdView(RuntimeEnvironment.getApplication());
            // A single URL is loaded; the holder wraps a ViewManager with a null second argument.
            view.loadImages(Collections.singletonList(url), new AdViewHolder(new ViewManager(RuntimeEnvironment.getApplication(), null)));
            // Download and decode run off the calling thread, so the test polls until both image
            // views are filled.
            PelvatorTestSupport.waitFor(() -> view.imageView.getDrawable() != null && view.blurImageView.getDrawable() != null);
            // The cache key is the MD5 of the full URL, host and port included.
            assertNotNull(BitmapCache.instance.cache.get(Md5Utils.md5(url)));
            assertTrue(view.blurImageView.getScaleType() == android.widget.ImageView.ScaleType.CENTER_CROP);
        } finally {
            // The server is stopped even when an assertion fails, so its port is not left bound.
            server.stop(0);
        }
    }
}
