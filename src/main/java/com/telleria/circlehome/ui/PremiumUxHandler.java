/*
 * Checks whether the account is limited by subscription and, if so, adds a disabled profile item
 * labelled with the premium-features string to the activity's profile list; otherwise it returns
 * without changes.
 */
package com.telleria.circlehome.ui;

import android.app.Activity;
import android.content.Context;

import com.telleria.circlehome.logic.SubscriptionManager;
import com.telleria.circlehome.ui.profile.ProfileActivity;
import com.tornevan.circle.R;

import logging.Logger;
import app.profile.ui.ProfileItem;

public class PremiumUxHandler extends ActivityAware {

  private static final String TAG =
    "com.telleria.circlehome.ui.g4";

  @Override
  public void setActivity(Activity activity) {
    Logger.logDebug(TAG, "setUXForActivity");
    Context context = activity.getApplicationContext();
    boolean accountLimited = SubscriptionManager.isAccountLimited(context);
    if (!accountLimited) return;
    String messageString = context.getString(R.string.premiumfeatures);
    // The item uses view type 1 and id 0. The activity must be a ProfileActivity, because the item
    // is handed over through a cast that throws ClassCastException for any other type.
    ProfileItem premiumCheckItem = new ProfileItem.ProfileItemBuilder()
      .withViewType(1)
      .withName(messageString)
      .withEnabled(false)
      .withId(0)
      .build();
      ((ProfileActivity) activity).addProfile(premiumCheckItem);
  }

}
