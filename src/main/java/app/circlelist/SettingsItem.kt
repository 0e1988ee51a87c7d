/*
 * Holds the mutable data for one settings row, with a type number that callers choose (here 1 for
 * section titles, 2 and 4 for rows). The label is set either as a string or as a string resource.
 * The constructors chain: the five-argument form calls the listener form, which calls the string
 * form. Callers often adjust the display flags afterwards with apply.
 */
package app.circlelist

import android.view.View
import android.widget.CompoundButton
import com.tornevan.circle.R

class SettingsItem(val type: Int) {
    var label: String = ""
        private set
    /**
     * Only the Int constructor replaces this, so items built from a string keep R.string.empty
     * here.
     */
    var labelRes: Int = R.string.empty
        private set
    var description: String = ""
        private set
    var status: String = ""
        private set
    var clickListener: View.OnClickListener? = null
        private set
    var showArrow: Boolean = false
    var showValue: Boolean = false
    var statusVisible: Boolean = false
    var visible = true
    var enabled: Boolean = false
    var alpha: Float = .5f
    var textColor: Int = R.color.text_over_light_medium

    // For switch
    var checked = false
    /**
     * This is reachable only through the explicit getter and setter below; the setter accepts only
     * a non-null listener.
     */
    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null
    var iconRes: Int = 0
        private set
    var header = false

    constructor(type: Int, labelStr: String) : this(type) {
        this.label = labelStr
        this.clickListener = null
    }

    constructor(type: Int, labelRes: Int) : this(type) {
        this.labelRes = labelRes
    }

    /**
     * The chained constructor already sets the label and a null listener, so this one only needs
     * to apply the given listener.
     */
    constructor(type: Int, labelStr: String, listener: View.OnClickListener?) : this(type, labelStr) {
        this.label = labelStr
        this.clickListener = listener
    }

    /**
     * Arrow, status and value flags all start on here, and they stay on unless a caller switches
     * them off afterwards.
     */
    constructor(type: Int, labelStr: String, descStr: String, statusStr: String, listener: View.OnClickListener?) : this(type, labelStr, listener) {
        this.description = descStr
        this.status = statusStr
        this.showArrow = true
        this.statusVisible = true
        this.showValue = true
    }

    fun getCheckedChangeListener(): CompoundButton.OnCheckedChangeListener? {
        return checkedChangeListener
    }

    fun setCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        this.checkedChangeListener = listener
    }
}
