/*
 * Mutable holder of activity, school, channel and order values; every field starts null.
 */
package cn.edu.brarador.cqutprint.api.domain

open class ActivityJoin {
    var activity_type: Int? = null
    var school_id: Int? = null
    var front_channel_name: String? = null
    var order_id: Int? = null
}
