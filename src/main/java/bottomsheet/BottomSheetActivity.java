/*
 * Hosts a bottom-sheet option list whose actions go to a presenter obtained from the subclass's
 * createPresenter in onCreate. Activity results are logged and handed to that presenter, and a
 * permission result carrying the GRANTPERMISSION code launches the camera only when exactly two
 * permissions come back granted. The presenter is null until onCreate has run, so both callbacks
 * rely on it having completed.
 */
package bottomsheet;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.core.BasePhotoHandler;
import app.ui.bottomsheet.BottomSheetListActivity;
import com.tornevan.circle.R;
import com.tornevan.common.Constants;
import logging.Logger;

public abstract class BottomSheetActivity
        extends BottomSheetListActivity {

    private static final String TAG = "re.a";

    protected BasePhotoHandler presenter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final String METHOD = "onActivityResult";
        Logger.debug(TAG, String.format("%s requestCode %s, resultCode %s, intent data %s",
                METHOD, requestCode, resultCode, data));
        // Forwards every result to the presenter, whatever its request code.
        presenter.handleActivityResult(TAG, requestCode, resultCode, data);
    }

    protected abstract BasePhotoHandler createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constants.REQUEST_RESULT_CODE.GRANTPERMISSION.value()) {
            // Both entries must be granted; a result with one or three entries, or any denial,
            // falls to the logged branch and nothing launches.
            if (grantResults.length == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Logger.debug(TAG, "onRequestPermissionsResult granted");
                presenter.launchCamera();
            } else {
                //not granted
                Logger.debug(TAG, "onRequestPermissionsResult denied");
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bottomsheet;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.rvBottomSheetOptions;
    }
}
