/*
 * A single shared click listener that ends the process with status 0.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.view.View
import kotlin.system.exitProcess

object ExitAppClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        exitProcess(0)
    }
}
