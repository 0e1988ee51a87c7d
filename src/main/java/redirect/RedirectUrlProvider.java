package redirect;

import android.content.Context;

import com.telleria.circlehome.model.AmplifyConfigManager;

/**
 * The pages LocalRedirectServer sends a filtered request to, indexed by the VPN engine's redirect
 * mode: the configured "redirect" host, then "redirect_cert" (the page for devices that have the
 * app's certificate installed).
 */
public class RedirectUrlProvider {
    private static final String[] HOST_NAMES = {"redirect", "redirect_cert"};

    public static String[] getRedirectUrls(Context context) {
        AmplifyConfigManager hosts = AmplifyConfigManager.getInstance();
        String[] urls = new String[HOST_NAMES.length];
        for (int i = 0; i < HOST_NAMES.length; i++) {
            urls[i] = "https://" + hosts.getHostInContext(HOST_NAMES[i], context) + ":" + hosts.getPort(HOST_NAMES[i]);
        }
        return urls;
    }
}
