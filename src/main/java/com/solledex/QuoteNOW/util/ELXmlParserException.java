/*
 * Checked exception for XML parsing failures with the four usual Exception constructors;
 * getMessage prefixes "XmlParserException: " to the detail.
 */
package com.solledex.QuoteNOW.util;

public class ELXmlParserException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public ELXmlParserException() {
    }

    public ELXmlParserException(final String detailMessage) {
        super(detailMessage);
    }

    public ELXmlParserException(final Throwable throwable) {
        super(throwable);
    }

    public ELXmlParserException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    /**
     * Without a detail message the result ends in "null".
     */
    @Override  
	public String getMessage(){
		return "XmlParserException: " + super.getMessage();
	}
}
