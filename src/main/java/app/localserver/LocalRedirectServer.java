/*
 * Embedded HTTP server that answers every request with a temporary redirect. The target is chosen
 * by the native redirect mode from the configured redirect URL list. ServerManager builds it
 * either on localhost or on an explicit address list, and the Context is held only weakly.
 */
package app.localserver;

import android.content.Context;

import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circlego.logic.VPNJNI;

import java.lang.ref.WeakReference;
import java.net.InetAddress;

import app.network.NetworkUtils;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.response.Response;

import redirect.RedirectUrlProvider;
import logging.Logger;

public class LocalRedirectServer extends NanoHTTPD {
  private static final String TAG = "je.a";
  private WeakReference<Context> contextRef;

  LocalRedirectServer(Context context, int redirectPort) {
    super("localhost", redirectPort);
    contextRef = new WeakReference<>(context);
  }

  LocalRedirectServer(Context context, InetAddress[] addrs, int redirectPort) {
    super(null, addrs, redirectPort);
    contextRef = new WeakReference<>(context);
  }

  @Override
  public Response serve(IHTTPSession sess) {
    Logger.debug(TAG, "serve");
    String uri;

    int redirectMode = VPNJNI.getRedirectMode();

    Context context = contextRef.get();
    String ip = NetworkUtils.getWifiIpAddress(context);
    String[] redirectUrls = RedirectUrlProvider.getRedirectUrls(context);
    String message;
    // The mode indexes the URL list, so a negative or too-large mode, for example 3 with three
    // URLs, yields an empty Location.
    if (redirectMode >= 0 && redirectMode < redirectUrls.length) {
      if (CircleUtils.isChromeOsArcDevice(context)) {
        // On ChromeOS ARC devices the query adds a=1 and the Wi-Fi IP as serverip, for example
        // URL/?a=1&serverip=192.168.1.5.
        message = String.format("%s/?a=1&serverip=%s", redirectUrls[redirectMode], ip);
      } else {
        message = redirectUrls[redirectMode];
      }
    } else {
      message = "";
    }
    uri = message;
    Logger.debug(TAG, "serve redirectMode=" + redirectMode + ", redirectUrl=" + uri);
    message = "<html><body>Redirected: <a href=\"" + uri +
            "\">" + uri + "</a></body></html>";
    // The HTML body repeats the link for clients that don't follow the Location header. The cache
    // headers keep the redirect from being stored, so every request reaches the server again.
    Response response = Response.newFixedLengthResponse(org.nanohttpd.protocols.http.response.Status.TEMPORARY_REDIRECT, "text/html", message);
    response.addHeader("Cache-Control", "No-Cache");
    response.addHeader("Expires", "Sun, 18 Nov 1990 04:00:00 GMT");
    response.addHeader("Location", uri);
    return response;
  }
}
