/*
 * Base for screens drawn inside a shared toolbar layout. onCreate sets activity_abstoolbar and
 * binds the toolbar's back, action, extra, title, alternate-title, done and edit views. It then
 * runs initToolbarViews, which calls the subclass's initViews, and only after that inflates the
 * subclass's content into activitycontainer, taken from createContentView or else from
 * getLayoutResId. Subclasses style the toolbar by passing a ToolbarConfig to applyToolbarConfig.
 * startTitleCrossfade alternates the title with the alternate title.
 */
package com.telleria.circlehome.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.telleria.circlehome.utils.AppLog;
import com.tornevan.circle.R;

public abstract class ToolbarActivity extends BaseSetupActivity {
    /**
     * Fluent holder of toolbar resource ids and texts. A fresh instance gives the black back icon,
     * default colors and background, empty titles, and no done, edit or action item.
     */
    public static class ToolbarConfig {
        /**
         * A zero doneRes hides the done view, a zero actionIcon hides the action icon, a zero
         * background keeps the current one, and a zero editRes leaves the edit view alone.
         * actionIconColor stays 0 unless it is set.
         */
        private int backIcon, backIconColor, titleColor, titleRes, doneRes, editRes, actionIcon, actionIconColor, background, altTitleRes;
        /**
         * Each text is used only when the text of the matching resource id is empty.
         */
        private String titleText, altTitleText;


        public ToolbarConfig() {
            backIcon = R.drawable.ic_backinblack;
            backIconColor = R.color.toolbar_icon;
            titleColor = R.color.toolbar_title;
            titleRes = R.string.empty;
            titleText = "";
            altTitleRes = R.string.empty;
            altTitleText = "";
            doneRes = 0;
            editRes = 0;
            actionIcon = 0;
            background = R.drawable.toolbar_background;
        }

        public int getActionIconColor() {
            return actionIconColor;
        }

        public int getActionIcon() {
            return actionIcon;
        }

        public String getAltTitleText() {
            return altTitleText;
        }

        public int getAltTitleRes() {
            return altTitleRes;
        }

        public int getDoneRes() {
            return doneRes;
        }

        public int getEditRes() {
            return editRes;
        }

        public int getBackIconColor() {
            return backIconColor;
        }
        public int getBackIcon() {
            return backIcon;
        }
        public int getBackground() {
            return background;
        }

        public int getTitleColor() {
            return titleColor;
        }

        public String getTitleText() {
            return titleText;
        }
        public int getTitleRes() {
            return titleRes;
        }

        /**
         * Setters return this so calls chain, as in new ToolbarConfig().setBackIconColor(...).
         */
        public ToolbarConfig setActionIconColor(int actionIconColor) {
            this.actionIconColor = actionIconColor;
            return this;
        }

        public ToolbarConfig setActionIcon(int actionIcon) {
            this.actionIcon = actionIcon;
            return this;
        }

        public ToolbarConfig setAltTitleRes(int altTitleRes) {
            this.altTitleRes = altTitleRes;
            return this;
        }

        public ToolbarConfig setDoneRes(int doneRes) {
            this.doneRes = doneRes;
            return this;
        }

        public ToolbarConfig setEditRes(int editRes) {
            this.editRes = editRes;
            return this;
        }

        public ToolbarConfig setBackIconColor(int backIconColor) {
            this.backIconColor = backIconColor;
            return this;
        }

        public ToolbarConfig setBackground(int background) {
            this.background = background;
            return this;
        }

