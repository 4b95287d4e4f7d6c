/*
 * Maps Quotation objects to rows of the "Quotations" table and back, column by column, through the
 * inherited db handle. Rows are identified by Quotation_ID: insertOneRow writes it, while
 * updateRowData and deleteOneRow use it only as the match key. The Status column is tested against
 * the text values '0' and '1', with a delete method and a count method for each value.
 * searchQuotations runs one substring match across four text columns.
 */
package com.solledex.QuoteNOW.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.beans.Quotation;

import java.util.ArrayList;

public class QuotationData extends AppDatabase {

	public QuotationData(Context context, String AppCompanyName) {
		super(context, AppCompanyName);
	}

	@Override
	public ArrayList<Quotation> getAllData() {
		// Always returns a list, empty when the table has no rows.
		ArrayList<Quotation> qtList = new ArrayList<Quotation>();
		 Cursor cur = db.query("Quotations", null, null, null, null, null, null);
		 if(cur!= null){
			int count = cur.getCount(); 
			if(count>0){
				cur.moveToFirst();
				for(int i=0; i<count; i++){
					Quotation aQt = new Quotation();
					// Each column is looked up by name, so these reads do not depend on the
					// table's column order.
					aQt.setCurrency(cur.getString(cur.getColumnIndex("Currency")));
					aQt.setCompany(cur.getString(cur.getColumnIndex("Company")));
					aQt.setCustomerName(cur.getString(cur.getColumnIndex("Customer")));
					aQt.setDateString(cur.getString(cur.getColumnIndex("Date")));
					aQt.setEmail(cur.getString(cur.getColumnIndex("Email")));
					aQt.setExchangeRate(cur.getFloat(cur.getColumnIndex("ExchRate")));
					aQt.setFax(cur.getString(cur.getColumnIndex("Fax")));
					aQt.setQtDescription(cur.getString(cur.getColumnIndex("Description")));
					aQt.setQtNO(cur.getString(cur.getColumnIndex("Quotation_No")));
					aQt.setQtRemarks(cur.getString(cur.getColumnIndex("Remarks")));
					aQt.setUser(cur.getString(cur.getColumnIndex("User")));
					aQt.setStatus(cur.getInt(cur.getColumnIndex("Status")));
					aQt.setQtId(cur.getString(cur.getColumnIndex("Quotation_ID")));
					qtList.add(aQt);
					cur.moveToNext();
				}
			}
		 	cur.close();
		 }
		return qtList;
	}

	@Override
	public void insertOneRow(Object aData) {
		if(aData!=null){
			Quotation qt = (Quotation) aData;
			ContentValues values = new ContentValues();
			
			values.put("Currency", qt.getCurrency());
			values.put("Company", qt.getCompany());
			values.put("Customer", qt.getCustomerName());
			values.put("Date", qt.getDateString());
			values.put("Description", qt.getQtDescription());
			values.put("Email", qt.getEmail());
			values.put("ExchRate", qt.getExchangeRate());
			values.put("Fax", qt.getFax());
			values.put("Quotation_No", qt.getQtNO());
			values.put("Remarks", qt.getQtRemarks());
			values.put("Status", qt.getStatus());
			values.put("User", qt.getUser());
			// The ID is taken from the Quotation as is; nothing here checks whether a row with it
			// already exists.
			values.put("Quotation_ID", qt.getQtId());
			
			db.insert("Quotations", "", values);
		}
	}

	@Override
	public void updateRowData(Object aData) {
		if(aData != null){
			Quotation qt = (Quotation) aData;
			ContentValues values = new ContentValues();
			
			values.put("Currency", qt.getCurrency());
			values.put("Company", qt.getCompany());
			values.put("Customer", qt.getCustomerName());
			values.put("Date", qt.getDateString());
			values.put("Description", qt.getQtDescription());
			values.put("Email", qt.getEmail());
			values.put("ExchRate", qt.getExchangeRate());
			values.put("Fax", qt.getFax());
			values.put("Quotation_No", qt.getQtNO());
			values.put("Remarks", qt.getQtRemarks());
			values.put("Status", qt.getStatus());
			values.put("User", qt.getUser());
			
			// Quotation_ID is left out of the values and used only in the where clause, so an
			// update never changes a row's ID. String.valueOf turns a null ID into the text
			// "null".
			db.update("Quotations", values, "Quotation_ID"+"=?", new String[] { String.valueOf(qt.getQtId()) });
		}
		
	}

