package push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telleria.circlehome.utils.SubscriptionTrialUtils;

import push2.AbstractPushConfig;

/**
 * Handles the Pushy push intents of the PUSHY feature (see FeatureDefaults): registering the
 * parent app's Pushy token with the push host, listening for Pushy pushes and unregistering. The
 * Pushy counterpart of app.push.PushActionReceiver.
 */
public class PushyRegistry extends BroadcastReceiver {

    private static PushyRegistry instance = null;

    private PushyRegistry() {
    }

    public static PushyRegistry getInstance() {
        if (instance == null) {
            instance = new PushyRegistry();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.telleria.circlehome.ACTION_REGISTER_PUSHY_PARENT".equals(action)) {
            PushyListener registrar = new PushyConfig(context);
            boolean forceCheck = intent.getBooleanExtra("com.telleria.circlehome.DISABLE_PUSH_CHECK", false);
            boolean shouldRegister = registrar.shouldRegister();
            // Same rule as the Firebase registration: forced or due, never while the subscription
            // is disabled.
            if ((forceCheck || shouldRegister) && !SubscriptionTrialUtils.isSubscriptionDisabled()) {
                PushyHelper.completePushRegistration(context, registrar);
            }
        } else if ("com.telleria.circlehome.ACTION_LISTEN_PUSH".equals(action)) {
            PushyHelper.listenForPushy(context);
        } else if ("com.telleria.circlehome.ACTION_UNREGISTER_PUSHY_PUSH".equals(action)) {
            PushyHelper.unregisterPushy2(context);
        }
    }

    /**
     * Push registration settings for the Pushy provider.
     */
    static class PushyConfig extends AbstractPushConfig {

        PushyConfig(Context context) {
            super(context);
        }

        @Override
        public String[] getPreferenceKeys() {
            return new String[]{"lastPushRegistrationTimePushy"};
        }

        @Override
        public String getProviderName() {
            return "pushy";
        }
    }
}
