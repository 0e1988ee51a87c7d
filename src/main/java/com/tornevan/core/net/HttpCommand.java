/*
 * Builds and runs HTTP or HTTPS GET and POST requests in the background and hands the outcome to a
 * pluggable response handler. execute() stores the handler and executor and starts an ExecuteTask.
 * The task installs the socket factory, calls executeAsync, records the run time in a static ring
 * of recent timings, reports to an optional circuit breaker, then dispatches either the stored
 * exception or the handler's conditioned response. executeAsync reads the response body into a
 * byte buffer and either passes it to the handler's conditionResponse or stores an exception in
 * mEx for the task to report. Handler subclasses decode the bytes as JSON or text, and Builder
 * assembles query strings and multipart or JSON POST bodies. The request counter, timing ring,
 * global SSL switch and default executor are static and shared by all commands.
 */
package com.tornevan.core.net;

import android.os.AsyncTask;

import app.control.FlipControl;
import app.control.SerialExecutor;
import app.control.TaskResult;
import app.ui.bottomsheet.Task;

import com.tornevan.core.util.Validation;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 *  This class provides a generic way execute an async
 *  task over http in either plain or ssl.
 */
public abstract class HttpCommand implements Serializable 
{
	/**
	 * Used as the log tag prefix and as the seed of serialVersionUID, so renaming or moving the
	 * class changes the serial id.
	 */
	private static final String logTag = HttpCommand.class.getCanonicalName();
	/**
	 * Incremented once per constructed command to give mRequestId, which only appears in log tags.
	 */
	private static int requestCounter = 0;
	private int mRequestId;
	
	private static final long serialVersionUID = logTag.hashCode();
	
	public static final int DEFAULT_CONNECT_TIMEOUT_MS = 15 * 1000;
	public static final int DEFAULT_READ_TIMEOUT_MS = 15 * 1000;
	/**
	 * Number of slots in the shared ring of recent successful request durations.
	 */
	private static final int TIMED_EXECUTION_LEN = 10;
	
	/**
	 * Buffer size used when the server sends no content length; MAX_RESPONSE_BUFFER_SIZE caps a
	 * declared length. Both are mutable and shared by every command.
	 */
	public static int DEFAULT_RESPONSE_BUFFER_SIZE = 256000;
	public static int MAX_RESPONSE_BUFFER_SIZE = 512000;
	
	public static final String PREFIX_HTTP = "http://";
	public static final String PREFIX_HTTPS = "https://";
	public static int PORT_HTTP = 80;
	public static int PORT_HTTPS = 443;
	public static final int RESPONSECODE_ERROR_START = 400;
	
	/**
	 * Reset from each response's declared length and then replaced by the default or the cap, so
	 * it is the size of the read buffer.
	 */
	private int mContentLength;
	private int mConnectTimeout;
	private int mReadTimeout;
	private boolean mFollowRedirects;
	private boolean mEnableSSL;
	
	/**
	 * Optional; when it reports flipped, executeAsync answers with a synthetic failure instead of
	 * connecting, and each finished task reports its outcome to it.
	 */
	private FlipControl mCircuitBreaker;
	
	private String mHostAddr;
	
	/**
	 * -1 means unset; setHostAddr then fills in 443 or 80.
	 */
	private int mPort;
	
	/**
	 * Path and query appended directly after "host:port" with no separator added.
	 */
	private String mCommandStr;
	
	/**
	 * A non-null value makes the request a POST with this body; null means GET.
	 */
	private String mPostStr;
	
	private ResponseHandler mRespHandler;
	/**
	 * The latest task; execute refuses to start another while this one is not FINISHED, and
	 * executeAgain discards and replaces it.
	 */
	private ExecuteTask mExecAsyncTask;
	
	/**
	 * Counted only by executeAgain and never reset by execute, so its retry limit spans the whole
	 * life of the command.
	 */
	private int mAttempts;
	/**
	 * Set by cancelTask and read by doInBackground to skip the network call.
	 */
	private boolean mCanceled;
	private boolean mFinished;
	
	private boolean mMultiPart;
	private boolean mIsJson;
	private String mAuthorization;
	
	/**
	 * Outcome slot shared with the task: null after a handled response, otherwise the failure that
	 * doInBackground routes to handleException.
	 */
	private Exception mEx;
	/**
	 * Executor passed to the latest execute call; executeAgain reuses it.
	 */
	private Executor mExecutor;
	private static Executor defaultExecutor;
	
	/**
	 * Allocated lazily by the first task and shared across all commands; timingIndex picks the
	 * next slot modulo TIMED_EXECUTION_LEN.
	 */
	private static long[] recentTimes = null;
	private static int timingIndex = 0;
	
	static {
		// Used by every command that calls execute without naming an executor.
		defaultExecutor = new SerialExecutor();
	}
		
	/**
	 * HTTPS is used only when both this global switch and the command's own flag are true.
	 */
	private static boolean gblSSLEnabled = true;
	
