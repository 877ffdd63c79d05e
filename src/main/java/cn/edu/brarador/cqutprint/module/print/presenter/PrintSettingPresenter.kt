/*
 * Builds the option lists for the print settings screen and merges price results into the
 * articles. The paper, colour and print-side lists come from the printer function info held by
 * PrintSettingModel, filtered by the view's current article, and fall back to fixed defaults while
 * that info is null. Pricing goes through ForPrintListModle, whose article list is filled from the
 * view at construction.
 */
package cn.edu.brarador.cqutprint.module.print.presenter

import android.text.TextUtils
import android.util.Log

import cn.edu.brarador.cqutprint.api.ApiService
import cn.edu.brarador.cqutprint.api.domain.FilePrices
import cn.edu.brarador.cqutprint.api.domain.ktdomain.Color
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PaperType
import cn.edu.brarador.cqutprint.api.domain.ktdomain.PrintorFunction
import cn.edu.brarador.cqutprint.api.domain.libraray.Article
import cn.edu.brarador.cqutprint.base.Constants
import cn.edu.brarador.cqutprint.module.print.ForPrintListConstract
import cn.edu.brarador.cqutprint.module.print.PrintSettingConstact
import cn.edu.brarador.cqutprint.module.print.model.ForPrintListModle
import cn.edu.brarador.cqutprint.module.print.model.PrintSettingModel

