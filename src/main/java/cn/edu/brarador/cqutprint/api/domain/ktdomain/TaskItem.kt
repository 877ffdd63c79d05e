package cn.edu.brarador.cqutprint.api.domain.ktdomain

/*
    all attributes use var, so the app side can set the values of an object.
 */
data class TaskItem(
        var daily_time: Int,
        var description: String,
        var h5_url: String,
        var obtained_points: Int,
        var rewards_points: Int,
        var one_off: Double,
        var remain_times: Int,
        var task_id: Int,
        var task_name: String,
        var time_interval: Int,
        var user_task_status_id: Int,
        var user_task_status_name:String,
        var total_obtained_points:Int,
        var this_obtained_points:Int,
        var action_type:Int
)
