package com.tornevan.circlego.logic;

import android.content.Context;

import com.telleria.circlehome.logic.CircleResponseParser2;
import com.telleria.circlehome.net.JsonCallback;
import com.telleria.circlehome.net.StringCallback;
import com.telleria.circlehome.net.utils.RetrofitUtils;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;
import com.tornevan.circlego.net.ClientFactory;
import com.tornevan.circlego.net.CircleMediator.CircleMediatorCallback;
import com.tornevan.circlego.net.UserAuthClient;
import com.tornevan.core.util.Validation;

import api.ApiService;
import app.database.CircleDatabase2;
import app.database.CircleResponseParser;
import app.device.AuthPrefs;
import app.device.DeviceHelper;
import app.device.LogArchiver;
import app.storage.SecureStore;

import logging.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Static helpers for the "gomi" host that report to a CircleMediatorCallback. The checkin, notify,
 * refresh and register methods enqueue and return at once. downloadSettings and uploadLogs use
 * call.execute() and block the calling thread.
 */
public class GoServiceHelper {
  private static final String TAG = "com.tornevan.circlego.logic.a";
  /**
   * Sets 15-second connect and read timeouts. Only downloadSettings, buildUserCall and uploadLogs
   * apply it; the other calls keep whatever ClientFactory sets.
   */
  private static void setTimeouts(OkHttpClient.Builder builder) {
    builder.connectTimeout(15000L, TimeUnit.MILLISECONDS);
    builder.readTimeout(15000L, TimeUnit.MILLISECONDS);
  }

  public GoServiceHelper() {
  }

  /**
   * Checks in with the name stored under "deviceName". A null listener throws before any request
   * is made. Any status other than "not registered", when not mock-unauthorized, marks the device
   * registered, stores the check-in time and goes to onSuccess.
   */
  public static void checkinGoDevice(Context context, CircleMediatorCallback listener) throws IllegalArgumentException {
    Logger.logDebug(TAG, "checkinGoDevice");
    if (listener == null) {
      throw new IllegalArgumentException("checkinGoDevice Must supply non-null result listener");
    } else {
      String host = DeviceHelper.getHost(context, "gomi");
      HttpUrl.Builder urlBuilder = ClientFactory.urlBuilder(host);
      OkHttpClient.Builder httpClientBuilder = ClientFactory.newHttpClientBuilder(context);
      Retrofit retrofit = RetrofitUtils.buildRetrofit(urlBuilder, httpClientBuilder);
      ApiService apiService = retrofit.create(ApiService.class);
      final CircleDatabase2 db = CircleDatabase2.getDatabase(context);
      String deviceName = db.getValue("deviceName");
      // The callback keeps its own listener and context, set by bind() before enqueue; its fields
      // shadow the method's parameters.
      apiService.checkinDevice(deviceName).enqueue(new StringCallback() {
        private CircleMediatorCallback listener = null;
        private Context context;

        @Override
        public void onError(Exception ex) {
          Logger.logErrorWithThrowable(GoServiceHelper.TAG, "checkinGoDevice response exception: ", ex);
          if (this.listener != null) {
            this.listener.onFailure(ex.getMessage());
          }

        }

        @Override
        public void onStringResponse(String respStr) {
          Logger.logDebug(GoServiceHelper.TAG, "checkinGoDevice response=" + respStr + "=");
          // This body phrase is caught before JSON parsing, so a not-registered reply need not be
          // valid JSON.
          if (respStr != null && respStr.contains("Device not registered")) {
            this.listener.onFailure("not registered");
          } else {
            JSONObject respObj;
            try {
              respObj = new JSONObject(respStr);
            } catch (JSONException parseError) {
              Logger.logWarningWithThrowable(GoServiceHelper.TAG, "checkinGoDevice respStr=" + respStr, parseError);
              // Parse errors go through onError, so the listener gets the exception message.
              this.onError(parseError);
              return;
            }

            String status;
            try {
              // A missing "status" key is reported with the JSON error message, not as "not
              // registered".
              status = respObj.getString("status");
            } catch (JSONException statusError) {
              Logger.logInfo(GoServiceHelper.TAG, "checkinGoDevice invalid response");
              this.listener.onFailure(statusError.getMessage());
              return;
            }

            // The comparison ignores case, so "Not Registered" also fails. isMockUnauthorized
            // forces this failure path whatever the status.
            if (!"not registered".equalsIgnoreCase(status) && !DeviceHelper.isMockUnauthorized(this.context)) {
              DeviceHelper.handleRegisteredStatus(this.context, true);
              // Stored as Date.toString() text, while lastSettingsUpdate holds epoch millis.
              db.storeValue("lastCheckInTime", (new Date()).toString());
              if (this.listener != null) {
                this.listener.onSuccess(status);
              }
            } else {
              Logger.logWarning(GoServiceHelper.TAG, "checkinGoDevice not registered");
              this.listener.onFailure("not registered");
            }
          }

        }

        public StringCallback bind(Context ctx, CircleMediatorCallback l) {
          this.listener = l;
          this.context = ctx;
          return this;
        }
      }.bind(context, listener));
    }
  }

