package reminders;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.telleria.circlehome.Constants;
import com.telleria.circlehome.logic.features.FeatureRegistry;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.ui.ob.user.BatteryWLActivity;
import com.telleria.circlehome.ui.ob.user.LocationPermissionsActivity;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.tornevan.circle.R;
import com.tornevan.core.util.Validation;

import device.BatteryOptimizationHelper;
import app.compat.PermissionUtils;
import app.storage.SecureStore;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * Builds snackbar reminders when created and shows one at a time; showNextReminder displays the
 * first.
 */
public class DashboardReminderManager {

	private final static String TAG = "u3.r";

	/**
	 * Weak, so this manager does not keep the activity alive. Every other method needs it still
	 * present.
	 */
	WeakReference<Activity> activityRef;
	Stack<Snackbar> reminders;
	
	public DashboardReminderManager(final Activity activity) {
		activityRef = new WeakReference<>(activity);
        checkAlerts();
	}

    /**
     * Creates a generic snackbar with a message and an action
     * @param textId id of resource string
     * @param clickListener listener for the snackbar's fix action
     * @return the configured snackbar
     */
	private Snackbar createSnackbar(int textId, View.OnClickListener clickListener) {
        // Needs the activity's coordinator root layout; the layout params are cast to the
        // coordinator's type.
        Snackbar snackbar = Snackbar.make(activityRef.get().findViewById(R.id.coordinatorrootlayout), textId, Snackbar.LENGTH_INDEFINITE);
        // add side and bottom margins to the snackbar
        View snackbarView = snackbar.getView();
        ViewGroup.MarginLayoutParams params =(CoordinatorLayout.LayoutParams)snackbarView.getLayoutParams();
        int margin = (int) snackbarView.getContext().getResources().getDimension(R.dimen.margin_med);

        // Adds the dimension to the existing side and bottom margins, keeping the top margin.
        params.setMargins(params.leftMargin + margin,
                params.topMargin,
                params.rightMargin + margin,
                params.bottomMargin + margin);
        snackbarView.setLayoutParams(params);

        snackbar.setAction(R.string.fix, clickListener);

        // Only swipe and action dismissals advance, so other dismissal events leave the rest
        // unshown.
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
		        @Override
		        public void onDismissed(Snackbar transientBottomBar, int event) {
		            // when the snackbar is swiped away or its action is used, show the next one in the stack
		            if (event == DISMISS_EVENT_SWIPE || event == DISMISS_EVENT_ACTION) {
		                showNextReminder();
		            }
		        }
		    });
        return snackbar;
    }

    private void launchBatterySettings(DialogInterface dialog, int which) {
        Intent i = new Intent();
        i.setClass(activityRef.get(), BatteryWLActivity.class) ;
        activityRef.get().startActivity(i) ;
    }

    private void onBatteryClick(View view) {
        showAlert(
                R.string.battery_alert_title,
                R.string.battery_alert_msg,
                (dialog, which) -> launchBatterySettings(dialog, which)) ;
    }

    private void launchLocationSettings(DialogInterface dialog, int which) {
        Intent i = new Intent();
        i.setClass(activityRef.get(), LocationPermissionsActivity.class) ;
        // The extra is set to true on the permissions screen launched from here.
        i.putExtra("com.telleria.circlehome.EXTRA_SKIP", true) ;
        activityRef.get().startActivity(i);
    }

    private void onLocationClick(View view) {
        showAlert(
                R.string.loc_alert_title,
                R.string.loc_alert_msg,
                (dialog, which) -> launchLocationSettings(dialog, which)) ;
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Builds the stack afresh. With no activity, the stack stays null.
     */
    private void checkAlerts() {
		if(activityRef.get() == null) {
			AppLog.logDebug(TAG,"cannot populate, null activity");
			return;
		}
		Context appContext = activityRef.get().getApplicationContext();
        reminders = new Stack<>() ;

        // check warning order, add them in reverse order on the stack
        if(FeatureRegistry.isFeatureEnabled(Constants.FEATURE.LOCATION, true) &&
                !PermissionUtils.hasLocationPermission(appContext)) {
            // Location is pushed first so it sits below battery and is shown second.
            addLocationReminder() ;
        }
        
        // Battery is pushed last, so it is popped and shown first.
        if(BatteryOptimizationHelper.isBatteryOptimized(appContext, CircleUtils.getAppPackageName())) {
        	addBatteryReminder() ;
        }
    }

    private void addBatteryReminder() {
        View.OnClickListener clickListener = view -> onBatteryClick(view);
        reminders.push(createSnackbar(R.string.battery_needsattention, clickListener));
	}

    private void addLocationReminder() {
        View.OnClickListener clickListener = view -> onLocationClick(view);
        reminders.push(createSnackbar(R.string.loc_needsattention, clickListener));
	}

    /**
     * Positive button runs the given listener; the negative one only closes the dialog.
     */
    private void showAlert(int titleId, int messageId, DialogInterface.OnClickListener listener) {
        AlertDialogHelper.showAlertWithButtons(
                activityRef.get(),
                titleId,
                messageId,
                R.string.ok,
                R.string.nothanks,
                listener,
                (dialog, which) -> dismissDialog(dialog, which)) ;
    }
	
	/**
	 * test if the reminders have been shown to the user. If not, pop the
	 * next one off the stack and show it.
	 */
	public void showNextReminder() {
        // Store is fetched from the activity, so this also needs the activity still present.
        SecureStore secureStore = CircleMediaDatabase.get(activityRef.get());

        // check the store to see if it's been triggered - if it has, then don't show these again
        if(Validation.isNotEmpty(secureStore.getValue("hideDashboardReminders"))) {
            AppLog.logDebug(TAG, "DashboardReminders already shown, not showing");
            return;
        }

        // Once the stack is exhausted, the flag is stored so later calls return early.
        if(reminders.isEmpty()) {
            AppLog.logDebug(TAG,"DashboardReminders empty, not showing again");
            // empty, so put a value "true" in there to mark the reminders as shown
            secureStore.storeValue("hideDashboardReminders", "true");
            return;
        }

        AppLog.logDebug(TAG,"current reminders: " + reminders);
        // Pops the most recently pushed reminder, which is battery when both apply.
        final Snackbar toShow = reminders.pop() ;
        toShow.show();
	}
}
