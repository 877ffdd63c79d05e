/*
 * Lets the user pick a photo, shows it and runs OpenCV face detection on it. Tapping the photo
 * view requests storage permission and then opens a single-image picker. The chosen file is loaded
 * into that view with Glide and passed to detectFace, which decodes it on a worker thread, gets a
 * classifier from initCascadeFile and logs whether any face was found. imageGrabcut separates the
 * foreground of a downscaled bitmap onto a white background.
 */
package cn.edu.brarador.cqutprint.module.idPhoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.edu.brarador.cqutprint.R;
import cn.edu.brarador.cqutprint.api.ApiException;
import cn.edu.brarador.cqutprint.base.BaseActivity;
import cn.edu.brarador.cqutprint.base.RxPermissionUtils;

import com.bumptech.glide.Glide;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.tbruyelle.rxpermissions.Permission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class IdPhotoPrintActivity extends BaseActivity {


    private static final String cascade_name="lbp_cascade_frontface";
    static {
        // Loads the native OpenCV library once, when the class is initialised; without it, the
        // first Mat or classifier call fails with UnsatisfiedLinkError.
        System.loadLibrary("opencv_java3");
    }

    /**
     * CascadeClassifier reads from a file path, so the raw resource is copied once into the
     * app-private cascade directory under the given name. Later calls find the file there and skip
     * the copy. Returns null if opening or copying the file throws.
     */
    private CascadeClassifier initCascadeFile(String mCascade_name){
        CascadeClassifier  mJavaDetector;
        InputStream is = getResources().openRawResource(R.raw.haarcascade_frontalface_alt_tree);
        File cascadeDir = getDir("cascade", Context.MODE_PRIVATE);
        File cascadeFile = new File(cascadeDir, mCascade_name);
        FileOutputStream os = null;
        if(!cascadeFile.exists()) {
            try {
                byte[] buffer = new byte[2048];
                int bytesRead;
                os = new FileOutputStream(cascadeFile);
                while((bytesRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }

                mJavaDetector = new CascadeClassifier(cascadeFile.getAbsolutePath());
                return mJavaDetector;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed whether or not the copy succeeded, and each close has
                // its own try so that one failure does not skip the other.
                try {
                    if(os != null) {
                        os.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                try {
                    if(is != null) {
                        is.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            }
        }else {
            try {
                // The resource stream is opened before the existence check, so it is closed here
                // even though nothing is read from it.
                is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            mJavaDetector = new CascadeClassifier(cascadeFile.getAbsolutePath());
            return mJavaDetector;
        }
        return null;
    }

    private void detectFace(final String imagePath){
        // Runs on a new thread so that decoding and detection stay off the UI thread. Every
        // exception, including one from a null bitmap or classifier, is caught and only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MatOfRect mRect=new MatOfRect();
                    Bitmap img = BitmapFactory.decodeFile(imagePath);
                    Mat mat = new Mat(img.getHeight(), img.getWidth(), CvType.CV_8UC4);
                    Utils.bitmapToMat(img, mat);

                    CascadeClassifier  mJavaDetector=initCascadeFile(cascade_name);
                    Imgproc.cvtColor(mat,mat, Imgproc.COLOR_BGR2GRAY);
                  // Uses a scale step of 1.1, requires at least 2 neighbouring hits per face and
                  // sets a minimum size of 300x300 pixels. The empty maximum size sets no upper
                  // limit, so faces smaller than the minimum are never reported.
                  mJavaDetector.detectMultiScale(mat,mRect,1.1,2,2,new Size(300,300),new Size());
                    Log.d("lzs","人脸检测结果："+(mRect.toArray().length==0?"失败":"成功"));
                }catch (Exception e){
                    Log.d("lzs","detectFace error :"+e.getMessage());
                }
            }
        }).start();

    }

    private void imageGrabcut(Bitmap bitmap){
        // Works on a tenth-size copy: a 2400x3200 bitmap becomes 240x320, and integer division
        // drops any remainder.
        Bitmap smallImg = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 10, bitmap.getHeight()/10, true);
        Mat mat = new Mat();
        Utils.bitmapToMat(smallImg, mat);
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGRA2BGR);
        // The seed rectangle is in downscaled pixels: corners (64,10) and (230,300) give x 64, y
        // 10, width 166 and height 290. GrabCut treats everything outside this rectangle as
        // background.
        Point p1=new Point(64,10);
        Point p2=new Point(230,300);
        Rect rect = new Rect(p1,p2);

        Mat mask = new Mat();
        Mat bgModel = new Mat();
        Mat fgModel = new Mat();
        //GC_BGD：0，肯定是背景
        //GC_FGD：1，肯定是前景
        //GC_PR_BGD：2，可能是背景
        //GC_PR_FGD：3，可能是前景
        Mat m1 = new Mat(1, 1, CvType.CV_8U, new Scalar(Imgproc.GC_PR_FGD));
        // Five GrabCut iterations, started from the rectangle, give each pixel of the mask one of
        // the four labels listed above.
        Imgproc.grabCut(mat, mask, rect, bgModel, fgModel, 5, Imgproc.GC_INIT_WITH_RECT);
        // 只保留可能是前景的像素
        Core.compare(mask,m1,mask,Core.CMP_EQ);
        // A white three-channel canvas the size of the small image. After the compare, the mask is
        // 255 where the label was 3 and 0 elsewhere, so copyTo replaces only those pixels.
        Mat foreground = new Mat(mat.size(), CvType.CV_8UC3,new Scalar(255,255,255));
        // 将前景拷贝到白色背景上
        mat.copyTo(foreground,mask);
        // The result is written into a new tenth-size ARGB_8888 bitmap, whose size must match the
        // matrix for matToBitmap.
        Utils.matToBitmap(foreground,Bitmap.createBitmap(bitmap.getWidth() / 10, bitmap.getHeight()/10, Bitmap.Config.ARGB_8888));
    }




    @Override
    protected void initView() {
        findViewById(R.id.iv_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // take(1) handles one permission result per tap, and observeOn moves it to the
                // main thread before the toast or the picker runs.
                RxPermissionUtils.getSDCardPermission(IdPhotoPrintActivity.this)
                        .take(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action1<Permission>() {
                                    @Override
                                    public void call(Permission permission) {
                                        // A null permission falls through to the picker, just as a
                                        // granted one does.
                                        if (permission != null && !permission.granted) {
                                            mToastUtil.showShortToast("请在您的手机权限管理中开启\"" + getResources().getString(R.string.app_name) + "\"读取存储设备权限");
                                        } else {
                                            //选择单张照片
                                            AndroidImagePicker.getInstance().setSelectLimit(5);//设置图片选择张数最大值
                                            AndroidImagePicker.getInstance().pickSingle(IdPhotoPrintActivity.this, false, new AndroidImagePicker.OnImagePickCompleteListener() {
                                                @Override
                                                public void onImagePickComplete(List<ImageItem> items) {
                                                    // A null list ends the handler; otherwise the first
                                                    // item is shown in the tapped view and its path is
                                                    // sent for face detection.
                                                    if (items == null)
                                                        return;
                                                    Glide.with(IdPhotoPrintActivity.this).load(items.get(0).path).into((ImageView) v);
                                                    try {
                                                        detectFace(items.get(0).path);
                                                    }catch (Exception e){
                                                        Log.d("lzs","error:"+e.getMessage());
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                                , new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        ApiException e = new ApiException(throwable);
                                        mToastUtil.showShortToast(e.getMessage());
                                    }
                                }
                        );

            }
        });

    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.activity_idphoto;
    }
}