  /**
   * Blocks until the download ends. "success" is reported only if the HTTP call succeeded and
   * unpackSettings returned true. The listener is used on every path, so it must be non-null.
   */
  public static void downloadSettings(Context context, CircleMediatorCallback listener) {
    String host = DeviceHelper.getHost(context, "gomi");
    HttpUrl.Builder urlBuilder = ClientFactory.urlBuilder(host);
    OkHttpClient.Builder httpClientBuilder = ClientFactory.newHttpClientBuilder(context);
    setTimeouts(httpClientBuilder);
    Retrofit retrofit = RetrofitUtils.buildRetrofit(urlBuilder, httpClientBuilder);
    ApiService apiService = retrofit.create(ApiService.class);
    Call<ResponseBody> call = apiService.downloadSettings();

    try {
      Response<ResponseBody> response = call.execute();
      String requestDetails = RetrofitUtils.describeCall(call);
      Logger.logDebug(TAG, "downloadSettingsHelper requestDetails=" + requestDetails);
      long mts = RetrofitUtils.getRoundTripMillis(response);
      boolean successValue = response.isSuccessful();
      Logger.logDebug(TAG, String.format(Locale.ENGLISH, "downloadSettingsHelper command time=%d, success=%b", mts, successValue));
      if (successValue) {
        boolean settingsWritten = unpackSettings(context, response.body());
        Logger.logDebug(TAG, "downloadSettingsHelper unzipSuccess=" + settingsWritten);
        if (settingsWritten) {
          listener.onSuccess("success");
        } else {
          listener.onFailure("Unzip Settings file Error");
        }
      } else {
        listener.onFailure("Download Settings Error");
      }
    } catch (IOException e) {
      Logger.logErrorWithThrowable(TAG, "downloadSettingsHelper IOException", e);
      Logger.logWarning(TAG, "downloadSettingsHelper IOException");
      listener.onFailure(e.toString());
    }

  }

  /**
   * Builds, but does not run, the notifyUserChanged call for the stored "username", with the 15 s
   * timeouts.
   */
  private static Call<ResponseBody> buildUserCall(Context context) {
    String host = DeviceHelper.getHost(context, "gomi");
    HttpUrl.Builder urlBuilder = ClientFactory.urlBuilder(host);
    HttpUrl url = urlBuilder.build();
    OkHttpClient.Builder httpClientBuilder = ClientFactory.newHttpClientBuilder(context);
    setTimeouts(httpClientBuilder);
    OkHttpClient okHttpClient = httpClientBuilder.build();
    CircleDatabase2 db = CircleDatabase2.getDatabase(context);
    String username = db.getValue("username");
    Retrofit retrofit = RetrofitUtils.buildRetrofitForUrl(url, okHttpClient);
    ApiService apiService = retrofit.create(ApiService.class);
    return apiService.notifyUserChanged(username);
  }

