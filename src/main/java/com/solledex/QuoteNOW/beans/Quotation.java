/*
 * Plain data holder for one quotation record, with a getter and setter pair per field and no
 * validation or derived values.
 */
package com.solledex.QuoteNOW.beans;

/** A quotation (table "Quotations"); status 0 = unfinished, 1 = finished. */
public class Quotation {

	private String currency;
	private String company;
	private String customerName;
	/**
	 * The date is kept as text and never parsed here, so its format is whatever the code filling
	 * it uses.
	 */
	private String dateString;
	private String email;
	/**
	 * Single precision, so a rate keeps only about seven significant digits.
	 */
	private float exchangeRate;
	private String fax;
	private String qtDescription;
	private String qtNO;
	private String qtRemarks;
	private String user;
	/**
	 * Stored as given; the setter does not check it against the two documented values.
	 */
	private int status;
	/**
	 * Kept separately from qtNO; neither identifier is generated or checked by this class.
	 */
	private String qtId;

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public float getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(float exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getQtDescription() {
		return qtDescription;
	}

	public void setQtDescription(String qtDescription) {
		this.qtDescription = qtDescription;
	}

	public String getQtNO() {
		return qtNO;
	}

	public void setQtNO(String qtNO) {
		this.qtNO = qtNO;
	}

	public String getQtRemarks() {
		return qtRemarks;
	}

	public void setQtRemarks(String qtRemarks) {
		this.qtRemarks = qtRemarks;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getQtId() {
		return qtId;
	}

	public void setQtId(String qtId) {
		this.qtId = qtId;
	}
}
