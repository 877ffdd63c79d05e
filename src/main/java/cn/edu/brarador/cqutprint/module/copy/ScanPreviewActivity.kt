/*
 * Shows a group of scanned images as a two-column grid that can be reordered by dragging and
 * pruned by deleting, then turns the images into one PDF and uploads it. The group comes in as the
 * "ImageGroup" intent extra, and `datas` mirrors its `images` list so both stay index-aligned.
 * Adding an image runs a permission check, the single-image picker, a handler message and
 * background A4 scaling, then reopens ImageProccessActivity with the enlarged group. Printing
 * builds the PDF on an io thread from each image's `clipOutPath` in grid order, uploads it, and
 * moves on to MainNewActivity.
 */
package cn.edu.brarador.cqutprint.module.copy

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.ApiException
import cn.edu.brarador.cqutprint.api.domain.FileItem2
import cn.edu.brarador.cqutprint.api.domain.LocalFile
import cn.edu.brarador.cqutprint.base.BaseActivity
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.base.Constants
import cn.edu.brarador.cqutprint.base.RxPermissionUtils
import cn.edu.brarador.cqutprint.module.BaseRecyclerViewAdapter
import cn.edu.brarador.cqutprint.module.home.view.MainNewActivity
import cn.edu.brarador.cqutprint.module.oss.RxOssUploader
import cn.edu.brarador.cqutprint.module.print.model.SelectFileModel
import cn.edu.brarador.cqutprint.uilib.TopBar
import cn.edu.brarador.cqutprint.uilib.recyclerview.base.ViewHolder
import cn.edu.brarador.cqutprint.uilib.recyclerview.wrapper.HeaderAndFooterWrapper
import cn.edu.brarador.cqutprint.utils.BitmapUtils
import cn.edu.brarador.cqutprint.utils.MD5Util

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.draekko.libharu.PdfUtils
import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver
import com.pizidea.imagepicker.AndroidImagePicker
import com.pizidea.imagepicker.bean.ImageItem

import java.io.File
import java.io.IOException
import java.util.Collections

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

class ScanPreviewActivity : BaseActivity() {

    /**
     * Filled in initView from the intent extra; the handler, print, move and delete code all read
     * it with `!!`, so those paths need the extra to have been supplied.
     */
    internal var imageGroup: ImageGroup? = null
    /**
     * Built in initAdapter and set as the RecyclerView's adapter; every change notification for
     * the grid goes through this wrapper.
     */
    internal var mHeaderAndFooterWrapper: HeaderAndFooterWrapper<*>? = null
    private var mItemTouchHelper: ItemTouchHelper? = null

