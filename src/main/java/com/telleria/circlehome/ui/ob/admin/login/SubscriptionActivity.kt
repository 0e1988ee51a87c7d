/*
 * Shows the subscription choice screen and takes the user through a store subscription purchase.
 * onCreate leaves at once for users who are already subscribed. Otherwise it fills the monthly and
 * annual plan cards with localized prices and trial texts through updatePriceTexts, and makes the
 * two cards a mutually exclusive toggle that sets mSku and enables the confirm button. Confirming
 * runs startSubscriptionFlow2, which reuses a ready billingClient or connects a new one whose
 * purchase listener feeds onBillingResult. A successful purchase is acknowledged, and then
 * onPurchaseAcknowledged logs analytics, records the purchase time and sends the receipt to the
 * server.
 */
package com.telleria.circlehome.ui.ob.admin.login

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.AppEventLogger
import app.control.AsyncCallback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.telleria.circlehome.google_billing.model.PriceType
import com.telleria.circlehome.google_billing.utils.SubscriptionUtils
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.model.CircleMediaDatabase
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R
import app.binding.ActivitySubscriptionBinding

class SubscriptionActivity() : ToolbarActivity() {

    /**
     * Assigned only in createContentView; every view access in onCreate and updatePriceTexts goes
     * through it.
     */
    lateinit var binding: ActivitySubscriptionBinding
    /**
     * Null until the first successful connection in startSubscriptionFlow2; after that it holds
     * the one connected client, which onBillingResult and onPurchaseAcknowledged read with !!.
     */
    private var billingClient: BillingClient? = null
    /**
     * SKU of the chosen plan, assigned only by the plan card click handlers. The confirm button is
     * enabled only right after such a click selects a card, so it is set before
     * startSubscriptionFlow2 reads it; deselecting a card leaves the last value in place.
     */
    private lateinit var mSku: String
    /**
     * The selected state of these two layouts is what records which plan is currently chosen.
     */
    private lateinit var mImgMonthlySub: ConstraintLayout
    private lateinit var mImgAnnualSub: ConstraintLayout


    companion object {
        private val TAG = SubscriptionActivity::class.java.canonicalName
    }

    /**
     * True when either subscription check holds; onCreate then finishes before building any view
     * content.
     */
    private fun shouldRedirect(): Boolean {
        return SubscriptionManager.isPlayStoreSub(applicationContext) ||
                SubscriptionManager.isPaidSub(applicationContext)
    }