	public static void enableGblSSL(boolean val) {
		gblSSLEnabled = val;
	}

	public static Executor getExecutor() {
		return defaultExecutor;
	}
	
	public static boolean getGblSSLEnabled() {
		return gblSSLEnabled;
	}
	
	/**
	 * Background unit for one run of a command; it performs the request and routes its result to
	 * the breaker and the handler.
	 */
	private class ExecuteTask extends Task 
	{
		private final String tag = logTag + ".ExecuteTask";

		/**
		 * Set to the outer command before execution; the fields read in doInBackground are the
		 * outer command's.
		 */
		private HttpCommand command;
		/**
		 * Set by executeAgain on a superseded task so that its late outcome still reaches the
		 * breaker but not the handler.
		 */
		private boolean discarded = false;
		
		public ExecuteTask() {
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			long t = -1;
			
			// Array of recent execution times
			if (recentTimes == null) {
				recentTimes = new long[TIMED_EXECUTION_LEN];
				for(int i=0; i<TIMED_EXECUTION_LEN; ++i) {
					recentTimes[i] = 0L;
				}
			}
			
			t = System.currentTimeMillis();
			Logger.debug(tag + " " + mRequestId, "doInBackground mCanceled=" + mCanceled);

			// A task cancelled before it starts makes no request, but the steps below still run
			// with whatever mEx already holds.
			if (!mCanceled) {
				// Called before each request so the subclass can install its socket factory first.
				setSSLSocketFactory();
				this.command.executeAsync();
			}
			
			// Only runs without an exception are timed, in milliseconds.
			if (mEx == null) {
				t = System.currentTimeMillis() - t;
				// Slots wrap around, so the eleventh run overwrites the first slot.
				recentTimes[timingIndex++ % TIMED_EXECUTION_LEN] = t;
				
				// Show short command without parameters if possible
				String s = mCommandStr;
				// Logs only the path, so "/api/items?id=3" appears as "/api/items".
				if (mCommandStr.contains("?")) {
					int i = mCommandStr.indexOf('?');
					s = mCommandStr.substring(0, i);
				}
				Logger.info(tag, s + " " + mHostAddr + " command time: " + t);
				
				// Compute average ignoring zeros
				long count = 0;
				long sum = 0;
				
				// Zero marks an unused slot; with timings 120 and 80 and eight empty slots the
				// average is 200 / 2 = 100.
				for(int i=0; i<TIMED_EXECUTION_LEN; ++i) {
					if (recentTimes[i] > 0) {
						++count;
						sum += recentTimes[i];
					}
				}
				
				if (count > 0) {
					double avg = (double) sum / count;
					Logger.info(tag, "avg command time: " + avg);
				}
			}
			
			// Report the outcome to the circuit breaker
			if (mCircuitBreaker != null) {
				// Carries either the exception, or "completed" plus the handler's result, which is
				// a JSONObject, a String or raw bytes depending on the handler subclass.
				TaskResult result = new TaskResult();
				if (mEx != null) {
					result.addException(mEx);
				} else {
					result.addResult("completed", Boolean.TRUE);
					
					if (mRespHandler != null) {
						result.addResult("result", mRespHandler.getResult());
					}
				}
				mCircuitBreaker.dispatchEvent(result);
			}
			
			// If this task was discarded don't allow it to send any
			// more updates/responses
			if (discarded) {
				// Returning here skips the handler and leaves mFinished unset for a superseded
				// task.
				return null;
			}
			
			// Handle response
			if (mRespHandler != null) {
				// A stored exception wins; otherwise dispatchResponse may still call
				// handleException if conditioning recorded an error.
				if (mEx != null) {
					mRespHandler.handleException(mEx);
				} else {
					mRespHandler.dispatchResponse();
				}
			}
			
			mFinished = true;
			
			return null;
		}
		
		public void discard() {
			this.discarded = true;
		}
		
		/**
		 * cancel(true) may interrupt a running task; mCanceled is set on the outer command, not on
		 * this task.
		 */
		public void cancelTask() {
			Logger.debug(tag + " " + mRequestId, "cancelRequest task");
			this.cancel(true);
			mCanceled = true;
		}
		
		public void setCommand(HttpCommand command) {
			this.command = command;
		}
		
