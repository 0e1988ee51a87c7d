package app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telleria.circlehome.utils.SubscriptionTrialUtils;
import com.tornevan.common.logic.FbPushService;
import push.PushyListener;

/**
 * Handles push-related intents for the parent app.
 */
public class PushActionReceiver extends BroadcastReceiver {

    // Members
    private static PushActionReceiver instance = null;

    /**
     * Empty constructor - singleton
     */
    private PushActionReceiver() {
    }

    /**
     * Singleton factory pattern
     * @return The shared receiver
     */
    public static PushActionReceiver getInstance(){
        // Created on the first call and reused afterwards, so every caller gets the same receiver
        // object for registering and unregistering.
        if (instance == null){
            instance = new PushActionReceiver();
        }
        return instance;
    }


    /**********************************************************************
     *
     * Handle action
     *
     **********************************************************************/

    /**
     * Handles the push register and unregister broadcasts
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.telleria.circlehome.ACTION_REGISTER_FIREBASE_PARENT".equals(action)) {
            PushyListener registrar = new FirebasePushRegistrar(context);
            boolean forceCheck = intent.getBooleanExtra("com.telleria.circlehome.DISABLE_PUSH_CHECK", false);
            boolean isRegistered = registrar.shouldRegister();
            // Registration runs when the extra forces it or the registrar's check asks for it, and
            // never while the subscription is disabled. The extra defaults to false, so an intent
            // without it registers only when the check passes.
            if ((forceCheck || isRegistered) && !SubscriptionTrialUtils.isSubscriptionDisabled())
                FbPushService.registerPush(context, registrar);
        } else if ("com.telleria.circlehome.ACTION_UNREGISTER_FB_PUSH".equals(action)){
            // Unregistering needs no context or registrar. Actions other than these two are
            // ignored.
            FbPushService.unregisterPush();
        }
    }

}
