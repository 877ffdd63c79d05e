package cn.edu.brarador.cqutprint.module.scanQRCode.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.edu.brarador.cqutprint.R

/**
 * The paid page of PayDetailsActivity: the points paid ("needpay"), the first file's name, the pay
 * time and the place, as the activity hands them over in the arguments.
 */
class PointEnoughDetailsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_point_enough_details, container, false)
        val args = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.tv_need_pay).text = args.getString("needpay", "") + getString(R.string.yuzi)
        view.findViewById<TextView>(R.id.tv_file_name).text = args.getString("filename", "")
        view.findViewById<TextView>(R.id.tv_pay_time).text = args.getString("payTimeStamp", "")
        view.findViewById<TextView>(R.id.tv_pay_place).text = args.getString("payPlace", "")
        return view
    }
}