    /**
     * Backing list handed to the adapter by reference; entry i must always match
     * `imageGroup.images[i]`, which is why moves and deletes touch both lists at the same index.
     */
    internal val datas = mutableListOf<ImageClipinfo>()
    /**
     * The Handler is built without a Looper, so it runs on the thread that creates the activity.
     * Only PICK_IMAGE messages do any work; every message, handled or not, is reported as consumed
     * by returning true.
     */
    internal val handler = Handler(Handler.Callback { msg ->
        if (msg.what == PICK_IMAGE) {
            // The file path put in `obj` by the picker callback in the btn_add listener.
            val path = msg.obj as String
            Observable.create(Observable.OnSubscribe<Boolean> { subscriber ->
                subscriber.onStart()
                // Runs on an io thread because of subscribeOn; handleImg writes a scaled,
                // compressed copy to a new temp jpg and returns its path.
                val outPath = handleImg(path)
                // Key 360 holds the processed file. Keys 90, 180 and 270 only get fresh temp paths
                // here; nothing in this block writes to them.
                val imageClipinfo = ImageClipinfo().apply {
                    originPath = path
                    srcPath[360] = outPath
                    srcPath[90] = CommonUtil.generateTempFilePathByTime("jpg")
                    srcPath[180] = CommonUtil.generateTempFilePathByTime("jpg")
                    srcPath[270] = CommonUtil.generateTempFilePathByTime("jpg")
                }

                // The new image is added to the group but not to `datas`, so this grid does not
                // change. The group is handed to ImageProccessActivity instead.
                imageGroup!!.images.add(imageClipinfo)
                // The source never calls onCompleted, and the matching callback below is empty
                // anyway.
                subscriber.onNext(true)
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Boolean>() {
                        override fun onStart() {
                            // The dialog is posted through the button's view so that it is shown
                            // on the main thread.
                            findViewById<Button>(R.id.btn_print).post(object : Runnable {
                                override fun run() {
                                    showProgressDialog()
                                }

                            })
                        }

                        override fun onCompleted() {

                        }

                        // A failure in handleImg only closes the dialog; the user sees no message
                        // and the group is left unchanged.
                        override fun onError(e: Throwable?) {
                            closeProgressDialog()
                        }

                        // On true, posts ImageProccessActivity.FinishEvent on the bus, closes the
                        // dialog and starts ImageProccessActivity with the updated group.
                        override fun onNext(aBoolean: Boolean?) {
                            aBoolean?.apply {
                                if (this) {
                                    Bus.getDefault().post(ImageProccessActivity.FinishEvent())
                                    closeProgressDialog()
                                    startImageProccessActivity()
                                }
                            }
                        }
                    })
        }

        true
    })

    override fun initView() {
        initTopBar("图像处理")
        findViewById<TopBar>(R.id.topBar).setonLeftBtnClickListener(object : TopBar.onLeftBtnClickListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })
        findViewById<Button>(R.id.btn_print).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Stays disabled until one of the subscriber callbacks below re-enables it, so a
                // second tap cannot start a parallel build and upload.
                findViewById<Button>(R.id.btn_print).isEnabled = false
                //合成pdf
                Observable.create(Observable.OnSubscribe<Boolean>{subscriber ->
                    var flag = false
                    // Pages follow the current order of `images`, which drag moves keep equal to
                    // the grid order. For example, after the user drags the third image to the
                    // front, it becomes page one.
                    val paths = arrayOfNulls<String>(imageGroup!!.images.size)
                    imageGroup!!.images.forEachIndexed { index, imageClipinfo ->
                        paths[index] = imageClipinfo.clipOutPath
                    }
                    // For a group named "scan1" this gives `<SCAN_TEMP_PDF_FILE_PATH>scan1.pdf`.
                    // The path is also stored on the group so the upload step can read it.
                    val pdf_path = "${Constants.SCAN_TEMP_PDF_FILE_PATH}${imageGroup!!.name}.${"pdf" }"
                    imageGroup!!.pdf_path = pdf_path
                    // Any exception from building the PDF becomes a false result rather than an
                    // error. The finally block completes the stream in both cases.
                    try {
                        val pdfCreator = PdfUtils.CreatePdf(paths, pdf_path)
                        flag = pdfCreator.call()
                        subscriber.onNext(flag)
                    } catch (e: Exception) {
                        Log.d("xyz", "创建pdf失败")
                        subscriber.onNext(false)
                    }finally {
                        subscriber.onCompleted()
                    }
                })
                        .flatMap(Func1<Boolean, Observable<FileItem2>> { isSuccess ->
                            if (!isSuccess) {
                                throw RuntimeException("创建pdf失败")
                            }
                            val localFile = LocalFile()
                            localFile.file_path = imageGroup!!.pdf_path
                            // If hashing throws an IOException, the trace is printed and the type,
                            // code and name fields are never set, yet the upload below still runs.
                            try {
                                localFile.file_md5 = MD5Util.getFileMD5String(File(imageGroup!!.pdf_path))
                                localFile.file_type = "pdf"
                                localFile.print_service_type_code = 2
                                localFile.file_name = "${imageGroup!!.name}.${"pdf"}"
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }

                            // The upload Observable emits the FileItem2 that onNext receives;
                            // print_service_type_code 2 marks the file as a scan.
                            return@Func1 SelectFileModel(null, null).uploadFileToOss(localFile, RxOssUploader.UploadType.file, applicationContext, retrofit)
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object: Subscriber<FileItem2>() {
                            override fun onCompleted() {
                                findViewById<Button>(R.id.btn_print).isEnabled = true
                            }

                            override fun onError(e: Throwable?) {
                                findViewById<Button>(R.id.btn_print).isEnabled = true
                                closeProgressDialog()
                            }

                            // On success, opens MainNewActivity with "to_pay" = 0, posts
                            // ImageProccessActivity.FinishEvent on the bus and closes this screen.
                            override fun onNext(t: FileItem2?) {
                                findViewById<Button>(R.id.btn_print).isEnabled = true
                                closeProgressDialog()
                                val intent = Intent(this@ScanPreviewActivity, MainNewActivity::class.java)
                                intent.putExtra("to_pay", 0)
                                startActivity(intent)
                                Bus.getDefault().post(ImageProccessActivity.FinishEvent())
                                finish()
                            }

                            // Called on the main thread when subscribe runs inside the click
                            // handler, so the dialog appears before any background work starts.
                            override fun onStart() {
                                showProgressDialog("正在上传......", true)
                            }
                        })



            }

        })
        findViewById<Button>(R.id.btn_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the first permission result is used. A null result is treated the same as
                // granted.
                RxPermissionUtils.getSDCardPermission(this@ScanPreviewActivity)
                        .take(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (it != null && !it.granted) {
                                mToastUtil.showShortToast("请在您的手机权限管理中开启\"流海\"读取存储设备权限")
                            } else {
                                AndroidImagePicker.getInstance().pickSingle(this@ScanPreviewActivity, true, object : AndroidImagePicker.OnImagePickCompleteListener {
                                    override fun onImagePickComplete(items: List<ImageItem>?) {
                                        items?.apply {
                                            // Only the first picked item is used, and an empty
                                            // path ends the callback without any effect.
                                            if (TextUtils.isEmpty(this[0].path)) {
                                                return
                                            }
                                            // The path goes through the handler, so processing
                                            // starts from the handler's thread rather than inside
                                            // the picker callback.
                                            handler.sendMessage(Message.obtain().apply {
                                                what = PICK_IMAGE
                                                this.obj = get(0).path
                                            })
                                        }
                                    }

                                })
                            }

                        },{
                            // Errors from the permission request are shown as a toast, with the
                            // text taken from ApiException.
                            mToastUtil.showShortToast(ApiException(it).message!!)
                        })

            }

        })
        initAdapter()
        // Two columns per row; this is why the drag flags below allow sideways moves.
        this.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 2)
        this.findViewById<RecyclerView>(R.id.recyclerView).adapter = mHeaderAndFooterWrapper
        mItemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {

                val layoutManager = recyclerView!!.layoutManager
                // In a grid a neighbour can sit beside an item as well as above or below it, so
                // all four drag directions are allowed. Otherwise only vertical drags are allowed.
                // Swiping is off in both cases.
                if (layoutManager is GridLayoutManager) {
                    val dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.UP or
                            ItemTouchHelper.RIGHT or ItemTouchHelper.DOWN
                    val swipeFlags = 0
                    return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
                } else {
                    val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                    val swipeFlags = 0
                    return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
                }
            }

            // Left empty because swipe flags are 0, so no swipe can happen.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val fromPosition = viewHolder!!.adapterPosition
                val toPosition = target!!.adapterPosition
                // The dragged item moves one step at a time. For example, moving from 1 to 3 swaps
                // (1,2) and then (2,3), so the item ends at 3 and the old items 2 and 3 each shift
                // up by one. Both lists get the same swaps.
                if (fromPosition < toPosition) {
                    for (i in fromPosition until toPosition) {
                        Collections.swap(datas, i, i + 1)
                        Collections.swap(imageGroup!!.images, i, i + 1)
                    }
                } else {
                    for (i in fromPosition downTo toPosition + 1) {
                        Collections.swap(datas, i, i - 1)
                        Collections.swap(imageGroup!!.images, i, i - 1)
                    }
                }
                // The same index is used for the lists and for the wrapper. These match only while
                // the wrapper has no header rows, and none are added in this activity.
                mHeaderAndFooterWrapper!!.notifyItemMoved(fromPosition, toPosition)

                recyclerView?.apply {
                    // The rebind waits 500 ms so the move animation finishes first. It then
                    // refreshes the "position + 1" labels and the positions captured in the click
                    // listeners of every row from the lower position to the higher, both included.
                    postDelayed(object : Runnable{
                        override fun run() {
                            mHeaderAndFooterWrapper!!.notifyItemRangeChanged(Math.min(fromPosition, toPosition),
                                    Math.abs(fromPosition - toPosition) + 1)
                        }

                    }, 500)
                }
                // Returning true tells ItemTouchHelper that the move was applied.
                return true
            }


        })
        mItemTouchHelper?.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))

        // Taken from the starting intent. datas gets its own list of the same images; a move or a
        // delete changes both lists alike, so the PDF follows the order shown.
        imageGroup = intent?.let { it.getParcelableExtra<Parcelable>("ImageGroup") as ImageGroup }
        // Without the extra, `datas` stays empty and the grid shows nothing.
        imageGroup?.apply {
            datas.addAll(images)
            mHeaderAndFooterWrapper?.notifyDataSetChanged()
        }
    }

    /**
     * Must run before the adapter is set in initView, because it creates the wrapper that initView
     * assigns to the RecyclerView.
     */
    private fun initAdapter() {
        mHeaderAndFooterWrapper = HeaderAndFooterWrapper(object : BaseRecyclerViewAdapter<ImageClipinfo>(this,
                R.layout.list_item_scan_preview, datas) {
            override fun convert(holder: ViewHolder?, imageClipinfo: ImageClipinfo?, position: Int) {
                imageClipinfo?.apply {
                    val view1 = holder!!.getView<View>(R.id.iv_image) as ImageView
                    // Each cell shows the clipped output image, not the original file, and fades
                    // it in.
                    Glide.with(this@ScanPreviewActivity).load(clipOutPath)
                            .transition(DrawableTransitionOptions.with(DrawableCrossFadeFactory.Builder().build()))
                            .into(view1)
                    // Opens ImagePreviewActivity for this image, with the thumbnail as the shared
                    // element named "photoview".
                    view1.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val intent = Intent(this@ScanPreviewActivity, ImagePreviewActivity::class.java)
                            intent.putExtra("path", imageClipinfo.clipOutPath)
                            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@ScanPreviewActivity, Pair(view1, "photoview"))
                            ActivityCompat.startActivity(this@ScanPreviewActivity, intent, options.toBundle())
                        }

                    })

                    // The 1-based label comes from the position at bind time, so it goes stale
                    // after a move or delete until the delayed rebind runs.
                    holder.setText(R.id.tv_index, "" + (position + 1).toString())
                    val deleteImageView = holder.getView<ImageView>(R.id.iv_delete)
                    deleteImageView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The position is read when the row is tapped, not when it was bound.
                            // NO_POSITION means the row is no longer in the adapter, so nothing is
                            // removed.
                            val index = holder.adapterPosition
                            if (index == RecyclerView.NO_POSITION) {
                                return
                            }
                            // Removes the entry from both lists at the same index so they stay
                            // aligned with each other and with the PDF page order.
                            datas.removeAt(index)
                            imageGroup!!.images.removeAt(index)
                            mHeaderAndFooterWrapper!!.notifyItemRemoved(index)

                            // The index is read when the row is tapped. Rebinding every row
                            // after the removal animation refreshes each row's label.
                            deleteImageView.postDelayed(object : Runnable {
                                override fun run() {
                                    // Rebinds rows 0 through getDatas().size - 1, so every
                                    // remaining label is renumbered after the removal animation.
                                    mHeaderAndFooterWrapper!!.notifyItemRangeChanged(0, getDatas().size)
                                }

                            }, 500)
                        }

                    })
                }
            }
        })
    }

    /**
     * Closes this screen when this class's own FinishEvent is posted on the bus.
     */
    @BusReceiver
    fun onFinish(event: FinishEvent) {
        finish()
    }

    /**
     * Passes the whole group, including the image added by the handler, on to the processing
     * screen.
     */
    internal fun startImageProccessActivity() {
        val intent = Intent(this, ImageProccessActivity::class.java)
        intent.putExtra("ImageGroup", imageGroup)
        startActivity(intent)
    }

    /**
     * Returns the new temp path whatever the bitmap call did; the path is stored under key 360 by
     * the handler.
     */
    internal fun handleImg(imgPath: String): String {
        val outputPath = CommonUtil.generateTempFilePathByTime("jpg")
        BitmapUtils.getA4ScaleCompressBitmap(imgPath, outputPath)
        return outputPath
    }

    override fun onDestroy() {
        // Clears the completion listener on the picker singleton, which pickSingle was given as an
        // anonymous object pointing back to this activity.
        AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener()
        super.onDestroy()
    }

    /**
     * Layout that holds the topBar, the btn_print and btn_add buttons and the recyclerView.
     */
    override fun getLayoutResouceId(): Int = R.layout.activity_scan_preview

    /**
     * Empty marker event; posting it on the bus triggers onFinish.
     */
    @BusEvent
    class FinishEvent



    companion object {
        /**
         * Message code shared by the sender in the btn_add callback and the check in the handler;
         * the two only need to match.
         */
        private val PICK_IMAGE = 100
    }
}
