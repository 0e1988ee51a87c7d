/*
 * Drives the pause screen. Tapping the pause icon asks for confirmation, while tapping resume acts
 * at once; either way the cached overall mode is switched, the change is sent through
 * CircleMediator, and four emphasis rings plus a pulse are animated. Local state changes before
 * the server answers. The callback then reapplies the result on the UI thread or, on failure,
 * restores the previous mode and shows a connect error. setFragment must run first, because it
 * stores the activity and every view the other methods touch. Running animators are kept in fields
 * so a new tap can cancel or resume them part way through.
 */
package com.telleria.circlehome.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telleria.circlehome.logic.ResultCallback;
import com.telleria.circlehome.model.CacheMediator;
import com.telleria.circlehome.model.OverallCircleStatus;
import com.telleria.circlehome.net.CircleMediator;
import com.telleria.circlehome.repositories.ProfileRepository;
import com.telleria.circlehome.utils.AlertDialogHelper;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

import logging.Logger;

/**
 * The four ring views are always handled in the same order as the ring_scale_0 to ring_scale_3
 * dimension resources, so index i of one matches index i of the other.
 */
public class PauseScreenFragment extends FragmentAware {
	private static final String TAG = "com.telleria.circlehome.ui.d4";
	
	private FragmentActivity activity;
	private ImageView pauseOnIcon;
	private ImageView pauseOffIcon;
	private TextView statusText;
	private View emphasisRing0;
	private View emphasisRing1;
	private View emphasisRing2;
	private View emphasisRing3;
	private View pulseView;

	/**
	 * Records the last applied state; togglePause does not read it and checks the cached overall
	 * mode instead.
	 */
	private boolean paused;
	private ValueAnimator offIconAnimator;
	private ValueAnimator onIconAnimator;
	private ValueAnimator ringAnimator;
	private ValueAnimator pulseAnimator;

	/** Pause button is off, this is the "pause" button */
	private void onPauseOffClick(View v) {
		// Both icons run the same toggle, so which icon was tapped does not matter; the cached
		// mode decides the direction.
		togglePause();
	}

	/** Pause button is on, this is the "resume" button */
	private void onPauseOnClick(View v) {
		togglePause();
	}

	private static void dismissDialog(DialogInterface d, int which) {
		d.dismiss();
	}

	private void onPauseConfirmed(DialogInterface d, int which) {
		setRemotePaused(true);
	}

	private void showPauseConfirmDialog() {
		String title = activity.getString(R.string.pause);
		String message = activity.getString(R.string.msg_pauseconfirm);
		int positiveBtnText = R.string.continue_txt;
		int negativeBtnText = R.string.cancel;
		boolean cancelable = true;
		// Only the positive button reaches the remote pause; the negative one just dismisses,
		// leaving the mode unchanged.
		DialogInterface.OnClickListener positiveListener = PauseScreenFragment.this::onPauseConfirmed;
		DialogInterface.OnClickListener negativeListener = PauseScreenFragment::dismissDialog;
		AlertDialogHelper.showModalAlert(activity, title, message, positiveBtnText,
				negativeBtnText, cancelable, positiveListener, negativeListener);
	}

	private void togglePause() {
		// The cached mode is switched as soon as a request is sent, so a second tap before the
		// server answers acts on the new mode.
		if (!isPaused()) { // Resume mode is showing (ie, the paused button is off)
			// Double-check the user wants to update the pause status.
			showPauseConfirmDialog();
		} else {
			// Unpause is one action: no need to give confirmation
			setRemotePaused(false);
		}
	}

	/**
	 * Holds the callback of the most recent request and is replaced on every setRemotePaused call.
	 */
	private ResultCallback pauseCallback;