  /**
   * Reads the whole body into memory and saves it as circle_settings.zip in the data dir. It then
   * extracts the three known entries as settings.bin, customs.bin and userinfo.bin there. Returns
   * false on IOException.
   */
  private static boolean unpackSettings(Context context, ResponseBody response) {
    Logger.logDebug(TAG, "handleSettingsResponse");
    InputStream inputStream = response.byteStream();
    boolean settingsWritten = false;

    byte responseBuffer[];
    try {
    	try (BufferedInputStream is = new BufferedInputStream(inputStream)) {
	      Logger.logVerbose(TAG, "handleSettingsResponse got input stream for response");
	      // contentLength() is -1 when the length is unknown, and the int cast keeps it negative.
	      int responseLength = (int)response.contentLength();
	      int hasRead;
	      // Buffer size: 8,000,000 bytes when the length is unknown, capped at 16,000,000,
	      // otherwise exact. A 250000-byte body gets a 250000-byte buffer.
	      if (responseLength < 0) {
	        Logger.logVerbose(TAG, "handleSettingsResponse Unknown response length, getContentLength=" + responseLength);
	        responseBuffer = new byte[8000000];
	      } else if (responseLength > 16000000) {
	        Logger.logVerbose(TAG, "handleSettingsResponse response length too long, getContentLength=" + responseLength);
	        responseBuffer = new byte[16000000];
	      } else {
	        Logger.logVerbose(TAG, "handleSettingsResponse getContentLength=" + responseLength);
	        responseBuffer = new byte[responseLength];
	      }
	
	      hasRead = 0;
	
	      int readLen;
	      // With a known length, reading stops once that many bytes are in. With an unknown
	      // length, only end of stream (-1) stops it.
	      while(hasRead < responseLength || responseLength < 0) {
	        int bufLen = responseBuffer.length;
	        readLen = bufLen - hasRead;
	        Logger.logVerbose(TAG, "handleSettingsResponse readLen=" + readLen);
	        int bytesRead = is.read(responseBuffer, hasRead, readLen);
	        Logger.logVerbose(TAG, "handleSettingsResponse bytesRead=" + bytesRead);
	        if (bytesRead > 0) {
	          hasRead += bytesRead;
	          Logger.logVerbose(TAG, "handleSettingsResponse hasRead=" + hasRead);
	        } else if (bytesRead == 0) {
	          Logger.logVerbose(TAG, "handleSettingsResponse No data read from response hasRead=" + hasRead);
	        } else {
	          Logger.logVerbose(TAG, "handleSettingsResponse reached end of response stream");
	          break;
	        }
	      }
	
	      Logger.logDebug(TAG, "handleSettingsResponse writing settings files response to file");
	      
	      String settingsZipFilename = "/circle_settings.zip";
	      String settingsZipFilepath = DeviceHelper.getDataDir(context) + settingsZipFilename;
	      FileOutputStream zipFileOutputStream = new FileOutputStream(settingsZipFilepath);
	
	      zipFileOutputStream.write(responseBuffer);
	      // The archive is read back from the file just written. responseBuffer is then reused as
	      // the copy buffer for each entry.
	      FileInputStream zipFis = new FileInputStream(settingsZipFilepath);
	      ZipInputStream zipInputStream = new ZipInputStream(zipFis);
	      File circleDataDir = DeviceHelper.getDataDir(context);
	      
	      ZipEntry zipEntry = zipInputStream.getNextEntry();
	      while (zipEntry != null) {
	        String fileName = zipEntry.getName();
	        Logger.logVerbose(TAG, "handleSettingsResponse Handling zip entry " + fileName);
	        String extractedFilename;
	        // Names containing / or \ are skipped, so every output path is the data dir plus one
	        // of three fixed names.
	        if (!fileName.contains("/") && !fileName.contains("\\")) {
	          // Suffix tests run in this order. An archive entry named "userinfo" becomes
	          // userinfo.bin. Two entries that map to the same name leave the later one's bytes,
	          // since FileOutputStream truncates.
	          if (fileName.endsWith("bin")) {
	            extractedFilename = "settings.bin";
	          } else if (fileName.endsWith("customs")) {
	            extractedFilename = "customs.bin";
	          } else if (fileName.endsWith("userinfo")) {
	            extractedFilename = "userinfo.bin";
	          } else {
	            Logger.logWarning(TAG, "handleSettingsResponse Unexpected file in archive: " + fileName);
	
	            try {
	              // An unrecognised entry is skipped. A ZipException here ends the walk, but the
	              // method still returns true.
	              zipEntry = zipInputStream.getNextEntry();
	              continue;
	            } catch (ZipException nextEntryError) {
	              Logger.logErrorWithThrowable(TAG, "handleSettingsResponse getNextEntry error ", nextEntryError);
	              break;
	            }
	          }
	
	          String filePath = circleDataDir.getAbsolutePath() + "/" + extractedFilename;
	          Logger.logVerbose(TAG, "handleSettingsResponse Writing compressed zip entry to file " + filePath);
	          FileOutputStream extractFos = new FileOutputStream(filePath);
	          int bytesIn;
	
	          try {
	            // If the first read fails, the entry is skipped after its target file has already
	            // been created empty.
	            bytesIn = zipInputStream.read(responseBuffer, 0, responseBuffer.length);
	          } catch (ZipException readError) {
	            Logger.logErrorWithThrowable(TAG, "", readError);
	            try {
	              zipEntry = zipInputStream.getNextEntry();
	              continue;
	            } catch (ZipException nextEntryError) {
	              Logger.logErrorWithThrowable(TAG, "handleSettingsResponse getNextEntry error ", nextEntryError);
	              break;
	            }
	          }
	
	          // Counts consecutive zero-length reads; any positive read resets it to 0.
	          int readZeroBytesCount = 0;
	          while (bytesIn != -1) {
	            Logger.logVerbose(TAG, "handleSettingsResponse writing byte count " + bytesIn);
	            Logger.logVerbose(TAG, "handleSettingsResponse readZeroBytesCount=" + readZeroBytesCount);
	            if (bytesIn == 0) {
	              readZeroBytesCount++;
	            } else {
	              extractFos.write(responseBuffer, 0, bytesIn);
	            }
	
	            bytesIn = zipInputStream.read(responseBuffer, 0, responseBuffer.length);
	            // Give up on the entry after 100 zero-length reads without progress
	            if (readZeroBytesCount >= 100) {
	              Logger.logVerbose(TAG, "handleSettingsResponse not end of stream but reading 0 bytes");
	              break;
	            }
	            if (bytesIn > 0) {
	              Logger.logVerbose(TAG, "handleSettingsResponse resetting zbc=" + readZeroBytesCount);
	              readZeroBytesCount = 0;
	            }
	          }
	
	          extractFos.close();
	          Logger.logVerbose(TAG, "handleSettingsResponse Wrote zip entry to file " + filePath);
	
	          try {
	            // A closeEntry failure is only logged, and the next entry is still tried.
	            zipInputStream.closeEntry();
	          } catch (ZipException closeEntryError) {
	            Logger.logErrorWithThrowable(TAG, "handleSettingsResponse closeEntry error ", closeEntryError);
	          }
	
	          try {
	            zipEntry = zipInputStream.getNextEntry();
	          } catch (ZipException nextEntryError) {
	            Logger.logErrorWithThrowable(TAG, "handleSettingsResponse getNextEntry error ", nextEntryError);
	            break;
	          }
	        } else {
	          Logger.logWarning(TAG, "handleSettingsResponse Invalid zip entry containing slash: " + fileName);
	
	          try {
	            zipEntry = zipInputStream.getNextEntry();
	          } catch (ZipException nextEntryError) {
	            Logger.logErrorWithThrowable(TAG, "handleSettingsResponse getNextEntry error ", nextEntryError);
	            break;
	          }
	        }
	      }
	
	      zipFileOutputStream.close();
	      zipFis.close();
	      zipInputStream.close();
	      Logger.logDebug(TAG, "handleSettingsResponse done writing response to file");
	      // Set once the walk ends, even if some entries were skipped or none matched. True does
	      // not mean all three files were written.
	      settingsWritten = true;

	      SecureStore db = CircleDatabase2.getDatabase(context);
	      String now = String.valueOf(System.currentTimeMillis());
	      db.storeValue("lastSettingsUpdate", now);
	      return true;
    }
    	
    } catch (IOException e) {
      Logger.logErrorWithThrowable(TAG, "handleSettingsResponse IOException", e);
      Logger.logWarning(TAG, "handleSettingsResponse IOException");
      // Any IOException reaching here returns false, because settingsWritten is only set after
      // extraction.
      return settingsWritten;
    }
  }

