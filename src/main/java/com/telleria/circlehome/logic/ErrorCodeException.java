package com.telleria.circlehome.logic;

/**
 * Custom exception that can contain an error code.
 */
public class ErrorCodeException extends Exception {
    
	/**
	 * Set once by either constructor; there is no constructor without a code.
	 */
	private int mErrorCode;
	
	/**
	 * Exception containing an error code. 
	 * 
	 * @param code error code
	 */
    public ErrorCodeException(int code) {
    	super();
    	mErrorCode = code;
    }
    
    public int getErrorCode() {
    	return mErrorCode;
    }
    
    @Override
    public String toString() {
    	// Example: code 404 with message "x" gives
    	// "com.telleria.circlehome.logic.ErrorCodeException: x - ErrorCode: 404". Without a
    	// message the ": x" part is absent.
    	return super.toString() + " - ErrorCode: " + mErrorCode;
    }

    /**
     * Exception with message string and an error code included. 
     * 
     * @param code error code
     * @param message exception message 
     */
    public ErrorCodeException(int code, String message) {
    	super(message);
    	mErrorCode = code;
    }
}
