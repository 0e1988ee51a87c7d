package com.tornevan.circlego.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import com.telleria.circlehome.net.utils.RetrofitUtils;

import java.net.InetAddress;
import java.util.ArrayList;

import app.device.DeviceHelper;
import app.http.interceptors.UserAgentInterceptor;
import he.AuthInterceptor;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Clients and base URLs for the kid device's calls to the "gomi" host.
 */
public class ClientFactory {

    /**
     * A client that sends the app's User-Agent and the device's gotoken.
     */
    public static OkHttpClient.Builder newHttpClientBuilder(Context context) {
        return RetrofitUtils.newClientBuilder()
                .addInterceptor(new UserAgentInterceptor(context))
                .addInterceptor(new AuthInterceptor(context));
    }

    /**
     * https on the host given, at the port configured for "gomi".
     */
    public static HttpUrl.Builder urlBuilder(String host) {
        return urlBuilderWithIndex(host, DeviceHelper.getDeviceIndex("gomi"));
    }

    /**
     * https on the host given, at the port given (a device index is a configured port).
     */
    public static HttpUrl.Builder urlBuilderWithIndex(String host, int index) {
        return new HttpUrl.Builder().scheme("https").host(host).port(index);
    }

    /**
     * The DNS servers of the active network, as address strings; empty when there is none.
     */
    public static ArrayList<String> getDefaultDnsServers(Context context) {
        ArrayList<String> servers = new ArrayList<>();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
        if (properties != null) {
            for (InetAddress address : properties.getDnsServers()) {
                servers.add(address.getHostAddress());
            }
        }
        return servers;
    }
}