  /**
   * Sends the stored username and passes the raw JSON text to onSuccess. The listener is used
   * without a null check.
   */
  public static void notifyDevOptionsEnabled(Context context, final CircleMediatorCallback listener) throws IllegalArgumentException {
    String host = DeviceHelper.getHost(context, "gomi");
    CircleDatabase2 db = CircleDatabase2.getDatabase(context);
    String username = db.getValue("username");
    HttpUrl.Builder urlBuilder = ClientFactory.urlBuilder(host);
    HttpUrl url = urlBuilder.build();
    OkHttpClient.Builder httpClientBuilder = ClientFactory.newHttpClientBuilder(context);
    OkHttpClient okHttpClient = httpClientBuilder.build();
    Retrofit retrofit = RetrofitUtils.buildRetrofitForUrl(url, okHttpClient);
    ApiService apiService = retrofit.create(ApiService.class);
    Call<ResponseBody> call = apiService.notifyDevOptionsEnabled(username);
    call.enqueue(new JsonCallback() {
      @Override
      public void onError(Exception ex) {
        Logger.logErrorWithThrowable(GoServiceHelper.TAG, "notifyDevOptionsEnabled handleException: ", ex);
        listener.onFailure(ex.getMessage());
      }

      @Override
      public void onJsonResponse(JSONObject responseObj) {
        Logger.logDebug(GoServiceHelper.TAG, "notifyDevOptionsEnabled response: " + responseObj.toString());
        listener.onSuccess(responseObj.toString());
      }
    });
  }

