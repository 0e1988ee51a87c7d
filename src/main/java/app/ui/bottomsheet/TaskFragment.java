package app.ui.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.telleria.circlehome.ui.UiHelper;
import com.tornevan.circle.R;

import logging.Logger;

/**
 * Loading overlay that the task runners put over the activity content while their tasks run.
 * Subclasses inflate their own layout into rootLayout and call startLoading once it is set up.
 */
public class TaskFragment extends Fragment {
    private static final String TAG = TaskFragment.class.getCanonicalName();

    protected RelativeLayout rootLayout;
    protected ImageView loadingImage;
    protected View loadingBackground;

    private boolean loading;

    public TaskFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.activity_syncui, container, false);
        loadingImage = rootLayout.findViewById(R.id.imgUISyncLoading);
        loadingBackground = rootLayout.findViewById(R.id.bgUISyncLoading);
        UiHelper.startSpinner(loadingImage, false, getContext());
        startLoading();
        return rootLayout;
    }

    /**
     * Marks the overlay as showing; from here on back presses are answered by onBackPressed.
     */
    protected void startLoading() {
        Logger.debug(TAG, "startLoading");
        loading = true;
    }

    /**
     * Back does not leave while the tasks run. The loading image pulses once (1.0 to 1.2 and back
     * over 240 ms) to show the press was noticed.
     */
    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed loading=" + loading);
        if (!loading || loadingImage == null) {
            return;
        }
        loadingImage.animate().cancel();
        loadingImage.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120)
                .withEndAction(() -> loadingImage.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120));
    }
}
