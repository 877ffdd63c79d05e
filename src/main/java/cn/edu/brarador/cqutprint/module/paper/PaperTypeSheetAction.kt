/*
 * Opens an action sheet listing the paper check type names from the view model, once that list has
 * loaded. Names are passed under items in list order, so a clicked position indexes the same entry
 * of paper_types. Choosing an entry writes its id into the check_types view's tag and its name
 * into that view's text.
 */
package cn.edu.brarador.cqutprint.module.paper

import android.os.Bundle
import android.widget.TextView

import cn.edu.brarador.cqutprint.R
import cn.edu.brarador.cqutprint.uilib.dialog.ActionSheet

import rx.functions.Action1

internal class PaperTypeSheetAction<T>(private val fragment: StepFragment) : Action1<Void> {
    override fun call(v: Void?) {
        if (fragment.viewModel.paper_types.value != null) {
            val actionSheet = ActionSheet.getInstance()
            val arguments = Bundle()
            val items = ArrayList<String?>()
            val paperTypesList = fragment.viewModel.paper_types.value
            if (paperTypesList != null) {
                for (paperTypes in paperTypesList) {
                    items.add(paperTypes.paper_check_type_name)
                }
            }
            arguments.putStringArrayList("items", items)
            actionSheet.arguments = arguments
            actionSheet.setListener(object : ActionSheet.OnItemClickListener {
                override fun onItemClick(position: Int, item: String?) {
                    // position is applied to the current paper_types value, so that list must be
                    // unchanged while the sheet is open.
                    fragment.requireView().findViewById<TextView>(R.id.check_types).tag =
                        fragment.viewModel.paper_types.value!![position].paper_check_type_id
                    fragment.requireView().findViewById<TextView>(R.id.check_types).text =
                        fragment.viewModel.paper_types.value!![position].paper_check_type_name
                }
            })
            // activity!! throws if the fragment is no longer attached when this is clicked.
            actionSheet.show(
                fragment.activity!!.supportFragmentManager,
                "action_sheet",
            )
        }
    }

}
