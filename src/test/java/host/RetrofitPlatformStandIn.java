package host;

import java.lang.reflect.Constructor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for Retrofit: on a device Retrofit sees the Dalvik VM and hands each answer of an
 * enqueued call to the main thread; on the host's JVM it would answer on the network thread. This
 * makes it pick its Android platform, as on a device.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class RetrofitPlatformStandIn {

    @Implementation
    protected static Object findPlatform() throws ReflectiveOperationException {
        Constructor<?> android = Class.forName("retrofit2.Platform$Android", true,
                RetrofitPlatformStandIn.class.getClassLoader()).getDeclaredConstructor();
        android.setAccessible(true);
        return android.newInstance();
    }
}
