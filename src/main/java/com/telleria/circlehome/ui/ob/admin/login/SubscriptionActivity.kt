package com.telleria.circlehome.ui.ob.admin.login

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import billing.PurchaseAckListener
import billing.PurchaseUpdateListener
import callback.BillingSetupCallback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.telleria.circlehome.logic.AbsAppEventProxy
import com.telleria.circlehome.logic.AppEvents
import com.telleria.circlehome.logic.AppState
import com.telleria.circlehome.ui.BaseActivity
import com.telleria.circlehome.ui.ToolbarOptions.ToolbarBuilder
import com.telleria.circlehome.utils.AppLog
import com.tornevan.circle.R
import app.binding.ActivitySubscriptionBinding
import prefs.PrefsHelper

class SubscriptionActivity() : BaseActivity() {

    lateinit var binding: ActivitySubscriptionBinding
    private var billingClient: BillingClient? = null
    private lateinit var mSku: String
    private lateinit var mImgMonthlySub: ConstraintLayout
    private lateinit var mImgAnnualSub: ConstraintLayout


    companion object {
        private val TAG = SubscriptionActivity::class.java.canonicalName
    }

    override fun getLaunchConfig(): LaunchConfig {
        // Redirect away when either Play Store billing or local app state reports an active
        // subscription.
        val shouldRedirect = PlayStoreBilling.hasSubscription(applicationContext) ||
                AppState.isSubscribed(applicationContext)
        return LaunchConfig(conditionToRedirect = shouldRedirect)
    }