  /**
   * No listener. Errors are logged and reported as crashes, and a non-success response is only
   * logged.
   */
  public static void notifyUserChanged(Context context) {
    Call<ResponseBody> call = buildUserCall(context);
    call.enqueue(new JsonCallback() {
      @Override
      public void onError(Exception ex) {
        Logger.logWarning(GoServiceHelper.TAG, "notifyUserChanged returned error: " + ex);
        CircleUtils.reportCrash(ex);
      }

      @Override
      public void onJsonResponse(JSONObject response) {
        if (CircleResponseParser2.isSuccessResponse(response)) {
          Logger.logDebug(GoServiceHelper.TAG, "notifyUserChanged zone success: " + response.toString());
        } else {
          Logger.logWarning(GoServiceHelper.TAG, "notifyUserChanged fail: " + response.toString());
        }

      }
    });
  }

  /**
   * Sends a location fix to the gomi host for the parent device that asked for it. No listener:
   * the outcome is only logged.
   */
  public static void reportLocation(Context context, String parentDevId, double latitude, double longitude, long time) {
    HttpUrl.Builder urlBuilder = ClientFactory.urlBuilder(DeviceHelper.getHost(context, "gomi"));
    Retrofit retrofit = RetrofitUtils.buildRetrofit(urlBuilder, ClientFactory.newHttpClientBuilder(context));
    ApiService apiService = retrofit.create(ApiService.class);
    apiService.reportLocation(parentDevId, latitude, longitude, time).enqueue(new JsonCallback() {
      @Override
      public void onError(Exception ex) {
        Logger.logWarning(GoServiceHelper.TAG, "reportLocation returned error: " + ex);
      }

      @Override
      public void onJsonResponse(JSONObject response) {
        Logger.logDebug(GoServiceHelper.TAG, "reportLocation response: " + response.toString());
      }
    });
  }

