package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * The school (store) a print shop code belongs to.
 */
data class ShopSchool(
    var school_id: Int,
    var school_name: String
)
