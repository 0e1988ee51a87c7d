/*
 * Offers a monthly and an annual subscription, lets the parent pick one, and runs the Play Billing
 * purchase for it. onCreate looks up both SKUs and their localized short prices and fills the two
 * option cards. It labels the prices either as a trial or as plain billing, and the continue
 * button stays disabled until a card is selected. Each card tap stores its SKU in mSku, so the
 * purchase, the acknowledgement and the receipt upload all use the last card tapped. Continue
 * reuses a ready billing client or connects a new one; purchase results arrive in onBillingResult,
 * and successful purchases are acknowledged, logged, and their receipt is sent to the server.
 */
package com.telleria.circlehome.google_billing.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.AppEventLogger
import app.binding.ActivitySubscriptionBinding
import app.control.AsyncCallback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.telleria.circlehome.SubscriptionTerm
import com.telleria.circlehome.google_billing.model.PriceType
import com.telleria.circlehome.google_billing.utils.SubscriptionUtils
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AnalyticsLogger
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.ui.ProfileSetupLandingActivity
import com.telleria.circlehome.ui.ToolbarActivity
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R
import subscription.SubscriptionFeatureProvider

class SubscriptionActivity : ProfileSetupLandingActivity() {

    /**
     * Null until the first successful connection in startSubscriptionFlow2; when a reconnect
     * succeeds, the old client's connection is ended before it is replaced.
     */
    private var billingClient: BillingClient? = null
    /**
     * Set only by the card tap handlers. Continue is enabled only after a tap, so this is set
     * before any purchase flow reads it.
     */
    private lateinit var mSku: String
    /**
     * Assigned in createContentView.
     */
    lateinit var binding : ActivitySubscriptionBinding
    /**
     * The selected state of these two layouts drives the continue button and the description text
     * colours.
     */
    private lateinit var mImgMonthlySub : ConstraintLayout
    private lateinit var mImgAnnualSub : ConstraintLayout

    override fun getLayoutResId(): Int {
        return R.layout.activity_subscription
    }

    override fun initViews() {
        applyToolbarConfig(ToolbarActivity.ToolbarConfig()
            .setActionIconColor(R.color.secondary)
            .setTitleRes(R.string.subscription_title)
            .setTitleColor(R.color.primary))
        // The toolbar back button routes to onBackPressed.
        backButton.setOnClickListener { view -> onBackClicked(view) }
    }

    /**
     * accountLimited stays true for Chargify accounts; only other accounts ask
     * SubscriptionManager.isAccountLimited.
     */
    override fun createLandingFragment(): SubscriptionFeatureProvider {
        var accountLimited = true
        if (!SubscriptionManager.isChargifyAccount(applicationContext)) {
            accountLimited = SubscriptionManager.isAccountLimited(applicationContext)
        }
        return SubscriptionFeatureProvider(accountLimited)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var ctx = applicationContext
        // monthly subscription details
        var skuMonthly = SubscriptionUtils.getSubscriptionSku(ctx, false)
        // A null price becomes "", so the text view shows nothing; the warning fires for both null
        // and an empty string, despite its wording.
        var priceMonthly :String = SubscriptionUtils.getLocalizedPrice(ctx, skuMonthly, PriceType.PRICE_SHORT) ?: "";
        if (priceMonthly.isEmpty()) {
            AppLog.logWarning(className, "onCreate: priceMonthly was null")
        }

        // annual subscription details
        var skuAnnual = SubscriptionUtils.getSubscriptionSku(ctx, true)
        var priceAnnual : String  = SubscriptionUtils.getLocalizedPrice(ctx, skuAnnual, PriceType.PRICE_SHORT) ?: ""
        // May be null; it is passed straight into the annual billed label's format arguments.
        val annualRate = SubscriptionUtils.getMonthlyRate(ctx, skuAnnual)
        if (priceAnnual.isEmpty()) {
            AppLog.logWarning(className, "onCreate: priceAnnual was null")
        }
        AppLog.logDebug(className, "skuMonthly: $skuMonthly, skuAnnual: $skuAnnual")

        // monthly subscription UI setup
        var monthlySubDesc = binding.monthlySub.txtShortDescription
        var priceText_manthly = binding.monthlySub.txtPrice
        var billedText_monthly = binding.monthlySub.txtBilled

        priceText_manthly.setText(priceMonthly)

        // annual subscription UI setup
        var annualSubDesc = binding.annualSub.txtShortDescription
        var annualSubTerm = binding.annualSub.txtPeriod
        var annualSubPrice = binding.annualSub.txtPrice
        var billedText_annually = binding.annualSub.txtBilled
        var per_subTerm = binding.annualSub.txtPeriodShort

        annualSubDesc.setText(getString(R.string.subscription_value))
        annualSubTerm.setText(getString(R.string.yearly))
        per_subTerm.setText(getString(R.string.per_year))
        annualSubPrice.setText(priceAnnual)

        // continue button setup
        binding.btnContinue.setText(getString(R.string.subscription_confirmation_btn))

        // subscription descriptions setup
        val periodDays = SubscriptionUtils.getSubscriptionPeriodDays(ctx, skuMonthly)
        // First pass: trial wording if periodDays is non-null, plain wording otherwise.
        updatePriceLabels(billedText_monthly, billedText_annually, priceMonthly, priceAnnual, annualRate, periodDays)

        // Limited accounts get plain wording and the "Subscribe" button text, overwriting any
        // trial labels set just above; the null branch of updatePriceLabels leaves the button text
        // untouched.
        if (SubscriptionManager.isAccountLimited(ctx)) {
            binding.btnContinue.setText(getString(R.string.title_subscribe))
            updatePriceLabels(billedText_monthly, billedText_annually, priceMonthly, priceAnnual, annualRate, null)
        }

        mImgMonthlySub = binding.monthlySub.btnLayout
        mImgAnnualSub = binding.annualSub.btnLayout

        // toggle UI

        mImgMonthlySub.setSelected(false)
        mImgAnnualSub.setSelected(false)
        binding.btnContinue.setEnabled(false)

        // Each listener captures its SKU and both description views at creation; the two handlers
        // take the descriptions in opposite order.
        binding.monthlySub.getRoot().setOnClickListener { view -> onMonthlySelected(skuMonthly, monthlySubDesc, annualSubDesc, view) }
        binding.annualSub.getRoot().setOnClickListener { view -> onAnnualSelected(skuAnnual, annualSubDesc, monthlySubDesc, view) }
        binding.btnContinue.setOnClickListener { view -> onSubscribeClicked(view) }

        AppEventLogger.trackSubscriptionOptionsViewed(ctx)
    }