        public ToolbarConfig setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public ToolbarConfig setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public ToolbarConfig setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }
    }

	private static final String TAG = "com.telleria.circlehome.ui.t";

    /**
     * Bound in onCreate before initViews runs, so subclasses may use them there.
     */
    protected ImageView backButton;
    protected ImageView actionIconView;
    protected ImageView extraIconView;
    protected TextView titleView;
    protected TextView doneView;
    protected TextView editView;
    protected TextView altTitleView;
    protected Button actionButton;
    protected Toolbar toolbar;

	/**
	 * Read only when createContentView returns null.
	 */
	protected abstract int getLayoutResId();

	/**
	 * Initialize views for content section.  Also see initToolbarViews().
	 */
    protected abstract void initViews();

	/**
	 * Override to build the content in code; returning null falls back to inflating
	 * getLayoutResId.
	 */
	protected View createContentView() {
		return null;
	}

    /**
     * Kept so that each new crossfade first cancels the previous one.
     */
    private ValueAnimator titleAnimator;

    /**
     * With animate, alpha runs through keyframes 0, 0, 1, 1 across 2000 ms by animation fraction.
     * The alternate title stays hidden for the first third, fades in during the middle third and
     * holds for the last, then the cycle reverses without end. The title gets 1 minus that alpha,
     * so the two always sum to 1. Without animate, only the title shows, and the returned field
     * holds any earlier animator cancelled above, or null.
     */
    protected ValueAnimator startTitleCrossfade(boolean animate) {
        if (titleAnimator != null)
            titleAnimator.cancel();
        // Cross-fading is switched on only when the toolbar background is a TransitionDrawable.
        // This does not itself start a transition.
        Drawable d = toolbar.getBackground();
        TransitionDrawable transitionDrawable = null;
        if (d instanceof  TransitionDrawable) {
            transitionDrawable = (TransitionDrawable) d;
        }
        if (transitionDrawable != null)
            transitionDrawable.setCrossFadeEnabled(true);
        // This also reveals an alternate title that setTextOrHide made invisible for empty text.
        altTitleView.setVisibility(View.VISIBLE);
        if (animate) {
            titleAnimator = ValueAnimator.ofFloat(0f, 0f, 1f, 1f);
            titleAnimator.setDuration(2000);
            titleAnimator.setRepeatCount(ValueAnimator.INFINITE);
            titleAnimator.setRepeatMode(ValueAnimator.REVERSE);
            titleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    altTitleView.setAlpha(alpha);
                    titleView.setAlpha(1f - alpha);

                }
            });
            titleAnimator.start();
        } else {
            titleView.setAlpha(1f);
            altTitleView.setAlpha(0f);
        }

        return titleAnimator;
    }

    /**
     * Runs before inflateContent, so while initViews runs only toolbar views can be found, because
     * content views are not yet in the hierarchy. The edit view starts invisible, and
     * applyToolbarConfig never makes it visible again.
     */
    protected void initToolbarViews() {
        editView.setVisibility(View.INVISIBLE);
        initViews();
    }

    /**
     * Unlike applyToolbarConfig, this always swaps the back icon for the close icon before tinting
     * it with the given color resource.
     */
    protected void setBackIconColor(int colorResId) {
        Drawable closeIcon = getResources().getDrawable(R.drawable.ic_close_white_24dp);
        backButton.setImageDrawable(closeIcon);
        int colorId = getResources().getColor(colorResId);
        backButton.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
    }

    /**
     * text must not be null, since isEmpty is called on it. Empty text makes the view INVISIBLE,
     * keeping its space. Non-empty text also becomes the content description, and a tap marks the
     * view selected. Visibility is never restored, so text applied later to a hidden view stays
     * unseen.
     */
    private void setTextOrHide(final TextView tv, String text) {
        if (!text.isEmpty()) {
            tv.setText(text);
            tv.setContentDescription(text);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv.setSelected(true);
                }
            });
        } else {
            tv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Colors resolve through the application context. Repeated calls are possible, but views
     * hidden by an earlier call stay hidden.
     */
    protected void applyToolbarConfig(ToolbarConfig config) {
        // contexts for retreiving resources
        Context acontext = getApplicationContext();
        int backroundRes = config.getBackground();
        int backIconColorRes = config.getBackIconColor();
        int backIconColor = ContextCompat.getColor(acontext, backIconColorRes);
        int actionIconColor = 0;

        // The default actionIconColor of 0 is not a color resource, so getColor throws
        // NotFoundException. The exception is logged and the value stays 0, which later skips
        // tinting the action icon.
        try {
            actionIconColor = ContextCompat.getColor(acontext, config.getActionIconColor());
        } catch (Resources.NotFoundException e) {
            AppLog.logErrorWithThrowable(TAG, "setToolbar actionIconColor", e);
        }

        int backIconRes = config.getBackIcon();
        int titleColorRes = config.getTitleColor();
        int titleColor = ContextCompat.getColor(acontext, titleColorRes);
        // A zero background keeps whatever background the layout set.
        if (backroundRes != 0)
            toolbar.setBackgroundResource(backroundRes);

        // Non-empty resource text wins over titleText. titleRes must be a valid string id, because
        // getString is always called with it.
        String title = getString(config.getTitleRes());
        if ("".equals(title)) {
            title = config.getTitleText();
        }

        String altTitle = getString(config.getAltTitleRes());
        if ("".equals(altTitle)) {
            altTitle = config.getAltTitleText();
        }

        // SRC_IN keeps the icon's shape and fills it with the back icon color.
        backButton.setImageResource(backIconRes);
        backButton.setColorFilter(backIconColor, PorterDuff.Mode.SRC_IN);

        titleView.setTextColor(titleColor);
        setTextOrHide(titleView, title);

        altTitleView.setTextColor(titleColor);
        setTextOrHide(altTitleView, altTitle);

        int doneRes = config.getDoneRes();
        if (doneRes != 0) {
            doneView.setText(doneRes);
            doneView.setContentDescription(acontext.getString(doneRes));
        } else {
            doneView.setVisibility(View.INVISIBLE);
        }

        int editRes = config.getEditRes();
        // A zero editRes leaves the edit view as initToolbarViews left it, invisible.
        if (editRes != 0) {
            editView.setText(editRes);
            editView.setContentDescription(acontext.getString(editRes));
        }

        int actionIconRes = config.getActionIcon();
        if (actionIconRes != 0) {
            actionIconView.setImageResource(actionIconRes);
            actionIconView.setVisibility(View.VISIBLE);
            // A zero color, from an unset or failed lookup, leaves the icon untinted.
            if (actionIconColor != 0) {
                actionIconView.setColorFilter(actionIconColor, PorterDuff.Mode.SRC_IN);
            }
        } else {
            actionIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: the toolbar layout is set before views are bound, views are bound before
     * initToolbarViews, and content is inflated last. Subclasses that call super.onCreate first
     * can therefore find their content views right after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.logDebug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abstoolbar);

        // get all the views
        backButton = findViewById(R.id.imgBack);
        actionIconView = findViewById(R.id.imgAction);
        extraIconView = findViewById(R.id.imgExtra);
        titleView = findViewById(R.id.txtTitle);
        altTitleView = findViewById(R.id.txtAltTitle);
        doneView = findViewById(R.id.txtDone);
        editView = findViewById(R.id.txtEdit);
        actionButton = findViewById(R.id.btnAction);
        toolbar = findViewById(com.tornevan.circle.R.id.toolbar);

        // defaults
        backButton.setContentDescription(getString(R.string.back));
        titleView.setSelected(true);

        // views
        initToolbarViews();

        // content area
        inflateContent();
    }

	/**
	 * Inflating with a null parent drops the XML root's layout attributes, so the view is added
	 * with explicit MATCH_PARENT params to fill activitycontainer.
	 */
	protected void inflateContent() {
		LayoutInflater inflater = (LayoutInflater) this
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View exactview = createContentView();
		if (exactview == null) {
			exactview = inflater.inflate(getLayoutResId(), null, false);
		}
		RelativeLayout.LayoutParams alp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		ViewGroup main = findViewById(R.id.activitycontainer);
		main.addView(exactview, alp);
	}
}
