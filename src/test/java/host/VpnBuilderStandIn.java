package host;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The host's stand-in for the platform side of VpnService.Builder, which Robolectric does not
 * provide: addresses, routes and DNS servers given as text are parsed as the platform does (its
 * InetAddress.parseNumericAddress is not in the JVM), and establish() hands back a descriptor of a
 * plain file in place of a tun interface. Registered for every run in robolectric.properties; the app's code
 * never names it.
 */
@Implements(VpnService.Builder.class)
public class VpnBuilderStandIn {
    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws UnknownHostException {
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws UnknownHostException {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) throws UnknownHostException {
        return builder.addDnsServer(InetAddress.getByName(address));
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return new Tun(ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE));
    }

    /**
     * The descriptor handed back; its number is given here, as Robolectric reads it from the JVM's
     * FileDescriptor by reflection, which the JVM's module rules refuse.
     */
    private static final class Tun extends ParcelFileDescriptor {
        private static int next = 100;
        private final int fd = next++;

        Tun(ParcelFileDescriptor file) {
            super(file);
        }

        @Override
        public int getFd() {
            return fd;
        }
    }
}
