/*
 * An Android screen that takes the last image of the ImageGroup it is started with and lets the
 * user crop it: it shows the image, detects document edges, switches between the colour image and
 * a gray version, rotates in 90-degree steps, and hands the edited corner quad to
 * ImageProcessUtils for clipping. Results from recognition, graying and clipping come back through
 * listener callbacks; most of them are sent as Message codes to the handler, so the UI is updated
 * on the main looper. All paths live in imgCilpInfo as maps keyed 90, 180, 270 and 360, where 360
 * is the unrotated source. getBitmapScale stores the scale and offset between image pixels and
 * view pixels; calculatePoints uses them to map image points into the view, and judgeMove maps
 * them back, so it must have run before either. Buttons are turned off with enableClick(false)
 * while work runs and turned back on by the matching callback.
 */
package cn.edu.brarador.cqutprint.module.copy

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.utils.BitmapUtils
import cn.edu.brarador.cqutprint.utils.ImageProcessUtils
import cn.edu.brarador.cqutprint.utils.dpUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver

import kotlinx.android.synthetic.main.activity_image_proccess.*

import rx.Observable
import rx.Subscriber
import rx.functions.Func1

/**
 * Acts as its own listener for edge recognition, full-size graying and clipping, so these three
 * flows all return into the methods below.
 */
class ImageProccessActivity : BaseActivity(), ImageProcessUtils.OnRecognitionListener, ImageProcessUtils.OnGetGayBitmapListener, ImageProcessUtils.OnClipedBitmapListener {
    companion object {
        // Handler message codes
        const val CLIP_IMAGE_SUCCESS = 100
        const val CLIP_IMAGE_FAILED = 200
        /**
         * On success the detected corners travel in msg.obj as an Array<PointF>.
         */
        const val Recognition_SUCCESS = 300
        const val Recognition_failed = 400
        const val getThumbnail_success = 500
        const val getThumbnail_failed = 600
        const val getGayBitmap_success = 700
        const val getGayBitmap_failed = 800
    }

    /**
     * Pixel size of the image that recognition last ran on, used as the denominators of scaleX and
     * scaleY; a rotate tap re-reads it from the rotated file.
     */
    private var imgW = 0
    private var imgH = 0
    private val TAG = "lzs"

    /**
     * Set to true on both ways of leaving the screen: the top-bar left button and the back key.
     */
    var cleanFlag = false
    private var blackBmp_thumbnail: Bitmap? = null
    private var thumbnail: Bitmap? = null
    /**
     * The image being edited; its rotation picks the key used to read every path map.
     */
    internal var imgCilpInfo: ImageClipinfo? = null
    /**
     * Displayed size divided by image size, set only in getBitmapScale; for example a 2000 px wide
     * image drawn 1000 px wide gives 0.5.
     */
    private var scaleX: Float = 0f
    private var scaleY: Float = 0f
    private var ivSrcW: Float = 0f
    private var ivSrcH: Float = 0f
    /**
     * Width and height of the drawable's bounds in iv_source, read in getBitmapScale.
     */
    private var dw: Int = 0
    private var dh: Int = 0
    /**
     * Offset of the centred drawable inside iv_source, so view x = image x * scaleX + translate_x.
     */
    private var translate_x: Float = 0f
    private var translate_y: Float = 0f
    var time: Long = 0L
    /**
     * Read from the intent; it is passed on unchanged to ScanPreviewActivity after a successful
     * clip.
     */
    private var imageGroup: ImageGroup? = null
    /**
     * Last clip quad accepted after recognition, in view coordinates and keyed 0 to 3; while it is
     * null a recognition tap starts a new recognition.
     */
    var points: Map<Int, PointF>? = null


    override fun getLayoutResouceId(): Int {
        return R.layout.activity_image_proccess
    }

