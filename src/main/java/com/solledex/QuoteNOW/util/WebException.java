/*
 * Checked exception holding either an int ID or a text message, the other left at -1 or null;
 * isIdValue reports whether an ID was given, and an ID of -1 counts as none.
 */
package com.solledex.QuoteNOW.util;

public class WebException extends Exception{

	private static final long serialVersionUID = 1L;

	private int stringID = -1;
	private String message;

	public WebException(int paraStringID){
		stringID = paraStringID;
		message = null;
	}
	
	public WebException(String exMessage){
		message = exMessage;
		stringID = -1;
	}
	
	public int getMessageID(){
		return stringID;
	}
	
	@Override
	public String getMessage(){
		return message;
	}
	
	public boolean isIdValue(){
		return ((stringID == -1) ? false : true);
	}
}
