/*
 * Shows a full-screen dialog that lists file uploads. Each row has a type icon picked from the
 * file extension, a status icon with a message, and a percentage progress bar. The host passes the
 * current list through updateProcess, which swaps the held list and pushes it into the adapter, so
 * the rows show the last list passed in. The adapter is created only in onViewCreated, so updates
 * must come after the view is built. A registered EventLister is told when the close icon is
 * tapped, just before the dialog dismisses itself.
 */
package cn.edu.brarador.cqutprint.uilib.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseRecyclerAdapter
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.uilib.recyclerview.ExtendRecyclerView
import cn.edu.brarador.cqutprint.utils.ColorUtil
import cn.edu.brarador.cqutprint.viewmodels.FileUploadStatus
import com.pizidea.imagepicker.Util

class FileUploadDialog : DialogFragment() {
    /**
     * Rows bound by the adapter come from this list. It starts empty and is replaced, not mutated,
     * by updateProcess.
     */
    private var files: ArrayList<FileUploadStatus> = arrayListOf()
    /**
     * Null until setmListener is called. Close taps then only dismiss the dialog.
     */
    private var mListener: EventLister? = null
    @SuppressLint("ResourceType")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The title feature is removed and the window is sized MATCH_PARENT in both directions, so
        // the dialog fills the screen rather than wrapping its content.
        val dialog=Dialog(activity!!,R.style.MyAlertDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val wm = dialog.window
        val params = wm!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = params
        dialog.onWindowAttributesChanged(params)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_file_uploading, null)
    }

    /**
     * Assigned in onViewCreated. Calling updateProcess before that throws because this lateinit is
     * not yet initialized.
     */
    private lateinit var adapter:BaseRecyclerAdapter
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fileList=requireView().findViewById<ExtendRecyclerView>(R.id.file_list);
        fileList.layoutManager=LinearLayoutManager(activity)
        // The listener is notified before dismiss, so it can react while the fragment is still
        // attached.
        requireView().findViewById<ImageView>(R.id.close).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                mListener?.close()
                dismiss()
            }

        })
        // Binds one FileUploadStatus per row from file_process_item. Any exception during binding
        // is caught below, so a bad item leaves its row partly filled instead of crashing the
        // list.
        adapter= BaseRecyclerAdapter(activity,files,R.layout.file_process_item,object:ItemHandleCallBack<FileUploadStatus>{
            override fun handle(holder: BaseRecyclerViewHolder, item: FileUploadStatus, position: Int) {
                try{
                    val iType=holder.getView<ImageView>(R.id.file_type)
                    if(item.file_name!=null){
                        holder.getView<TextView>(R.id.file_name).text=item.file_name
                        val fileName=item.file_name!!
                        // With no dot, lastIndexOf gives -1 and substring(0) is the whole name,
                        // which matches no case. For "report.final.docx", the text after the last
                        // dot is "docx", which gives the word icon. Matching is case-sensitive, so
                        // "PDF" sets no icon.
                        val index=fileName.lastIndexOf(".")
                        // extension without the leading dot
                        when(fileName.substring(index + 1)){
                            "doc"->{
                                iType.setImageResource(R.mipmap.ic_word)
                            }
                            "jpg"->{
                                iType.setImageResource(R.mipmap.ic_photo)
                            }
                            "pdf"->{
                                iType.setImageResource(R.mipmap.ic_pdf)
                            }
                            "png"->{
                                iType.setImageResource(R.mipmap.ic_photo)
                            }
                            "ppt"->{
                                iType.setImageResource(R.mipmap.ic_ppt)
                            }
                            "xls"->{
                                iType.setImageResource(R.mipmap.ic_excel)
                            }
                            "docx"->{
                                iType.setImageResource(R.mipmap.ic_word)
                            }
                            "jpeg"->{
                                iType.setImageResource(R.mipmap.ic_photo)
                            }
                            "pptx"->{
                                iType.setImageResource(R.mipmap.ic_ppt)
                            }
                            "xlsx"->{
                                iType.setImageResource(R.mipmap.ic_excel)
                            }
                        }
                    }
                    val fileStatus=holder.getView<ImageView>(R.id.file_status)
                    // The error check comes first. A non-empty errorMessage shows the failed state
                    // even at 100 percent. Otherwise, process equal to 100 shows uploaded, with
                    // the message depending on isComplete, and any other value counts as still
                    // uploading.
                    if(item.errorMessage!=""){
                        fileStatus.setImageResource(R.drawable.icon_upload_failed)
                        holder.getView<TextView>(R.id.message).text=item.errorMessage
                    }else if(item.process==100){
                        fileStatus.setImageResource(R.drawable.icon_uploaded)
                        if (item.isComplete){
                            holder.getView<TextView>(R.id.message).text="处理完成"
                        }else{
                            holder.getView<TextView>(R.id.message).text="上传完成,处理中"
                        }
                    }else{
                        fileStatus.setImageResource(R.drawable.icon_uploading)
                        holder.getView<TextView>(R.id.message).text="上传中..."
                    }
                    // The text and the bar both use the raw process value, e.g. 42 shows "42%" and
                    // a bar at 42.
                    holder.getView<TextView>(R.id.process_text).text=item.process.toString()+"%"
                    holder.getView<ProgressBar>(R.id.process).progress=item.process
                }catch (e:Exception){
                    Log.i("uploader","e="+e.toString())
                }

            }

        })
        fileList.adapter=adapter

        // Draws a thin gray divider under each visible row. getItemOffsets reserves the space for
        // it.
        requireView().findViewById<ExtendRecyclerView>(R.id.file_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)
                if (parent.layoutManager == null) {
                    return
                }
                val paint = Paint()
                paint.color = ColorUtil.getColor(activity!!, R.color.gray_de)
                paint.strokeWidth = Util.dp2px(activity, 0.5f).toFloat()
                paint.style = Paint.Style.STROKE
                val layoutManager = parent.layoutManager
                if (layoutManager != null) {
                    try {
                        // The range is inclusive, and an index with no child returns null, which
                        // is skipped by continue.
                        for (i in 0..parent.childCount) {
                            val child = parent.getChildAt(i) ?: continue
                            val leftDecorationWidth: Int = layoutManager.getLeftDecorationWidth(child)
                            val dividerHeight: Int = layoutManager.getBottomDecorationHeight(child)
                            // The rectangle runs from the child's bottom edge down by the reserved
                            // bottom offset. It is inset 8dp from each side past the left
                            // decoration. With STROKE style and a 0.5dp stroke, the result is
                            // drawn as a thin line.
                            c.drawRect(Rect(
                                    leftDecorationWidth + Util.dp2px(activity, 8f),
                                    child.bottom,
                                    child.width + leftDecorationWidth - Util.dp2px(activity, 8f),
                                    child.bottom + dividerHeight
                            ), paint)
                        }
                    }catch (e:Exception){
                        Log.i("uploader","e="+e.toString()+" parent="+parent+" layoutManager="+layoutManager)
                    }
                }
            }

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // This 0.5dp gap under every item is the height that onDraw reads back as
                // dividerHeight.
                outRect.bottom = Util.dp2px(activity, 0.5f)
            }
        })
    }


    /**
     * Both fields are updated so the held list and the adapter's data stay the same object.
     */
    fun updateProcess(files: ArrayList<FileUploadStatus>){
        this.files=files
        adapter.changeData(files)
    }

    fun setmListener(listener:EventLister){
        this.mListener=listener
    }

    /**
     * The host implements this to learn that the user closed the dialog.
     */
    interface EventLister{
        fun close();
    }

}
