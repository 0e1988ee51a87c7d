/*
 * Turns a hardware coupon into a subscription or onboarding step and drives the scan screen around
 * it. parseCouponQr reads a QR's JSON into a CouponInfo, showDetectedHardwareAlert shows the match
 * and wires the continue button, and that button calls redeemCoupon. A coupon with a plan goes
 * through applyCoupon, which sends a subscribe request through NetworkAuthFlow and stores the term
 * on success, while errors reach the scan screen through handleSubError. A coupon without a plan
 * leads to onboarding or a toast.
 */
package com.telleria.circlehome.hw.logic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import app.control.AsyncCallback
import app.control.ResultCallback
import app.setup.AddDeviceScanActivity
import app.setup2.CouponInfo
import com.telleria.circlehome.hw.ui.HWCodeEntryActivity
import com.telleria.circlehome.hw.ui.StartHWOBActivity
import com.telleria.circlehome.logic.AdminAuthFlow
import com.telleria.circlehome.logic.NetworkAuthFlow
import com.telleria.circlehome.logic.SubscriptionManager
import com.telleria.circlehome.ui.LoadingBaseActivity
import com.telleria.circlehome.ui.ob.admin.login.AuthSessionHelper
import com.telleria.circlehome.utils.AppLog
import com.telleria.circlehome.utils.SubscriptionTrialUtils
import com.tornevan.circle.R
import org.json.JSONException
import org.json.JSONObject
import com.telleria.circlehome.net.utils.NetworkBoundResource
import okhttp3.ResponseBody
import app.analytics.AppEventLogger
import account.SubscriptionApi

/** Helper class for H/W prompting compatible to start subscription flow. */
object HwCouponHelper {

  private val TAG = HwCouponHelper::class.java.canonicalName

  /**
   * Three outcomes: a coupon with any plan is applied, a planless one with subscriptions disabled
   * only gets a toast, and any other opens onboarding. Only the first case passes resListener on;
   * the other two never call it.
   */
  @JvmStatic
  fun redeemCoupon(
    coupon: CouponInfo,
    ctx: Context,
    act: LoadingBaseActivity,
    resListener: AsyncCallback<Boolean>
  ) {
    if (coupon.hasAnyPlan()) {
      applyCoupon(ctx, act, coupon, resListener)
    } else if (SubscriptionTrialUtils.isSubscriptionDisabled()) {
      Toast.makeText(ctx, R.string.no_coupon_code, Toast.LENGTH_LONG).show()
    } else {
      openOnboarding(ctx)
    }
  }

  /**
   * ErrReceiptInUse and ErrReceiptExpired get the in-use texts plus contact support; any other
   * message, null included, gets the generic invalid-code texts without it. For example
   * ErrReceiptExpired shows the in-use title with contact support.
   */
  private fun handleSubError(act: AddDeviceScanActivity, errMsg: String?) {
    AppLog.logDebug(TAG, "handleSubError: errMsg: $errMsg")
    val title: Int
    val msg: Int
    val showContactSupport: Boolean
    if ("ErrReceiptInUse" == errMsg || "ErrReceiptExpired" == errMsg) {
      title = R.string.hw_scan_title_inuse_error
      msg = R.string.hw_scan_msg_inuse_error
      showContactSupport = true
    } else {
      title = R.string.hw_scan_title_error
      msg = R.string.hw_scan_code_invalid
      showContactSupport = false
    }
    act.setResultTexts(title, msg, showContactSupport)
  }

