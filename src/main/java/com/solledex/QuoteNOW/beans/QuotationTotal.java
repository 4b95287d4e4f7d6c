/*
 * Quotation count and money total, the total kept as text starting at "0.00".
 */
package com.solledex.QuoteNOW.beans;

public class QuotationTotal 
{
    public int count = 0;
    public String totalMoney = "0.00";
}
