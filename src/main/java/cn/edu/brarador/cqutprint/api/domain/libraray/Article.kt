/*
 * Holds one file record for printing (identifiers, page counts, prices, print settings, review and
 * sharing state, local path) as mutable fields, and carries it between Android components through
 * a Parcel. writeToParcel writes every field in a fixed order, and the Parcel constructor reads
 * them back in exactly that order. CREATOR is the hook Android uses to rebuild single instances
 * and arrays. The no-argument constructor gives a record with defaults that callers then fill in
 * field by field.
 */
package cn.edu.brarador.cqutprint.api.domain.libraray

import android.os.Parcel
import android.os.Parcelable

/**
 * The empty primary constructor gives a usable default record, for example copies 1, pages2page 1
 * and paper_type "A4". The Parcel constructor also starts from these defaults.
 */
class Article() : Parcelable {

    var order_type_code: Int = 0
    var file_id = 0
    var pre_queue_detail_id = 0

    var homepage_pic_ossaddress : String? = null
    var filename: String = ""

    var watermark_ossaddress : String? = null //水印文件地址
    var createtime: String? = null
    var extention = ""
    var status_code = 0
    var status_name: String? = ""
    var group_id = 0
    var group_discounts = 0f //消费折扣率
    var printtimes = 0    // 该电子文件系统打印次数
    var readtimes = 0 // 该电子文件系统阅读次数
    var collecttimes = 0 //该电子文件系统收藏次数
    var total_pages = 0
    var scope: String? = ""
    var colorful_scope: String? = null  //可以调节三个参数来调节色彩深度，依次为宽，高，？？
    var copies = 1
    var isduplexpage = 0
    var payment_amount: Float = 0f
    var refund_money = 0f
    var refund_paper_number = 0
    var order_detail_id = 0 // 订单详情id

    // 订单的打印状态：未打印，已打印
    var printstatus: String? = ""
    var nickname: String? = ""
    var building_name: String? = ""
    var gain_points = 0
    var pages2page: Int = 1
    var paper_type: String? = "A4"
    var iscolorful = 0
    var file_status: String? = ""//印刷状态（AUDIT_NOT_PASS - 审核不通过；NOT_AUDIT-待审核；PASS_AUDIT-审核通过）

    var file_message: String = ""
    var isOverrun: Boolean = false  //电子文件更新后，打印页数是否超过或者少于默认页数
    var file_address : String? = null //文件打印源，包括对PPT生成展示的前几页的JPG格式的源文件
    var totalpages:Int = 0 //文件原始打印页数。与total_pages不一样，是文件生成时得到的，后者由用户修改
    var file_totalpage:Int = 0 //文件展示页对应PPT的页数

    //印刷服务类型编码。打印服务类型，包括：装订打印服务、海量书籍打印服务、图文广告部印刷服务）
    var print_service_type_code:Int  = 0
    var print_service_id:Int = 0   //打印服务列表id。打印服务列表表，存放的是某一个具体服务（比如：背面自动打印）
    var isEditable : Boolean = false
    var scaling_rules : String? = null //缩放规则 CENTERING (居中) FILLING（撑满）STRETCHING(拉伸)
    var printpage: Int = 0  // printpage代表用户实选打印的份数。此打印纸指的是打印一面

    // LIGHT_DEEP_COLOR(浅浓)DEEP_COLOR(深浓)WEAK_LIGHT(淡浅)LIGHT_COLOR(浅色)MIDDLE_COLOR()FEEL_COLOR(特浓)
    var original_price : Float = 0f  //原价钱，未进行浅浓设置的价钱
    var checked: Boolean = false

    var verify_reason_name: String? = null //封面或者书籍审核不通过的原因

    // 是否共享
    var can_share:Int = 0
    var check_share:Boolean = false //设置selected为false，当以共享时check店家会变灰色，为true就为黑色了
    var printstarttime : String? = null
    var printendtime : String? = null

    var isLocal_address_exist: Boolean = false  //标志文件是否记录在本地
    var file_flag_code: Int = 0  //表示当前文件属于哪个服务
    var local_file_address: String? = null  //户手机本地文件地址

    /**
     * Naming the companion object CREATOR makes Kotlin expose it as the static CREATOR field on
     * Article. Android's Parcelable support looks up that field to unmarshal instances.
     */
    companion object CREATOR : Parcelable.Creator<Article> {
        override fun createFromParcel(source: Parcel): Article {
            // Hands the whole read to the Parcel constructor, so the field order lives in one
            // place on the read side.
            return Article(source)
        }

        /**
         * Returns an array of the requested size with every slot null, for the caller to fill.
         */
        override fun newArray(size: Int): Array<Article?> {
            return arrayOfNulls(size)
        }

        val idcard = 1
        val file = 1
    }