  /** Start onboarding flow. */
  @JvmStatic
  fun openOnboarding(ctx: Context) {
    // Prompt for account
    val intent = Intent()
    // NEW_TASK lets a non-activity context start the activity; SINGLE_TOP reuses an instance
    // already on top.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP

    // Limited or unpaid accounts go through the subscription flow, which continues to
    // StartHWOBActivity; a paid, unlimited account goes there directly with the auth-success
    // action.
    if (SubscriptionManager.isAccountLimited(ctx) || !SubscriptionManager.isPaidSub(ctx)) {
      SubscriptionManager.startSubFlow(ctx, StartHWOBActivity::class.java)
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) // forces call to onNewIntent
      intent.action = "com.telleria.circlehome.ACTION_AUTH_FLOW_SUCCESS"
      intent.setClass(ctx, StartHWOBActivity::class.java)
      ctx.startActivity(intent)
    }
  }

  // UI Helpers

  @JvmStatic
  fun bindScanPrompt(
    ctx: Context,
    act: Activity,
    txtScanMsg: TextView,
    txtTitle: TextView,
    txtSuccess: TextView,
    btnContinue: Button,
    otherOptions: View
  ) {
    txtScanMsg.setText(R.string.hw_scan_qr_instruct)
    txtTitle.setText(R.string.hw_scan_qr_title)
    txtSuccess.setText(R.string.hw_scan_qr_success)
    btnContinue.setText(R.string.continue_txt)
    otherOptions.setOnClickListener { view: View -> openCodeEntry(ctx, act, view) }
    otherOptions.visibility = View.VISIBLE
  }

  /**
   * Beta-enabled accounts get an alert instead, and that branch casts act to
   * AddDeviceScanActivity, so the activity given to bindScanPrompt must be one while beta is on.
   */
  private fun openCodeEntry(ctx: Context, act: Activity, v: View) {
    if (SubscriptionManager.isBetaEnabled(ctx)) {
      (act as AddDeviceScanActivity).showAlertMessage(R.string.betafeatureunavailable)
    } else {
      val i = Intent()
      i.setClass(ctx, HWCodeEntryActivity::class.java)
      i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
      ctx.startActivity(i)
    }
  }

  /**
   * True only for the whole shape: 1, 2, 3 or 5, four hex digits, dash, eight hex digits, dash,
   * four hex digits, 19 characters. For example 2a0f3-0000beef-12ab matches, while
   * 4a0f3-0000beef-12ab fails on its first character.
   */
  @JvmStatic
  fun isValidCouponCode(code: String): Boolean {
    val matches = Regex("[1235][\\p{XDigit}]{4}-[\\p{XDigit}]{8}-[\\p{XDigit}]{4}").matches(code)
    AppLog.logWarning(TAG, "Coupon code $code correct format: $matches")

    return matches
  }

  /**
   * The code is read from key q and the format version from v; text that is not JSON or lacks
   * either key is logged and yields null.
   */
  @JvmStatic
  fun parseCouponQr(couponText: String?): CouponInfo? {
    var coupon: CouponInfo? = null
    val couponCode: String
    val couponType: String
    try {
      val qr = JSONObject(couponText)

      // coupon code and QR format version
      couponCode = qr.getString("q")
      couponType = qr.getString("v")

      // outside release builds any coupon code is accepted
      if (isValidCouponCode(couponCode) || !"release".equals("release", ignoreCase = true)) {
        coupon = CouponInfo(couponCode, couponType)
      }
    } catch (e: JSONException) {
      AppLog.logWarningWithThrowable(TAG, "Error parsing qr code", e)
    }
    return coupon
  }

  /**
   * The success text follows the first term that matches in the order yearly, lifetime, quarterly,
   * so a coupon flagged both yearly and lifetime shows the bundled text.
   */
  @JvmStatic
  fun showDetectedHardwareAlert(
    coupon: CouponInfo,
    scanInstr: View,
    scanResults: View,
    overlay: View,
    txtResultTitle: TextView,
    txtScanSuccess: TextView,
    btnContinue: Button,
    ctx: Context,
    act: AddDeviceScanActivity
  ) {
    AppLog.logDebug(TAG, "showDetectedHardwareAlert: $coupon")
    scanInstr.visibility = View.INVISIBLE // hide scan prompt

    // Show feedback immediately!
    scanResults.visibility = View.VISIBLE
    txtResultTitle.setText(R.string.virtual_devicescan_success)
    val sucessStringID: Int =
      if (coupon.isYearly) {
        R.string.hw_scan_qr_success_bundled
      } else if (coupon.isLifetime) {
        R.string.hw_scan_qr_success_lifetime
      } else if (coupon.isQuarterly) {
        R.string.hw_scan_qr_success_quarterly
      } else {
        R.string.hw_scan_qr_success
      }
    txtScanSuccess.setText(sucessStringID)
    overlay.setBackgroundResource(R.drawable.qr_rectzxing)

    btnContinue.visibility = View.VISIBLE
    btnContinue.setOnClickListener { v: View -> onContinueClicked(coupon, ctx, act, v) }
  }

  private fun onContinueClicked(
    coupon: CouponInfo,
    ctx: Context,
    act: AddDeviceScanActivity,
    v: View
  ) {
    redeemCoupon(
      coupon,
      ctx,
      act,
      object : AsyncCallback<Boolean>() {

        /** Shows the subscription error on the scan screen. */
        override fun onError(err: Throwable) {
          // The error may arrive off the main thread, so the texts are set on the UI thread.
          act.runOnUiThread { handleSubError(act, err.message) }
        }

        override fun onSuccess(result: Boolean) {}
      }
    )
  }

  /**
   * @param resListener Handles the result of (un)successful authenticate/subscribe request.
   */
  private fun applyCoupon(
    ctx: Context,
    act: LoadingBaseActivity,
    coupon: CouponInfo,
    resListener: AsyncCallback<Boolean>
  ) {
    val action = Intent()
    action.putExtra(
      "com.telleria.circlehome.EXTRA_NEXTCLASS",
      StartHWOBActivity::class.java
    ) // go back to continue onboarding

    val params = SubscriptionApi.buildCouponParams(coupon)
    // Without a request the method returns and resListener is never called.
    val request =
      SubscriptionApi.createSubscribeRequest(ctx, params, resListener, false, true)
        ?: return
    // Attached before startFlow, this listener records the subscription only when the result is
    // true.
    request.addListener(
      object : ResultCallback<Boolean> {
        override fun onResult(result: Boolean) {
          onCouponApplied(coupon, ctx, result)
        }
      }
    )

    val authHeaders = AuthSessionHelper.getAuthHeaders(ctx)
    val authJob = NetworkAuthFlow(ctx, request as NetworkBoundResource<ResponseBody?, JSONObject?>)
    authJob.startFlow(act, authHeaders as Map<String?, String?>, action, true, false)
  }

  /**
   * On true, stores the coupon's term as the subscription, records a signup timestamp and updates
   * the tracked account type.
   */
  private fun onCouponApplied(coupon: CouponInfo, ctx: Context, result: Boolean) {
    if (result) {
      val term = coupon.term
      SubscriptionManager.storeSubscription(ctx, term)
      AppEventLogger.storeTimestamp(ctx, "chargifySignupDate")
      AppEventLogger.trackAccountType(ctx)
    }
  }
}
