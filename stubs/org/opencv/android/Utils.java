/*
 * Stand-in on this host for OpenCV's org.opencv.android.Utils, whose bitmapToMat / matToBitmap call
 * Android-only natives that the desktop OpenCV library lacks: the Bitmap's ARGB pixels are copied into
 * an 8UC4 RGBA Mat, and a 1-, 3- or 4-channel Mat back into the Bitmap (same size). Compiled into
 * target/classes, it comes before the Utils class of the org.bytedeco:opencv jar on the class path.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] argb = new int[w * h];
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            rgba[4 * i] = (byte) (argb[i] >> 16);
            rgba[4 * i + 1] = (byte) (argb[i] >> 8);
            rgba[4 * i + 2] = (byte) argb[i];
            rgba[4 * i + 3] = (byte) (argb[i] >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        if (mat.cols() != bmp.getWidth() || mat.rows() != bmp.getHeight()) {
            throw new IllegalArgumentException("Mat " + mat.size() + " and Bitmap " + bmp.getWidth() + "x" + bmp.getHeight() + " differ in size");
        }
        Mat rgba = new Mat();
        if (mat.channels() == 1) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.channels() == 3) {
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        } else {
            mat.copyTo(rgba);
        }
        byte[] px = new byte[(int) rgba.total() * 4];
        rgba.get(0, 0, px);
        int[] argb = new int[px.length / 4];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (px[4 * i + 3] & 0xff) << 24 | (px[4 * i] & 0xff) << 16 | (px[4 * i + 1] & 0xff) << 8 | px[4 * i + 2] & 0xff;
        }
        bmp.setPixels(argb, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
    }
}
