/*
 * Runs OpenCV and native image processing away from the caller's thread. It offers three
 * operations: a sharpened, contrast-stretched grayscale copy of a bitmap, detection of a
 * document's four corner points, and a perspective clip of a bitmap that is saved to a file.
 * Detection decodes the file and shrinks it by scale. It then runs EdgeRecognition on the shared
 * two-thread pool, waits up to EDGE_RECOGNITION_TIMEOUT and multiplies the corners back up. Each
 * entry point starts its own thread and calls its listener from that background thread, not the
 * main thread.
 */
package cn.edu.brarador.cqutprint.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.Log;

import cn.edu.brarador.cqutprint.module.copy.ImageClipinfo;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * <pre>
 *     与图像处理有关的工具函数类
 *     大图片先转为缩略图后，调用边缘识别，然后通过比例关系
 *     映射回原图上
 *     使用了OpenCv
 *     用了线程池
 * </pre>
 */

public class ImageProcessUtils {
    // 边缘识别超时
    public final static int EDGE_RECOGNITION_TIMEOUT = 20 * 1000;
    // 将(大图)缩小多少倍用于边缘识别
    static final private float scale = 3.0f;
    /**
     * Shared by all calls, so at most two grayscale or edge tasks run at once. Further tasks
     * queue, and time spent queued counts toward the 20-second wait.
     */
    static private ExecutorService executorService = Executors.newFixedThreadPool(2);
    final static private int poolSize = 2;

    final private static String TAG = "lzs";

    // 载入动态库
    static {
        // Runs once when the class is first initialized; the native methods getScannedBitmap and
        // getPoints cannot run unless both libraries load.
        System.loadLibrary("opencv_java3");
        System.loadLibrary("Scanner");
    }

    /**
     * 定义了一些回调的接口
     */
    public interface OnRecognitionListener {
        void onRecognitionSuccess(PointF[] orderedValidEdges);

        void onRecognitionFailed();
    }

    public interface OnGetGayBitmapListener {
        void onGetGayBitmapSuccess(Bitmap grayBitmap);

        void onGetGayBitmapFailed();
    }

    public interface OnClipedBitmapListener {
        void onClipSuccess(String outPath);

        void onClipFailed();
    }