    /**
     * Stores the inflated binding in the field that onCreate and the other handlers read.
     */
    override fun createContentView(): View? {
        binding = ActivitySubscriptionBinding.inflate(getLayoutInflater())
        return binding.getRoot()
    }

    override fun shouldDisableBgRefresh(): Boolean {
        return true
    }

    private fun onBackClicked(view : View) {
        onBackPressed()
    }

    /**
     * Toggles the monthly card and always clears the annual one. For example: tap monthly, and it
     * is selected with continue enabled; tap it again, and it is deselected with continue disabled
     * while mSku keeps the monthly SKU; tap annual, and monthly is cleared.
     */
    private fun onMonthlySelected(skuMonthly: String, txtMonthlyDescription: TextView, txtAnnualDescription: TextView, view: View) {
        mSku = skuMonthly
        mImgMonthlySub.setSelected(!mImgMonthlySub.isSelected())
        mImgAnnualSub.setSelected(false)
        binding.btnContinue.setEnabled(mImgMonthlySub.isSelected())

        // The selected description turns white and every other one black.
        if (mImgMonthlySub.isSelected()) {
            txtMonthlyDescription.setTextColor(getColor(R.color.white))
        } else {
            txtMonthlyDescription.setTextColor(getColor(R.color.black))
        }
        txtAnnualDescription.setTextColor(getColor(R.color.black))
    }

    private fun onAnnualSelected(skuAnnual: String, txtAnnualDescription: TextView, txtMonthlyDescription: TextView, view: View) {
        mSku = skuAnnual
        mImgAnnualSub.setSelected(!mImgAnnualSub.isSelected())
        mImgMonthlySub.setSelected(false)
        binding.btnContinue.setEnabled(mImgAnnualSub.isSelected())

        if (mImgAnnualSub.isSelected()) {
            txtAnnualDescription.setTextColor(getColor(R.color.white))
        } else {
            txtAnnualDescription.setTextColor(getColor(R.color.black))
        }
        txtMonthlyDescription.setTextColor(getColor(R.color.black))
    }

    private fun onSubscribeClicked(view: View?) {
        startSubscriptionFlow2()
    }

