/*
 * Stores and reads the line items of quotations in the QtItems table, where one row is identified
 * by the pair Item_No plus Quotation_ID, using the db handle inherited from AppDatabase. Rows go
 * in through insertOneRow, which looks the pair up with findRowData. When the pair is already
 * present, the quantities are merged and the row is rewritten through updateRowData. Otherwise a
 * new row is inserted. createContentValues is the single Item-to-column mapping used for every
 * write. The read methods rebuild Item objects column by column. getQuotationTotalQtId turns all
 * lines of one quotation into a row count and a formatted money total.
 */
package com.solledex.QuoteNOW.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.beans.QuotationTotal;
import com.solledex.QuoteNOW.util.ToolKit;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;

public class QuotationItemsData extends AppDatabase{
	/**
	 * Projection used only by getQuotationTotalQtId; any column read by name in that loop must be
	 * listed here.
	 */
	private final String[] Columns = new String[]{"Quantity", "Price", "Discount_Rate"};
	
	public QuotationItemsData(Context context, String AppCompanyName) {
		super(context, AppCompanyName);		
	}


	/**
	 * Walks every QtItems row of the quotation and adds quantity × price × (1 − discount/100) to a
	 * float running total. The total is then rounded through ToolKit.formatDouble at scale 2 with
	 * ROUND_HALF_UP and formatted as text. If the cursor is null, the result keeps its default
	 * count and totalMoney.
	 */
	public QuotationTotal getQuotationTotalQtId(String id){
		QuotationTotal qtTotal = new QuotationTotal();
		Cursor cur = db.query("QtItems", Columns, 
				"Quotation_ID=?", new String[]{String.valueOf(id)}, null, null, null);
		if(cur != null){
			int cursorCount = cur.getCount();
			// count is the number of lines, not the sum of quantities; it is set even when no line
			// exists.
			qtTotal.count = cursorCount;
			float total = 0;
			if(cursorCount>0){
				int iLoop = 0;
				float price = 0, discount = 0;
				int quantity = 0;
				cur.moveToFirst();
				for (iLoop=0; iLoop<cursorCount; iLoop++){
					price = cur.getFloat(cur.getColumnIndex("Price"));
					discount = cur.getFloat(cur.getColumnIndex("Discount_Rate"));
					quantity = cur.getInt(cur.getColumnIndex("Quantity"));
					// Discount_Rate is a percentage: quantity 3, price 10.00 and rate 15 add 3 ×
					// 10 × 0.85 = 25.5 to the total.
					total += (quantity * price * (1- (discount / 100.0)));
					
					cur.moveToNext();
				}				
			}
			// The default-locale formatter also groups thousands, so 1234.5 becomes "1,234.50" in
			// an English locale. An empty quotation still yields a zero with two decimals.
			NumberFormat format = NumberFormat.getInstance();
			format.setMaximumFractionDigits(2);
			format.setMinimumFractionDigits(2);
			String formatString = format.format(ToolKit.formatDouble(total, 2, BigDecimal.ROUND_HALF_UP));
			qtTotal.totalMoney = formatString;
			cur.close();
		}
		return qtTotal;		
	}
	
	/**
	 * Returns one Item for each QtItems row of the quotation, in the order the query yields them;
	 * the list is empty, never null, when nothing matches.
	 */
	public ArrayList<Item> getAllDataByQtId(String id){
		ArrayList<Item> items = new ArrayList<Item>();
		Cursor cur = db.query("QtItems", null, 
				"Quotation_ID=?", new String[]{String.valueOf(id)}, null, null, null);
		if(cur != null){
			int cursorCount = cur.getCount();			
			if(cursorCount>0){
				int iLoop = 0;
				Item aItem = null;
				cur.moveToFirst();
				for (iLoop=0; iLoop<cursorCount; iLoop++){
					aItem = new Item();
					aItem.itemNO = cur.getString(cur.getColumnIndex("Item_No"));
					aItem.itemName = cur.getString(cur.getColumnIndex("Name"));
					aItem.itemDescription = cur.getString(cur.getColumnIndex("Description"));
					
					aItem.itemRemarks = cur.getString(cur.getColumnIndex("Remarks"));
					aItem.sellingPrice = cur.getFloat(cur.getColumnIndex("Price"));
					aItem.currency = cur.getString(cur.getColumnIndex("Currency"));
					aItem.dimension = cur.getString(cur.getColumnIndex("Dimension"));
					aItem.discountRate = cur.getFloat(cur.getColumnIndex("Discount_Rate"));
					aItem.quantity = cur.getInt(cur.getColumnIndex("Quantity"));
					aItem.salesUnit = cur.getString(cur.getColumnIndex("Sales_Unit"));
					aItem.referenceId = cur.getString(cur.getColumnIndex("Quotation_ID"));
					aItem.moq = cur.getInt(cur.getColumnIndex("MOQ"));
					
					items.add(aItem);
					
					cur.moveToNext();
				}				
			}
			cur.deactivate();
			cur.close();
		}
		return items;		
	}
	