	@Override
	public void deleteOneRow(Object aData) {
		if(aData != null){
			Quotation qt = (Quotation) aData;
			// Deletes every row that carries this ID.
			db.delete("Quotations", "Quotation_ID"+"=?", new String[] { String.valueOf(qt.getQtId()) });
		}
	}

	@Override
	public boolean isRowDataExists(Object aData) {
		// Always reports false, whatever is passed.
		return false;
	}

	@Override
	public Item findRowData(Object aText) {
		// Always returns null; the declared return type is Item.
		return null;
	}
	
	public ArrayList<Quotation> searchQuotations(String keyword){
		ArrayList<Quotation> results = new ArrayList<Quotation>();
		// The same pattern is bound to all four placeholders, so a row matches when any one of
		// these columns contains the keyword.
		String sql = "select * from "+"Quotations"+" where "+"Quotation_No"+
				" like ? or "+"Customer"+" like ? or "+
				"Email"+" like ? or "+"Company"+" like ?;";
		// E.g. keyword "ab" becomes "%ab%". A null keyword becomes "%null%" through string
		// concatenation, and any % or _ in the keyword acts as a LIKE wildcard.
		String pattern = "%"+keyword+"%";
		Cursor cur = db.rawQuery(sql, new String[] { pattern, pattern, pattern, pattern });
		if(cur != null){
			int count = cur.getCount();
			if(count > 0){
				cur.moveToFirst();
				for(int i = 0; i< count; i++){
					Quotation aQt = new Quotation();
					aQt.setCurrency(cur.getString(cur.getColumnIndex("Currency")));
					aQt.setCompany(cur.getString(cur.getColumnIndex("Company")));
					aQt.setCustomerName(cur.getString(cur.getColumnIndex("Customer")));
					aQt.setDateString(cur.getString(cur.getColumnIndex("Date")));
					aQt.setEmail(cur.getString(cur.getColumnIndex("Email")));
					aQt.setExchangeRate(cur.getFloat(cur.getColumnIndex("ExchRate")));
					aQt.setFax(cur.getString(cur.getColumnIndex("Fax")));
					aQt.setQtDescription(cur.getString(cur.getColumnIndex("Description")));
					aQt.setQtNO(cur.getString(cur.getColumnIndex("Quotation_No")));
					aQt.setQtRemarks(cur.getString(cur.getColumnIndex("Remarks")));
					aQt.setUser(cur.getString(cur.getColumnIndex("User")));
					aQt.setStatus(cur.getInt(cur.getColumnIndex("Status")));
					aQt.setQtId(cur.getString(cur.getColumnIndex("Quotation_ID")));
					results.add(aQt);
					cur.moveToNext();
				}
			}
			cur.close();
		}
		return results;
	}
	
	public void deleteUnfinishedQutations(){
		// Status is compared against the quoted text '0', with no placeholders bound.
		db.delete("Quotations", "Status"+"='0'", null);
	}
	
	public void deleteFinishedQutations(){
		db.delete("Quotations", "Status"+"='1'", null);
	}
	
	public int getUnfinishedQtCount(){
		// Counts by fetching every matching row and reading getCount; a null cursor yields 0.
		String sql = "select * from "+"Quotations"+" where "+"Status"+"='0';";
		Cursor cur = db.rawQuery(sql, null);
		if(cur == null){
			return 0;
		}else{
			int count = cur.getCount();
			cur.close();
			return count;
		}
	}
	
	public int getFinishedQtCount(){
		// Same counting as above, for rows whose Status is '1'.
		String sql = "select * from "+"Quotations"+" where "+"Status"+"='1';";
		Cursor cur = db.rawQuery(sql, null);
		if(cur == null){
			return 0;
		}else{
			int count = cur.getCount();
			cur.close();
			return count;
		}
	}

}