  /**
   * Trades the stored refresh token for new tokens. With no refresh token it logs and returns, and
   * the listener is never called.
   */
  public static void refreshTokens(Context context, CircleMediatorCallback listener) throws IllegalArgumentException {
    if (listener == null) {
      throw new IllegalArgumentException("refreshTokens Must supply non-null result listener");
    } else {
      String refreshToken = AuthPrefs.getRefreshToken(context);
      if (refreshToken == null) {
        Logger.logWarning(TAG, "refreshTokens: refreshToken null; returning early");
      } else {
        Call<ResponseBody> call = UserAuthClient.refreshTokensCall(context, refreshToken);
        JsonCallback callback = (new JsonCallback() {
          private CircleMediatorCallback listener = null;

          @Override
          public void onError(Exception ex) {
            Logger.logErrorWithThrowable(GoServiceHelper.TAG, "refreshTokens handleException", ex);
            this.listener.onFailure(ex.getMessage());
          }

          private JsonCallback bind(CircleMediatorCallback l) {
            this.listener = l;
            return this;
          }

          @Override
          public void onJsonResponse(JSONObject response) {
            Logger.logDebug(GoServiceHelper.TAG, "refreshTokens response: " + response.toString());
            // Tokens are parsed before the listener hears the result. onSuccess gets "true" or
            // "false" from the disable-VPN flag.
            CircleResponseParser.parseTokens(context, response);
            if (CircleResponseParser.parseDisableVpnStatus(response)) {
              listener.onSuccess("true");
            } else {
              listener.onSuccess("false");
            }

          }
        }).bind(listener);
        call.enqueue(callback);
      }
    }
  }

  /**
   * deviceName and homeSSID are checked before any request, failing with error_400_4 or
   * error_400_5. A missing circleUUID is only logged and sent as "".
   */
  public static void registerGoDevice(final Context context, final CircleMediatorCallback listener) throws IllegalArgumentException {
    String host = DeviceHelper.getHost(context, "gomi");
    SecureStore db = CircleDatabase2.getDatabase(context);
    String deviceName = db.getValue("deviceName");
    String homeSSID = db.getValue("homeSSID");
    String circleUUID = db.getValue("circleUUID", "");
    if (!Validation.isNotEmpty(deviceName)) {
      Logger.logWarning(TAG, "registerGoDevice deviceName null/empty");
      listener.onFailure(context.getString(R.string.error_400_4));
    } else if (!Validation.isNotEmpty(homeSSID)) {
      Logger.logWarning(TAG, "registerGoDevice ssid null/empty");
      listener.onFailure(context.getString(R.string.error_400_5));
    } else {
      if (!Validation.isNotEmpty(circleUUID)) {
        Logger.logWarning(TAG, "registerGoDevice cuuid null/empty");
      }

      HttpUrl.Builder urlBuilder = ClientFactory.urlBuilder(host);
      HttpUrl url = urlBuilder.build();
      OkHttpClient.Builder httpClientBuilder = ClientFactory.newHttpClientBuilder(context);
      OkHttpClient okHttpClient = httpClientBuilder.build();
      Retrofit retrofit = RetrofitUtils.buildRetrofitForUrl(url, okHttpClient);
      ApiService apiService = retrofit.create(ApiService.class);
      Call<ResponseBody> call = apiService.registerDevice(deviceName, homeSSID, circleUUID);
      call.enqueue(new JsonCallback() {
        @Override
        public void onError(Exception ex) {
          Logger.logWarningWithThrowable(GoServiceHelper.TAG, "registerGoDevice response exception: ", ex);
          // Every transport or parse error reaches the listener as error_422_5, not the exception
          // text.
          listener.onFailure(context.getString(R.string.error_422_5));
        }

        @Override
        public void onJsonResponse(JSONObject responseObj) {
          Logger.logDebug(GoServiceHelper.TAG, "registerGoDevice response: " + responseObj.toString());
          listener.onSuccess(responseObj.toString());
        }
      });
    }

  }

