/*
 * Shows a given explore more unit in a dialog held to the bottom of the window at full width, and
 * runs a close callback when the dialog goes away. newInstance stores both in fields, onCreateView
 * returns the unit as the content, and onDismiss calls the callback.
 */
package com.cyratra.android.explore_more

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.cyratra.android.TBLClassicExploreMoreUnit

/**
 * The explore more sheet: a dialog at the bottom of the window that shows the explore more unit,
 * and calls onClose when it is dismissed.
 */
class ExploreMoreBottomSheetDialogFragment : DialogFragment() {
    private var unit: TBLClassicExploreMoreUnit? = null
    private var onClose: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        unit?.also { (it.parent as? ViewGroup)?.removeView(it) }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onClose?.invoke()
        // Clearing the callback makes it run at most once, even if onDismiss is reached again.
        onClose = null
    }

    companion object {
        @JvmStatic
        fun newInstance(unit: TBLClassicExploreMoreUnit, onClose: () -> Unit) =
            ExploreMoreBottomSheetDialogFragment().apply {
                this.unit = unit
                this.onClose = onClose
            }
    }
}
