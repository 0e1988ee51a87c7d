/*
 * Builds SOAP envelopes for a fixed set of router service calls, posts them over HTTP and hands
 * the outcome to a callback. RequestFactory.build fills a SoapRequest's service, method and body.
 * The SoapRequest then derives the SOAPAction header from service and method, and wraps the body
 * in a method element inside an envelope. sendRequest performs the blocking POST and reads the
 * whole reply, and sendRequestAsync runs that same call on HttpCommand's executor. The static port
 * is shared by every request and is read only when a request actually starts, so setPort also
 * affects requests that are already queued but not yet running.
 */
package com.telleria.circlehome.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.telleria.circlehome.utils.AppLog;
import com.tornevan.core.net.HttpCommand;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

@SuppressLint("StaticFieldLeak")
public class NGSOAPClient {

    private static final String TAG = NGSOAPClient.class.getCanonicalName();

    /**
     * Read on every call to getServiceHost, so a setPort call takes effect on the next request
     * without any other reset.
     */
    private static int port = 5000;

    /**
     * Rebuilds the URL from the current port on each call; with the default port the path is the
     * fixed host followed by ":5000/soap/server_sa/".
     */
    public static String getServiceHost() {
        String serviceHost = "http://www.routerlogin.net:" + port + "/soap/server_sa/";
        return serviceHost;
    }

    /**
     * For each sendRequest exactly one of these runs: onError if any exception was caught,
     * otherwise onResponse. Both run on the thread that ran sendRequest, so after sendRequestAsync
     * they arrive on an executor thread.
     */
    public interface ResponseCallback {
        public void onResponse(SoapResponse response);

        public void onError(String error);
    }

