/*
 * Runs a NanoHTTPD server that answers two kinds of request. /api/USERPHOTO returns the
 * "photoResponse" value stored in CircleMediaDatabase, and every other URI returns the contents of
 * userinfo.bin from the app data directory. Both paths first check the session with
 * isLocalHostSession, and a non-local request still passes when CircleUtils.isChromeOsArcDevice is
 * true for the context. The user info file is parsed to JSON by readUserInfoJson and handed to
 * CircleResponseParser.buildUserInfoWithTime, and if no valid string comes back the raw file bytes
 * are streamed instead.
 */
package app.localserver;

import android.content.Context;

import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.core.util.Validation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

import com.telleria.circlehome.model.CircleMediaDatabase;
import app.database.CircleResponseParser;
import app.device.DeviceHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.response.Response;

import logging.Logger;

/**
 * Local web server that serves the stored user info and user photo response.
 */
public class UserInfoServer extends NanoHTTPD {
  private static final String TAG = "je.c";
  /**
   * Set to the application context of the constructor argument, so a null argument throws in the
   * constructor; serve still tests this field for null.
   */
  private Context context;

  UserInfoServer(int userInfoPort, Context context) {
    super("localhost", userInfoPort);
    this.context = context.getApplicationContext();
  }

  UserInfoServer(InetAddress[] addrs, int userInfoPort, Context context) {
    super(null, addrs, userInfoPort);
    this.context = context.getApplicationContext();
  }

  /**
   * Joins every line with a trailing '\n', so "{}" read from a one-line file becomes "{}\n" before
   * parsing; a read error or a JSON parse error is logged and gives null rather than an exception.
   */
  private JSONObject readUserInfoJson(FileInputStream stream) {
    BufferedReader streamReader = new BufferedReader(new InputStreamReader(stream));
    StringBuilder responseStrBuilder = new StringBuilder();

    String inputStr;
    try {
      while ((inputStr = streamReader.readLine()) != null)
        responseStrBuilder.append(inputStr).append('\n');
    } catch (IOException e) {
      Logger.warn(TAG, "Error reading USERINFO from file: " + e.getMessage());
      return null;
    }

    JSONObject userInfo = null;
    try {
      userInfo = new JSONObject(responseStrBuilder.toString());
    } catch (JSONException e) {
      Logger.warn(TAG, "Couldn't convert USERINFO to JSON: " + e.getMessage());
      return null;
    }

    return userInfo;
  }

  private boolean isLocalHostSession(IHTTPSession sess) {
    if (sess == null) {
      Logger.warn(TAG, "isLocalHostSession null session");
      return false;
    }

    String remoteIpAddress = sess.getRemoteIpAddress();
    String remoteHostName = sess.getRemoteHostName();
    Logger.debug(TAG, "isLocalHostSession getRemoteIpAddress=" + remoteIpAddress);
    Logger.debug(TAG, "isLocalHostSession getRemoteHostName=" + remoteHostName);
    if (!("127.0.0.1".equals(remoteIpAddress) || "::1".equals(remoteIpAddress))) {
      Logger.warn(TAG, "isLocalHostSession requesting ip is not local");
      return false;
    }

    if (!"localhost".equals(remoteHostName)) {
      Logger.warn(TAG, "isLocalHostSession requesting host is not local");
      return false;
    }

    Logger.warn(TAG, "isLocalHostSession verified requester as localhost");
    return true;
  }

