package cn.edu.brarador.cqutprint.module.home.view

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.base.BaseFragment

class ZJTParentFragment : BaseFragment() {
    override fun getLayoutResouceID(): Int {
        return R.layout.fragment_zjtparent
    }

    /**
     * Commits an empty child transaction, so no child fragment is added here.
     */
    override fun initView() {
        var ft = childFragmentManager.beginTransaction()
        ft.commit()
    }

}