    //sendRequestAsync
    public static void sendRequestAsync(final SoapRequest request, final ResponseCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                NGSOAPClient.sendRequest(request, callback);
                return null;
            }
        }.executeOnExecutor(HttpCommand.getExecutor());
    }

    //sendRequest
    public static void sendRequest(SoapRequest request, ResponseCallback callback) {
        // These three locals decide after the try which callback fires and what it receives.
        Exception error = null;
        int responseCode = -1;
        String responseStr = null;
        URL destUrl = null;
        String serviceHost = getServiceHost();
        AppLog.logDebug(TAG, "sendRequest serviceHost: " + serviceHost);
        AppLog.logDebug(TAG, "sendRequest service: " + request.service);
        AppLog.logDebug(TAG, "sendRequest method: " + request.method);
        try {
            destUrl = new URL(serviceHost);
            HttpURLConnection conn = (HttpURLConnection) destUrl.openConnection();
            conn.setConnectTimeout(request.connectTimeout);
            conn.setReadTimeout(request.readTimeout);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The SOAPAction header names the target call; for example, service "ParentalControl"
            // with method "Authenticate" yields an action ending in
            // ":service:ParentalControl:1#Authenticate".
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setRequestProperty("SOAPAction", request.getSoapAction());
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Pragma", "no-cache");

            AppLog.logDebug(TAG, "sendRequest opening output stream");
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            AppLog.logDebug(TAG, "sendRequest writing soap request data");
            dos.writeBytes(request.getEnvelope());
            AppLog.logDebug(TAG, "sendRequest done writing soap request data");

            // The body must be fully written and the stream closed before getResponseCode, which
            // waits for the server's reply.
            dos.flush();
            dos.close();
            AppLog.logDebug(TAG, "sendRequest closed output stream");

            // Get response data.
            AppLog.logDebug(TAG, "sendRequest reading response");
            // For a status of 400 or above, HttpURLConnection.getInputStream throws IOException,
            // so such replies reach onError with the exception message and never reach onResponse.
            responseCode = conn.getResponseCode();
            AppLog.logDebug(TAG, "sendRequest status=" + responseCode);
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            // InputStreamReader without a charset uses the platform default, which is UTF-8 on
            // Android.
            Reader reader = new BufferedReader(new InputStreamReader(bis));
            StringBuilder responseBuilder = new StringBuilder();
            int contentLength = conn.getContentLength();
            // With no Content-Length header the length is -1, so the loop drains the stream into
            // responseBuilder. Setting the length to 0 afterwards makes the sized read below a
            // no-op.
            if (contentLength < 0) {
                char[] buf = new char[4096];
                int n;
                while ((n = reader.read(buf)) != -1) {
                    responseBuilder.append(buf, 0, n);
                }
                contentLength = 0;
            }
            // When the header gives a length, chars is sized to it. If the stream ends early, read
            // returns -1, the loop stops with a warning, and the unfilled tail of chars stays
            // zero-valued and is still appended below.
            char chars[] = new char[contentLength];
            int c = 0;
            // index advances by each read's count, because a single read may return fewer chars
            // than requested.
            for (int index = 0; index < contentLength; index += c) {
                c = reader.read(chars, index, contentLength - index);
                if (c <= 0) {
                    AppLog.logWarning(TAG, "sendRequestError reading response");
                    break;
                }
            }
            // Both paths end in one string: either the drained text (chars is then empty) or the
            // sized array (the builder is then empty).
            responseStr = responseBuilder.append(chars).toString();
            AppLog.logDebug(TAG, "response string: " + responseStr);
            conn.disconnect();
            bis.close();
            reader.close();
        } catch (MalformedURLException e) {
            error = e;
            AppLog.logErrorWithThrowable(TAG, "MalformedUrlException mCommandStr=" + request.getSoapAction(), e);
            AppLog.logWarning(TAG, "MalformedUrlException");
        } catch (IOException e) {
            error = e;
            AppLog.logErrorWithThrowable(TAG, "IOException mCommandStr=" + request.getSoapAction(), e);
            AppLog.logWarning(TAG, "IOException");
        } catch (Exception e) {
            error = e;
            AppLog.logErrorWithThrowable(TAG, "Exception mCommandStr=" + request.getSoapAction(), e);
            AppLog.logWarning(TAG, "Exception");
        }
        // callback must be non-null; it is invoked exactly once per call.
        if (error != null) {
            callback.onError(error.getMessage());
        } else {
            SoapResponse response = new SoapResponse();
            response.statusCode = responseCode;
            response.responseText = responseStr;
            callback.onResponse(response);
        }
    }

    //setPort
    public static void setPort(int port) {
        AppLog.logDebug(TAG, "setPort " + port);
        NGSOAPClient.port = port;
    }

    /**
     * Each constant selects one branch in RequestFactory.build.
     */
    public enum RequestType {
        AUTHORIZE, ENABLECIRCLE, ENABLEOPENDNS, QUERYOPENDNSSTATUS, CHECKNEWFIRMWARE, CONFIGSTART, CONFIGFINISHED, UPDATENEWFIRMWARE, CHECKANDDOWNLOADFWALL, UPDATENEWFIRMWARE2
    }

    public static class RequestFactory {

        /**
         * Argument contract: AUTHORIZE needs a username and a password, while ENABLECIRCLE,
         * ENABLEOPENDNS, CHECKNEWFIRMWARE and UPDATENEWFIRMWARE need one value each. Too few args
         * throws ArrayIndexOutOfBoundsException. Only the AUTHORIZE values are XML-escaped; other
         * args are inserted as given. A null or unmatched type returns a request whose fields are
         * all null.
         */
        public static SoapRequest build(RequestType requestType, String... args) {
            SoapRequest request = new SoapRequest();
            String body = "";
            if (requestType == RequestType.AUTHORIZE) {
                request.service = "ParentalControl";
                request.method = "Authenticate";
                body = "<NewUsername>%s</NewUsername><NewPassword>%s</NewPassword>";
                // Example: args "a&b" and "p<1" give
                // "<NewUsername>a&amp;b</NewUsername><NewPassword>p&lt;1</NewPassword>".
                request.body = String.format(Locale.ENGLISH, body, escapeXml(args[0]), escapeXml(args[1]));
            } else if (requestType == RequestType.ENABLECIRCLE) {
                request.service = "ParentalControl";
                request.method = "EnableCircleParentalControl";
                body = "<NewEnable>%s</NewEnable>";
                request.body = String.format(Locale.ENGLISH, body, args[0]);
            } else if (requestType == RequestType.ENABLEOPENDNS) {
                request.service = "ParentalControl";
                request.method = "EnableParentalControl";
                body = "<NewEnable>%s</NewEnable>";
                request.body = String.format(Locale.ENGLISH, body, args[0]);
            } else if (requestType == RequestType.QUERYOPENDNSSTATUS) {
                request.service = "ParentalControl";
                request.method = "GetEnableStatus";
                request.body = "";
            } else if (requestType == RequestType.CHECKNEWFIRMWARE) {
                request.service = "DeviceConfig";
                request.method = "CheckAppNewFirmware";
                body = "<CheckDurationSecond>%s</CheckDurationSecond>";
                request.body = String.format(Locale.ENGLISH, body, args[0]);
            } else if (requestType == RequestType.CONFIGSTART) {
                request.service = "DeviceConfig";
                request.method = "ConfigurationStarted";
                body = "<NewSessionID>%s</NewSessionID>";
                // Ignores args and sends the same constant that getEnvelope places in the
                // SessionID header.
                request.body = String.format(Locale.ENGLISH, body, "A7D88AE69687E58D9A00");
            } else if (requestType == RequestType.CONFIGFINISHED) {
                request.service = "DeviceConfig";
                request.method = "ConfigurationFinished";
                body = "<NewStatus>ChangesApplied</NewStatus>";
                request.body = body;
            } else if (requestType == RequestType.UPDATENEWFIRMWARE) {
                request.service = "DeviceConfig";
                request.method = "UpdateNewFirmware";
                body = "<YesOrNo>%s</YesOrNo>";
                request.body = String.format(Locale.ENGLISH, body, args[0]);
            } else if (requestType == RequestType.CHECKANDDOWNLOADFWALL) {
                request.service = "DeviceConfig";
                request.method = "CheckAndDownloadNewFirmwareAll";
                request.body = "";

            } else if (requestType == RequestType.UPDATENEWFIRMWARE2) {
                request.service = "DeviceConfig";
                request.method = "UpdateNewFirmware2";
                request.body = "";

            }
            return request;
        }

        // Escapes XML special characters so user-supplied values cannot alter the SOAP body.
        private static String escapeXml(String value) {
            if (value == null) {
                return null;
            }
            return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&apos;");
        }
    }

    /**
     * Plain result holder; responseText is the raw reply XML, unparsed, and statusCode is whatever
     * getResponseCode returned.
     */
    public static class SoapResponse {

        public int statusCode;
        public String responseText;

    }

    /**
     * Public mutable fields read by sendRequest. Both timeouts are in milliseconds and default to
     * 20 seconds each.
     */
    public static class SoapRequest {

        final String TAG = NGSOAPClient.TAG + ".NGSOAPRequest";

        public String service = null;
        public String method = null;
        public String body = null;
        public int readTimeout = 20000;
        public int connectTimeout = 20000;

        /**
         * A null service or method is written as "null" in the action string.
         */
        public String getSoapAction() {
            String soapAction = String.format(Locale.ENGLISH, "urn:NETGEAR-ROUTER:service:%s:1#%s", service, method);
            AppLog.logDebug(TAG, "getAction()=" + soapAction);
            return soapAction;
        }

        public String getBody2() {
            // The body is inserted as-is, so it must already be well-formed XML; for example,
            // method "GetEnableStatus" with an empty body gives
            // "<GetEnableStatus></GetEnableStatus>".
            String soapBody = String.format(Locale.ENGLISH, "<%s>%s</%s>", method, body, method);
            AppLog.logDebug(TAG, "getBody() for method " + method);
            return soapBody;
        }

        /**
         * Calls getBody2 every time, so field changes made after build show up in the envelope.
         * sendRequest and toString each rebuild and log it.
         */
        public String getEnvelope() {
            String envelope = String.format(Locale.ENGLISH,
                    "<?xml version=\"1.0\" encoding=\"utf-8\" ?><v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header><SessionID>A7D88AE69687E58D9A00</SessionID></v:Header><v:Body>%s</v:Body></v:Envelope>", getBody2());
            AppLog.logDebug(TAG, "getData() for method " + method);
            return envelope;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "data=%s", getEnvelope());
        }

    }

}