  // Serves the photo response for /api/USERPHOTO and the user info file for any other uri.
  @Override
  public Response serve(IHTTPSession session) {
    Response response;
    String uri = session.getUri();
    Logger.debug(TAG, "serve: uri: " + uri);

    if ("/api/USERPHOTO".equals(uri))   {
      Logger.debug(TAG, "Serve api/USERPHOTO");
      // The request is refused only when both tests fail: a remote caller on a ChromeOS ARC device
      // is still served.
      if (!isLocalHostSession(session) && !CircleUtils.isChromeOsArcDevice(context)) {
        Logger.warn(TAG, "serve UserInfoServer external request");
        response = Response.newFixedLengthResponse(org.nanohttpd.protocols.http.response.Status.FORBIDDEN, "text/html", "");
        response.addHeader("Access-Control-Allow-Origin", "*");
        return response;
      }
      String response_str = CircleMediaDatabase.get(context)
              .getValue("photoResponse");
      // Defaults to 204 with an empty body and is replaced by 200 JSON only when the stored value
      // passes Validation.isValid.
      response = Response.newFixedLengthResponse(org.nanohttpd.protocols.http.response.Status.NO_CONTENT,
              "text/html", "");
      if (Validation.isValid(response_str ))   {
        response = Response.newFixedLengthResponse(org.nanohttpd.protocols.http.response.Status.OK, "application/json", response_str );
      }
    } else {
      Logger.debug(TAG, "Serve api/USERINFO");
      if (!isLocalHostSession(session) && !CircleUtils.isChromeOsArcDevice(context)) {
        Logger.warn(TAG, "serve UserInfoServer external request");
        response = Response.newFixedLengthResponse(org.nanohttpd.protocols.http.response.Status.FORBIDDEN, "text/html", "");
        response.addHeader("Access-Control-Allow-Origin", "*");
      } else if (context == null) {
          Logger.warn(TAG, "serve UserInfoServer null context");
          response = Response.newFixedLengthResponse(org.nanohttpd.protocols.http.response.Status.OK, "text/html", "");
          response.addHeader("Access-Control-Allow-Origin", "*");
      } else {
        FileInputStream userInfoIn = null;
        // Stays 0 when the file is missing, which makes the check below return INTERNAL_ERROR.
        int userInfoFileLength = 0;
        File file = new File(DeviceHelper.getDataDir(context) + "/userinfo.bin");
        boolean exists = file.exists();
        if (!exists) {
          Logger.warn(TAG, "serve UserInfoServer userinfo file does not exist");
        } else {
          try {
            userInfoIn = new FileInputStream(file);
          } catch (FileNotFoundException e) {
              Logger.logException(TAG, "serve UserInfoServer userinfo file not found", e);
              response = Response.newFixedLengthResponse(org.nanohttpd.protocols.http.response.Status.OK, "text/html", "");
              response.addHeader("Access-Control-Allow-Origin", "*");
              return response;
          }
          // The long length is cast to int, so the recorded length is only correct for files below
          // Integer.MAX_VALUE bytes.
          userInfoFileLength = (int) file.length();
          Logger.debug(TAG, "serve UserInfoServer: fileLength=" + userInfoFileLength);
        }
        try {
          Logger.debug(TAG, "serve UserInfoServer: creating response with stream "+
              (userInfoIn == null ? -1 : userInfoIn.available()));
          // The IllegalStateException is thrown only to reach the catch below that returns 500; an
          // IOException from available() is only logged and serving goes on.
          if(userInfoIn == null || userInfoFileLength <= 0)
            throw new IllegalStateException("No USERINFO");
        } catch (IOException e) {
            Logger.debug(TAG, "serve: UserInfoServer: error getting available bytes");
        } catch (IllegalStateException e) {
          return Response.newFixedLengthResponse(org.nanohttpd.protocols.http.response.Status.INTERNAL_ERROR, "application/text", "");
        }
        // readUserInfoJson gives null on read or parse failure, and that null is passed straight
        // to buildUserInfoWithTime.
        String userInfoJsonStr = CircleResponseParser.buildUserInfoWithTime(
            readUserInfoJson(userInfoIn));
        if (Validation.isValid(userInfoJsonStr)) {
          response = Response.newFixedLengthResponse(org.nanohttpd.protocols.http.response.Status.OK,
              "application/json",
              userInfoJsonStr);
        } else {
          try {
            // The first stream has already been read to the end by readUserInfoJson, so it is
            // closed and the file opened again before its raw bytes are sent with the length
            // recorded earlier.
            userInfoIn.close();
            userInfoIn = new FileInputStream(file);
          } catch (IOException e) {
            Logger.logException(TAG, "serve UserInfoServer userinfo file could not be reopened", e);
            return Response.newFixedLengthResponse(org.nanohttpd.protocols.http.response.Status.INTERNAL_ERROR, "application/text", "");
          }
          response = Response.newFixedLengthResponse(org.nanohttpd.protocols.http.response.Status.OK, "application/json",
              userInfoIn, userInfoFileLength);
        }
      }
    }
    // Reached with a 204 or 200 photo response, a 403 or empty 200 user info response, or a 200
    // JSON or raw-file user info response.
    return response;
  }

}
