package app.ui.bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The result path every background task of the app takes: doInBackground, then the callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskTest {

    /** Reports through a callback of its own, as the sync tasks do. */
    static class CallbackTask extends Task<Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            new Thread(this::markSuccess).start();
            awaitResult();
            return success;
        }
    }

    @Test
    public void resultReachesTheCallbackOnTheMainThread() {
        List<Boolean> results = new ArrayList<>();
        CallbackTask task = new CallbackTask();
        task.setExecutor(Runnable::run);
        task.setCallback(results::add);

        task.execute();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(true), results);
        assertFalse(task.isActive());
    }

    @Test
    public void cancelledTaskReportsNothing() {
        List<Boolean> results = new ArrayList<>();
        CallbackTask task = new CallbackTask();
        task.setCallback(results::add);
        task.cancel(true);

        task.execute();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(), results);
    }
}
