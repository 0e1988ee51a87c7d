/*
 * Builds a screen whose two card views come from the inflated binding layout, and sends each
 * card's tap, after a debug log, to an abstract hook that a subclass implements. onCreate must run
 * first because it assigns the lateinit binding and cards that the listeners and lifecycle methods
 * use. onPause disables both cards and onResume enables them again, so taps are blocked while the
 * activity is paused.
 */
package app.setup

import android.os.Bundle
import android.view.View
import app.binding.CrossroadsBinding
import com.telleria.circlehome.ui.UiHelper
import com.telleria.circlehome.ui.UnlimitedActivity
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R

/**
 * Base activity for a screen with two tappable cards.
 */
abstract class DualCardActivity : UnlimitedActivity() {
    
    companion object {
        private val TAG = DualCardActivity::class.java.canonicalName
    }

    /**
     * Protected so subclasses can reach the other views of the inflated layout.
     */
    protected lateinit var binding: CrossroadsBinding

    protected lateinit var card1: View
    protected lateinit var card2: View

    private fun setButtonsEnabled(enabled: Boolean) {
        card1.setEnabled(enabled)
        card2.setEnabled(enabled)
    }

    private fun onCardOneClick(v: View) {
        AppLog.logDebug(TAG, "mCRCard1 onClick")
        onCardOneTapped()
    }
    private fun onCardTwoClick(v: View) {
        AppLog.logDebug(TAG, "mCRCard2 onClick")
        onCardTwoTapped()
    }

    // Subclasses should define behavior when cards are tapped
    protected abstract fun onCardOneTapped()
    protected abstract fun onCardTwoTapped()

    // Connect the current view to the Activity and listen for taps
    override fun onCreate(savedInstanceState: Bundle?) {
        AppLog.logDebug(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        binding = CrossroadsBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        // The cards are looked up through the activity's content view, so these lookups must
        // follow setContentView.
        card1 = findViewById(R.id.crcard1)
        card2 = findViewById(R.id.crcard2)

        card1.setOnClickListener { v: View ->
            onCardOneClick(v)
        }
        card2.setOnClickListener { v: View ->
            onCardTwoClick(
                v
            )
        }
    }

    // Disable the buttons while paused
    override fun onPause() {
        AppLog.logDebug(TAG, "onPause")
        super.onPause()
        setButtonsEnabled(false)
    }

    // Re-enable buttons after pausing
    override fun onResume() {
        AppLog.logDebug(TAG, "onResume")
        super.onResume()
        setButtonsEnabled(true)
    }

    /**
     * Public helper that only passes this activity to UiHelper.checkVcAndStart.
     */
    fun openFeatureTour() {
        UiHelper.checkVcAndStart(this)
    }
}
