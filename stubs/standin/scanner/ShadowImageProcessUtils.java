/*
 * Stand-in on this host for the app's own native library "Scanner" (libScanner.so, not here) and for the
 * loads of ImageProcessUtils's static block: a Robolectric shadow of ImageProcessUtils, registered in
 * src/test/resources/robolectric.properties (shadows=), which makes Robolectric instrument that class, so
 * its System.loadLibrary calls are no-ops. In the class's place this loads OpenCV's native opencv_java
 * (org.bytedeco:opencv, Arm and x86) before the class's own static block runs, and it computes the two
 * native methods with OpenCV's Java API:
 * - getPoints: the page's four corners, four x then four y (the largest four-sided contour of the edges,
 *   or the image's corners when there is none);
 * - getScannedBitmap: the quadrilateral top-left, top-right, bottom-left, bottom-right warped to an
 *   upright rectangle of its size.
 */
package standin.scanner;

import android.graphics.Bitmap;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import cn.edu.brarador.cqutprint.utils.ImageProcessUtils;

@Implements(ImageProcessUtils.class)
public class ShadowImageProcessUtils {

    @Implementation
    protected static void __staticInitializer__() {
        File jni = new File(Loader.load(opencv_java.class));
        // OpenCV's Java natives are in opencv_java, beside it. The JVM binds a library's natives to the one
        // class loader that loaded it: another Robolectric sandbox of this JVM (its own class loader) that
        // loaded it first leaves this one a copy to load.
        File lib = new File(jni.getParentFile(), System.mapLibraryName("opencv_java"));
        try {
            System.load(lib.getPath());
        } catch (UnsatisfiedLinkError loadedElsewhere) {
            try {
                File copy = File.createTempFile("opencv_java", lib.getName());
                copy.deleteOnExit();
                Files.copy(lib.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.load(copy.getPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Shadow.directInitialize(ImageProcessUtils.class);
    }

    @Implementation
    protected static float[] getPoints(Bitmap srcimg) {
        Mat gray = new Mat();
        Mat rgba = new Mat();
        Utils.bitmapToMat(srcimg, rgba);
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
        Imgproc.GaussianBlur(gray, gray, new Size(5, 5), 0);
        Mat edges = new Mat();
        Imgproc.Canny(gray, edges, 50, 150);
        // closes small gaps in the page's outline
        Imgproc.dilate(edges, edges, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3)));
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(edges, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);

        int w = srcimg.getWidth(), h = srcimg.getHeight();
        Point[] corners = {new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)};
        double largest = 0;
        for (MatOfPoint contour : contours) {
            MatOfPoint2f curve = new MatOfPoint2f(contour.toArray());
            MatOfPoint2f quad = new MatOfPoint2f();
            Imgproc.approxPolyDP(curve, quad, 0.02 * Imgproc.arcLength(curve, true), true);
            double area = Math.abs(Imgproc.contourArea(quad));
            if (quad.total() == 4 && area > largest && Imgproc.isContourConvex(new MatOfPoint(quad.toArray()))) {
                largest = area;
                corners = quad.toArray();
            }
        }
        float[] points = new float[8];
        for (int i = 0; i < 4; i++) {
            points[i] = (float) corners[i].x;
            points[i + 4] = (float) corners[i].y;
        }
        return points;
    }

    @Implementation
    protected static Bitmap getScannedBitmap(Bitmap srcimg, float x0, float y0, float x1, float y1,
                                             float x2, float y2, float x3, float y3) {
        int w = (int) Math.round(Math.max(Math.hypot(x1 - x0, y1 - y0), Math.hypot(x3 - x2, y3 - y2)));
        int h = (int) Math.round(Math.max(Math.hypot(x2 - x0, y2 - y0), Math.hypot(x3 - x1, y3 - y1)));
        MatOfPoint2f from = new MatOfPoint2f(new Point(x0, y0), new Point(x1, y1), new Point(x2, y2), new Point(x3, y3));
        MatOfPoint2f to = new MatOfPoint2f(new Point(0, 0), new Point(w, 0), new Point(0, h), new Point(w, h));
        Mat src = new Mat();
        Utils.bitmapToMat(srcimg, src);
        Mat dst = new Mat();
        Imgproc.warpPerspective(src, dst, Imgproc.getPerspectiveTransform(from, to), new Size(w, h));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(dst, out);
        return out;
    }
}