class PrintSettingPresenter(private val view: PrintSettingConstact.IPrintSettingView, apiService: ApiService?) :
    PrintSettingConstact.IPrintSettingPresenter, PrintSettingConstact.OnGetPrintorFuncion, ForPrintListConstract.OnCountMoneyListener {

    private var colorfulL: PrintSettingConstact.OnCustomPickerSelectedListener? = null
    private var paperL: PrintSettingConstact.OnCustomPickerSelectedListener? = null

    private val colorData: MutableList<String> = ArrayList()
    private val b_w_data: MutableList<String> = ArrayList()

    private val model: PrintSettingConstact.IPrintSettingModel = PrintSettingModel(apiService)
    private val forPrintListModle: ForPrintListModle = ForPrintListModle(apiService)
    override fun getPrintorFunction(school_id: Int, print_service_id: Int, print_service_type_code: Int, file_type: Int) {
        model.getPrintorFunction(school_id, print_service_id, print_service_type_code, file_type, this)
    }

    override fun countMoney(school_id: Int, promotion_id: Int) {
        forPrintListModle.countMoney(school_id, promotion_id, "", this)
    }

    /**
     * Runs after the property initializers above, so forPrintListModle already exists; the list is
     * new, but its entries are the objects view.articles returned.
     */
    init {
        val articles: ArrayList<Article> = ArrayList()
        articles.addAll(view.articles)
        forPrintListModle.articleList = articles
    }

    /**
     * Example: names [A4, A3, 4x6] give [A4, 6寸相纸] for a colourful article (iscolorful not 0) and
     * [A4, A3] otherwise, where empty names and "4x6" are dropped.
     */
    override fun getPaperTypeData(): List<String> {
        val dataPaper: MutableList<String> = ArrayList()
        if (model.getPrintorFunction() != null && model.getPrintorFunction().paper_type != null) {
            val dolist: List<PaperType> = model.getPrintorFunction().paper_type
            for (i in dolist.indices) {
                val paper_type = dolist[i].printer_function_name
                if (view.getArticle().iscolorful != 0) {
                    if (paper_type != "A3") {
                        if (!TextUtils.isEmpty(paper_type) && paper_type != "4x6") {
                            dataPaper.add(paper_type)
                        } else {
                            //彩色文件不提供A3，4x6纸型显示为6寸相纸
                            if (view.getArticle().iscolorful != 0) {
                                dataPaper.add("6寸相纸")
                            }
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(paper_type) && paper_type != "4x6") {
                        dataPaper.add(paper_type)
                    }
                }
            }
        } else {
            // Without printer info only A4 is offered, whatever the article.
            dataPaper.add("A4")
        }
        return dataPaper
    }

    /**
     * Returns the shared colorData field, cleared and refilled on each call, so a list from an
     * earlier call changes too.
     */
    override fun getColorfulData(): List<String> {
        colorData.clear()
        // Any exception ends the build, and whatever was added so far is returned.
        try {
            if (model.getPrintorFunction() != null && model.getPrintorFunction().color != null) {
                // Sorted by printer_function_id, so the option order and the entry removed for 4x6
                // below follow the ids.
                val list: List<Color> = model.getPrintorFunction().color.sortedBy {
                    it.printer_function_id
                }
                val num = list.size
                for (i in 0 until num) {
                    val temp_article: Article = view.getArticle()
                    val data: String = list[i].printer_function_name
                    if (temp_article.paper_type != "A3") {  //不是A3,添加数据
                        colorData.add(data)
                        // The check is case-sensitive, so an extension such as "JPG" counts as a
                        // non-image.
                        if (temp_article.extention != null
                            && temp_article.extention != "jpeg"
                            && temp_article.extention != "jpg"
                            && temp_article.extention != "png"
                        ) {
                            //不是图片，可以添加“混合”这个选项
                            val data_int: Int = list[i].printer_function_id
                            // "混合" lands right after the entry whose id equals the 彩色 constant.
                            // Example: a 5-page single-sided pdf on A4 with empty scaling rules
                            // gives 黑白, 彩色, 混合.
                            if (Constants.printFunctionIDs["彩色"] != null && data_int == Constants.printFunctionIDs["彩色"]) {
                                //是彩色
                                if (view.getArticle().isduplexpage == 0 && view.getArticle().total_pages > 1) {
                                    //不是双面,而且页数大于1（裁剪前）,可以添加“混合”这个选项
                                    val article = view.getArticle()
                                    if (TextUtils.isEmpty(article.scaling_rules) || !TextUtils.isEmpty(article.scaling_rules) && article.scaling_rules == "1:1:P") {
                                        colorData.add("混合")
                                    }
                                }
                            }
                        }
                    } else {
                        // Here the paper is A3, so every name except "彩色" is kept.
                        if (temp_article.paper_type == "A3") {
                            //是A3，不可添加彩色
                            if (data == "彩色" || view.getArticle().paper_type == "4x6") {
                            } else {
                                colorData.add(data)
                            }
                        } else {
                            if (data == "黑白" || view.getArticle().paper_type == "4x6" || data == "彩色") {
                            } else {
                                colorData.add(data)
                            }
                        }
                    }
                }
                // A 4x6 article takes the non-A3 branch, so the option with the lowest id is
                // removed afterwards; with no entries, removeAt throws and the catch returns the
                // empty list.
                if (view.getArticle().paper_type == "4x6") {
                    colorData.removeAt(0)
                }
            } else {
                colorData.add("黑白")
            }
        } catch (e: Exception) {
        }
        return colorData
    }

    override fun getPrint_type(): List<String> {
        if (model.getPrintorFunction() != null) {
            Log.i("tag", model.getPrintorFunction().print_type.size.toString() + "")
            b_w_data.clear()
            // Takes the second component of each print_type entry, in server order, into the
            // shared b_w_data list.
            for ((_, print_type_value) in model.getPrintorFunction().print_type) {
                b_w_data.add(print_type_value)
            }
        } else {
            // The fallback also clears the list before adding its defaults.
            b_w_data.clear()
            b_w_data.add("单面")
            // "双面" is left out for 4x6 paper and when iscolorful is 2.
            if (view.getArticle().paper_type != "4x6" && view.getArticle().iscolorful != 2) {
                b_w_data.add("双面")
            }
        }
        return b_w_data
    }

    /**
     * Each price updates every article with the same file_id, and articles without a price keep
     * their old values. The whole list then goes to view.moneyChange.
     */
    override fun onCountMoneySuccess(filePrices: FilePrices) {
        val filesPrice: MutableList<FilePrices.Price> = filePrices.files
        for (i in filesPrice.indices) {
            for (article in forPrintListModle.articleList) {
                if (article.file_id == filesPrice[i].file_id) {
                    article.payment_amount = filesPrice[i].payment_amount
                    article.file_totalpage = filesPrice[i].file_totalpage
                    article.file_message = filesPrice[i].file_message
                }
            }
        }
        view.moneyChange(forPrintListModle.articleList)
    }

    /**
     * On failure the articles and the view are left unchanged.
     */
    override fun onCountMoneyFailed(msg: String) {

    }

    override fun onGetPrintorSuccess(printorFunction: PrintorFunction) {

    }

    override fun onGetPrintorFailed(msg: String) {

    }


}
