/*
 * Turns a color resource id into a color int, using Context.getColor on API 23 and later and
 * Resources.getColor below that.
 */
package cn.edu.brarador.cqutprint.utils

import android.app.Activity
import android.content.Context
import android.os.Build

object ColorUtil {
    @JvmStatic
    fun getColor(context: Activity, color: Int): Int {
        return if (Build.VERSION.SDK_INT >= 23) {
            context.getColor(color)
        } else {
            context.resources.getColor(color)
        }
    }

    /**
     * Does the same as the Activity overload; Kotlin calls that pass an Activity pick the other
     * overload as the more specific type.
     */
    @JvmStatic
    fun getColor(context: Context, color: Int): Int {
        return if (Build.VERSION.SDK_INT >= 23) {
            context.getColor(color)
        } else {
            context.resources.getColor(color)
        }
    }
}
