/*
 * Gives RadioButtons placed anywhere inside a ConstraintLayout the one-checked-at-a-time behaviour
 * of a radio group, and keeps the checked button's id in mCheckedId. A hierarchy listener
 * installed at construction hooks each added RadioButton to a shared CheckedStateTracker. When a
 * button is checked, the tracker sets mProtectFromCheckedChange while it unchecks the previous
 * button, so the callback that unchecking triggers is ignored. It then records the new id and
 * notifies the OnCheckedChangeListener. check and clearCheck change the same state from code.
 */
package cn.edu.brarador.cqutprint.uilib

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton

import androidx.constraintlayout.widget.ConstraintLayout

class RadioGroupAll : ConstraintLayout {
    private lateinit var mContext: Context

    constructor(context: Context) : super(context) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mContext = context
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        mContext = context
        init()
    }

    /**
     * Runs in each constructor body, after the property initializers have set these fields to
     * null, so the values assigned here are the ones kept. It calls super because this class's own
     * setOnHierarchyChangeListener only stores a delegate.
     */
    private fun init() {
        mChildOnCheckedChangeListener = CheckedStateTracker()
        mPassThroughListener = PassThroughHierarchyChangeListener()
        super.setOnHierarchyChangeListener(mPassThroughListener)
    }

    private var mCheckedId = -1

    private var mProtectFromCheckedChange = false

    private var mOnCheckedChangeListener: OnCheckedChangeListener? = null

    private var mPassThroughListener: PassThroughHierarchyChangeListener? = null

    private val LOG_TAG = RadioGroupAll::class.java.simpleName

    private var mInitialCheckedId = -1

    private var mChildOnCheckedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    override fun setOnHierarchyChangeListener(listener: OnHierarchyChangeListener?) {
        // Does not replace the internal listener. The given listener becomes the delegate that
        // PassThroughHierarchyChangeListener calls, so callers still get add and remove events.
        mPassThroughListener!!.mOnHierarchyChangeListener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // mCheckedId is set here only if a checked RadioButton went through addView during
        // inflation. That button is checked again with the guard on, and then the listener is told
        // the id.
        if (mCheckedId != -1) {
            mProtectFromCheckedChange = true
            setCheckedStateForView(mCheckedId, true)
            mProtectFromCheckedChange = false
            setCheckedId(mCheckedId)
        }
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // A button that arrives already checked takes over. The current button is unchecked with
        // the guard on, so the tracker ignores that change, and the new button's id becomes
        // mCheckedId before the child is added.
        if (child is RadioButton && child.isChecked) {
            mProtectFromCheckedChange = true
            if (mCheckedId != -1) {
                setCheckedStateForView(mCheckedId, false)
            }
            mProtectFromCheckedChange = false
            setCheckedId(child.id)
        }
        super.addView(child, index, params)
    }

    /**
     * Passing -1 clears the selection. Example: with 5 checked, check(7) unchecks view 5, checks
     * view 7 and ends with mCheckedId = 7; calling check(7) again returns at once.
     */
    fun check(id: Int) {
        // don't even bother
        if (id != -1 && id == mCheckedId) {
            return
        }

        if (mCheckedId != -1) {
            setCheckedStateForView(mCheckedId, false)
        }

        if (id != -1) {
            setCheckedStateForView(id, true)
        }

        setCheckedId(id)
    }

    private fun setCheckedId(id: Int) {
        val pre = mCheckedId
        mCheckedId = id
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener!!.onCheckedChanged(this, mCheckedId)
        }
    }

    /**
     * findViewById searches all descendants, so buttons inside nested groups are found. An id that
     * is missing or does not belong to a RadioButton is ignored.
     */
    private fun setCheckedStateForView(viewId: Int, checked: Boolean) {
        val checkedView = findViewById<View>(viewId)
        if (checkedView != null && checkedView is RadioButton) {
            checkedView.isChecked = checked
        }
    }

    val checkedRadioButtonId: Int
        get() = mCheckedId

    fun clearCheck() {
        check(-1)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        mOnCheckedChangeListener = listener
    }

    override fun getAccessibilityClassName(): CharSequence {
        return "cn.edu.brarador.cqutprint.uilib.RadioGroupAll"
    }

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(group: RadioGroupAll, checkedId: Int)
    }

    private inner class CheckedStateTracker : CompoundButton.OnCheckedChangeListener {
        /**
         * Runs for every change of a wired button. The guard flag turns this listener off while
         * the previous button is unchecked; without it, that uncheck would come back here and
         * record the wrong id.
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (mProtectFromCheckedChange) {
                return
            }
            mProtectFromCheckedChange = true
            if (mCheckedId != -1) {
                setCheckedStateForView(mCheckedId, false)
            }

            mProtectFromCheckedChange = false

            val id = buttonView.id
            setCheckedId(id)
        }
    }

    private inner class PassThroughHierarchyChangeListener() :
        OnHierarchyChangeListener {
        var mOnHierarchyChangeListener: OnHierarchyChangeListener? = null

        override fun onChildViewAdded(parent: View, child: View) {
            if (parent is RadioGroupAll && child is RadioButton) {
                // checks the id of the child which is added
                var id = child.id
                // if the radioButton has no id, we set one.
                if (id == View.NO_ID) {
                    id = View.generateViewId()
                    child.setId(id)
                }
                child.setOnCheckedChangeListener(mChildOnCheckedChangeListener)
                if (mOnHierarchyChangeListener != null) {
                    mOnHierarchyChangeListener!!.onChildViewAdded(parent, child)
                }
            } else if (parent is RadioGroupAll && child is RadioGroupAll) {
                val group: RadioGroupAll = child

                if (group.childCount != 0) {
                    for (i in 0 until group.childCount) {
                        onChildViewAdded(child, group.getChildAt(i))
                    }
                }
            }
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            // Unhooking the tracker stops a removed button from still changing this group's
            // selection.
            if (parent is RadioGroupAll && child is RadioButton) {
                (child).setOnCheckedChangeListener(null)
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener!!.onChildViewRemoved(parent, child)
            }
        }
    }
}
