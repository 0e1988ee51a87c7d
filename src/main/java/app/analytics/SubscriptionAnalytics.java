package app.analytics;

import android.content.Context;

import app.storage.SecureStore;
import com.telleria.circlehome.logic.SubscriptionManager;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.model.MarketingPreferences;
import com.tornevan.core.util.Validation;

import java.util.HashMap;
import java.util.Map;

public class SubscriptionAnalytics extends BaseAnalytics {
    /**
     * Maps a stored subscription type to its analytics label. Matching is case-sensitive, so
     * "Chargify" and null both yield "None", while "playstore" and "appstore" both yield "IAP".
     */
    public static String toPaymentMethod(String value) {
      String ret = "None";
      if (value!=null) {
        if (value.equals("recharge")) {
          ret = "Recharge";
        } else if (value.equals("chargify")) {
          ret = "Chargify";
        } else if (value.equals("playstore") || value.equals("appstore")) {
          ret = "IAP";
        }
      }
      return ret;
    }

    public String getChargifySignupDate(Context context) {
      SecureStore db = CircleMediaDatabase.get(context);
      return db.getValue("chargifySignupDate");
    }

    /**
     * Builds the full attribute map and also logs it through AppEventLogger on every call.
     */
    public Map<String, Object> getSubscriptionAttributes(Context context) {
      Map<String, Object> map = new HashMap<>();
      SecureStore db = CircleMediaDatabase.get(context);

      // Read identifiers (Circle ID, Android ID, etc).
      map.putAll(super.getDeviceAttributes(context));

      // Get/add the subscription status.
      String subscriptionStatus = db.getValue("subscription");
      // Only null is filtered here, so an empty status is still sent, unlike the fields checked
      // with Validation below.
      if (subscriptionStatus!=null) {
        map.put("circle_subscription",subscriptionStatus);
      }

      // Read hardware argument values (e.g. version, serial number).
      map.putAll(super.getHardwareAttributes(context));

      String unsubscribe = MarketingPreferences.getOptOutString(context);
      // Added unconditionally; HashMap accepts a null value, so the key is present even when no
      // opt-out string exists.
      map.put("email_marketing_opt_out", unsubscribe);

      String iapPurchaseDate = getIapPurchaseDate(context);
      if (Validation.isValid(iapPurchaseDate)) {
        map.put("circle_iap_signup_date", iapPurchaseDate);
      }

      String chargifySignupDate = getChargifySignupDate(context);
      if (Validation.isValid(chargifySignupDate)) {
        map.put("circle_chargify_signup_date", chargifySignupDate);
      }

      // This is null when there is no subscription type, so the key is omitted; an unrecognised
      // type reaches the check as "None".
      String paymentMethod = getPaymentMethod(context);
      if (Validation.isValid(paymentMethod)) {
        map.put("circle_home_plus_product", paymentMethod);
      }

      String iapPurchaseHistory = db.getValue("purchaseHistory");
      if (Validation.isValid(iapPurchaseHistory)) {
        map.put("gpa_orderhistory", iapPurchaseHistory);
      }

      // Read subscription state if known.
      String subscriptionState = db.getValue("accountStatus");
      if (Validation.isValid(subscriptionState)) {
        map.put("circle_subscription_status", subscriptionState);
      }

      AppEventLogger.INSTANCE.logMap(map);

      return map;
    }

    public String getIapPurchaseDate(Context context) {
      SecureStore db = CircleMediaDatabase.get(context);
      return db.getValue("iapPurchaseDate");
    }

    public String getPaymentMethod(Context context) {

      // Return sub type from current Circle subscription (Chargify, Recharge, or IAP).
      String subscriptionType = SubscriptionManager.getSubType(context);
      if(subscriptionType == null) {
        return null;
      }

      return toPaymentMethod(subscriptionType);
    }
  }
