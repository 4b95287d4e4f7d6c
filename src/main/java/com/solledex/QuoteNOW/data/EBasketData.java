/*
 * Keeps the basket in the SQLite EBasket table, matching rows by Item_No and mapping them to Item
 * beans and back. insertOneRow merges a repeated item into its existing row by adding the
 * quantities. updateRowData and deleteOneRow act only on rows that already exist, each checking
 * first through findRowData or isRowDataExists. createContentValues supplies the column mapping
 * used by both insert and update.
 */
package com.solledex.QuoteNOW.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solledex.QuoteNOW.beans.Item;

import java.util.ArrayList;

public class EBasketData extends AppDatabase{

	public EBasketData(Context context, String AppCompanyName) {
		super(context, AppCompanyName);
	}
	
	/**
	 * Reads every EBasket row into a new list, and a null cursor or empty table gives an empty
	 * list.
	 */
	public ArrayList<Item> getAllData() {
		
		ArrayList<Item> ebasketData= new ArrayList<Item>();
		
		Cursor cur = db.query("EBasket", null, null,
				null, null, null, null);
		
		if (cur == null) {
			return ebasketData;
		}
		
		int size = cur.getCount();
		
		if (size > 0) {
			
			cur.moveToFirst();
			
			for (int i = 0; i < size; i++) {
				
				Item aItem = new Item();
				aItem.itemNO=cur.getString(cur.getColumnIndex("Item_No"));
				aItem.itemName=cur.getString(cur.getColumnIndex("Name"));
				aItem.itemDescription=cur.getString(cur.getColumnIndex("Description"));
				aItem.itemRemarks=cur.getString(cur.getColumnIndex("Remarks"));
				aItem.sellingPrice=cur.getFloat(cur.getColumnIndex("Price"));
				aItem.currency = cur.getString(cur.getColumnIndex("Currency"));
				aItem.dimension = cur.getString(cur.getColumnIndex("Dimension"));
				aItem.discountRate = cur.getFloat(cur.getColumnIndex("Discount_Rate"));
				aItem.quantity = cur.getInt(cur.getColumnIndex("Quantity"));
				aItem.salesUnit = cur.getString(cur.getColumnIndex("Sales_Unit"));
				aItem.moq = cur.getInt(cur.getColumnIndex("MOQ"));
				ebasketData.add(aItem);
				
				cur.moveToNext();
			}
		}
		cur.deactivate();
		cur.close();
		cur = null;
		return ebasketData;

	}

	/**
	 * Adding an item whose Item_No is already in the basket sums the quantities instead of
	 * creating a second row, so stored 3 plus added 2 updates the row to 5. The passed Item is
	 * changed in place to carry the summed quantity.
	 */
	public void insertOneRow(Object rowData) {
		if(rowData!=null){
			Item oneItem = (Item) rowData;
			Item existItem = (Item) findRowData(oneItem.itemNO);
			if (existItem != null) {
				oneItem.quantity += existItem.quantity;
				updateRowData(oneItem);
			} else {		    			
			    ContentValues values;
			    values = createContentValues(oneItem);
				db.insert("EBasket", "", values);
			}
			
		}
		
	}

	/**
	 * Overwrites every mapped column of the rows whose Item_No matches, and does nothing when
	 * findRowData finds no such row.
	 */
	public void updateRowData(Object rowData) {
		Item item = (Item) rowData;
		if (rowData == null) {
			return;
		}
		
		Item oneItem = (Item) findRowData(item.itemNO);
		if (oneItem == null) {
			return;
		}

		ContentValues values;
		values = createContentValues(item);
		db.update("EBasket", values, "Item_No=?",
				new String[] { String.valueOf(item.itemNO) });
	}

	/**
	 * Deletes by the item's Item_No only after confirming a matching row exists; null input is
	 * ignored.
	 */
	public void deleteOneRow(Object rowData) {
		if (rowData == null) {
			return ;
		}
		
		if (isRowDataExists(rowData)) {
			db.delete("EBasket", "Item_No=?",
					new String[] { String.valueOf(((Item) rowData).itemNO) });
		}
	}

	/**
	 * Queries only the Item_No column, since just the row count matters here.
	 */
	public boolean isRowDataExists(Object rowData) {
		Item item = (Item) rowData;
		Cursor cur = db.query("EBasket", new String[] { "Item_No" },
				"Item_No=?", new String[] { String.valueOf(item.itemNO) }, null, null, null);
		if (cur == null) {
			return false;
		}
		if (cur.getCount() < 1) {
			cur.deactivate();
			cur.close();
			cur = null;
			return false;
		}
		cur.deactivate();
		cur.close();
		cur = null;
		return true;
	}

	/**
	 * Takes the Item_No string itself, not an Item. It returns the first matching row as an Item,
	 * or null for a null key, a null cursor or no match.
	 */
	public Item findRowData(Object keyword) {
		
		if (keyword!=null) {
			String key = (String) keyword;
			Cursor cur = db.query("EBasket", null, "Item_No=?",
					new String[] { key }, null, null, null);
			if (cur == null) {
				return null;
			}
			
			if (cur.getCount() > 0) {

				cur.moveToFirst();
				Item aItem = new Item();
				aItem.itemNO=cur.getString(cur.getColumnIndex("Item_No"));
				aItem.itemName=cur.getString(cur.getColumnIndex("Name"));
				aItem.itemDescription=cur.getString(cur.getColumnIndex("Description"));
				aItem.itemRemarks=cur.getString(cur.getColumnIndex("Remarks"));
				aItem.sellingPrice=cur.getFloat(cur.getColumnIndex("Price"));
				aItem.currency = cur.getString(cur.getColumnIndex("Currency"));
				aItem.dimension = cur.getString(cur.getColumnIndex("Dimension"));
				aItem.discountRate = cur.getFloat(cur.getColumnIndex("Discount_Rate"));
				aItem.quantity = cur.getInt(cur.getColumnIndex("Quantity"));
				aItem.salesUnit = cur.getString(cur.getColumnIndex("Sales_Unit"));
				aItem.moq = cur.getInt(cur.getColumnIndex("MOQ"));
				cur.close();
				cur = null;
				return aItem;
			}
			cur.close();
			cur = null;
		}
		return null;

	}

	private ContentValues createContentValues(Item oneItem) {

		ContentValues values =new ContentValues();
				
		values.put("Item_No", oneItem.itemNO);
		values.put("Name",oneItem.itemName );
		values.put("Description", oneItem.itemDescription);
		values.put("Sales_Unit", oneItem.salesUnit );
		values.put("Currency",oneItem.currency );
		values.put("Dimension",oneItem.dimension );
		values.put("Remarks",oneItem.itemRemarks );
		values.put("Quantity", oneItem.quantity);
		values.put("Price",oneItem.sellingPrice );
		values.put("Discount_Rate",oneItem.discountRate );
		// MOQ is written as a float here but read back with getInt in both getAllData and
		// findRowData.
		values.put("MOQ", Float.valueOf(oneItem.moq));
		return values;
	}

}