    override fun createContentView(): View {
        binding = ActivitySubscriptionBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initViews() {
        applyToolbarConfig(
            ToolbarActivity.ToolbarConfig().setBackground(R.color.secondary)
                .setTitleRes(R.string.subscription_title)
                .setTitleColor(R.color.primary)
        )
        backButton.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_subscription
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Already subscribed: this screen is left at once.
        if (shouldRedirect()) {
            finish()
            return
        }

        // All price and SKU lookups below use the application context, not the activity.
        val ctx = applicationContext
        val skuMonthly = SubscriptionUtils.getSubscriptionSku(ctx, false)
        // A missing price becomes an empty string, so the card shows no price and only a warning
        // is logged; the screen still opens.
        val priceMonthly = SubscriptionUtils.getLocalizedPrice(ctx, skuMonthly, PriceType.PRICE_SHORT) ?: ""
        if(priceMonthly.isEmpty()) {
            AppLog.logWarning(TAG, "onCreate: priceMonthly was null")
        }

        val skuAnnual = SubscriptionUtils.getSubscriptionSku(ctx, true)
        val priceAnnual = SubscriptionUtils.getLocalizedPrice(ctx, skuAnnual, PriceType.PRICE_SHORT) ?: ""
        val priceAnnualMonthly =
            SubscriptionUtils.getMonthlyRate(ctx, skuAnnual)
        if(priceAnnual.isEmpty()) {
            AppLog.logWarning(TAG, "onCreate: priceAnnual was null")
        }
        AppLog.logDebug(TAG, "skuMonthly: $skuMonthly, skuAnnual: $skuAnnual")

        // init Monthly Subscription Button
        val tvMonthlyShortDesc = binding.monthlySub.txtShortDescription
        val tvMonthlyPrice = binding.monthlySub.txtPrice
        val tvMonthlyBilled = binding.monthlySub.txtBilled
        tvMonthlyPrice.text = priceMonthly


        // init Annual Subscription Button
        val tvAnnuallyShortDesc = binding.annualSub.txtShortDescription
        val tvAnnuallyPeriod = binding.annualSub.txtPeriod
        val tvAnnuallyPrice = binding.annualSub.txtPrice
        val tvAnnuallyBilled = binding.annualSub.txtBilled
        val tvAnnuallyPeriodShort = binding.annualSub.txtPeriodShort

        // Annual sub button texts do not depend on the trial period
        tvAnnuallyShortDesc.text = getString(R.string.subscription_value)
        tvAnnuallyPeriod.text = getString(R.string.yearly)
        tvAnnuallyPeriodShort.text = getString(R.string.per_year)
        tvAnnuallyPrice.text = priceAnnual

        // Confirm button and billing texts
        binding.btnContinue.text = getString(R.string.subscription_confirmation_btn)
        // The trial length is read from the monthly SKU only, yet it drives the texts of both
        // cards, the title and the confirm button.
        val trialPeriod: String? = SubscriptionUtils.getSubscriptionPeriodDays(ctx, skuMonthly)
        // Runs after the default button text is set, because only the trial branch of
        // updatePriceTexts overwrites that text.
        updatePriceTexts(
            tvMonthlyBilled,
            tvAnnuallyBilled,
            priceMonthly,
            priceAnnual,
            priceAnnualMonthly,
            trialPeriod
        )
        if (SubscriptionManager.isPaidSub(ctx)) {
            binding.btnContinue.text = getString(R.string.title_subscribe)
            updatePriceTexts(
                tvMonthlyBilled,
                tvAnnuallyBilled,
                priceMonthly,
                priceAnnual,
                priceAnnualMonthly,
                null
            )
        }

        // Set layout for buttons
        mImgMonthlySub = binding.monthlySub.btnLayout
        mImgAnnualSub = binding.annualSub.btnLayout
        mImgMonthlySub.setSelected(false)
        mImgAnnualSub.setSelected(false)

        //disable confirm button until user selects plan
        binding.btnContinue.setEnabled(false)

        // Tapping a card flips its selection, clears the other card and enables the confirm button
        // only if something is now selected. Example: tap monthly (monthly on, button on), tap
        // annual (annual on, monthly off, button on), tap annual again (both off, button off, mSku
        // still the annual SKU).
        binding.monthlySub.root.setOnClickListener(View.OnClickListener {
            mSku = skuMonthly
            mImgMonthlySub.setSelected(!mImgMonthlySub.isSelected())
            mImgAnnualSub.setSelected(false)
            binding.btnContinue.setEnabled(mImgMonthlySub.isSelected())
            if (mImgMonthlySub.isSelected()) {
                // The selected card's short description turns white, and every other case leaves
                // both descriptions black.
                tvMonthlyShortDesc.setTextColor(getColor(R.color.white))
            } else {
                tvMonthlyShortDesc.setTextColor(getColor(R.color.black))
            }
            tvAnnuallyShortDesc.setTextColor(getColor(R.color.black))
        })
        binding.annualSub.root.setOnClickListener(View.OnClickListener {
            // Same toggle as the monthly handler with the two cards' roles swapped.
            mSku = skuAnnual
            mImgAnnualSub.setSelected(!mImgAnnualSub.isSelected())
            mImgMonthlySub.setSelected(false)
            binding.btnContinue.setEnabled(mImgAnnualSub.isSelected())
            if (mImgAnnualSub.isSelected()) {
                tvAnnuallyShortDesc.setTextColor(getColor(R.color.white))
            } else {
                tvAnnuallyShortDesc.setTextColor(getColor(R.color.black))
            }
            tvMonthlyShortDesc.setTextColor(getColor(R.color.black))
        })

        // Start Flow event
        binding.btnContinue.setOnClickListener(View.OnClickListener {
            startSubscriptionFlow2()
        })

        // Mark that the subscribe screen was shown
        AppEventLogger.trackSubscriptionOptionsViewed(ctx)
    }

    /**
     * Rewrites the title, trial description and both billed lines. With a non-null trialPeriod
     * such as "7", all of them use the trial formats with that value and the button shows the
     * start-trial text. With null the trial description is hidden, the plain formats are used, and
     * the button text is left as the caller set it.
     */
    private fun updatePriceTexts(
        tvMonthlyBilled: TextView,
        tvAnnuallyBilled: TextView,
        priceMonthly: String,
        priceAnnual: String,
        priceAnnualMonthly: String,
        trialPeriod: String?
    ) {
        if (trialPeriod != null) {
            binding.btnContinue.text = getString(R.string.subscription_start_trial)
            titleView.text = getString(R.string.subscription_title_trial, trialPeriod)
            binding.txtTrialDescription.visibility = View.VISIBLE
            binding.txtTrialDescription.text =
                getString(R.string.subscription_trial_description, trialPeriod)

            tvMonthlyBilled.text =
                getString(R.string.subscription_billed_monthly_trial, trialPeriod, priceMonthly)
            tvAnnuallyBilled.text = getString(
                R.string.subscription_billed_annual_trial,
                trialPeriod,
                priceAnnual,
                priceAnnualMonthly
            )
        } else {
            titleView.text = getString(R.string.subscription_title)
            binding.txtTrialDescription.visibility = View.GONE

            tvMonthlyBilled.text = getString(R.string.subscription_billed_monthly, priceMonthly)
            tvAnnuallyBilled.text = getString(
                R.string.subscription_billed_annual,
                priceAnnual,
                priceAnnualMonthly
            )
        }
    }

    /**
     * The confirmation event is logged on every tap, before knowing whether a connection can be
     * made.
     */
    private fun startSubscriptionFlow2() {
        val ctx = applicationContext
        // Mark that user clicked Subscribe
        AppEventLogger.trackSubscriptionConfirmed(ctx)
        val client = billingClient
        // Only a client stored from an earlier successful connection can be reused; its purchase
        // listener was attached when it was connected.
        if (client != null && client.isReady()) {
            AppLog.logDebug(TAG, "startSubscriptionFlow() billingClient isReady")
            SubscriptionUtils.startSubscriptionFlow(ctx, mSku, client, this)
        } else {
            // Otherwise a new connection is made; its listener routes every purchase update to
            // onBillingResult.
            SubscriptionUtils.connectBillingClient(ctx, object : AsyncCallback<BillingClient>() {
                override fun onSuccess(client: BillingClient) {
                    AppLog.logDebug(TAG, "startSubscriptionFlow() success")
                    // Closes the previous client, if any, before replacing it, so only one
                    // connection is held.
                    billingClient?.endConnection()
                    billingClient = client
                    AppLog.logDebug(TAG, "billingClient.isReady() " + client.isReady())
                    SubscriptionUtils.startSubscriptionFlow(
                        ctx,
                        mSku,
                        billingClient!!,
                        this@SubscriptionActivity
                    )
                }

                // On failure only a toast is shown; billingClient keeps its old value and the user
                // can tap confirm again.
                override fun onError(throwable: Throwable) {
                    AppLog.logDebug(TAG, "startSubscriptionFlow() init failure")
                    SubscriptionUtils.showToast(ctx, R.string.toast_tryagainlater)
                }
            }, PurchasesUpdatedListener { billingResult, purchases ->
                onBillingResult(
                    billingResult,
                    purchases
                )
            })
        }
    }

    /**
     * Dispatches on the raw response code. Code 0 acknowledges the purchases and continues in
     * onPurchaseAcknowledged. Codes 5 and 7 both send the receipt for mSku to the server directly.
     * Code 1 only logs an incomplete-membership event. Any other code is only written to the debug
     * log.
     */
    private fun onBillingResult(billingResult: BillingResult, purchases: List<Purchase>?) {
        val ctx = applicationContext
        val responseCode = billingResult.responseCode
        AppLog.logDebug(TAG, "onBillingResult: responseCode: $responseCode")
        when (responseCode) {
            0 -> SubscriptionUtils.acknowledgePurchases(purchases, billingClient!!
            ) { billingResult: BillingResult -> onPurchaseAcknowledged(billingResult) }

            5 -> SubscriptionUtils.sendReceiptToServer(
                this,
                ctx,
                billingClient!!,
                mSku,
                true
            )

            7 -> SubscriptionUtils.sendReceiptToServer(
                this,
                ctx,
                billingClient!!,
                mSku,
                true
            )

            1 -> AnalyticsLogger.logEvent(
                AbsAppEventProxy.EventType.MEMBERSHIP_NOT_COMPLETE,
                ctx
            )
        }
    }

    /**
     * Only a response code of 0 goes on; any other code is logged and nothing else happens.
     */
    private fun onPurchaseAcknowledged(billingResult: BillingResult) {
        val ctx = applicationContext
        val responseCode = billingResult.responseCode
        AppLog.logDebug(TAG, "onPurchaseAcknowledged: responseCode: $responseCode")
        if (responseCode == 0) {
            val currentTimeMillis = System.currentTimeMillis()
            // The event type comes from mSku: annual when isAnnualSku(mSku) holds, monthly
            // otherwise.
            AnalyticsLogger.logEvent(if (SubscriptionUtils.isAnnualSku(mSku)) AbsAppEventProxy.EventType.ANNUAL_SUB_ACTIVATED else AbsAppEventProxy.EventType.MONTHLY_SUB_ACTIVATED, ctx)

            // Mark purchase time
            CircleMediaDatabase.get(ctx).deleteValue("iapPurchaseDate")
            SubscriptionManager.storeIapTime(ctx, currentTimeMillis)
            SubscriptionUtils.sendReceiptToServer(this, ctx, billingClient!!, mSku, true)
        }
    }
}