    /**
     * Puts the clip frame on the four corners of the displayed drawable, keyed 0 top-left, 1
     * top-right, 2 bottom-left and 3 bottom-right, the same keys judgeMove reads back. Each PointF
     * is put in the map before set() is called, which works because the map holds the same object.
     */
    private fun scaleLarger() {
        val edgePoints = HashMap<Int, PointF>()
        var point = PointF()
        edgePoints.put(0, point)
        point.set(translate_x, translate_y)
        point = PointF()
        edgePoints.put(1, point)
        point.set(dw + translate_x, translate_y)
        point = PointF()
        edgePoints.put(2, point)
        point.set(translate_x, translate_y + dh)
        point = PointF()
        edgePoints.put(3, point)
        point.set(dw + translate_x, translate_y + dh)
        iv_clipview.setPoints(edgePoints)
        iv_clipview.setVisibility(View.VISIBLE)
        iv_clipview.invalidate()
        iv_recognition.setImageResource(R.mipmap.ic_recognition)
        // A true tag makes the next recognition tap show the recognized quad (or recognize again);
        // a false tag makes it call this method.
        iv_recognition.setTag(true)
    }

    /**
     * Created while the activity is constructed, so it runs on the main looper; every callback
     * that sends a Message here gets its UI work done on the main thread.
     */
    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            CLIP_IMAGE_SUCCESS -> {
                closeProgressDialog()
                enableClick(true)
                showShortToast("裁剪成功")
                // Posts ScanPreviewActivity's own FinishEvent on the bus before starting a new
                // ScanPreviewActivity with the same imageGroup.
                Bus.getDefault().post<ScanPreviewActivity.FinishEvent>(ScanPreviewActivity.FinishEvent())
                val intent = Intent(this@ImageProccessActivity, ScanPreviewActivity::class.java)
                intent.putExtra("ImageGroup", imageGroup)
                startActivity(intent)
            }
            CLIP_IMAGE_FAILED -> {
                closeProgressDialog()
                enableClick(true)
            }
            Recognition_failed -> {
                enableClick(true)
            }
            // blackBmp_thumbnail is written by the thumbnail graying callback before this message
            // is sent, so it is set when this branch shows it.
            getThumbnail_success -> {
                iv_white_black_thumbnail.setImageBitmap(blackBmp_thumbnail)
                ly_thumbnail.setVisibility(View.VISIBLE)
            }
            // Buttons are enabled first, so an exception in the mapping below only gets logged and
            // never leaves the screen locked.
            Recognition_SUCCESS -> {
                enableClick(true)
                val obj = msg.obj as Array<PointF>
                if (obj != null) {
                    // Must run before calculatePoints: it fills scaleX, scaleY and the offsets
                    // from the drawable that is showing now.
                    getBitmapScale()
                    try {
                        val points = ArrayList<PointF>()
                        var point = obj[0]
                        // The recognizer's order is top-left, bottom-left, bottom-right,
                        // top-right; getOrderedPoints below puts them into the clip view's key
                        // order.
                        imgCilpInfo!!.topLeft = point
                        var point1 = obj[1]
                        imgCilpInfo!!.bottomLeft = point1
                        var point2 = obj[2]
                        imgCilpInfo!!.bottomRight = point2
                        var point3 = obj[3]
                        imgCilpInfo!!.topRight = point3
                        imgCilpInfo!!.isEdgeRecongized = true
                        points.add(point)
                        points.add(point1)
                        points.add(point2)
                        points.add(point3)
                        // Converts the points in place. They are the same objects stored in
                        // imgCilpInfo's corners, so those also hold view coordinates afterwards.
                        calculatePoints(points)
                        // A quad the clip view rejects is replaced by the full-drawable frame set
                        // in getBitmapScale.
                        val edgePoints = getEdgePoints(points)
                        this@ImageProccessActivity.points = edgePoints
                        iv_clipview.setVisibility(View.VISIBLE)
                        iv_clipview.setPoints(this@ImageProccessActivity.points)
                        iv_clipview.invalidate()
                        // From here a recognition tap switches to the full-frame quad.
                        iv_recognition.setTag(false)
                        iv_recognition.setImageResource(R.mipmap.ic_handle_img_larger)
                    } catch (e: Exception) {
                        Log.d(TAG, "onRecognitionSuccess Exception:" + e.message)
                    }

                }

            }
        }
        true
    })


    /**
     * Only wraps the corners in a Message, so the mapping and drawing happen in the handler on the
     * main thread.
     */
    override fun onRecognitionSuccess(points: Array<PointF>) {
        val msg = Message.obtain()
        msg.what = Recognition_SUCCESS
        msg.obj = points
        handler.sendMessage(msg)
    }

    /**
     * The failed branch only re-enables the buttons; the clip frame and icon stay as they were.
     */
    override fun onRecognitionFailed() {
        val msg = Message.obtain()
        msg.what = Recognition_failed
        Log.d(TAG, "onRecognitionFailed ")
        handler.sendMessage(msg)
    }

    /**
     * Each call makes four new temp paths keyed by rotation. It saves the gray image at the
     * current rotation, writes the other three rotations from the saved file, then shows it.
     */
    override fun onGetGayBitmapSuccess(bmp: Bitmap) {
        imgCilpInfo!!.grayOutPath[360] = CommonUtil.generateTempFilePathByTime("jpg")
        imgCilpInfo!!.grayOutPath[90] = CommonUtil.generateTempFilePathByTime("jpg")
        imgCilpInfo!!.grayOutPath[180] = CommonUtil.generateTempFilePathByTime("jpg")
        imgCilpInfo!!.grayOutPath[270] = CommonUtil.generateTempFilePathByTime("jpg")
        // Read once, so the file names below stay tied to the rotation in effect when graying
        // finished, even if it changes later.
        val degree = imgCilpInfo!!.getRotate()
        Observable.create(object : Observable.OnSubscribe<String> {
            override fun call(subscriber: Subscriber<in String>) {
                // bmp is the gray version of the unrotated source, so it is turned to the current
                // rotation before it is saved under that key.
                val bitmap = BitmapUtils.rotateBimap(bmp, degree)
                if (bitmap != null) {
                    BitmapUtils.saveBmpSyn(imgCilpInfo!!.grayOutPath[degree], bitmap)
                }
                subscriber.onNext(imgCilpInfo!!.grayOutPath[degree])
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                // The other three rotations are written on the io thread too, before the gray
                // image is shown, so each rotation's file is there when a rotate tap loads it.
                .flatMap(object : Func1<String, Observable<String>> {
                    override fun call(s: String): Observable<String> {
                        // Each next key is the previous one plus 90, wrapping 360 to 90, and the
                        // angle is measured from the saved file. With degree 90: key 180 gets +90,
                        // key 270 gets +180, and 90%360+180+90 = 360 gets +270, a full turn back
                        // to the unrotated view. With degree 360: keys 90, 180 and 270 get 90, 180
                        // and 270.
                        val observable = saveBitmapObservable(s, imgCilpInfo!!.grayOutPath[degree % 360 + 90], 90).mergeWith(saveBitmapObservable(s, imgCilpInfo!!.grayOutPath[(degree + 90) % 360 + 90], 180)).mergeWith(saveBitmapObservable(s, imgCilpInfo!!.grayOutPath[(degree + 180) % 360 + 90], 270))
                        // toList waits until all three saves complete, and map(s) passes the
                        // current-rotation path on. A rotation whose bitmap came back null emits
                        // nothing but still completes, so the chain carries on.
                        return observable.toList().map { s }
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(object : Func1<String, String> {
                    // Runs on the main thread after observeOn, so it may touch views; the progress
                    // dialog is closed by the Glide listener once the load succeeds or fails.
                    override fun call(s: String): String {
                        enableClick(true)
                        // Returning false in both listener methods lets Glide still set the result
                        // or the error on iv_source.
                        Glide.with(this@ImageProccessActivity).load(imgCilpInfo!!.grayOutPath[degree]).fitCenter().listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>, isFirstResource: Boolean): Boolean {
                                closeProgressDialog()
                                return false
                            }

                            override fun onResourceReady(resource: Drawable, model: Any, target: com.bumptech.glide.request.target.Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                closeProgressDialog()
                                return false
                            }
                        }).into(iv_source)
                        return s
                    }
                })
                .subscribe(object : Subscriber<String>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    // This is called once, after all four rotations were saved.
                    override fun onNext(path: String) {
                        Log.d(TAG, "gray:$path")
                        enableClick(true)
                    }
                })
    }

    /**
     * View.post moves the dialog and button changes onto the main thread.
     */
    override fun onGetGayBitmapFailed() {
        iv_source.post(Runnable {
            closeProgressDialog()
            enableClick(true)
        })
    }

    override fun onResume() {
        super.onResume()
    }


    override fun initView() {
        initTopBar("图像处理")
        topBar.setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                cleanFlag = true
                finish()
            }
        })
        // The Parcelable extra is cast to ImageGroup; with no intent every image step below is
        // skipped.
        imageGroup = if (intent == null) null else intent.getParcelableExtra<Parcelable>("ImageGroup") as ImageGroup
        if (null != imageGroup) {
            time = System.currentTimeMillis()
            val imgcilpinfos = imageGroup!!.getImages()
            val size = imgcilpinfos.size
            // The newest image is the last one in the group; an empty group would make size - 1
            // equal -1.
            imgCilpInfo = imgcilpinfos.get(size - 1)
            Glide.with(this).load(imgCilpInfo!!.getSrcPath()[360]).fitCenter().listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>, isFirstResource: Boolean): Boolean {
                    return false
                }

                // Recognition starts only after the source is drawn, so iv_source already has the
                // drawable that getBitmapScale measures when the result comes back.
                override fun onResourceReady(resource: Drawable, model: Any, target: com.bumptech.glide.request.target.Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    ImageProcessUtils.startRecognition(imgCilpInfo!!.getSrcPath()[360], this@ImageProccessActivity)
                    return false
                }
            }).into(iv_source)
            rl_color.isSelected = true
            val srcBmp = BitmapFactory.decodeFile(imgCilpInfo!!.getSrcPath()[360])
            if (srcBmp != null) {
                imgH = srcBmp.height
                imgW = srcBmp.width
                // Images larger than 50 dp in both sides are cut to a tenth of each side, so
                // 4000x3000 gives a 400x300 thumbnail; smaller ones are decoded again at full
                // size.
                if (imgH > dpUtils.dip2px(this, 50f) && imgW > dpUtils.dip2px(this, 50f)) {
                    thumbnail = Bitmap.createScaledBitmap(srcBmp, imgW / 10, imgH / 10, false)
                } else
                    thumbnail = BitmapFactory.decodeFile(imgCilpInfo!!.getSrcPath()[360])
                // The thumbnail is always a separate bitmap here, either the scaled copy or a
                // second decode, so freeing the source does not affect it.
                srcBmp.recycle()
                iv_colorful_thumbnail.setImageBitmap(thumbnail)
                ImageProcessUtils.getGrayBitmap(thumbnail, object : ImageProcessUtils.OnGetGayBitmapListener {
                    override fun onGetGayBitmapSuccess(bmp: Bitmap) {
                        blackBmp_thumbnail = bmp
                        val msg = Message.obtain()
                        msg.what = getThumbnail_success
                        handler.sendMessage(msg)
                    }

                    override fun onGetGayBitmapFailed() {

                        Log.d(TAG, "onGetGayBitmapFailed")
                        val msg = Message.obtain()
                        msg.what = getThumbnail_failed
                        handler.sendMessage(msg)
                    }
                })
            }
            // Writes the 90, 180 and 270 colour files, which the colour branch of the rotate tap
            // loads.
            createRotateBitmap(imgCilpInfo!!.getSrcPath())
        }
        iv_clipview.setMoveListener(iv_source)
        rl_black_white.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                rl_black_white.isSelected = true
                rl_color.isSelected = false
                // Turned back on either right below, when a gray file already exists, or by
                // onGetGayBitmapSuccess or onGetGayBitmapFailed.
                enableClick(false)
                val degree = imgCilpInfo!!.getRotate()
                // A gray file for this rotation already exists, so no new graying is done.
                if (!TextUtils.isEmpty(imgCilpInfo!!.getGrayOutPath()[degree])) {
                    Glide.with(this@ImageProccessActivity).load(imgCilpInfo!!.getGrayOutPath()[degree]).fitCenter().into(iv_source)
                    enableClick(true)
                    return
                }
                // Graying always starts from the unrotated source; onGetGayBitmapSuccess rotates
                // and saves the result for every key.
                val srcBitmap = BitmapFactory.decodeFile(imgCilpInfo!!.getSrcPath()[360])
                if (srcBitmap != null) {
                    showProgressDialog("处理中......", true)
                    ImageProcessUtils.getGrayBitmap(srcBitmap, this@ImageProccessActivity)
                } else {
                    enableClick(true)
                }

            }
        })
        rl_color.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                rl_black_white.isSelected = false
                rl_color.isSelected = true
                // Only reloads the image; the clip frame and the scale values are kept.
                Glide.with(this@ImageProccessActivity).load(imgCilpInfo!!.getSrcPath()[imgCilpInfo!!.getRotate()]).fitCenter().into(iv_source)
            }
        })
        iv_recognition.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A null tag counts as true, so the first tap goes to recognition.
                if (iv_recognition.getTag() != null && !(iv_recognition.getTag() as Boolean)) {
                    scaleLarger()
                    return
                }
                // The icon is switched before the result arrives; onRecognitionSuccess sets it
                // again, and onRecognitionFailed only re-enables the buttons.
                if (points == null) {
                    enableClick(false)
                    iv_recognition.setImageResource(R.mipmap.ic_handle_img_larger)
                    ImageProcessUtils.startRecognition(imgCilpInfo!!.getSrcPath()[imgCilpInfo!!.getRotate()], this@ImageProccessActivity)
                } else {
                    iv_recognition.setImageResource(R.mipmap.ic_recognition)
                    iv_clipview.setPoints(points)
                    iv_clipview.setVisibility(View.VISIBLE)
                    iv_clipview.invalidate()
                    iv_recognition.setTag(false)
                }
            }
        })
        iv_rotate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                enableClick(false)
                val oldDegree = imgCilpInfo!!.getRotate()
                // Rotation cycles 360 to 90, 90 to 180, 180 to 270, and 270 to 270%360+90 = 360.
                val newDegree = oldDegree % 360 + 90
                imgCilpInfo!!.setRotate(newDegree)
                if (rl_color.isSelected()) {
                    Glide.with(this@ImageProccessActivity).load(imgCilpInfo!!.getSrcPath()[imgCilpInfo!!.getRotate()]).fitCenter().into(iv_source)
                    iv_clipview.setVisibility(View.INVISIBLE)
                    // inJustDecodeBounds reads only the size, giving the swapped width and height
                    // of the rotated file without loading its pixels.
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(imgCilpInfo!!.getSrcPath()[imgCilpInfo!!.getRotate()], options)
                    imgH = options.outHeight
                    imgW = options.outWidth
                    // The buttons stay off until a recognition callback enables them again; if
                    // neither mode is selected, nothing turns them back on.
                    ImageProcessUtils.startRecognition(imgCilpInfo!!.getSrcPath()[imgCilpInfo!!.getRotate()], this@ImageProccessActivity)
                }
                // Loads a gray file saved under the new key by onGetGayBitmapSuccess.
                if (rl_black_white.isSelected()) {
                    Glide.with(this@ImageProccessActivity).load(imgCilpInfo!!.getGrayOutPath()[imgCilpInfo!!.getRotate()]).fitCenter().into(iv_source)
                    iv_clipview.setVisibility(View.INVISIBLE)
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(imgCilpInfo!!.getGrayOutPath()[imgCilpInfo!!.getRotate()], options)
                    imgH = options.outHeight
                    imgW = options.outWidth
                    ImageProcessUtils.startRecognition(imgCilpInfo!!.getGrayOutPath()[imgCilpInfo!!.getRotate()], this@ImageProccessActivity)
                }
            }
        })
        iv_complete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // An exception from the shape check is ignored and the clip goes on with the
                // current points.
                try {
                    if (!iv_clipview.isValidShape(iv_clipview.getPoints())) {
                        showShortToast("裁剪范围错误")
                        return
                    }
                } catch (e: Exception) {

                }

                enableClick(false)
                iv_complete.setEnabled(false)
                showProgressDialog("处理中......", true)
                // Each clip writes to a new temp path, which judgeMove copies into the clip info
                // it builds.
                imgCilpInfo!!.setClipOutPath(CommonUtil.generateTempFilePathByTime("jpg"))
                var bitmap: Bitmap? = null
                // Clips the file of the selected mode at the current rotation, the same file
                // recognition and the scale values were based on.
                if (rl_color.isSelected()) {
                    val path = imgCilpInfo!!.getSrcPath()[imgCilpInfo!!.getRotate()]
                    if (!TextUtils.isEmpty(path)) {
                        bitmap = BitmapFactory.decodeFile(path)
                    }
                } else if (rl_black_white.isSelected()) {
                    val path = imgCilpInfo!!.getGrayOutPath()[imgCilpInfo!!.getRotate()]
                    if (!TextUtils.isEmpty(path)) {
                        bitmap = BitmapFactory.decodeFile(path)
                    }
                }
                if (bitmap != null) {
                    // A null clip info closes the dialog and enables the buttons again.
                    val clipinfo = judgeMove()
                    if (clipinfo != null) {
                        ImageProcessUtils.getClipedBitmap(bitmap, clipinfo, this@ImageProccessActivity)
                    } else {
                        closeProgressDialog()
                        enableClick(true)
                    }

                } else {
                    closeProgressDialog()
                    enableClick(true)
                    showShortToast("处理失败")
                }

            }
        })
    }


    /**
     * Measures how iv_source shows the current drawable: scaleX and scaleY are drawn size over
     * image size, and the offsets centre the drawable's bounds in the measured view. Example: a
     * 2000x1000 image whose drawable is 1000x500 in a 1080x1500 view gives scale 0.5 and offsets
     * 40 and 500.
     */
    private fun getBitmapScale() {
        try {
            val drawable: Drawable? = null
            do {
                iv_source.getDrawable()
            } while (drawable != null)
            dw = iv_source.getDrawable().getBounds().width()
            dh = iv_source.getDrawable().getBounds().height()
            ivSrcW = iv_source.getMeasuredWidth().toFloat()
            ivSrcH = iv_source.getMeasuredHeight().toFloat()
            val view_h = ivSrcH
            scaleX = dw * 1.0f / imgW
            scaleY = dh * 1.0f / imgH
            translate_x = (ivSrcW - dw) / 2
            translate_y = (view_h - dh) / 2
            val edgePoints = ArrayList<PointF>();
            var point = PointF();
            point.x = translate_x
            point.y = translate_y
            edgePoints.add(point)
            point = PointF();
            point.x = translate_x + dw
            point.y = translate_y
            edgePoints.add(point)
            point = PointF();
            point.x = translate_x
            point.y = translate_y + dh
            edgePoints.add(point)
            point = PointF();
            point.x = translate_x + dw
            point.y = translate_y + dh
            edgePoints.add(point)
            // This full-drawable frame is the fallback that orderedValidEdgePoints uses when a
            // recognized quad is not valid.
            iv_clipview.setEdgePoint(edgePoints)
        } catch (e: Exception) {
            e.message?.let { Log.d(TAG, it) }
        }
    }

    /**
     * Maps image pixels to view pixels by changing each point in place; with the example above,
     * image point (200, 100) becomes (140, 550).
     */
    private fun calculatePoints(points: List<PointF>) {
        var x: Float
        var y: Float
        val size = points.size
        for (i in 0 until size) {
            x = points[i].x
            y = points[i].y
            points[i].x = x * scaleX + translate_x
            points[i].y = y * scaleY + translate_y
        }

    }

    private fun getEdgePoints(pointFs: List<PointF>): Map<Int, PointF> {
        return orderedValidEdgePoints(pointFs)
    }

    /**
     * Lets the clip view assign the corner keys, and falls back to the full-drawable frame when
     * the shape is not valid.
     */
    private fun orderedValidEdgePoints(pointFs: List<PointF>): Map<Int, PointF> {
        var pointFMap = iv_clipview.getOrderedPoints(pointFs)
        if (!iv_clipview.isValidShape(pointFMap)) {
            pointFMap = iv_clipview.getEdgePoint()
        }
        return pointFMap
    }

    /**
     * Runs on the calling thread and writes the three rotated copies of the unrotated file under
     * keys 90, 180 and 270; a null rotated bitmap leaves that key unwritten.
     */
    private fun createRotateBitmap(pathMap: Map<Int, String>) {
        var bitmap = BitmapUtils.rotateBimap(pathMap[360], 90)
        if (bitmap != null) {
            BitmapUtils.saveBmp(pathMap[90], bitmap)
        }
        bitmap = BitmapUtils.rotateBimap(pathMap[360], 180)
        if (bitmap != null) {
            BitmapUtils.saveBmp(pathMap[180], bitmap)
        }
        bitmap = BitmapUtils.rotateBimap(pathMap[360], 270)
        if (bitmap != null) {
            BitmapUtils.saveBmp(pathMap[270], bitmap)
        }

    }

    /**
     * Inverse of calculatePoints: maps the clip view's points back to image pixels for the
     * clipper, reading key 0 as top-left, 1 top-right, 2 bottom-left and 3 bottom-right. A missing
     * key or a null imgCilpInfo throws, which makes this return null.
     */
    private fun judgeMove(): ImageClipinfo? {
        val imgclipinfo = ImageClipinfo()
        try {
            val points = iv_clipview.getPoints()
            imgclipinfo.setClipOutPath(imgCilpInfo!!.getClipOutPath())
            var top_left: PointF
            var top_right: PointF
            var bottom_right: PointF
            var bottom_left: PointF
            top_left = PointF()
            bottom_left = PointF()
            bottom_right = PointF()
            top_right = PointF()
            // With scale 0.5 and offsets 40 and 500, view point (140, 550) gives image point
            // ((140-40)/0.5, (550-500)/0.5) = (200, 100).
            top_left.x = (points.get(0)!!.x - translate_x) / scaleX
            bottom_left.x = (points.get(2)!!.x - translate_x) / scaleX
            bottom_right.x = (points.get(3)!!.x - translate_x) / scaleX
            top_right.x = (points.get(1)!!.x - translate_x) / scaleX
            top_left.y = (points.get(0)!!.y - translate_y) / scaleY
            bottom_left.y = (points.get(2)!!.y - translate_y) / scaleY
            bottom_right.y = (points.get(3)!!.y - translate_y) / scaleY
            top_right.y = (points.get(1)!!.y - translate_y) / scaleY
            imgclipinfo.setTopLeft(top_left)
            imgclipinfo.setBottomLeft(bottom_left)
            imgclipinfo.setBottomRight(bottom_right)
            imgclipinfo.setTopRight(top_right)
            return imgclipinfo
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * The clipped path is only logged; the handler's success branch does not receive it.
     */
    override fun onClipSuccess(path: String) {
        Log.d("lzs", "path:" + path)
        val msg = Message.obtain()
        msg.what = CLIP_IMAGE_SUCCESS
        handler.sendMessage(msg)
    }

    override fun onClipFailed() {
        val msg = Message.obtain()
        msg.what = CLIP_IMAGE_FAILED
        handler.sendMessage(msg)
    }


    /**
     * Turns every action control on or off together, so no second operation can start while one is
     * running.
     */
    internal fun enableClick(flag: Boolean) {
        iv_complete!!.setEnabled(flag)
        iv_recognition!!.setEnabled(flag)
        iv_rotate!!.setEnabled(flag)
        rl_black_white!!.setEnabled(flag)
        rl_color!!.setEnabled(flag)
    }

    /**
     * Rotates the file at srcpath by degree and saves it at path when the call is subscribed. It
     * emits the degree only if rotation gave a bitmap, but it always completes, which the toList
     * in onGetGayBitmapSuccess needs in order to finish.
     */
    private fun saveBitmapObservable(srcpath: String, path: String?, degree: Int): Observable<Int> {
        return Observable.create(object : Observable.OnSubscribe<Int> {
            override fun call(subscriber: Subscriber<in Int>) {
                val bitmap = BitmapUtils.rotateBimap(srcpath, degree)
                if (bitmap != null) {
                    BitmapUtils.saveBmpSyn(path, bitmap)
                    subscriber.onNext(degree)
                }
                subscriber.onCompleted()
            }
        })
    }


    /**
     * Frees both thumbnail bitmaps; each was shown in an ImageView, so it is freed only as the
     * screen goes away.
     */
    override fun onDestroy() {
        if (blackBmp_thumbnail != null)
            blackBmp_thumbnail!!.recycle()
        if (thumbnail != null)
            thumbnail!!.recycle()
        super.onDestroy()
    }

    /**
     * Only sets the flag and still passes the event on, so back behaves as usual.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
            cleanFlag = true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun cleanTempFile() {
        imgCilpInfo!!.getGrayOutPath()
    }

    /**
     * Event type others can post on the bus to close this screen.
     */
    @BusEvent
    class FinishEvent

    /**
     * Each FinishEvent received from the bus finishes this activity.
     */
    @BusReceiver
    fun onFinishEvent(event: FinishEvent) {
        finish()
    }

}