    override fun createContentView(): View {
        binding = ActivitySubscriptionBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun setupToolbar() {
        applyToolbar(
            ToolbarBuilder().setBackgroundColor(R.color.secondary)
                .setTitle(R.string.subscription_title)
                .setTextColor(R.color.primary)
        )
        backButton.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_subscription
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val ctx = applicationContext
        val skuMonthly = PlayStoreBilling.getSku(ctx, false)
        // A missing price becomes "", so the TextViews and format arguments below get an empty
        // value instead of "null".
        val priceMonthly = PlayStoreBilling.getPrice(ctx, skuMonthly, PriceType.PRICE_SHORT) ?: ""
        if(priceMonthly.isEmpty()) {
            AppLog.logWarning(TAG, "onCreate: priceMonthly was null")
        }

        val skuAnnual = PlayStoreBilling.getSku(ctx, true)
        val priceAnnual = PlayStoreBilling.getPrice(ctx, skuAnnual, PriceType.PRICE_SHORT) ?: ""
        val priceAnnualMonthly =
            PlayStoreBilling.getAnnualMonthlyPrice(ctx, skuAnnual)
        if(priceAnnual.isEmpty()) {
            AppLog.logWarning(TAG, "onCreate: priceAnnual was null")
        }
        AppLog.logDebug(TAG, "skuMonthly: $skuMonthly, skuAnnual: $skuAnnual")

        // init Monthly Subscription Button
        val tvMonthlyShortDesc = binding.btnMonthlySub.txtShortDescription
        val tvMonthlyPrice = binding.btnMonthlySub.txtPrice
        val tvMonthlyBilled = binding.btnMonthlySub.txtBilled
        tvMonthlyPrice.text = priceMonthly


        // init Annual Subscription Button
        val tvAnnuallyShortDesc = binding.btnAnnualSub.txtShortDescription
        val tvAnnuallyPeriod = binding.btnAnnualSub.txtPeriod
        val tvAnnuallyPrice = binding.btnAnnualSub.txtPrice
        val tvAnnuallyBilled = binding.btnAnnualSub.txtBilled
        val tvAnnuallyPeriodShort = binding.btnAnnualSub.txtPeriodShort

        // Annual sub button texts do not depend on the trial period
        tvAnnuallyShortDesc.text = getString(R.string.subscription_value)
        tvAnnuallyPeriod.text = getString(R.string.yearly)
        tvAnnuallyPeriodShort.text = getString(R.string.per_year)
        tvAnnuallyPrice.text = priceAnnual

        // Confirm button and billing texts
        binding.btnConfirm.text = getString(R.string.subscription_confirmation_btn)
        // The trial period is read from the monthly SKU only, but updatePriceTexts applies it to
        // both plans.
        val trialPeriod: String? = PlayStoreBilling.getTrialPeriod(ctx, skuMonthly)
        updatePriceTexts(
            tvMonthlyBilled,
            tvAnnuallyBilled,
            priceMonthly,
            priceAnnual,
            priceAnnualMonthly,
            trialPeriod
        )
        // This runs after the trial pass on purpose. Passing null overrides any trial title,
        // description and billed texts. The else branch of updatePriceTexts never touches the
        // confirm button, so title_subscribe set here survives.
        if (AppState.isSubscribed(ctx)) {
            binding.btnConfirm.text = getString(R.string.title_subscribe)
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
        mImgMonthlySub = binding.btnMonthlySub.btnLayout
        mImgAnnualSub = binding.btnAnnualSub.btnLayout
        mImgMonthlySub.setSelected(false)
        mImgAnnualSub.setSelected(false)

        //disable confirm button until user selects plan
        binding.btnConfirm.setEnabled(false)

        binding.btnMonthlySub.root.setOnClickListener(View.OnClickListener {
            mSku = skuMonthly
            // Tapping toggles this plan and always clears the other, so at most one plan is
            // selected. Confirm is enabled only while this plan is selected.
            mImgMonthlySub.setSelected(!mImgMonthlySub.isSelected())
            mImgAnnualSub.setSelected(false)
            binding.btnConfirm.setEnabled(mImgMonthlySub.isSelected())
            if (mImgMonthlySub.isSelected()) {
                tvMonthlyShortDesc.setTextColor(getColor(R.color.white))
            } else {
                tvMonthlyShortDesc.setTextColor(getColor(R.color.black))
            }
            tvAnnuallyShortDesc.setTextColor(getColor(R.color.black))
        })
        binding.btnAnnualSub.root.setOnClickListener(View.OnClickListener {
            mSku = skuAnnual
            // This mirrors the monthly handler: toggle this plan, clear the monthly one, and
            // enable confirm only while the annual plan is selected.
            mImgAnnualSub.setSelected(!mImgAnnualSub.isSelected())
            mImgMonthlySub.setSelected(false)
            binding.btnConfirm.setEnabled(mImgAnnualSub.isSelected())
            if (mImgAnnualSub.isSelected()) {
                tvAnnuallyShortDesc.setTextColor(getColor(R.color.white))
            } else {
                tvAnnuallyShortDesc.setTextColor(getColor(R.color.black))
            }
            tvMonthlyShortDesc.setTextColor(getColor(R.color.black))
        })

        // Start Flow event
        binding.btnConfirm.setOnClickListener(View.OnClickListener {
            startSubscriptionFlow2()
        })

        // Mark that the subscribe screen was shown
        PrefsHelper.markOnboardingShown(ctx)
    }

    private fun updatePriceTexts(
        tvMonthlyBilled: TextView,
        tvAnnuallyBilled: TextView,
        priceMonthly: String,
        priceAnnual: String,
        priceAnnualMonthly: String,
        trialPeriod: String?
    ) {
        // With a trial, the confirm label, toolbar title, description and billed texts all take
        // the trial period as a format argument. Without one, the description is hidden (GONE), so
        // it takes no layout space.
        if (trialPeriod != null) {
            binding.btnConfirm.text = getString(R.string.subscription_start_trial)
            toolbarTitle.text = getString(R.string.subscription_title_trial, trialPeriod)
            binding.trialDescription.visibility = View.VISIBLE
            binding.trialDescription.text =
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
            toolbarTitle.text = getString(R.string.subscription_title)
            binding.trialDescription.visibility = View.GONE

            tvMonthlyBilled.text = getString(R.string.subscription_billed_monthly, priceMonthly)
            tvAnnuallyBilled.text = getString(
                R.string.subscription_billed_annual,
                priceAnnual,
                priceAnnualMonthly
            )
        }
    }

    private fun startSubscriptionFlow2() {
        val ctx = applicationContext
        // Mark that user clicked Subscribe
        PrefsHelper.markSubscriptionStarted(ctx)
        val client = billingClient
        // mSku is always set here, because the confirm button stays disabled until a plan is
        // selected. Deselecting a plan leaves mSku as is but disables the button again.
        if (client != null && client.isReady()) {
            AppLog.logDebug(TAG, "startSubscriptionFlow() billingClient isReady")
            PlayStoreBilling.launchBillingFlow(ctx, mSku, client, this)
        } else {
            // The purchase listener is attached only when a new client is built. A ready client
            // reused from the first branch keeps the listener it was created with.
            PlayStoreBilling.initBillingClient(ctx, object : BillingSetupCallback<BillingClient> {
                override fun onSuccess(client: BillingClient) {
                    AppLog.logDebug(TAG, "startSubscriptionFlow() success")
                    // Close any previous, non-ready client before replacing it, so only one
                    // connection stays held by this activity.
                    billingClient?.endConnection()
                    billingClient = client
                    AppLog.logDebug(TAG, "billingClient.isReady() " + client.isReady())
                    PlayStoreBilling.launchBillingFlow(
                        ctx,
                        mSku,
                        billingClient!!,
                        this@SubscriptionActivity
                    )
                }

                override fun onError(throwable: Throwable) {
                    AppLog.logDebug(TAG, "startSubscriptionFlow() init failure")
                    PlayStoreBilling.showToast(ctx, R.string.toast_tryagainlater)
                }
            }, PurchaseUpdateListener { billingResult, purchases ->
                onBillingResult(
                    billingResult,
                    purchases
                )
            })
        }
    }

    private fun onBillingResult(billingResult: BillingResult, purchases: List<Purchase>?) {
        val ctx = applicationContext
        val responseCode = billingResult.responseCode
        AppLog.logDebug(TAG, "onBillingResult: responseCode: $responseCode")
        // Codes follow Play Billing's BillingResponseCode: 0 OK, 1 USER_CANCELED, 5
        // DEVELOPER_ERROR, 7 ITEM_ALREADY_OWNED. Any other code is ignored here. The !! below
        // relies on onSuccess having stored the client before purchase updates arrive on it.
        when (responseCode) {
            0 -> PlayStoreBilling.handlePurchases(purchases, billingClient!!
            ) { billingResult: BillingResult -> onPurchaseAcknowledged(billingResult) }

            5 -> PlayStoreBilling.startPurchase(
                this,
                ctx,
                billingClient!!,
                mSku,
                true
            )

            7 -> PlayStoreBilling.startPurchase(
                this,
                ctx,
                billingClient!!,
                mSku,
                true
            )

            1 -> AppEvents.logEvent(
                AbsAppEventProxy.EventType.MEMBERSHIP_NOT_COMPLETE,
                ctx
            )
        }
    }

    private fun onPurchaseAcknowledged(billingResult: BillingResult) {
        val ctx = applicationContext
        val responseCode = billingResult.responseCode
        AppLog.logDebug(TAG, "onPurchaseAcknowledged: responseCode: $responseCode")
        // Only a successful acknowledgement (0) logs the event and records the purchase time.
        // Other codes do nothing.
        if (responseCode == 0) {
            val currentTimeMillis = System.currentTimeMillis()
            AppEvents.logEvent(AbsAppEventProxy.EventType.IAP_MEMBERSHIP_SETUP, ctx)

            // Mark purchase time
            PrefsHelper.remove(ctx, "iapPurchaseDate")
            // The legacy "iapPurchaseDate" key is removed first, so only the new millisecond
            // timestamp remains stored.
            AppState.setIapPurchaseTime(ctx, currentTimeMillis)
            PlayStoreBilling.startPurchase(this, ctx, billingClient!!, mSku, true)
        }
    }
}
