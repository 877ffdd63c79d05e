package cn.edu.brarador.cqutprint.api.domain.user

/**
 * The body of a profile update (user/info/v2): the school and the profile fields, sent whole.
 */
data class UpdateUserInfo(
        var school_id: Int = 0,
        var nickname: String? = null,
        var name: String? = null,
        var sex: String? = null,
        var birthday: String? = null,
        var email: String? = null,
        var major_name: String? = null,
        var school_year: Int = 0,
        var graduation_year: Int = 0
)