	/** Update the paused/unpaused status of the overall mode on this and the backend servers.
	 * @param pause true if device should pause, false for unpause
	 */
	private void setRemotePaused(boolean pause) {
		AppLog.logDebug(TAG, "updateRemotePauseEnabled " + pause);
		Context ctx = activity.getApplicationContext();
		OverallCircleStatus ocs = CacheMediator.getInstance().getCachedOverallStatus();
		
		// For pause=true, prev is "Filter" and cur is "Pause"; isPaused compares against the same
		// "Pause" string.
		final String prevStatus = pause ? "Filter" : "Pause";
		final String curStatus = pause ? "Pause" : "Filter";
		
		// Writing the cache before the request lets isPaused see the new mode at once; onFailure
		// writes prevStatus back.
		ocs.setMode(curStatus, ctx);
		pauseCallback = new ResultCallback() {
			@Override
			public void onSuccess(String result) {
				AppLog.logDebug(TAG, "updateRemotePauseEnabled result=" + result);
				// Reads the field when the result arrives, not the value held when the request was
				// sent.
				final FragmentActivity activity = PauseScreenFragment.this.activity;
				if (activity == null) { // Extra safety
					AppLog.logWarning(TAG, "Null activity, ignoring query result");
				} else {
					activity.runOnUiThread(() -> {
						// Remote pause request succeeded
						setPaused(pause);
						// The cast requires the fragment to live inside a HomeActivity, otherwise
						// it throws ClassCastException.
						ProfileRepository.updateCachedValues((HomeActivity) activity);
						((HomeActivity) activity).animateTitle();
					});
				}
			}
			@Override
			public void onFailure(String error) {
				AppLog.logDebug(TAG, "updateRemotePauseEnabled error=" + error);
				ocs.setMode(prevStatus, ctx);
				final FragmentActivity activity = PauseScreenFragment.this.activity;
				if (activity == null) { // Extra safety
					AppLog.logWarning(TAG, "Null activity, ignoring query result");
				} else {
					activity.runOnUiThread(() -> {
						// Remote pause request failed
						setPaused(!pause);
						UiHelper.showConnectError(activity);
					});
				}
			}
		};
		
		// The ring animation below starts without waiting for the result; on success setPaused
		// runs it again from the rings' current scale.
		CircleMediator.pauseOverall(activity, pause, pauseCallback);
		
		// Do the local changes right now
		animatePauseRing(pause);
	}

	/** Show now/next icon and play animation when status is changed */
	private void animateIcons(final boolean pause) {

		// The icon for the new state is placed above the other one in drawing order.
		if (pause) {
			pauseOnIcon.bringToFront();
		} else {
			pauseOffIcon.bringToFront();
		}

		if (onIconAnimator != null && onIconAnimator.isRunning()) {
			onIconAnimator.cancel();
		}
		if (offIconAnimator != null && offIconAnimator.isRunning()) {
			offIconAnimator.cancel();
		}
		
		if (pause) {
			// Both fades start from the icons' current alpha, so reversing part way through
			// continues without a jump, but each still takes the full 640 ms.
			onIconAnimator = ValueAnimator.ofFloat(pauseOnIcon.getAlpha(), 1);
			offIconAnimator = ValueAnimator.ofFloat(pauseOffIcon.getAlpha(), 0);
		} else {
			onIconAnimator = ValueAnimator.ofFloat(pauseOnIcon.getAlpha(), 0);
			offIconAnimator = ValueAnimator.ofFloat(pauseOffIcon.getAlpha(), 1);
		}

		onIconAnimator.setDuration(640);
		offIconAnimator.setDuration(640);
        onIconAnimator.setRepeatCount(0);
        offIconAnimator.setRepeatCount(0);
        onIconAnimator.addUpdateListener(PauseScreenFragment.this::updateOnIconAlpha);
        offIconAnimator.addUpdateListener(PauseScreenFragment.this::updateOffIconAlpha);
        onIconAnimator.start();
        offIconAnimator.start();
	}

