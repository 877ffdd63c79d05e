/*
 * Binds one Article of the to-print list to its row. It builds a settings summary from paper,
 * colour, duplex and copies, plus the scaling rule for slides, picks a file-type icon, and wires
 * the row's buttons. Delete buttons confirm through MyAlertDialog2 before asking
 * fragment.viewModel to remove the queue entry. The preview button opens a file or image viewer.
 * The check box toggles selection in the Article and in fragment.print_service_id, and the total
 * is then recomputed from the whole list.
 */
package cn.edu.brarador.cqutprint.module.print.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.base.BaseRecyclerViewHolder
import cn.edu.brarador.cqutprint.base.CommonUtil
import cn.edu.brarador.cqutprint.base.Constants
import cn.edu.brarador.cqutprint.listener.ItemHandleCallBack
import cn.edu.brarador.cqutprint.uilib.dialog.MyAlertDialog2
import cn.edu.brarador.cqutprint.utils.dpUtils
import cn.edu.brarador.cqutprint.viewmodels.OrderDelete

class ToPrintListItemHandler(val fragment: ToPrintListFragment): ItemHandleCallBack<Article> {

    /**
     * Called for each bound row; every call sets new click listeners, so each one captures the
     * article passed in this call.
     */
    override fun handle(holder: BaseRecyclerViewHolder, article: Article, position: Int) {
        val tv_filename = holder.getView(R.id.tv_filename) as TextView
        tv_filename.text = article.filename
        var drawable: Drawable?=null
        // Lower-cased so that extensions such as PDF or Jpg match the branches below; an unmatched
        // extension leaves the icon null and the settings text empty.
        val extention = article.extention.toLowerCase()

        // Only the exact value 4x6 is relabelled; any other paper type is shown as stored.
        val paper = if (article.paper_type == "4x6") "6寸相纸" else article.paper_type
        var setting = ""
        when(extention)
        {
            "pdf" ->
            {
                // "A4/黑白/双面/1份"
                drawable = fragment.resources.getDrawable(R.mipmap.ic_pdf)
                // Built as paper/colour/sides/copies; iscolorful 0 and 1 pick two labels and any
                // other value picks the mixed one. For example, A4 with iscolorful 1, isduplexpage
                // 0 and 2 copies gives A4/彩色/单面/2份.
                setting = paper+"/"+ when(article.iscolorful)
                {
                    0-> "黑白"
                    1-> "彩色"
                    else -> "混合"
                }+"/"+ (if (article.isduplexpage==0) "单面" else "双面") +"/"+article.copies+"份"
            }

            "doc","docx" ->
            {
                // "A4/黑白/双面/1份"
                drawable = fragment.resources.getDrawable(R.mipmap.ic_word)
                setting = paper +"/"+ when(article.iscolorful)
                {
                    0-> "黑白"
                    1-> "彩色"
                    else -> "混合"
                }+"/"+ (if (article.isduplexpage==0) "单面" else "双面") +"/"+article.copies+"份"
            }

            "xls","xlsx" ->
            {
                // "A4/黑白/双面/1份"
                drawable = fragment.resources.getDrawable(R.mipmap.ic_excel)
                setting = paper+"/"+ when(article.iscolorful)
                {
                    0-> "黑白"
                    1-> "彩色"
                    else -> "混合"
                }+"/"+ (if (article.isduplexpage==0) "单面" else "双面") +"/"+article.copies+"份"
            }
            "ppt","pptx" ->
            {
                // "A4/黑白/单面/2份/不缩印"
                drawable = fragment.resources.getDrawable(R.mipmap.ic_ppt)
                // pptRules and pptRulesName are read as parallel lists: the rule's position in the
                // first picks its label in the second, and a rule that is not found leaves the
                // label empty.
                val index = Constants.pptRules.indexOf(article.scaling_rules)
                var pptRuleName = ""
                if (index>=0)
                {
                    pptRuleName = Constants.pptRulesName[index]
                }
                // Adds a fifth part: the no-scaling label when scaling_rules is empty, otherwise
                // the looked-up name, so an unknown rule ends the text with a bare slash.
                setting = paper+"/"+ when(article.iscolorful)
                {
                    0-> "黑白"
                    1-> "彩色"
                    else -> "混合"
                }+"/"+ (if (article.isduplexpage==0) "单面" else "双面") +"/"+article.copies+"份" +"/"+if (TextUtils.isEmpty(article.scaling_rules)) "不缩印" else pptRuleName
            }
            "jpg","png","jpeg" ->
            {
                //普通照片
                // "A4/黑白/1份"
                drawable = fragment.resources.getDrawable(R.mipmap.ic_photo)
                // Photos have no duplex part, so the text is just paper/colour/copies.
                setting = paper+"/"+ when(article.iscolorful)
                {
                0-> "黑白"
                 1-> "彩色"
                 else -> "混合"
                }+"/" +article.copies+"份"
            }
        }
        // An ID-card file gets its own icon whatever its extension, replacing any icon chosen
        // above.
        if (article.file_flag_code==Article.idcard) {
            drawable = fragment.resources.getDrawable(R.mipmap.ic_idcard)
            drawable.setBounds(0,0,dpUtils.dip2px(fragment.context,22f),dpUtils.dip2px(fragment.context,22f))
        }else
        {
            // Bounds are required because setCompoundDrawables draws with the drawable's own
            // bounds; the ?. call skips the null icon of an unmatched extension.
            drawable?.setBounds(0,0,dpUtils.dip2px(fragment.context,22f),dpUtils.dip2px(fragment.context,22f))
        }
        tv_filename.setCompoundDrawables(drawable,null,null,null)

        holder.setText(R.id.tv_print_money,"¥"+ CommonUtil.moneyFormat(article.payment_amount))
        holder.setText(R.id.tv_print_setting,setting)
        holder.getView<View>(R.id.tv_print_setting_more).setOnClickListener(View.OnClickListener {
            fragment.gotoPrintSettingActivity(article)

        })
        holder.setText(R.id.tv_print_pages,"共"+article.file_totalpage+"张")
        // Editable rows turn the preview icon into a second delete button; other rows keep it for
        // previewing.
        if (article.isEditable)
        {
            holder.setImageResource(R.id.iv_preview,R.mipmap.ic_delete_order)
            holder.getView<View>(R.id.iv_preview).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val deleteAlert = MyAlertDialog2.newInstance()
                    val map1 = Bundle()
                    map1.putString("cancle", "取消")
                    map1.putString("confirm", "确定")
                    map1.putString("title", "温馨提示")
                    map1.putString("content", "是否删除该文件?")
                    map1.putBoolean("center",true)
                    deleteAlert.arguments = map1
                    deleteAlert.setNegtiveClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            deleteAlert.dismiss()
                        }
                    })
                    deleteAlert.setPositiveClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Deletion goes through the view model with the DELETE action and the
                            // entry's pre_queue_detail_id as text; the row itself is not removed
                            // here.
                            fragment.viewModel.delete_print_list(OrderDelete("DELETE",article.pre_queue_detail_id.toString()))
                            deleteAlert.dismiss()
                        }
                    })
                    // The !! makes this throw when the fragment has no FragmentManager, unlike the
                    // iv_delete handler below.
                    deleteAlert.show(fragment.fragmentManager!!,"uploadDialog")
                }
            })
        }else {
            holder.setImageResource(R.id.iv_preview,R.mipmap.ic_print_list_preview)
            holder.getView<View>(R.id.iv_preview).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Anything other than jpg, jpeg or png goes to the file previewer; images open
                    // by their watermark_ossaddress, and nothing happens when that address is
                    // null.
                    if(extention!="jpeg"&&extention!="jpg"&&extention!="png")
                    {
                        fragment.previewFile(article)
                    }else{
                        //如果是图片，就用图片查看器查看
                        article.watermark_ossaddress?.let {
                            fragment.previewImage(it)
                        }
                    }
                }
            })
        }
        // The iv_delete icon repeats the same confirmation and delete request as the editable
        // preview icon.
        holder.getView<View>(R.id.iv_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val deleteAlert = MyAlertDialog2.newInstance()
                val map1 = Bundle()
                map1.putString("cancle", "取消")
                map1.putString("confirm", "确定")
                map1.putString("title", "温馨提示")
                map1.putString("content", "是否删除该文件?")
                map1.putBoolean("center",true)
                deleteAlert.arguments = map1
                deleteAlert.setNegtiveClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        deleteAlert.dismiss()
                    }
                })
                deleteAlert.setPositiveClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        fragment.viewModel.delete_print_list(OrderDelete("DELETE",article.pre_queue_detail_id.toString()))
                        deleteAlert.dismiss()
                    }
                })
                // Shows no dialog when the fragment has no FragmentManager.
                fragment.fragmentManager?.let { deleteAlert.show(it,"uploadDialog") }
            }
        })
        if (article.checked)
        {
            holder.setImageResource(R.id.check_status,R.mipmap.ic_checked)
        }else{
            holder.setImageResource(R.id.check_status,R.mipmap.ic_unchecked)
        }
        holder.getView<View>(R.id.check_status).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // An article of a different print service type can only be selected while nothing
                // in the list is checked. Because forEach is inlined, the return leaves onClick,
                // so the state stays unchanged.
                if (article.print_service_type_code!= fragment.print_service_id)//打印的服务必须一致
                {
                    val list = fragment.viewModel.to_print_list.value!!
                    list.forEach {//检验的是list有没有被选中过
                        if (it.checked)
                        {
                            fragment.showError(fragment.getString(R.string.print_type_not_unique))
                            return
                        }
                    }
                }
                // The flag is flipped on the Article object itself, so the selection is stored in
                // the data rather than in the view.
                article.checked = !article.checked
                if (article.checked)
                {
                    (v as ImageView).setImageResource(R.mipmap.ic_checked)
                    // Checking sets the fragment's current service type, but unchecking does not
                    // clear it, so an item of another type can be checked next only once no item
                    // is checked.
                    fragment.print_service_id = article.print_service_type_code
                }else
                {
                    (v as ImageView).setImageResource(R.mipmap.ic_unchecked)
                }
                //获得全部选中的文件，计算其中所有的费用
                val tmpList = fragment.viewModel.to_print_list.value!!
                fragment.setCountMoney(tmpList)
            }
        })
    }

}
