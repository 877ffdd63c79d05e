/*
 * Checks where ImageProcessUtils' page-edge recognition puts the corners of a photographed page,
 * using pictures built in code. photo draws a 1200 by 1600 JPEG that holds either a striped page
 * turned 5 degrees or one flat colour. corners starts recognition on that file and blocks until
 * the listener answers. The test rotates the page's half-size by the same 5 degrees to get the
 * expected corners, and expects the picture's own corners when no page is drawn.
 */
package cn.edu.brarador.cqutprint.module.print;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import cn.edu.brarador.cqutprint.utils.ImageProcessUtils;

/** The photocopy's page-edge recognition: where the crop screen puts a photographed page's corners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PageEdgesTest {
    /**
     * The picture size in pixels; the expected corners of the pageless photo are built from these.
     */
    private static final int W = 1200, H = 1600;
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /** A JPEG photo: a light page with dark text lines, turned 5 degrees, on a dark table; or one flat colour. */
    private File photo(boolean page) throws Exception {
        // The 5-degree turn is worked out once, and every pixel reuses its cos and sin.
        double a = Math.toRadians(5), cos = Math.cos(a), sin = Math.sin(a);
        int[] px = new int[W * H];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // the point in the page's own frame, centred
                double u = (x - W / 2) * cos + (y - H / 2) * sin, v = -(x - W / 2) * sin + (y - H / 2) * cos;
                // The page is 760 by 1040 in its own frame; with page false no pixel is on it, so
                // the whole picture takes the first colour.
                boolean onPage = page && Math.abs(u) < 380 && Math.abs(v) < 520;
                // Text sits 80 inside each page edge, and (v + 440) % 40 < 12 darkens 12 rows in
                // every 40; for example v = -440 gives 0 (text) and v = -428 gives 12 (no text).
                boolean text = Math.abs(u) < 300 && Math.abs(v) < 440 && (v + 440) % 40 < 12;
                // The off-page test comes first, so text never shows outside the page, even in the
                // flat picture.
                px[y * W + x] = !onPage ? 0xff3c3028 : text ? 0xff282828 : 0xffebebe1;
            }
        }
        File f = dir.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Encodes the pixels as a quality-90 JPEG into the file that the recogniser reads by
            // path.
            Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The corners recognised, top-left, bottom-left, bottom-right, top-right as the crop screen gets them. */
    private static PointF[] corners(File photo) throws Exception {
        // The listener may answer off the test thread, and the future carries the result back; a
        // failure completes it with null.
        CompletableFuture<PointF[]> found = new CompletableFuture<>();
        ImageProcessUtils.startRecognition(photo.getPath(), new ImageProcessUtils.OnRecognitionListener() {
            @Override public void onRecognitionSuccess(PointF[] edges) { found.complete(edges); }
            @Override public void onRecognitionFailed() { found.complete(null); }
        });
        // Fails with a TimeoutException when neither callback comes within 30 seconds.
        return found.get(30, TimeUnit.SECONDS);
    }

    private static void assertNear(double[][] expected, PointF[] found) {
        // Compares corner by corner in order, with 15 pixels allowed on each axis, so the right
        // corners in another order still fail.
        for (int i = 0; i < 4; i++) {
            assertEquals("x of corner " + i, expected[i][0], found[i].x, 15);
            assertEquals("y of corner " + i, expected[i][1], found[i].y, 15);
        }
    }

    @Test
    public void cornersLieOnThePageOrOnTheWholePicture() throws Exception {
        double a = Math.toRadians(5);
        double[][] page = new double[4][];
        // Sign pairs in the listener's order: top-left, bottom-left, bottom-right, top-right, with
        // y growing downward.
        int[][] signs = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        for (int i = 0; i < 4; i++) {
            double u = 380 * signs[i][0], v = 520 * signs[i][1];
            // Rotates the half-size back into the picture: for top-left, x = 600 - 380·0.9962 +
            // 520·0.0872 ≈ 266.8 and y = 800 - 380·0.0872 - 520·0.9962 ≈ 248.9.
            page[i] = new double[] {W / 2 + u * Math.cos(a) - v * Math.sin(a), H / 2 + u * Math.sin(a) + v * Math.cos(a)};
        }
        assertNear(page, corners(photo(true)));
        // A flat picture has no page edge, so recognition must fall back to the whole frame, given
        // in the same corner order.
        assertNear(new double[][] {{0, 0}, {0, H}, {W, H}, {W, 0}}, corners(photo(false)));
    }
}