	@Override
	public ArrayList<Item> getAllData() {
		return null;
	}

	/**
	 * Adding an item whose Item_No is already on the quotation does not create a second row. The
	 * existing row is rewritten with every field taken from the new Item.
	 */
	@Override
	public void insertOneRow(Object rowData) {
		if(rowData != null){
			Item oneItem = (Item) rowData;
			Item existItem = findRowData(rowData);
			// An item already in the quotation gets its quantity added up
			if(existItem!=null){
				// This changes the caller's Item as well: adding 3 to a stored 2 leaves
				// oneItem.quantity at 5, and 5 is what gets stored.
				oneItem.quantity += existItem.quantity;
				updateRowData(oneItem);				
			}else{
				ContentValues values = createContentValues(oneItem);
				db.insert("QtItems", "", values);				
			}			
		}

	}

	/**
	 * Writes only when the row already exists; a missing pair is not inserted. An Item with a null
	 * itemNO or referenceId never passes the two-argument lookup, so nothing is written for it.
	 */
	@Override
	public void updateRowData(Object rowData) {
		if(rowData!=null){		
			Item item = (Item) rowData;
			Item oneItem = findRowData(item.referenceId, item.itemNO);
			if(oneItem != null){
				ContentValues values = createContentValues(item);
				String sql = "Item_No=? and Quotation_ID=?";
				String[] args = new String[]{String.valueOf(item.itemNO), String.valueOf(item.referenceId)};
				db.update("QtItems", values, sql, args);
			}	
		}
	}

	/**
	 * Deletes by the same Item_No plus Quotation_ID pair; the existence check makes a missing row
	 * a no-op.
	 */
	@Override
	public void deleteOneRow(Object rowData) {
		if(rowData!=null && isRowDataExists(rowData)){
			Item item = (Item) rowData;
			String sql = "Item_No=? and Quotation_ID=?";
			String[] args = new String[]{String.valueOf(item.itemNO), String.valueOf(item.referenceId)};
			db.delete("QtItems", sql, args);
				
		}
	}
	
	/**
	 * Removes every line of one quotation at once.
	 */
	public void deleteByReferenceID(String id){
		db.delete("QtItems", "Quotation_ID=?", new String[]{String.valueOf(id)});		
	}

	/**
	 * True when at least one row has this Item_No and Quotation_ID; rowData must be an Item.
	 */
	@Override
	public boolean isRowDataExists(Object rowData) {
		Item item = (Item) rowData;
		String sql = "Item_No=? and Quotation_ID=?";
		String[] args = new String[]{String.valueOf(item.itemNO), String.valueOf(item.referenceId)};
		Cursor cur = db.query("QtItems", null, sql, args, null, null, null);
		if(cur==null){
			return false;
		}else if(cur.getCount()<1){
			cur.close();
			return false;
		}else{
			cur.close();
			return true;
		}
	}
	