    /**
     * 高斯模糊加滤波，得到黑白图
     * @param bmp
     * @param listener
     */
    public static void getGrayBitmap(final Bitmap bmp, final OnGetGayBitmapListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run getGrayBitmap");
                // This extra thread only waits on the pool task, so the caller is never blocked;
                // the listener then runs on this thread.
                Future future = executorService.submit(new GetGrayBitmap(bmp));

                Bitmap bitmap = null;
                try {
                    // After 20 seconds get throws TimeoutException, which is reported as a
                    // failure; the pool task itself is left running.
                    bitmap = (Bitmap)future.get(EDGE_RECOGNITION_TIMEOUT, TimeUnit.MILLISECONDS);
                    listener.onGetGayBitmapSuccess(bitmap);
                }catch(Exception e) {
                    listener.onGetGayBitmapFailed();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        }).start();
    }

    /**
     * 开始识别
     * @param path
     * @param listener
     */
    public static void startRecognition(final String path, final OnRecognitionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing or undecodable file gives null and an immediate failure callback.
                Bitmap bitmap_original = BitmapFactory.decodeFile(path);
                if (bitmap_original == null) {
                    listener.onRecognitionFailed();
                    return;
                }
                // A 3000×4000 photo becomes a 1000×1333 thumbnail, since 4000/3 = 1333.3 rounds to
                // 1333.
                int w = Math.round(bitmap_original.getWidth() / scale);
                int h = Math.round(bitmap_original.getHeight() / scale);
                Bitmap bitmap_small = Bitmap.createScaledBitmap(bitmap_original,
                        w, h, false);
                Future future = executorService.submit(new EdgeRecognition(bitmap_small));
                try {
                    PointF[] original_orderedValidEdges = (PointF[]) future.get(EDGE_RECOGNITION_TIMEOUT, TimeUnit.MILLISECONDS);
                    //将边缘点映射回原图
                    for (int i = 0; i < original_orderedValidEdges.length; i++) {
                        // A corner at (100, 200) on the thumbnail maps to (300, 600) on the
                        // original; because the thumbnail size was rounded, the mapping is
                        // approximate.
                        original_orderedValidEdges[i].x = original_orderedValidEdges[i].x * scale;
                        original_orderedValidEdges[i].y = original_orderedValidEdges[i].y * scale;
                    }
                    listener.onRecognitionSuccess(original_orderedValidEdges);
                }catch(Exception e) {
                    // Any exception lands here and is reported through onRecognitionFailed,
                    // including the timeout, a failure inside the task or an exception in the
                    // scaling loop.
                    Log.d(TAG, "Exception:" + e.getClass().getSimpleName() + "   " + e.getMessage());
                    listener.onRecognitionFailed();
                }finally {
                    // The thumbnail is recycled once recognition has finished. An unfinished task is
                    // cancelled and its thumbnail left to the garbage collector, as native code may still read it.
                    if (!future.isDone()) {
                        future.cancel(false);
                    } else if (bitmap_small != null) {
                        bitmap_small.recycle();
                    }
                }
            }
        }).start();
    }

    /**
     * 对图片进行变换 获得裁剪后的新图
     * @param srcbmp
     * @param imageClipinfo
     * @param listener
     */
    public static void getClipedBitmap(final Bitmap srcbmp, final ImageClipinfo imageClipinfo,
                                       final OnClipedBitmapListener listener) {
        new Thread(new Runnable() {
            Bitmap result = null;

            @Override
            public void run() {
                try{
                    long t1 = System.currentTimeMillis();
                    // Corners are passed as top-left, top-right, bottom-left, bottom-right.
                    // getOrderedPoints produces a different order (top-left, bottom-left,
                    // bottom-right, top-right), so ImageClipinfo has to be filled by corner name,
                    // not by array index.
                    result = ImageProcessUtils.getScannedBitmap(srcbmp,
                            imageClipinfo.getTopLeft().x, imageClipinfo.getTopLeft().y,
                            imageClipinfo.getTopRight().x, imageClipinfo.getTopRight().y,
                            imageClipinfo.getBottomLeft().x, imageClipinfo.getBottomLeft().y,
                            imageClipinfo.getBottomRight().x, imageClipinfo.getBottomRight().y);

                    // 将裁剪后的bitmap保存到我们需要的位置
                    BitmapUtils.saveBmpSyn(imageClipinfo.getClipOutPath(), result);
                    // The callback gets the output path rather than the bitmap, because result is
                    // recycled in finally right after.
                    listener.onClipSuccess(imageClipinfo.getClipOutPath());
                    Log.d(TAG, "裁剪耗时:" + (System.currentTimeMillis() - t1));
                }catch (Exception e) {
                    listener.onClipFailed();
                }finally {
                    if (result != null) {
                        result.recycle();
                    }
                    // The source bitmap is recycled too, so callers must not draw or reuse srcbmp
                    // after calling getClipedBitmap.
                    if (srcbmp != null) {
                        srcbmp.recycle();
                    }
                }
            }
        }).start();
    }

    // 边缘识别
    static class EdgeRecognition implements Callable<PointF[]> {
        private Bitmap bitmap;
        private  int h;
        private  int w;
        // 边缘点个数
        private static final int edgePointNum = 4;

        public EdgeRecognition(Bitmap bitmap) {
            this.bitmap = bitmap;
            if (this.bitmap != null) {
                h = this.bitmap.getHeight();
                w = this.bitmap.getWidth();
                Log.d(TAG,"bitmap h:" + h + "bitmap  w:" + w);
            }
        }

        @Override
        public PointF[] call() {
            long t1 = System.currentTimeMillis();
            PointF tempEdges[] = null;
            if (bitmap == null) {
                return null;
            }
            try {
                // getValidEdgePoints reads the array as four x coordinates followed by four y
                // coordinates, pairing edges[i] with edges[i+4].
                float edges[] = getPoints(bitmap);
                tempEdges = getValidEdgePoints(edges);
            } catch (Exception e) {
                Log.d(TAG, "识别异常" + e.getMessage()+"   "+ e.getClass().getSimpleName());
            }

            Log.d(TAG, "边缘点个数：" + tempEdges.length);
            long t2 = System.currentTimeMillis();
            Log.e(TAG, "边缘检测时间"+  (t2-t1)/1000f +"秒");
            return tempEdges;
        }

        // 获取有效的边缘点
        private PointF[] getValidEdgePoints(float edges[]) {
            PointF p1, p2, p3, p4;
            PointF tempEdges[] = new PointF[edgePointNum];
            p1 = new PointF(edges[0], edges[4]);
            p2 = new PointF(edges[1], edges[5]);
            p3 = new PointF(edges[2], edges[6]);
            p4 = new PointF(edges[3], edges[7]);
            tempEdges[0] = p1;
            tempEdges[1] = p2;
            tempEdges[2] = p3;
            tempEdges[3] = p4;
            getOrderedPoints(tempEdges);
            return tempEdges;
        }

        // 顺序排列得到的边缘点  便于进行透视变换
        private void getOrderedPoints(PointF[] edges) {
            // 得到中心点的坐标
            PointF centerPoint = new PointF();

            // Corners (0,0), (10,0), (10,10) and (0,10) give the centre (5,5); each coordinate is
            // divided by len before it is added.
            int len = edges.length;
            for (PointF pt : edges) {
                centerPoint.x += pt.x / len;
                centerPoint.y += pt.y / len;
            }

            int idx[] = new int[len];
            for (int i = 0; i < edges.length; i++) {
                PointF pt = edges[i];
                // Quadrant index: 0 is top-left, 1 bottom-left, 2 bottom-right and 3 top-right,
                // with y growing downward. A point that equals the centre on either axis matches
                // no branch and keeps the default 0.
                if (pt.x < centerPoint.x && pt.y < centerPoint.y) {
                    // 左上
                    idx[i] = 0;
                } else if (pt.x < centerPoint.x && pt.y > centerPoint.y) {
                    // 左下
                    idx[i] = 1;
                } else if (pt.x > centerPoint.x && pt.y > centerPoint.y) {
                    // 右下

                    idx[i] = 2;
                } else if (pt.x > centerPoint.x && pt.y < centerPoint.y) {
                    // 右上

                    idx[i] = 3;
                }
            }
            //做一次排序（冒泡），交换后从头重新比较
            for (int i = 0; i < 3; i++) {
                // Sorting by index puts the points in top-left, bottom-left, bottom-right,
                // top-right order. For example, idx [2,0,3,1] becomes [0,2,3,1], then [0,2,1,3],
                // then [0,1,2,3]. Setting i to -1 restarts the scan at 0 after the loop increment.
                if (idx[i] > idx[i + 1]) {
                    int temp = idx[i];
                    idx[i] = idx[i + 1];
                    idx[i + 1] = temp;
                    exchange(i, i + 1, edges);
                    i = -1;
                }
            }
        }

        //点信息交换
        private void exchange(int i1, int i2, PointF[] points) {
            // Copies coordinates instead of swapping references, so each slot keeps its own PointF
            // object; temp is needed because points[i1] is overwritten first.
            PointF temp = new PointF();
            temp.set(points[i1]);
            points[i1].set(points[i2]);
            points[i2].set(temp);
        }
    }

    // 将图片变成真正的黑白图
    static class GetGrayBitmap implements Callable<Bitmap> {
        private Bitmap bmp;
        public GetGrayBitmap(Bitmap bmp) {
            this.bmp = bmp;
        }

        @Override
        public Bitmap call() {
            Bitmap dstbmp = null;
            Mat mat = null, kernel = null, dst = null;
            try {
                mat = new Mat(bmp.getHeight(), bmp.getWidth(), CvType.CV_8UC4);
                Utils.bitmapToMat(bmp, mat);
                // 先高斯模糊
                Imgproc.GaussianBlur(mat, mat, new Size(3, 3), 1);
                // 灰度化
                Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2GRAY);
                // 滤波增强
                kernel = new Mat(3, 3, CvType.CV_16SC1);
                // Sharpening kernel with centre 5, the four edge neighbours -1 and the corners 0.
                // The weights sum to 1, so flat regions keep their brightness while edges are
                // strengthened.
                kernel.put(0, 0, 0, -1, 0, -1, 5, -1, 0, -1, 0);
                // Passing mat.depth() keeps 8-bit output, so filtered values are clamped to
                // 0..255.
                Imgproc.filter2D(mat, mat, mat.depth(), kernel);
                // 调整亮度 转为黑白图
                dst = new Mat(mat.rows(), mat.cols(), mat.type());
                // Each pixel becomes 1.5·p − 50, clamped to 0..255. So 100 stays 100, 60 drops to
                // 40, 30 or less becomes 0, and 204 or more becomes 255.
                mat.convertTo(dst, -1, 1.5, -50);
                dstbmp = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(dst, dstbmp);
                Log.d(TAG, "黑白处理成功");
                return dstbmp;
            }catch (Exception e) {
                Log.d(TAG, "getBWBitmap exeption：" + e.getMessage());
                if (dstbmp != null) {
                    dstbmp.recycle();
                }
            } finally {
                // Native Mat memory is freed on every path, and the returned bitmap keeps its own
                // copy of the pixels.
                if (mat != null) {
                    mat.release();
                }
                if (kernel != null) {
                    kernel.release();
                }
                if (dst != null) {
                    dst.release();
                }
            }
            return null;
        }
    }

    private  static native Bitmap getScannedBitmap(Bitmap srcimg, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3);
    private  static native  float[] getPoints(Bitmap srcimg);

}
