package cn.edu.brarador.cqutprint.api.domain.ktdomain

/**
 * Body of monetizing/video/obtain/v2: the points earned again by watching a video, and which
 * action earned them (202 sign-in, 302 task).
 */
data class ContinueTask(
    var points: Int,
    var action_type: Int,
    var school_id: Int,
    var front_channel_name: String
)
