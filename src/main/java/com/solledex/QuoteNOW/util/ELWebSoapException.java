/*
 * Checked exception for SOAP call failures whose message is prefixed with "WebSoapException: ".
 */
package com.solledex.QuoteNOW.util;

public class ELWebSoapException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public ELWebSoapException(final String detailMessage) {
		super(detailMessage);
	}
	
	@Override  
	public String getMessage(){
		return "WebSoapException: " + super.getMessage();
	}
	
}