		@Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Logger.debug(tag, "onPostExecute");
		}
	}
	       
    /**
     * Decodes with the platform default charset into a char array sized to the byte count, reading
     * until the array is full or the reader reports end of input; zero-length reads just loop
     * again.
     */
    private static String bytesToString(byte[] bytes) {
    	StringBuilder hs = new StringBuilder();
    	
    	ByteArrayInputStream stringStream = new ByteArrayInputStream(bytes);
		InputStreamReader isr = new InputStreamReader(stringStream);
        
		int length = bytes.length;
		char[] buffer = new char[length];
		int hasRead = 0;
		
		try {
			int charsRead = isr.read(buffer, 0, length);
			hasRead = charsRead;
			
			while (charsRead >= 0 && hasRead < length) {
				int readLen = length - hasRead;
				Logger.verbose(logTag, "reading, readLen=" + readLen);
				Logger.verbose(logTag, "reading, hasRead=" + hasRead);
				
				charsRead = isr.read(buffer, hasRead, readLen);
				Logger.verbose(logTag, "charsRead=" + charsRead);
				
				if (charsRead > 0) {
					hasRead += charsRead;
					Logger.verbose(logTag, "hasRead=" + hasRead);
				} 
				else if (charsRead == 0) {
					Logger.verbose(logTag, "No data read from reader hasRead=" + hasRead);
				} 
				else {
					Logger.debug(logTag, "reached end of reader " + charsRead);
					break;
				}
			}
		} catch (IOException e) {
			Logger.warn(logTag, "conditionResponse io exception", e);
		}
		
		Logger.debug(logTag, "appending buffer, hasRead=" + hasRead);

    	// Only the chars actually read are appended, so the unfilled tail of the array is left
    	// out.
    	return hs.append(buffer, 0, hasRead).toString();
    }
    
    private boolean isSslEnabled() {
    	return mEnableSSL && gblSSLEnabled;
    }
    
    /**
     * An empty array is returned when hasRead <= 0; a new array of the first hasRead bytes is made
     * when 0 < hasRead < length; otherwise the same array is returned.
     */
    private byte[] trimBuffer(byte[] buffer, int hasRead) {
    	String tag = logTag;
    	
    	// A null buffer is passed back unchanged.
    	if (buffer == null) {
    		Logger.info(tag, "trimBuffer null buffer");
    		return buffer;
    	}
    	
    	Logger.info(tag, "trimBuffer " + buffer.length + " " + hasRead);
    	
    	if (hasRead <= 0) {
    		Logger.info(tag, "trimBuffer invalid newSize " + hasRead);
    		return new byte[0];
    	}
    	
    	if (hasRead >= buffer.length) {
    		Logger.info(tag, "trimBuffer newSize invalid " + hasRead + " >= " + buffer.length);
    		return buffer;
    	}
    	
    	byte[] result = new byte[hasRead];
    	
    	System.arraycopy(buffer, 0, result, 0, hasRead);
    	
    	return result;
    }
    
    /**
     * Two-step contract: executeAsync calls conditionResponse with the body and status code, then
     * the task calls dispatchResponse. The fields are transient, so a serialized handler carries
     * no response.
     */
    public static abstract class ResponseHandler implements Serializable {
    	protected transient int mHttpStatusCode;
    	protected transient byte[] mResponse;
    	protected transient Exception mError;
    	
    	public void conditionResponse(byte[] response, int responseCode) {
    		mError = null;
    		// An empty body is recorded as an error, so dispatch calls handleException. For
    		// example, Content-Length 0 yields a zero-length buffer and ends up here.
    		if (response == null || response.length <= 0) {
    			mError = new Exception("Null/empty response");
    		}
    		
    		mResponse = response;
    		mHttpStatusCode = responseCode;
    	}
    	
    	public abstract void handleResponse(byte[] response);
    	public abstract void handleException(Exception e);
    	
    	public void dispatchResponse() {
    		if (mError != null) {
    			handleException(mError);
    		} else {
    			handleResponse(mResponse);
    		}
    	}
    	
    	/**
    	 * Raw bytes; this is what the task reports to the circuit breaker for this base handler.
    	 */
    	public Object getResult() {
    		Logger.debug(logTag, "getResult: " + (mResponse == null ? "null" : mResponse.length));
    		return mResponse;
    	}
    	
    	public int getStatusCode() {
    		return mHttpStatusCode;
    	}
    }
	
    /**
     * Parses the body as a JSON object and passes it to the JSONObject overload of handleResponse.
     */
    public static abstract class JsonResponseHandler extends ResponseHandler 
    {
    	private static final String logTag = HttpCommand.logTag + ".JsonResponseHandler";

    	/**
    	 * These fields hide the base-class fields of the same name, so the base methods see the
    	 * base fields and this class's methods see these.
    	 */
    	private JSONObject mResponse;
    	private Exception mError;
    	    	
    	@Override
    	public void conditionResponse(byte[] response, int responseCode) {
    		super.conditionResponse(response, responseCode);
    		// Clears only this class's error field, so the empty-body error set by super is not
    		// consulted by this class's dispatchResponse.
    		mError = null;
    		
    		StringBuilder hs = new StringBuilder();
        	
        	ByteArrayInputStream stringStream = new ByteArrayInputStream(response);
    		InputStreamReader isr = new InputStreamReader(stringStream);
    		
    		char[] buffer = null;
    		int readLen = response.length - 0;
    		int charsRead = 0;
    		buffer = new char[response.length];
    		
    		try {
    			charsRead = isr.read(buffer, 0, readLen);
    			
    			while (charsRead >= 0 && readLen > 0) {
					charsRead = isr.read(buffer, 0, readLen);
    			}
    		} catch (IOException e) {
    			Logger.warn(logTag, "conditionResponse io exception", e);
    		}
    		
    		hs.append(buffer);
    		
    		String respStr = hs.toString();
    		Logger.debug(logTag, "JSON response string: " + respStr);
			
    		try 
			{
				// A parse failure stores the JSONException so dispatchResponse calls
				// handleException. The circuit-breaker reply built in executeAsync is a JSON
				// object, so it parses here.
				mResponse = new JSONObject(respStr);
			} 
			catch (JSONException e) 
			{
				Logger.warn(logTag, "JSONException respStr=" + respStr, e);
				mResponse = null;
				mError = e;
			}
    	}

		public void dispatchResponse() {
			if (mError != null) {
				handleException(mError);
			} else {
				handleResponse(mResponse);
			}
		}

		public Object getResult() {
			Logger.debug(logTag, "getResult: " + mResponse);
			return mResponse;
		}

		@Override
		public void handleResponse(byte[] response) {
			Logger.info(logTag, "handleResponse binary response, expected json");
		}

    	public abstract void handleResponse(JSONObject response);
    }
    
    /**
     * Decodes the body as text with the platform default charset. Unlike the JSON handler it keeps
     * the base error field, so an empty body still reaches handleException.
     */
    public static abstract class HtmlResponseHandler extends ResponseHandler 
    {
    	private static final String logTag = HttpCommand.logTag + ".HtmlResponseHandler";

    	private String mResponse;
    	
    	@Override
    	public void conditionResponse(byte[] response, int responseCode) {
    		super.conditionResponse(response, responseCode);
    		
    		mResponse = bytesToString(response);

    		Logger.debug(logTag, "TEXT response string: " + mResponse + " status: " + responseCode);
    	}

		public void dispatchResponse() {
			if (mError != null) {
				handleException(mError);
			} else {
				handleResponse(mResponse);
			}
		}

		public Object getResult() {
			Logger.debug(logTag, "getResult: " + mResponse);
			return mResponse;
		}

		@Override
		public void handleResponse(byte[] response) {
			Logger.info(logTag, "handleResponse binary response, expected html");
		}

    	public abstract void handleResponse(String response);
    }
    
    /**
     * Accumulates URL query parameters and POST parameters; getCommandStr gives the GET path with
     * its query, and getPostStr gives the body.
     */
    public static class Builder implements Serializable 
    {
    	private int mParamCount = 0;
    	private String mCommand = null;
    	private StringBuilder mParams = new StringBuilder();
    	private List<MultipartParam> mMultipartParams = new ArrayList<MultipartParam>();
    	
    	/**
    	 * Uses the same fixed boundary that executeAsync puts in the multipart Content-Type.
    	 * Params a=1 and b=2 give a boundary line, a Content-Disposition line for "a", a blank
    	 * line, "1", a plain boundary, the same three lines for "b", and then the closing boundary
    	 * ending in "--".
    	 */
    	private String getMultipartPostStr() {
    		
    		if (mMultipartParams.size() < 1) {
    			return "";
    		}
    		
	    	StringBuilder hs = new StringBuilder();
			
    		int numMultipartParams = mMultipartParams.size();
			Logger.debug(logTag, "getMultipartPostStr count=" + numMultipartParams);
			
			hs.append("--" + "**********" + "\r\n");
			
			for(int ii=0; ii<numMultipartParams; ++ii) {
				
				MultipartParam mp = mMultipartParams.get(ii);
				String key = mp.getName();
				String value = mp.getValue();
				
				hs.append("Content-Disposition: form-data; name=\"" + key + "\"");
				hs.append("\r\n");
				hs.append("\r\n");
				hs.append(value);
				hs.append("\r\n");
				
				if (ii == numMultipartParams-1) {
					hs.append("--" + "**********" + "--" + "\r\n");
				} else {
					hs.append("--" + "**********" + "\r\n");
				}
			}
			
			String postStr = hs.toString(); 
			return postStr;
    	}
        
		/**
		 * Every value is stored as a string, and a repeated name keeps the last value. With no
		 * params the result is "" rather than "{}".
		 */
		public String getJsonStr() {
    		
    		if (mMultipartParams.size() < 1) {
    			return "";
    		}
    		
			JSONObject jobj = new JSONObject();
			
    		int numParams = mMultipartParams.size();
			Logger.debug(logTag, "getJsonObj param count=" + numParams);
			
			for(int ii=0; ii<numParams; ++ii) {
				
				MultipartParam mp = mMultipartParams.get(ii);
				String key = mp.getName();
				String value = mp.getValue();
				
				try {
					jobj.put(key, value);
				} catch (JSONException e) {
					
					Logger.debug(logTag, "getJsonStr() JSONException: " + e.toString());
				}
			}
			
			Logger.debug(logTag, "returning UTF-8 Json str: " + jobj);

			return jobj.toString();
    	}
        
		/**
		 * URLEncoder uses form encoding, so spaces become "+"; these are rewritten to "%20", and
		 * the "*" it leaves becomes "%2A". For example, "a b*" becomes "a%20b%2A". A literal "+"
		 * is already "%2B" and is untouched. A null value passes through, and an unsupported
		 * charset leaves the text unencoded apart from those two replacements.
		 */
		public static String encode(String src, String enc) {
			String str = src;
			
			if (src == null) {
				str = src;
			} else {
				try {
					str = URLEncoder.encode(src, enc);
					Logger.verbose(logTag, String.format("Encoded URL parameter {%s}", str));
				} catch (UnsupportedEncodingException e) {
					Logger.warn(logTag, "", e);
				}
			}
			
			if (str != null) {
				str = str.replace("+", "%20");
				str = str.replace("*", "%2A");
			}
			
			return str; 
		}
		
    	public void addParam(String param, String value) {
    		addParam(param, value, true);
    	}
    	
    	public void addPostParam(MultipartParam p) {
    		mMultipartParams.add(p);
    	}
    	
    	/**
    	 * A null command yields "" even if params were added.
    	 */
    	public String getCommandStr() {
    		if (mCommand == null) {
    			return "";
    		}
    		
    		String cmd = mCommand + mParams.toString();
    		return cmd;
    	}
    	
    	public String getPostStr() { 
    		return getPostStr(false); 
    	}
    	
    	/**
    	 * The command without the accumulated query, for requests that send their params in the
    	 * body.
    	 */
    	public String getPostUrl() {
    		return mCommand;
    	}
    	
    	public void setCommand(String cmd) {
    		mCommand = cmd;
    	}
    	
    	/**
		 * Append a parameter onto the url
		 *
		 * @param enc - should the paramter be encoded
		 */
		public void addParam(String param, String value, boolean enc) {
			if (enc) {
				param = encode(param, "UTF-8");
				value = encode(value, "UTF-8");
			}
			
			// The first param opens the query with "?" and the rest use "&", so ("q","x y") then
			// ("n","2") gives "?q=x%20y&n=2".
			if (mParamCount == 0) {
				mParams.append(String.format("?%s=%s",param,value));
			} else {
				mParams.append(String.format("&%s=%s",param,value));
			}
		
			Logger.verbose(logTag, String.format("Added URL parameter {%s, %s}", param, value));
	
			mParamCount++;
		}
		
		public String getPostStr(boolean multipart) {
			return getPostStr(multipart, false);
		}
		
		/**
		 * Get the final string builder as a string
		 */
		public String getPostStr(boolean multipart, boolean json) {
			
			// Multipart takes precedence when both flags are true.
			if (multipart) {
				return getMultipartPostStr();
			} else if (json) {
				return getJsonStr();
			}
			
			String tmpStr = null;
			
			// If params will throw NPE
			if (mParams == null) {
				return null;
			}
			
			tmpStr = mParams.toString();
			
			// Remove first character '?'
			tmpStr = tmpStr.substring(1);
			
			Logger.debug(logTag, "returning UTF-8 post str: " + tmpStr);
	    	
			return tmpStr; 
		}
    }
    
    /**
     * Constructor for the http sync command.
     */
    public HttpCommand() {
    	// -1 marks the port as unset so setHostAddr can choose a default.
    	this.mPort = -1;
    	this.mCommandStr = null;
    	this.mHostAddr = null;
    	this.mExecAsyncTask = null;
    	this.mPostStr = null;
    	this.mMultiPart = false;
    	this.mIsJson = false;
    	this.mConnectTimeout = DEFAULT_CONNECT_TIMEOUT_MS;
    	this.mReadTimeout = DEFAULT_READ_TIMEOUT_MS;
    	this.mRequestId = requestCounter++;
    	this.mAttempts = 0;
    	this.mEx = null;
    	this.mExecutor = null;
    	this.mFollowRedirects = true;
    	this.mEnableSSL = true;
    	this.mContentLength = -1;
    	
    	this.setPort(-1);
    	
    	this.mCircuitBreaker = null;
    }
    
    /**
     * Constructor for the http sync command.
     * @param hostAddr
     * @param command
     */
    public HttpCommand(String hostAddr, String command) {
    	// The port is fixed here: 443 when both SSL flags are true, otherwise 80. Calling
    	// enableSSL(false) afterwards would give http on port 443 unless setPort is also called.
    	this();
    	this.setHostAddr(hostAddr);
    	this.mCommandStr = command;
    }
        
    /**
     * Create an ssl context with no key password specified.
     * Wrapper for empty password ssl context creation.
     * 
     * @param buffer the bytes that contain the key-store
     * 
     * @return the ssl context
     */
    public SSLContext createSSLContext(byte[] buffer) {
    	// Passes an empty key password.
    	return createSSLContext(buffer, "");
    }
    
    /**
     * Create ssl context from a key store
     * 
     * @param buffer the bytes that contain the key-store
     * @param keyPass the key password to read the key-store
     * 
     * @return the ssl context
     */
    public abstract SSLContext createSSLContext(byte[] buffer, String keyPass);
    
   /**
    * Called by the task before every request.
    */
   public abstract void setSSLSocketFactory();

   /**
     * 
     *  Only assumes that we get either http or https urls,
     *  no support for anything else.
     *
     *  If the request succeeds, the response is handed to the response handler.
     *  If the request fails, the exception is kept for the executing task.
     *  
     */
   	public void executeAsync() 
   	{   		
   		String requesUrl = (isSslEnabled() ? PREFIX_HTTPS : PREFIX_HTTP) + 
   	  	  	   			   mHostAddr + ":" +  mPort + mCommandStr;
   		requesUrl = requesUrl.replaceAll(" ", "%20");
   		
   		// No network call is made; the handler gets a synthetic JSON failure body with status -1,
   		// so mRespHandler must already be set.
   		if (mCircuitBreaker != null && mCircuitBreaker.isFlipped()) {
   			String response = String.format(Locale.ENGLISH, 
   					"{\n\"%s\":\"%s\",\n\"%s\":\"%s\"\n}", 
   					"result", "fail", 
   					"error", "circuit breaker open");
   			
   			Logger.info(logTag, "resp: " + response);
   			mRespHandler.conditionResponse(response.getBytes(), -1);
   			return;
   		}
   		
   		Logger.debug(logTag + " " + mRequestId, "execute(): requestUrl=" + requesUrl);
      	
   		InputStream stream = null;
   		InputStream errorStream = null;
   		
   		// Cleared so that an earlier failure does not carry over into this run's outcome.
   		mEx = null;
   		
   		HttpURLConnection connection = null;
   		try {
			connection = (HttpURLConnection) new URL(requesUrl).openConnection();
			// Set all the configurable options on the connection
			connection.setConnectTimeout(mConnectTimeout);
			connection.setReadTimeout(mReadTimeout);
			connection.setInstanceFollowRedirects(mFollowRedirects);
			
			// Explicitly keep the connection alive
			connection.setRequestProperty("Connection", "Keep-Alive");
			
			// Request headers must be set before the connection is opened
			if (Validation.isNotEmpty(mAuthorization)) {
				connection.setRequestProperty("Authorization", this.mAuthorization);
				Logger.debug(logTag, "executeAsync\n Authorization: ***");
			}
			
			if (mPostStr != null) 
			{
				if (!mMultiPart && !mIsJson) {
					// For plain form bodies all whitespace is removed, including any inside
					// values, so values must already be encoded, as Builder.encode does.
					mPostStr = mPostStr.replaceAll("\\s+", "");
					mPostStr = mPostStr.replaceAll("\n", "");
					mPostStr = mPostStr.replaceAll("\r", "");
				}
				
				Logger.debug(logTag + " " + mRequestId, "POST (UTF-8 charset) query:" + mPostStr);
				
				connection.setRequestMethod("POST");
				
				// Multipart and JSON each set their own Content-Type; a plain form body, or one
				// with both flags set, gets none here.
				if (mMultiPart && !mIsJson) {
					connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "**********");
				}
				
				if (!mMultiPart && mIsJson) {
					connection.setRequestProperty("Content-Type", "application/json");
				}
				
				connection.setDoInput(true);
				connection.setDoOutput(true);

				// The body is written as UTF-8 before the response code is read.
				OutputStream os = connection.getOutputStream();
				BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				
				wr.write(mPostStr);
				wr.flush();
				
				wr.close();
				os.close();
			} 
			else 
			{
				connection.setRequestMethod("GET");
			}
			
			final int responseCode = connection.getResponseCode();
			// Codes of 400 and above are read from the error stream and the rest from the input
			// stream.
			boolean isError = (responseCode >= 400);
			String contentType = connection.getContentType();
			
			Logger.debug(logTag, String.format(Locale.ENGLISH, "responseCode=%d, " +
					"isError=%b, contentType=%s", responseCode, isError, contentType));
			
			if (isError) {
				errorStream = connection.getErrorStream();
			} else {
				errorStream = connection.getInputStream();
			}
			
			stream = new BufferedInputStream(errorStream);
			
			// The declared length decides the buffer: -1 (unknown) uses 256000 bytes, and a length
			// above 512000 is capped, so a declared 600000 reads only the first 512000 bytes.
			mContentLength = connection.getContentLength();
			int readLen = mContentLength;
			int hasRead = 0;
			int charsRead = 0;
			
			if (mContentLength < 0) {
				Logger.debug(logTag, "Unknown response length, getContentLength=" + mContentLength);
				readLen = mContentLength = DEFAULT_RESPONSE_BUFFER_SIZE;
				
			} else if (mContentLength > HttpCommand.MAX_RESPONSE_BUFFER_SIZE) {
				Logger.debug(logTag, "response length too long, getContentLength=" + mContentLength);
				readLen = mContentLength = MAX_RESPONSE_BUFFER_SIZE;
				
			}  else {
				Logger.debug(logTag, "getContentLength=" + mContentLength);
			}
			
			byte[] buffer = null;
			buffer = new byte[mContentLength];
			
			// Reads until the buffer is full or the stream ends; zero-length reads loop again.
			while (hasRead < mContentLength || mContentLength < 0) {
				
				readLen = mContentLength - hasRead;
				
				Logger.verbose(logTag, "readLen=" + readLen);
				
				charsRead = stream.read(buffer, hasRead, readLen);
				Logger.verbose(logTag, "charsRead=" + charsRead);
				
				if (charsRead > 0) {
					hasRead += charsRead;
					Logger.verbose(logTag, "hasRead=" + hasRead);
				} 
				else if (charsRead == 0) {
					Logger.verbose(logTag + " " + mRequestId, "No data read from response hasRead=" + hasRead);
				} 
				else {
					// End of stream
					Logger.debug(logTag, "reached end of response stream charsRead=" + charsRead);
					break;
				}
			}
			
			if (hasRead >= mContentLength) {
				Logger.debug(logTag, "finished reading mContentLen=" + mContentLength);
			}
			
			if (hasRead < mContentLength) {
				// A short read is trimmed, so 1200 bytes read into the default buffer give a
				// 1200-byte array.
				buffer = trimBuffer(buffer, hasRead);
			}
			
			try {
				// Both the raw stream and its buffered wrapper are closed.
				errorStream.close();
			} catch(IOException e) {
				Logger.warn(logTag, "Error closing is", e);
			}
			
			try {
				stream.close();
			} catch(IOException e) {
				Logger.warn(logTag, "Error closing in", e);
			}

			// 301 and 302 arrive here when redirects are not followed automatically. The body just
			// read is dropped, and only a non-empty string from handleRedirect reaches the
			// handler.
			if (responseCode == HttpURLConnection.HTTP_MOVED_PERM 
				|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {	
				// Do redirection 
				String redirect = handleRedirect(responseCode, connection);
				if (Validation.isNotEmpty(redirect)) {
					mRespHandler.conditionResponse(redirect.getBytes(), responseCode);	
				}
			} else if (isError) {
				// An error with no content type becomes an IOException whose message is the
				// decoded body.
				if (!Validation.isNotEmpty(contentType)) {
					// We got no content type, construct a generic exception
					mEx = new IOException(bytesToString(buffer));
				} else if (contentType.contains("application/json") 
						   && mRespHandler instanceof JsonResponseHandler) {
					Logger.verbose(logTag, "conditionResponse json response");
					// A matching handler receives the error body normally and can check
					// getStatusCode to tell it from a success.
					mRespHandler.conditionResponse(buffer, responseCode);
				} else if (contentType.contains("text/html") 
						   && mRespHandler instanceof HtmlResponseHandler) {
					Logger.verbose(logTag, "conditionResponse html response");
					mRespHandler.conditionResponse(buffer, responseCode);
				} else {
					// We did not get a response handler capable of
					// decoding the content type, construct a generic 
					// exception
					mEx = new IOException(bytesToString(buffer));
				}
			} else {
				// Any other non-error status goes to the handler whatever its content type.
				mRespHandler.conditionResponse(buffer, responseCode);
			}
			
		} catch (MalformedURLException e1) {
			Logger.error(logTag + " " + mRequestId, "MalformedUrlException mCommandStr=" + mCommandStr, e1);
			Logger.info(logTag, "MalformedURLException");
			mEx = e1;
		} catch (IOException e1) {
			Logger.error(logTag + " " + mRequestId, "IOException mCommandStr=" + mCommandStr, e1);
			Logger.info(logTag, "IOException");
			mEx = e1;
		} finally {
			if (connection != null) {
				// Runs on every path, including failures.
				connection.disconnect();
			}
		}
   	} // executeAsync()
   	
   	/**
   	 * Hook for subclasses; the default null means a redirect conditions nothing.
   	 */
   	protected String handleRedirect(int code, HttpURLConnection connection) {
   		return null;
   	}
   	
	public int getAttempts() {
		return mAttempts;
	}
	
	/**
	 * Builds the URL the same way executeAsync does, so both must change together.
	 */
	public String getRequestUrl() {
		String requesUrl = 
	   	  	(isSslEnabled() ? PREFIX_HTTPS : PREFIX_HTTP) + 
	   	  	 mHostAddr + ":" +  mPort + mCommandStr;
		requesUrl = requesUrl.replaceAll(" ", "%20");
		return requesUrl;
	}
	
	/**
	 * If the task reports itself cancelled, the handler gets a "canceled" exception immediately.
	 */
	public void cancel() {
		if (mExecAsyncTask != null) {
			Logger.debug(logTag + " " + mRequestId, "Canceling command task");
			mExecAsyncTask.cancelTask();
			if (mExecAsyncTask.isCancelled()) {
				mRespHandler.handleException(new Exception("canceled"));
			}
		}
	}
   	
    public void enableSSL(boolean enabled) {
    	mEnableSSL = enabled;
    }
    
    /**
     * Each call counts one attempt; calls one to seven start a new task, and the eighth reports
     * "Reached max retries" without running. It reuses the executor and handler from the last
     * execute call.
     */
    public void executeAgain() {
    	Logger.debug(logTag, "executeAgain executing new task for this command");
    	++mAttempts;
    	
    	if (mAttempts > 7) {
    		if (mRespHandler != null ) {
    			mRespHandler.handleException(new Exception("Reached max retries " + mAttempts));
    		}
    		
    		return;
    	}
    	
    	if (mExecAsyncTask != null) {
    		// The old task may still finish, but once discarded it cannot reach the handler.
    		mExecAsyncTask.discard();
    	}
    	
    	mExecAsyncTask = new ExecuteTask();
    	mExecAsyncTask.setCommand(this);
    	mExecAsyncTask.executeOnExecutor(mExecutor);
    }
    
    public Task execute(ResponseHandler responseHandler) {
    	return execute(responseHandler, defaultExecutor);
    }
    
    /**
     *  Runs this command on the given executor and hands the outcome
     *  to the response handler.
     *  
     *  A command runs one task at a time; while a task is still running
     *  that task is returned and no new one is started.
     */
    public Task execute(ResponseHandler responseHandler, Executor executor) {
    	
    	// Both PENDING and RUNNING count as busy, so the existing task is returned instead of
    	// starting a second one.
    	if (mExecAsyncTask != null && mExecAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
    		Logger.info(logTag + " " + mRequestId, 
    				"Commands are limited to single thread. " + 
    				"Construct separate Command for parallel execution");
    		return mExecAsyncTask;
    	}
    	
    	mExecutor = executor;
    	mExecAsyncTask = new ExecuteTask();
		mExecAsyncTask.setCommand(this);
		
    	// Set before the task is submitted so that the background run sees this handler.
    	mRespHandler = responseHandler;
    	
    	Logger.verbose(logTag, "executing new task " + mExecAsyncTask);

    	
    	// Measures only the submission to the executor, not the request itself.
    	long t;
    	t = System.currentTimeMillis();
    	
    	mExecAsyncTask.executeOnExecutor(mExecutor);
    	
    	t = System.currentTimeMillis() - t;
    	Logger.verbose(logTag, "execute time " + t);
    	
    	return mExecAsyncTask;
    }
    
    public void setAuthorization(String value) {
    	mAuthorization = value;
    }
    
    public void setCircuitBreaker(FlipControl breaker) {
    	mCircuitBreaker = breaker;
    }
    
    /**
     * A non-positive value restores the 15000 ms default; setReadTimeout below follows the same
     * rule.
     */
    public void setConnectTimeout(int ms) {
    	if (ms > 0) {
    		mConnectTimeout = ms;
    	} else {
    		mConnectTimeout = DEFAULT_CONNECT_TIMEOUT_MS;
    	}
    }
    
    public void setFollowRedirects(boolean val) {
    	mFollowRedirects = val;
    }
    
    /**
     * Fills in the default port only while it is still unset, using the SSL flags as they stand at
     * this call.
     */
    public void setHostAddr(String host) {
    	mHostAddr = host;
    	
    	if (mPort < 0) {
    		mPort = isSslEnabled() ? PORT_HTTPS : PORT_HTTP;
    	}
    }
    
    /**
     * Passing -1 marks the port unset again, so the next setHostAddr chooses a default.
     */
    public void setPort(int port) {
    	mPort = port;
    	Logger.verbose(logTag, "setPort " + mPort);
    }
    
    public void setPostStr(String postStr) {
    	setPostStr(postStr, false, false);
    }
    
    public void setPostStr(String postStr, boolean multiPart) {
    	setPostStr(postStr, multiPart, false);
    }
    
    /*
     * If the postStr is null, the value is ignored and the request will follow
     * HTTP GET semantics
     */
    public void setPostStr(String postStr, boolean multiPart, boolean isJson) {
    	// The flags choose the Content-Type and whether whitespace is stripped, so they should
    	// match the Builder getPostStr flags used to build the body.
    	mPostStr = postStr;
    	mMultiPart = multiPart;
    	mIsJson = isJson;
    	
    	Logger.debug(logTag + " " + mRequestId, "setPostStr: " + mPostStr);
    }
    
    public void setReadTimeout(int ms) {
    	if (ms > 0) {
    		mReadTimeout = ms;
    	} else {
    		mReadTimeout = DEFAULT_READ_TIMEOUT_MS;
    	}
    }
    
	public void setResponseHandler(JsonResponseHandler respHandler) {
		// execute replaces this handler with the one passed to it.
		this.mRespHandler = respHandler;
	}
	
	public void setUrl(String commandString) {
		// The path and query placed after "host:port" in the request URL.
		this.mCommandStr = commandString;
	}
}