	/**
	 * The quotation ID comes first in the parameters but second in the query; a null for either
	 * argument returns null without querying. Only the first matching row is mapped.
	 */
	public Item findRowData(String qtID, String itemNO){
		Item aItem = null;
		if(qtID!=null && itemNO!=null){
			String sql = "Item_No=? and Quotation_ID=?";
			// Argument order must follow the placeholders in sql: Item_No, then Quotation_ID.
			String[] args = new String[]{itemNO, qtID};
			Cursor cur = db.query("QtItems", null, sql, args, null, null, null);
			if(cur!=null){
				if(cur.getCount() > 0){
					cur.moveToFirst();	
					aItem = new Item();
					aItem.itemNO = cur.getString(cur.getColumnIndex("Item_No"));
					aItem.itemName = cur.getString(cur.getColumnIndex("Name"));
					aItem.itemDescription = cur.getString(cur.getColumnIndex("Description"));
					cur.getBlob(cur.getColumnIndex("Image_1"));
					aItem.itemRemarks = cur.getString(cur.getColumnIndex("Remarks"));
					aItem.sellingPrice = cur.getFloat(cur.getColumnIndex("Price"));
					aItem.currency = cur.getString(cur.getColumnIndex("Currency"));
					aItem.dimension = cur.getString(cur.getColumnIndex("Dimension"));
					aItem.discountRate = cur.getFloat(cur.getColumnIndex("Discount_Rate"));
					aItem.quantity = cur.getInt(cur.getColumnIndex("Quantity"));
					aItem.salesUnit = cur.getString(cur.getColumnIndex("Sales_Unit"));
					aItem.referenceId = cur.getString(cur.getColumnIndex("Quotation_ID"));
					aItem.moq = cur.getInt(cur.getColumnIndex("MOQ"));
				}
				cur.close();
			}	
		}
		return aItem;		
	}

	/**
	 * Same lookup as the two-string overload, but the key is taken from an Item.
	 */
	@Override
	public Item findRowData(Object rowData) {
		Item aItem = null;
		if(rowData!=null){
			Item item = (Item) rowData;
			String sql = "Item_No=? and Quotation_ID=?";
			String[] args = new String[]{String.valueOf(item.itemNO), String.valueOf(item.referenceId)};
			Cursor cur = db.query("QtItems", null, sql, args, null, null, null);
			if(cur!=null){
				if(cur.getCount() > 0){
					cur.moveToFirst();	
					aItem = new Item();
					aItem.itemNO = cur.getString(cur.getColumnIndex("Item_No"));
					aItem.itemName = cur.getString(cur.getColumnIndex("Name"));
					aItem.itemDescription = cur.getString(cur.getColumnIndex("Description"));
					
					aItem.itemRemarks = cur.getString(cur.getColumnIndex("Remarks"));
					aItem.sellingPrice = cur.getFloat(cur.getColumnIndex("Price"));
					aItem.currency = cur.getString(cur.getColumnIndex("Currency"));
					aItem.dimension = cur.getString(cur.getColumnIndex("Dimension"));
					aItem.discountRate = cur.getFloat(cur.getColumnIndex("Discount_Rate"));
					aItem.quantity = cur.getInt(cur.getColumnIndex("Quantity"));
					aItem.salesUnit = cur.getString(cur.getColumnIndex("Sales_Unit"));
					aItem.moq = cur.getInt(cur.getColumnIndex("MOQ"));
					aItem.referenceId = cur.getString(cur.getColumnIndex("Quotation_ID"));
				}
				cur.close();
			}	
		}
		return aItem;
	}

	/**
	 * Maps every stored Item field to its QtItems column. Columns not put here are left untouched
	 * by db.update, so image columns keep their values across updates.
	 */
	private ContentValues createContentValues(Item oneItem) {
		ContentValues values = new ContentValues();
		values.put("Item_No", oneItem.itemNO);
		values.put("Name", oneItem.itemName);
		values.put("Description", oneItem.itemDescription);
		values.put("Sales_Unit", oneItem.salesUnit);
		values.put("Currency", oneItem.currency);
		values.put("Dimension", oneItem.dimension);
		values.put("Remarks", oneItem.itemRemarks);
		values.put("Quantity", oneItem.quantity);
		values.put("Price", oneItem.sellingPrice);
		values.put("Discount_Rate", oneItem.discountRate);
		values.put("MOQ", oneItem.moq);
		values.put("Quotation_ID", oneItem.referenceId);
		
		return values;		
	}

}
