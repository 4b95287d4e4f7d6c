/*
 * Holds app-wide in-memory state in one eagerly created instance reached through getInstance. That
 * state is lists of categories, basket items and quotations, single Item and Quotation slots, and
 * public fields for other shared objects. The list getters hand out the live lists, so any caller
 * that adds to or clears one changes what every other caller sees.
 */
package com.solledex.QuoteNOW.data;

import android.graphics.Bitmap;

import com.solledex.QuoteNOW.beans.Category;
import com.solledex.QuoteNOW.beans.Company;
import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.beans.Quotation;
import com.solledex.QuoteNOW.beans.StampOffer;
import com.solledex.QuoteNOW.beans.Takeaway;

import java.util.ArrayList;

public class DataStorage {

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final DataStorage storage = new DataStorage();

	public String referenceId;
	
	public Takeaway takeaway;

	private Item item=null;

	private Quotation quotaion=null;

	public Bitmap bitmap=null;

	public Company company=null;

	public StampOffer stampOffer=null;
	public ArrayList<StampOffer> stampOfferList=null;
	public String reservationTabPageName=null;
	public String takeawayTabPageName=null;

	/**
	 * Private so the static field stays the only instance, and stampOfferList starts empty rather
	 * than null.
	 */
	private DataStorage() {
		 stampOfferList= new ArrayList<StampOffer>();
	};

	public static DataStorage getInstance() {
		return storage;
	}

	public Takeaway getTakeaway() {
		return takeaway;
	}

	private ArrayList<Category> categoryData = new ArrayList<Category>();

	public ArrayList<Category> getCategroyData() {
		return categoryData;
	}

	private ArrayList<Item> ebasketData = new ArrayList<Item>();

	public ArrayList<Item> getEbasketData() {
		return ebasketData;
	}

	private ArrayList<Quotation> quotationData = new ArrayList<Quotation>();

	public ArrayList<Quotation> getQuotationData() {
		return quotationData;
	}
	
	/**
	 * Empties the shared list in place, so references obtained earlier from getCategroyData see it
	 * empty too.
	 */
	public void removeAllCategroryData() {
         categoryData.clear();
	}
	public void removeAllEBasketData() {
        ebasketData.clear();
	}
	public void removeAllQuotationData() {
        quotationData.clear();
	}

	public void setItem(Item item) {
		this.item=null;
		this.item=item;
	}

	public Item getItem() {
		return item;
	}

	public Quotation getQuotaion() {
		return quotaion;
	}

	public void setQuotaion(Quotation quotaion) {
		this.quotaion=null;
		this.quotaion=quotaion;
	}
}
