/*
 * Checked exception signalling a timeout, carrying only a message.
 */
package com.solledex.QuoteNOW.util;

public class TimeoutException extends Exception {

	private static final long serialVersionUID = -6513070307420128834L;
	
	public TimeoutException(String strMessage){
		super(strMessage);
	}

}
