package cn.edu.brarador.cqutprint.module.home.view

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseFragment
import cn.edu.brarador.cqutprint.di.application.AppApplication
import cn.net.eldatia.zjt.pdu.ZJTManager

class ZJTParentFragment : BaseFragment() {
    override fun getLayoutResouceID(): Int {
        return R.layout.fragment_zjtparent
    }

    /**
     * Starts the zjt module for the signed-in user, also for a restored home (a new process has no
     * module started), and puts its home fragment into the container once (a restored one is kept).
     */
    override fun initView() {
        ZJTManager.getInstance().init(requireContext().applicationContext, AppApplication.userid.toString())
        if (childFragmentManager.findFragmentById(R.id.fl_zjt_container) != null) return
        var ft = childFragmentManager.beginTransaction()
        ft.add(R.id.fl_zjt_container, ZJTManager.getInstance().getMainFragment(requireContext(), AppApplication.userid.toString()))
        ft.commit()
    }

}
