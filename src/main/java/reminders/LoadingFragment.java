package reminders;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telleria.circlehome.utils.AppLog;

/**
 * Loading overlay shown over the dashboard WebView while a page loads. It takes the touches
 * meant for the page beneath it; hide() takes it away and gives the page back.
 */
public class LoadingFragment extends Fragment {
    private static final String TAG = LoadingFragment.class.getCanonicalName();

    private final WebView webView;

    public LoadingFragment() {
        this(null);
    }

    public LoadingFragment(WebView webView) {
        this.webView = webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.WHITE);
        root.setClickable(true);
        ProgressBar progressBar = new ProgressBar(inflater.getContext());
        progressBar.setIndeterminate(true);
        root.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    /**
     * Removes the overlay at once, whatever the page load is doing.
     */
    public void hide() {
        AppLog.logDebug(TAG, "hide");
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (webView != null) {
            webView.setEnabled(true);
        }
    }
}
