package app.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.telleria.circlehome.model.CircleMediaDatabase;

import java.lang.reflect.Constructor;

import host.AndroidKeyStoreStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's encrypted store: a stored value is read back by a new store over the same file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureStoreTest {

    @Before
    public void installKeyStore() {
        AndroidKeyStoreStandIn.install();
    }

    @Test
    public void storedValueReadsBackAfterANewInstance() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        open(ctx).storeValue("currentPid", "42");

        assertEquals("42", open(ctx).getValue("currentPid"));
    }

    /**
     * A new CircleMediaDatabase, as the app builds it once per process. CircleMediaDatabase.get
     * keeps the first one for good (possibly an earlier test's), so the private constructor is
     * called directly.
     */
    private static SecureStore open(Context ctx) throws Exception {
        Constructor<CircleMediaDatabase> constructor =
                CircleMediaDatabase.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        return constructor.newInstance(ctx);
    }
}