    /**
     * Calls this() first so every default is set before the reads overwrite it. Each read must
     * match writeToParcel in position and type: a field added, dropped or moved on only one side
     * shifts every later read onto the wrong bytes.
     */
    constructor(parcel: Parcel) : this(){
        order_type_code = parcel.readInt()
        file_id = parcel.readInt()
        pre_queue_detail_id = parcel.readInt()
        homepage_pic_ossaddress = parcel.readString()
        // Non-null String fields such as filename, extention and file_message take the read
        // through toString(), because readString() is typed as nullable.
        filename = parcel.readString().toString()
        watermark_ossaddress  = parcel.readString()
        createtime = parcel.readString()
        extention = parcel.readString().toString()
        status_code = parcel.readInt()
        status_name = parcel.readString()
        group_id = parcel.readInt()
        group_discounts = parcel.readFloat()
        printtimes = parcel.readInt()
        readtimes = parcel.readInt()
        collecttimes = parcel.readInt()
        total_pages = parcel.readInt()
        scope = parcel.readString()
        colorful_scope = parcel.readString()  //可以调节三个参数来调节色彩深度，依次为宽，高，？？
        copies = parcel.readInt()
        isduplexpage = parcel.readInt()
        payment_amount = parcel.readFloat()
        refund_money = parcel.readFloat()
        refund_paper_number = parcel.readInt()
        order_detail_id = parcel.readInt() // 订单详情id
        printstatus = parcel.readString()
        nickname = parcel.readString()
        building_name = parcel.readString()
        gain_points = parcel.readInt()
        pages2page = parcel.readInt()
        paper_type= parcel.readString()
        iscolorful = parcel.readInt()
        file_status = parcel.readString()//印刷状态（AUDIT_NOT_PASS - 审核不通过；NOT_AUDIT-待审核；PASS_AUDIT-审核通过）
        file_message = parcel.readString().toString()
        // Booleans travel as one byte, and any nonzero byte reads as true. So the 1 written for
        // true and the 0 written for false round-trip exactly.
        isOverrun = parcel.readByte()!=0.toByte()//电子文件更新后，打印页数是否超过或者少于默认页数
        file_address = parcel.readString() //文件打印源，包括对PPT生成展示的前几页的JPG格式的源文件
        totalpages = parcel.readInt() //文件原始打印页数。与total_pages不一样，是文件生成时得到的，后者由用户修改
        file_totalpage = parcel.readInt() //文件展示页对应PPT的页数

        //印刷服务类型编码。打印服务类型，包括：装订打印服务、海量书籍打印服务、图文广告部印刷服务）
        print_service_type_code = parcel.readInt()
        print_service_id = parcel.readInt()   //打印服务列表id。打印服务列表表，存放的是某一个具体服务（比如：背面自动打印）
        isEditable = parcel.readByte()!=0.toByte()
        scaling_rules = parcel.readString() //缩放规则 CENTERING (居中) FILLING（撑满）STRETCHING(拉伸)
        printpage = parcel.readInt()  // printpage代表用户实选打印的页数。此打印纸指的是打印一面

        // LIGHT_DEEP_COLOR(浅浓)DEEP_COLOR(深浓)WEAK_LIGHT(淡浅)LIGHT_COLOR(浅色)MIDDLE_COLOR()FEEL_COLOR(特浓)
        original_price = parcel.readFloat() //原价钱，未进行浅浓设置的价钱
        // checked is read between original_price and verify_reason_name, mirroring the write
        // order.
        checked = parcel.readByte()!=0.toByte()

        verify_reason_name= parcel.readString() //封面或者书籍审核不通过的原因

        // 是否共享
        can_share= parcel.readInt()
        check_share= parcel.readByte()!=0.toByte() //设置selected为false，当以共享时check店家会变灰色，为true就为黑色了
        printstarttime = parcel.readString()
        printendtime= parcel.readString()

        // The last three reads (isLocal_address_exist, file_flag_code, local_file_address) pair
        // with the last three writes. A new field must be added on both sides at the same
        // position.
        isLocal_address_exist = parcel.readByte()!=0.toByte()  //标志文件是否记录在本地
        file_flag_code = parcel.readInt()  //表示当前文件属于哪个服务
        local_file_address= parcel.readString()  //户手机本地文件地址

    }

    /**
     * Returns 0 because none of the written values is a file descriptor that would need special
     * marshalling.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes each field in the order the Parcel constructor reads them; flags is not consulted.
     * Nullable strings go straight to writeString, and the matching readString gives them back as
     * null. Ints and Floats use their own writers, so each read must use the same type as its
     * write. For example, writing group_discounts with writeInt would corrupt every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeInt(order_type_code)
        writeInt(file_id)
        writeInt(pre_queue_detail_id)
        writeString(homepage_pic_ossaddress)
        writeString(filename)
        writeString(watermark_ossaddress)
        writeString(createtime)
        writeString(extention)
        writeInt(status_code)
        writeString(status_name)
        writeInt(group_id)
        writeFloat(group_discounts)
        writeInt(printtimes)
        writeInt(readtimes)
        writeInt(collecttimes)
        writeInt(total_pages)
        writeString(scope)
        writeString(colorful_scope)
        writeInt(copies)
        writeInt(isduplexpage)
        writeFloat(payment_amount)
        writeFloat(refund_money)
        writeInt(refund_paper_number)
        writeInt(order_detail_id)
        writeString(printstatus)
        writeString(nickname)
        writeString(building_name)
        writeInt(gain_points)
        writeInt(pages2page)
        writeString(paper_type)
        writeInt(iscolorful)
        writeString(file_status)
        writeString(file_message)
        // For isOverrun = true this writes byte 1, which the constructor's nonzero test turns back
        // into true; false writes 0.
        writeByte(if (isOverrun)1 else 0)
        writeString(file_address)
        writeInt(totalpages)
        writeInt(file_totalpage)
        writeInt(print_service_type_code)
        writeInt(print_service_id)
        writeByte(if (isEditable)1 else 0)
        writeString(scaling_rules)
        writeInt(printpage)
        // original_price is written as a Float right after printpage and before checked, matching
        // the read order.
        writeFloat(original_price)
        writeByte(if (checked)1 else 0)
        writeString(verify_reason_name)
        writeInt(can_share)
        writeByte(if (check_share)1 else 0)
        writeString(printstarttime)
        writeString(printendtime)
        writeByte(if (isLocal_address_exist)1 else 0)
        writeInt(file_flag_code)
        writeString(local_file_address)
    }
}