    /**
     * Purchase listener given to connectBillingClient. OK leads to acknowledgement; USER_CANCELED
     * only logs analytics; ITEM_ALREADY_OWNED and DEVELOPER_ERROR send the receipt for mSku
     * directly; any other code is only logged.
     */
    private fun onBillingResult(result: BillingResult, purchases: List<Purchase>?) {
        val ctx = applicationContext
        val responseCode = result.responseCode
        AppLog.logDebug(className, "onBillingResult: responseCode: $responseCode")

        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Each acknowledgement result is handled by onPurchaseAcknowledged.
                SubscriptionUtils.acknowledgePurchases(
                        purchases,
                        billingClient!!
                ) { result -> onPurchaseAcknowledged(result) }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                AnalyticsLogger.logEvent(AbsAppEventProxy.EventType.MEMBERSHIP_NOT_COMPLETE, ctx)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                SubscriptionUtils.sendReceiptToServer(this, ctx, billingClient!!, mSku, true)
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                SubscriptionUtils.sendReceiptToServer(this, ctx, billingClient!!, mSku, true)
            }
        }
    }

    /**
     * Only an OK response continues; any other code is logged and ignored.
     */
    private fun onPurchaseAcknowledged(result: BillingResult) {
        val ctx = applicationContext
        val responseCode = result.responseCode
        AppLog.logDebug(className, "onPurchaseAcknowledged: responseCode: $responseCode")

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            val curTime = System.currentTimeMillis()
            // Any SKU that isAnnualSku rejects counts as monthly; the else branch below returns
            // null, so no activation event is logged then.
            val subscriptionTerm = if (SubscriptionUtils.isAnnualSku(mSku)) SubscriptionTerm.ANNUAL else SubscriptionTerm.MONTHLY
            val eventType = when (subscriptionTerm) {
                SubscriptionTerm.MONTHLY -> AbsAppEventProxy.EventType.MONTHLY_SUB_ACTIVATED
                SubscriptionTerm.ANNUAL -> AbsAppEventProxy.EventType.ANNUAL_SUB_ACTIVATED
                else -> null
            }
            if (eventType != null) {
                AnalyticsLogger.logEvent(eventType, ctx)
            }
            // Records the purchase time in two places: a named timestamp in AppEventLogger and the
            // current millis in SubscriptionManager.
            AppEventLogger.storeTimestamp(ctx, "iapPurchaseDate")
            SubscriptionManager.storeIapTime(ctx, curTime)
            SubscriptionUtils.sendReceiptToServer(this, ctx, billingClient!!, mSku, true)
        }
    }

    /**
     * A null trialPeriodDays_str selects plain billing wording. For example, "7" formats the
     * title, the trial description and both billed lines with 7, shows the trial description and
     * sets the button to start_trial.
     */
    private fun updatePriceLabels(monthlyBilledTitle : TextView, annualBilledTitle : TextView, monthlyText : String, annualText : String, annualRate : String?, trialPeriodDays_str : String?) {
        if (trialPeriodDays_str != null) {

            binding.btnContinue.setText(getString(R.string.subscription_start_trial))
            titleView.setText(getString(R.string.subscription_title_trial, trialPeriodDays_str))

            // Single Trial free text description
            binding.txtTrialDescription.setVisibility(View.VISIBLE)
            binding.txtTrialDescription.setText(
                getString(R.string.subscription_trial_description, trialPeriodDays_str))

            // Monthly UI Price and Description
            monthlyBilledTitle.setText(getString(R.string.subscription_billed_monthly_trial,
                trialPeriodDays_str, monthlyText))

            // Yearly UI Price and Description
            annualBilledTitle.setText(getString(R.string.subscription_billed_annual_trial,
                trialPeriodDays_str,
                annualText,
                annualRate))

        } else {

            // Single Title
            titleView.setText(getString(R.string.subscription_title))

            // Single Trial description
            binding.txtTrialDescription.setVisibility(View.GONE)

            // Monthly UI Price and Description
            monthlyBilledTitle.setText(getString(R.string.subscription_billed_monthly, monthlyText))

            // Yearly UI Price and Description
            annualBilledTitle.setText(getString(R.string.subscription_billed_annual, annualText, annualRate))
        }
    }

    // Reuses a ready billing client, otherwise connects a new one before starting the purchase
    private fun startSubscriptionFlow2() {
        val ctx = applicationContext
        AppEventLogger.trackSubscriptionConfirmed(ctx)
        // A new connection is made when there is no client yet or the existing one is not ready;
        // purchase updates for it go to onBillingResult.
        if (billingClient == null || !billingClient!!.isReady) {
            SubscriptionUtils.connectBillingClient(ctx, object : AsyncCallback<BillingClient>() {
                override fun onSuccess(billingClient: BillingClient) {
                    AppLog.logDebug(className, "startSubscriptionFlow() success")
                    // disconnect the earlier client before replacing it
                    if (this@SubscriptionActivity.billingClient != null) {
                        this@SubscriptionActivity.billingClient!!.endConnection()
                    }
                    this@SubscriptionActivity.billingClient = billingClient
                    AppLog.logDebug(
                        className,
                        "billingClient.isReady() " + billingClient.isReady
                    )
                    // Starts the purchase with the newly stored client and the SKU selected at the
                    // time of connection success.
                    SubscriptionUtils.startSubscriptionFlow(ctx, mSku, this@SubscriptionActivity.billingClient!!, this@SubscriptionActivity)
                }

                // On failure, only a toast is shown; the selection stays, so tapping continue
                // again retries the connection.
                override fun onError(e: Throwable) {
                    AppLog.logDebug(className, "startSubscriptionFlow() init failure")
                    SubscriptionUtils.showToast(ctx, R.string.toast_tryagainlater)
                }
            }, this::onBillingResult)
        }
        else {
            AppLog.logDebug(className, "startSubscriptionFlow() billingClient isReady")
            // A ready client is reused without reconnecting.
            SubscriptionUtils.startSubscriptionFlow(ctx, mSku, billingClient!!, this)
        }
    }

    companion object {
        /**
         * Used as the log tag for this activity.
         */
        private val className = SubscriptionActivity::class.java.getCanonicalName()
    }
}