	/** Show the "rings" around the pause button */
	private void animatePauseRing(boolean pause) {

		// Stays 0 unless a ring animation was cut short, which selects both the interpolator and
		// the shortened duration below.
		long timePlayed = 0;
		if (ringAnimator != null && ringAnimator.isRunning()) {
			// Pressed quickly between "pause" and "unpause"
			timePlayed = ringAnimator.getCurrentPlayTime();
			ringAnimator.cancel();
		}

		if (pulseAnimator != null && pulseAnimator.isRunning()) {
			// Stop a running pulse and hide it
			pulseAnimator.cancel();
			pulseView.setScaleX(0.0f);
			pulseView.setScaleY(0.0f);
		}

		BaseInterpolator ec;
        // A fresh start eases in and out; a resumed one only decelerates, because the rings are
        // already moving.
        if (timePlayed <= 0) {
        	ec = new AccelerateDecelerateInterpolator();
        } else {
    		ec = new DecelerateInterpolator();
        }
		// Starts from ring 0's current scale divided by its ratio, so an interrupted animation
		// resumes where it stopped.
		float initValue = emphasisRing0.getScaleX() / loadRingScales(activity.getResources())[0];
	    // For example, with a ring_scale_0 of 1.5 and ring 0 at scale 0.75, initValue is 0.5, and
	    // the rings grow to 1.0 or shrink to 0.0 from there.
	    if (pause) {
			ringAnimator = ValueAnimator.ofFloat(initValue, 1.0f);
		} else {
			ringAnimator = ValueAnimator.ofFloat(initValue, 0.0f);
		}
		final long RING_ANIMATION_DURATION = 600;
	    // If the previous run had played 250 ms, the new one takes 350 ms; the max keeps the
	    // duration from going negative.
	    long duration = Math.max(RING_ANIMATION_DURATION - timePlayed, 0);
		ringAnimator.setDuration(duration);
		ringAnimator.setInterpolator(ec);
		ringAnimator.setRepeatCount(0);
		ringAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			// Loaded once per animation; ring i is scaled by ringScales[i].
			private View[] ringViews = {emphasisRing0, emphasisRing1, emphasisRing2, emphasisRing3};
			private float[] ringScales = loadRingScales(activity.getResources());

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				for (int i = 0; i < ringViews.length; i++) {
					View ringView = ringViews[i];
					// Every ring shares one animated value, so all rings keep their relative sizes
					// while growing or shrinking.
					float scale = ringScales[i] * value;
					ringView.setScaleX(scale);
					ringView.setScaleY(scale);
				}
			}
		});
		ringAnimator.addListener(new Animator.AnimatorListener() {
			// Each new ring animation gets its own listener, so this flag only reflects that run.
			private boolean canceled;
			@Override
			public void onAnimationStart(Animator animation) {
				// Checked in onAnimationEnd()
				canceled = false;
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				// Double-check the animation was successful
				if (canceled) {
					AppLog.logDebug(TAG, "Skipping pulse animation, canceled");
					return;
				} else if (!pause) {
					// Guard against quick tap-off-before-animation-done scenarios
					AppLog.logDebug(TAG, "Skipping pulse animation, unpaused");
					return;
				}
				// Otherwise continue on with pause animation
				applyRingStroke();
				startPulse();
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		ringAnimator.start();
	}

	/** Run the pulse around the pause button */
	private void startPulse() {

		LinearInterpolator interpolator = new LinearInterpolator();

		// With three keyframes the 2000 ms is split evenly: 0 to 0.85 over the first 1000 ms, then
		// 0.85 to 1 over the second.
		pulseAnimator = ValueAnimator.ofFloat(0.0f, 0.85f, 1f);
		pulseAnimator.setDuration(2000);
		pulseAnimator.setInterpolator(interpolator);
		// Nine repeats give ten runs, about 20 seconds of pulsing, unless animatePauseRing cancels
		// it sooner.
		pulseAnimator.setRepeatCount(9);
		pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
        pulseAnimator.addUpdateListener(PauseScreenFragment.this::updatePulse);
		pulseAnimator.start();
	}

	/** Resize pause ring's stroke width to remain proportional to view dimensions. */
	private void applyRingStroke() {
		Context ctx = activity.getApplicationContext();
		View[] ringViews = new View[] {emphasisRing0, emphasisRing1, emphasisRing2, emphasisRing3};
		float[] ringScales = loadRingScales(ctx.getResources());
		int colorStroke = ContextCompat.getColor(ctx, R.color.secondary);
		for (int i = 0; i < ringViews.length; i++) {
			View view = ringViews[i];
			float ringScale = ringScales[i];
			// The stroke is divided by the ring's scale so that it appears as 2 dp once the view
			// is scaled; with a scale of 2, the drawable stroke is 1 dp worth of pixels. The int
			// cast truncates.
			float targetStrokeWidth = UiHelper.dpToPx(ctx, 2) / ringScale;
			// Each ring's background must be a GradientDrawable, otherwise this cast throws
			// ClassCastException.
			GradientDrawable gd = (GradientDrawable) view.getBackground();
			gd.setStroke((int) targetStrokeWidth, colorStroke);
			view.setBackground(gd);
			view.requestLayout();
		}
	}

	private boolean isPaused() {
		// The comparison ignores case, so "pause" or "PAUSE" in the cache also count as paused.
		return "Pause".equalsIgnoreCase(CacheMediator.getInstance().getCachedOverallStatus().getMode());
	}

	/** Obtains float values from the ring scale dimension resources */
	private float[] loadRingScales(Resources resources) {
		int[] ringScaleIdList = new int[] {
			R.dimen.ring_scale_0,
			R.dimen.ring_scale_1,
			R.dimen.ring_scale_2,
			R.dimen.ring_scale_3
		};
		float[] ringScales = new float[ringScaleIdList.length];
		for (int i = 0; i < ringScaleIdList.length; i++) {
			TypedValue typedValue = new TypedValue();
			// resolveRefs=true follows resource references; getFloat only gives a meaningful value
			// if each dimen is declared as a float.
			resources.getValue(ringScaleIdList[i], typedValue, true);
			float floatValue = typedValue.getFloat();
			ringScales[i] = floatValue;
		}
		return ringScales;
	}

	private void updateOnIconAlpha(ValueAnimator animation) {
		float animatedValue = (float) animation.getAnimatedValue();
		pauseOnIcon.setAlpha(animatedValue);
	}
	private void updateOffIconAlpha(ValueAnimator animation) {
		float animatedValue = (float) animation.getAnimatedValue();
		pauseOffIcon.setAlpha(animatedValue);
	}

	/** Scales the pulse view; its alpha rises linearly to a peak and falls back to zero */
	private void updatePulse(ValueAnimator animation) {
		float t = (float) animation.getAnimatedValue();
		pulseView.setScaleX(t);
		pulseView.setScaleY(t);
		float a;
		final float MAX_ALPHA = 0.20f; // Value "height" in impulse function
		final float MAX_T = 0.85f; // Time value at which impulse function alpha is "maximum"
		// With MAX_T 0.85: t=0.425 gives alpha 0.10, t=0.85 gives the peak 0.20, t=0.925 gives
		// 0.10 and t=1 gives 0, so each cycle fades out as the pulse reaches full size.
		if (t < MAX_T) {
			a = MAX_ALPHA * (t / MAX_T);
		} else {
			a = MAX_ALPHA * ((1 - t) / (1 - MAX_T));
		}
		pulseView.setAlpha(a);
	}

	/** Drive paused (shows "continue") or unpaused behaviors */
	public void setPaused(boolean pause) {
		Logger.logDebug(TAG, "setPaused " + pause);
		this.paused = pause;
		// Only the icon shown for the current state gets a new content description; the hidden
		// icon keeps its old one.
		if (this.paused) {
			pauseOnIcon.setContentDescription(activity.getString(R.string.resume));
			statusText.setText(R.string.resume);
		} else {
			pauseOffIcon.setContentDescription(activity.getString(R.string.pause));
			statusText.setText(R.string.pause);
		}
		// Rings restart from their current scale, so calling this during a running animation
		// continues it rather than snapping.
		animateIcons(pause);
		animatePauseRing(pause);
	}

	@Override
	public void setFragment(Fragment frag) {
		Logger.logDebug(TAG, "setUXForFragment");

		// The activity is stored before the root-view check, so it is set even when the method
		// returns early.
		this.activity = frag.getActivity();
		
		OverallCircleStatus cachedOcs = CacheMediator.getInstance().getCachedOverallStatus();
		// Initial state comes from the cache, the same source isPaused reads.
		this.paused = "Pause".equalsIgnoreCase(cachedOcs.getMode());

		ImageView profileView;
		View rootView = frag.getView();
		if (rootView == null) {
			Logger.logWarning(TAG, "setUXForFragment root view null");
			return;
		}
		// Label the home button
		profileView = rootView.findViewById(R.id.imgHomeProfile);
		profileView.setContentDescription("Home");
		// Save views
		emphasisRing0 = rootView.findViewById(R.id.pauseEmphasis0);
		emphasisRing1 = rootView.findViewById(R.id.pauseEmphasis1);
		emphasisRing2 = rootView.findViewById(R.id.pauseEmphasis2);
		emphasisRing3 = rootView.findViewById(R.id.pauseEmphasis3);
		pulseView = rootView.findViewById(R.id.pauseEmphasisPulse);
		// All rings and the pulse start hidden, so the first ring animation begins from initValue
		// 0.
		emphasisRing0.setScaleX(0.0f);
		emphasisRing0.setScaleY(0.0f);
		emphasisRing1.setScaleX(0.0f);
		emphasisRing1.setScaleY(0.0f);
		emphasisRing2.setScaleX(0.0f);
		emphasisRing2.setScaleY(0.0f);
		emphasisRing3.setScaleX(0.0f);
		emphasisRing3.setScaleY(0.0f);
		pulseView.setScaleX(0.0f);
		pulseView.setScaleY(0.0f);

		pauseOnIcon = rootView.findViewById(R.id.imgPauseMainOn);
		pauseOffIcon = rootView.findViewById(R.id.imgPauseMainOff);
		pauseOffIcon.setOnClickListener(PauseScreenFragment.this::onPauseOffClick);
		pauseOnIcon.setOnClickListener(PauseScreenFragment.this::onPauseOnClick);
		statusText = rootView.findViewById(R.id.txtPause);

		UiHelper.setupPauseButtons(pauseOnIcon, pauseOffIcon, HomeActivity.class);

		// Apply the cached status now (root view and activity loaded)
		setPaused(paused);

	}

}
