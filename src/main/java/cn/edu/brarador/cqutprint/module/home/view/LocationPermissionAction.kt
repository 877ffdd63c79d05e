/*
 * Reacts to a Boolean result: true resets the fragment's maxTime to 1 and requests the location;
 * false logs an analytics event and, if the layout has a no_store view, swaps the store info for a
 * prompt to grant location permission.
 */
package cn.edu.brarador.cqutprint.module.home.view

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.edu.brarador.cqutprint.R
import com.umeng.analytics.MobclickAgent
import rx.functions.Action1

class LocationPermissionAction(private val fragment: HomeNewFragment) : Action1<Boolean> {
    override fun call(b: Boolean) {
        if (b) {
            fragment.maxTime = 1
            fragment.getLocation()
        } else {
            MobclickAgent.onEvent(fragment.mContext, "homepage_school_close_location")
            // The lookup is null-checked first because the whole fallback is skipped when the
            // layout lacks no_store.
            if (fragment.requireView().findViewById<View?>(R.id.no_store) != null) {
                fragment.requireView().findViewById<ConstraintLayout>(R.id.no_store).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<ConstraintLayout>(R.id.store_info_container).visibility =
                    View.GONE
                // Tapping the prompt retries through getStoreInfo.
                fragment.requireView().findViewById<ConstraintLayout>(R.id.no_store)
                    .setOnClickListener { v: View? -> fragment.getStoreInfo() }
                (fragment.requireView().findViewById<View>(R.id.warn_info) as TextView).text =
                    "请到设置中同意定位权限"
                val noPermissionText = fragment.getString(R.string.no_permission_location)
                fragment.showMessage(noPermissionText)
            }
        }
    }
}
