/*
 * Shows a details screen whose confirm button opens MyFragmentActivity with the extra "fragment"
 * set to "mypurse". The fragment is registered on the default Bus from view creation until view
 * destruction, so it receives Money2PointEvent only while its view exists.
 */
package cn.edu.brarador.cqutprint.module.scanQRCode.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.module.personalCenter.view.MyFragmentActivity

import com.mcxiaoke.bus.Bus
import com.mcxiaoke.bus.annotation.BusEvent
import com.mcxiaoke.bus.annotation.BusReceiver

class PointNotEnoughDetailsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without a parent; the fragment manager attaches the returned
        // view.
        val view = inflater.inflate(R.layout.fragment_point_not_enough_details, null)
        // This registration is paired with the unregister in onDestroyView, so each view created
        // gets exactly one matching unregister.
        Bus.getDefault().register(this)
        arguments
        // the fragment's own view is not attached yet, so look the button up on the inflated layout
        val btnConfirm = view.findViewById<Button>(R.id.btn_confirm)
        btnConfirm.setOnClickListener(View.OnClickListener {
            val intent = Intent(activity, MyFragmentActivity::class.java)
            intent.putExtra("fragment", "mypurse")
            startActivity(intent)
        })
        return view
    }

    override fun onDestroyView() {
        Bus.getDefault().unregister(this)
        super.onDestroyView()
    }


    @BusReceiver
    fun onMoney2PointEvent(event: Money2PointEvent) {
        event.ponits
    }

    @BusEvent
    class Money2PointEvent {
        var ponits = 0
    }
}
