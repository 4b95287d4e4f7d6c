/*
 * SQLite access for the items table keyed by item number: lookup, a full listing sorted by item
 * index, upsert, update and delete of Item beans. Rows map to Item through one pair of helpers,
 * getItem reading columns by name and createContentValues writing the same columns, so a new
 * column has to be added to both. The db handle and the table and column names are inherited from
 * AppDatabase.
 */
package com.solledex.QuoteNOW.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solledex.QuoteNOW.beans.Item;

import java.util.ArrayList;

/** Items table: the items the user has looked at. Keys are item numbers. */
public class ItemData extends AppDatabase {

	public ItemData(Context context, String AppCompanyName) {
		super(context, AppCompanyName);
	}

	@Override
	public boolean isRowDataExists(Object keyword) {
		return findRowData(keyword) != null;
	}

	@Override
	public Item findRowData(Object keyword) {
		// Null for a null keyword or an unknown item number; the keyword must be a String or the
		// cast throws ClassCastException.
		Item item = null;
		if (keyword != null) {
			Cursor cur = db.query(Table_Items, null, Column_ItemNo + "=?", new String[] { (String) keyword }, null, null, null);
			// If item numbers repeat, only the first matching row is used.
			if (cur.moveToFirst()) {
				item = getItem(cur);
			}
			cur.close();
		}
		return item;
	}

	@Override
	public ArrayList<Item> getAllData() {
		ArrayList<Item> itemList = new ArrayList<Item>();
		Cursor cur = db.query(Table_Items, null, null, null, null, null, Column_ItemIndex + " ASC");
		while (cur.moveToNext()) {
			itemList.add(getItem(cur));
		}
		cur.close();
		return itemList;
	}

	@Override
	public void insertOneRow(Object rowData) {
		// Null input is ignored.
		if (rowData != null) {
			Item item = (Item) rowData;
			ContentValues values = createContentValues(item);
			// Acts as an upsert: rows with this item number are overwritten, and only when none
			// matched is a new row inserted.
			if (db.update(Table_Items, values, Column_ItemNo + "=?", new String[] { item.itemNO }) == 0) {
				db.insert(Table_Items, "", values);
			}
		}
	}

	@Override
	public void updateRowData(Object rowData) {
		if (rowData != null) {
			Item item = (Item) rowData;
			// Unlike insertOneRow, an unknown item number changes nothing.
			db.update(Table_Items, createContentValues(item), Column_ItemNo + "=?", new String[] { item.itemNO });
		}
	}

	@Override
	public void deleteOneRow(Object rowData) {
		if (rowData != null) {
			// Removes every row with that item number.
			db.delete(Table_Items, Column_ItemNo + "=?", new String[] { ((Item) rowData).itemNO });
		}
	}

	/**
	 * Reads by column name, so column order does not matter, but a column missing from the query
	 * result gives index -1 and the read fails.
	 */
	private Item getItem(Cursor cur) {
		Item item = new Item();
		item.itemNO = cur.getString(cur.getColumnIndex(Column_ItemNo));
		item.itemName = cur.getString(cur.getColumnIndex(Column_ItemName));
		item.itemDescription = cur.getString(cur.getColumnIndex(Column_ItemDesc));
		item.salesUnit = cur.getString(cur.getColumnIndex(Column_ItemUnit));
		item.sellingPrice = cur.getFloat(cur.getColumnIndex(Column_ItemPrice));
		item.itemIndex = cur.getInt(cur.getColumnIndex(Column_ItemIndex));
		item.discountRate = cur.getFloat(cur.getColumnIndex(Column_ItemDiscountRate));
		item.moq = cur.getFloat(cur.getColumnIndex(Column_ItemMOQ));
		item.unitCost = cur.getFloat(cur.getColumnIndex(Column_ItemUnitCost));
		item.stockBalance1 = cur.getFloat(cur.getColumnIndex(Column_StockBalance1));
		item.stockBalance2 = cur.getFloat(cur.getColumnIndex(Column_StockBalance2));
		item.imageTimeTicks1 = cur.getLong(cur.getColumnIndex(Column_ImageTimeTicks01));
		item.imageTimeTicks2 = cur.getLong(cur.getColumnIndex(Column_ImageTimeTicks02));
		item.imageTimeTicks3 = cur.getLong(cur.getColumnIndex(Column_ImageTimeTicks03));
		item.imageTimeTicks4 = cur.getLong(cur.getColumnIndex(Column_ImageTimeTicks04));
		item.currency = cur.getString(cur.getColumnIndex(Column_ItemCurrency));
		item.dimension = cur.getString(cur.getColumnIndex(Column_ItemDimension));
		item.itemRemarks = cur.getString(cur.getColumnIndex(Column_ItemRemarks));
		item.quantity = cur.getInt(cur.getColumnIndex(Column_ItemQuantity));
		item.mainImageSize = cur.getLong(cur.getColumnIndex(Column_ItemMainImageSize));
		item.item360Size = cur.getInt(cur.getColumnIndex(Column_Item360Size));
		item.itemSpecSize = cur.getInt(cur.getColumnIndex(Column_ItemSpecSize));
		item.itemFactSize = cur.getInt(cur.getColumnIndex(Column_ItemFactSize));
		return item;
	}

	/**
	 * Puts every mapped column, including the key, so an update overwrites all fields of the row
	 * with the bean's values.
	 */
	private ContentValues createContentValues(Item item) {
		ContentValues values = new ContentValues();
		values.put(Column_ItemNo, item.itemNO);
		values.put(Column_ItemName, item.itemName);
		values.put(Column_ItemDesc, item.itemDescription);
		values.put(Column_ItemUnit, item.salesUnit);
		values.put(Column_ItemPrice, item.sellingPrice);
		values.put(Column_ItemIndex, item.itemIndex);
		values.put(Column_ItemDiscountRate, item.discountRate);
		values.put(Column_ItemMOQ, item.moq);
		values.put(Column_ItemUnitCost, item.unitCost);
		values.put(Column_StockBalance1, item.stockBalance1);
		values.put(Column_StockBalance2, item.stockBalance2);
		values.put(Column_ImageTimeTicks01, item.imageTimeTicks1);
		values.put(Column_ImageTimeTicks02, item.imageTimeTicks2);
		values.put(Column_ImageTimeTicks03, item.imageTimeTicks3);
		values.put(Column_ImageTimeTicks04, item.imageTimeTicks4);
		values.put(Column_ItemCurrency, item.currency);
		values.put(Column_ItemDimension, item.dimension);
		values.put(Column_ItemRemarks, item.itemRemarks);
		values.put(Column_ItemQuantity, item.quantity);
		values.put(Column_ItemMainImageSize, item.mainImageSize);
		values.put(Column_Item360Size, item.item360Size);
		values.put(Column_ItemSpecSize, item.itemSpecSize);
		values.put(Column_ItemFactSize, item.itemFactSize);
		return values;
	}
}