  /**
   * Blocks until the upload ends. If no archive can be made, this counts as success ("no logs to
   * upload"), not failure.
   */
  public static void uploadLogs(Context context, CircleMediatorCallback listener) {
    Logger.logDebug(TAG, "uploadLogsHelper");
    boolean createSuccess = LogArchiver.createLogsArchive(context);
    if (!createSuccess) {
      Logger.logDebug(TAG, "uploadLogsHelper no logs to upload");
      listener.onSuccess("no logs to upload");
    } else {
      File logFile = DeviceHelper.getCircleLogsFile(context);
      String uploadParamName = "log";
      String fileName = logFile.getName();
      CircleDatabase2 db = CircleDatabase2.getDatabase(context);
      String debugLogs = db.getValue("debugLogs");
      // Debug logs are saved only when the stored flag is exactly "true".
      if ("true".equals(debugLogs)) {
        String tag = "uploadLogsHelper";
        DeviceHelper.saveDebugLogs(context, tag);
      }

      // A missing archive file is created empty so the upload can go on. If it cannot be created,
      // the listener gets onFailure and nothing is sent.
      if (!logFile.exists()) {
        boolean creationSuccess = false;

        try {
          boolean newFileCreationSuccess = logFile.createNewFile();
          if (newFileCreationSuccess) {
            creationSuccess = true;
          } else {
            creationSuccess = false;
            Logger.logWarning(TAG, "uploadLogsHelper log archive creation failed");
          }
        } catch (IOException e) {
          Logger.logErrorWithThrowable(TAG, "uploadLogsHelper createNewFile ", e);
          Logger.logWarning(TAG, "uploadLogsHelper createNewFile IOException");
        }

        if (!creationSuccess) {
          Logger.logWarning(TAG, "uploadLogsHelper logFile doesn't exist or not created");
          listener.onFailure("log archive creation failed");
          return;
        }
      }
      
      MediaType contentType = MediaType.parse("multipart/form-data");
      RequestBody requestFile = RequestBody.create(contentType, logFile);
      MultipartBody.Part logPart = MultipartBody.Part.createFormData(uploadParamName, fileName, requestFile);
      String host = DeviceHelper.getHost(context, "gomi");
      // Only this call uses the indexed URL builder, with the device index for "vc".
      int index = DeviceHelper.getDeviceIndex("vc");
      HttpUrl.Builder urlBuilder = ClientFactory.urlBuilderWithIndex(host, index);
      OkHttpClient.Builder httpClientBuilder = ClientFactory.newHttpClientBuilder(context);
      setTimeouts(httpClientBuilder);
      Retrofit retrofit = RetrofitUtils.buildRetrofit(urlBuilder, httpClientBuilder);
      ApiService apiService = retrofit.create(ApiService.class);
      Call<ResponseBody> call = apiService.uploadLog(logPart);

      try {
        Response<ResponseBody> response = call.execute();
        long mts = RetrofitUtils.getRoundTripMillis(response);
        String requestDetails = RetrofitUtils.describeCall(call);
        boolean success = response.isSuccessful();
        int responseCode = response.code();
        Logger.logDebug(TAG, String.format(Locale.US, "uploadLogsHelper requestDetails=%s, code=%d, command time=%d, success=%b", requestDetails, responseCode, mts, success));
        String respStr = RetrofitUtils.parseResponseBody(response);
        // Local logs are kept on 200 and 401 and deleted on any other code. A 204 therefore
        // deletes them yet still reports success.
        if (responseCode != 200 && responseCode != 401) {
          DeviceHelper.deleteLogFiles(context);
        }

        if (success) {
          listener.onSuccess("success");
        } else {
          // The response body text becomes the failure message.
          listener.onFailure(respStr);
        }
      } catch (IOException e) {
        Logger.logErrorWithThrowable(TAG, "", e);
        listener.onFailure(e.toString());
      }

    }
  }
}
