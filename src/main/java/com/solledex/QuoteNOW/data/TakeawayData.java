/*
 * Keeps one Takeaway record for each Branch_No in the Takeaway table and offers helpers for the
 * Items table, which is keyed by Item_No. insertOneRow behaves as an upsert: it checks
 * isRowDataExists and then either updates or inserts, and both paths build their columns with
 * createContentValues. getTakeaway is the shared cursor-to-object mapping for the read paths. The
 * Items helpers store an item's name and price, a PNG image blob in Image_0, per-image timestamps
 * in Image_Time_Ticks_0<index> columns, and a main image size, all looked up by Item_No.
 */
package com.solledex.QuoteNOW.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.beans.Takeaway;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.ArrayList;

public class TakeawayData extends AppDatabase{

	public TakeawayData(Context context, String AppCompanyName) {
		super(context, AppCompanyName);		
	}

	@Override
	public void deleteOneRow(Object rowData) {
		
		
	}

	/**
	 * The keyword must be a Branch_No string. The method returns the first matching Takeaway, or
	 * null when there is no key or no match.
	 */
	@Override
	public Object findRowData(Object keyword) {
		Takeaway takeaway = null;
		if(keyword != null){
			String key = (String)keyword;
			Cursor cursor = db.query("Takeaway", null, 
					"Branch_No=?", new String[]{key}, null, null, null);
			if(cursor != null ){
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					takeaway = getTakeaway(cursor);						
				} 
				cursor.deactivate();
				cursor.close(); 				
			}
		}
		return takeaway;
	}

	/**
	 * Maps the row the cursor currently points at, so the caller must position the cursor first.
	 */
	private Takeaway getTakeaway(Cursor cursor) {
		Takeaway takeaway = new Takeaway();
		takeaway.branchNo = cursor.getString(cursor.getColumnIndex("Branch_No"));
		takeaway.contactPerson = cursor.getString(cursor.getColumnIndex("Contact_Person"));
		takeaway.contactTelephone = cursor.getString(cursor.getColumnIndex("Contact_Tel"));
		takeaway.deliveryAddress = cursor.getString(cursor.getColumnIndex("Delivery_Address"));
		takeaway.totalAmount = cursor.getFloat(cursor.getColumnIndex("Total_Amount"));
		takeaway.remark = cursor.getString(cursor.getColumnIndex("Remark"));
		return takeaway;
	}

	/**
	 * Returns every Takeaway sorted by Branch_No ascending; an empty table gives an empty list.
	 */
	@Override
	public ArrayList<Takeaway> getAllData() {
		ArrayList<Takeaway> takeawayList = new ArrayList<Takeaway>();
		Cursor cur = db.query("Takeaway", null, null, null, null, null, "Branch_No ASC");
		if (cur != null) {
			int cursorCount = cur.getCount();
			if (cursorCount>0) {
				cur.moveToFirst();		
				for (int iLoop = 0; iLoop < cursorCount; iLoop++) {
					Takeaway takeaway = getTakeaway(cur); 
					takeawayList.add(takeaway);
					cur.moveToNext();
				}
			}	
			cur.deactivate();
			cur.close();									
		}
		return takeawayList;
	}

	/**
	 * Writes a copy of the given Takeaway. If createContentValues throws ParseException, the stack
	 * trace is printed and nothing is written.
	 */
	@Override
	public void insertOneRow(Object rowData) {
		if(rowData != null){
			Takeaway takeaway = new Takeaway();
			takeaway = ((Takeaway)rowData).copy();
			try {
				if (isRowDataExists(takeaway.branchNo)) {
					updateRowData(takeaway);
				} else {
					ContentValues values = createContentValues(takeaway);
					db.insert("Takeaway", "", values);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}			
		}
	}

	/**
	 * Opens a query only to count matches; the finally block closes the cursor after the count has
	 * been read.
	 */
	@Override
	public boolean isRowDataExists(Object keyword) {
		if(keyword == null){
			return false;
		}
		String key = (String)keyword;
		Cursor cur = db.query("Takeaway", null,
				"Branch_No=?", new String[]{key}, null, null, null);
		if (cur != null) {
			try {
				return (cur.getCount() > 0);					
			} finally {
				cur.deactivate();
				cur.close();
			}
		}

		cur.deactivate();
		cur.close();
		return false;
	}
	
	/**
	 * Upserts an Items row by Item_No. When the row exists, Name and Price are written only if the
	 * stored name is null or differs. A new price sent with an unchanged name is therefore not
	 * saved.
	 */
	public void updateItemName(Item aItem){
		String oldItemName = null;
		if(DatabaseUtils.queryNumEntries(db, "Items", "Item_No=?", new String[]{aItem.itemNO}) > 0){
			Cursor cur = db.query("Items", null, "Item_No=?", new String[]{aItem.itemNO}, null, null, null);
			if(cur != null && cur.getCount() > 0){
				cur.moveToFirst();
				oldItemName = cur.getString(cur.getColumnIndexOrThrow("Name"));
			}
			cur.deactivate();
			cur.close();
			if(oldItemName==null || !oldItemName.equals(aItem.itemName)){
				ContentValues values = new ContentValues();
				values.put("Name", aItem.itemName);
				values.put("Price", aItem.sellingPrice);
				db.update("Items", values, "Item_No=?", new String[]{aItem.itemNO});
			}
		}else{
			ContentValues values = new ContentValues();
			values.put("Item_No", aItem.itemNO);
			values.put("Name", aItem.itemName);
			values.put("Price", aItem.sellingPrice);
			db.insert("Items", "", values);
		}		
	}

	@Override
	public void updateRowData(Object rowData) {
		Takeaway takeaway = (Takeaway) rowData;
		if(rowData!= null){
			Takeaway takeawayDB = (Takeaway) findRowData(takeaway.branchNo);
			if(takeawayDB != null){
				try {
					ContentValues values = createContentValues(takeaway);
					db.update("Takeaway", values, "Branch_No=?", new String[]{takeaway.branchNo});
				} catch (ParseException e) {
					e.printStackTrace();
				}										
			}			
		}
		
	}

	private ContentValues createContentValues(Takeaway takeaway) throws ParseException {
		ContentValues values = new ContentValues();
		values.put("Branch_No", takeaway.branchNo);
		values.put("Contact_Person", takeaway.contactPerson);
		values.put("Contact_Tel", takeaway.contactTelephone);
		values.put("Delivery_Address", takeaway.deliveryAddress);
		values.put("Total_Amount", takeaway.totalAmount);
		values.put("Remark", takeaway.remark);
		return values;
	}
	
	/**
	 * Decodes the Image_0 blob of the item whose trimmed number matches. The result is null when
	 * itemNO is null, no row matches, or the blob is null.
	 */
	public Bitmap getImageByNO(String itemNO){
		Bitmap bmp = null;
		if(itemNO!=null){
			Cursor cur = db.query("Items", null, "Item_No=?", new String[]{itemNO.trim()}, null, null, null);
			if(cur!=null){
				if(cur.getCount() > 0){
					cur.moveToFirst(); 
					byte[] imageBytes = cur.getBlob(cur.getColumnIndexOrThrow("Image_0"));
					if (imageBytes != null) {
						bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);;
					}else {
						bmp = null;
					}							
				}
			}
			cur.deactivate();
			cur.close();
		}
		return bmp;
	}

	/**
	 * Stores Image as a PNG in Image_0. A missing item gets a new Items row holding only Item_No
	 * and the image. An existing row is overwritten when its stored timestamp differs from
	 * timeTicks or it holds no image.
	 */
	public void saveImageByNO(String itemNO, long timeTicks,
			Bitmap Image) {
		Cursor cur = db.query("Items", null, "Item_No=?", new String[]{itemNO.trim()}, null, null, null);
		ContentValues values = new ContentValues();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst(); 
			// This column is the one updateItemImageTimeTicks names for imageIndex 1
			// ("Image_Time_Ticks_0" + "1").
			long imageTimeTicks = cur.getLong(cur.getColumnIndex("Image_Time_Ticks_01"));
			// With an unchanged timestamp the stored image is only replaced by a larger one
			if(imageTimeTicks == timeTicks){
				byte[] imageBytes = cur.getBlob(cur.getColumnIndex("Image_0"));
				if(imageBytes!= null && imageBytes.length > 0){
					Bitmap sourceImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					// Compares pixel counts: a stored 100×100 image (10000) is replaced by a
					// 120×90 one (10800) but kept against a 90×100 one (9000).
					if((Image.getWidth() * Image.getHeight()) > (sourceImage.getWidth() * sourceImage.getHeight())){
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						Image.compress(Bitmap.CompressFormat.PNG, 100, os);
						values.put("Image_0", os.toByteArray());
						db.update("Items", values, "Item_No=?", new String[]{itemNO});							
					}						
				}else {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					Image.compress(Bitmap.CompressFormat.PNG, 100, os);
					values.put("Image_0", os.toByteArray());
					db.update("Items", values, "Item_No=?", new String[]{itemNO});
				}
			}else{
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				Image.compress(Bitmap.CompressFormat.PNG, 100, os);
				values.put("Image_0", os.toByteArray());
				db.update("Items", values, "Item_No=?", new String[]{itemNO});
			}
		}else{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Image.compress(Bitmap.CompressFormat.PNG, 100, os);
			values.put("Item_No", itemNO);
			values.put("Image_0", os.toByteArray());
			db.insert("Items", "", values);
		}
		cur.deactivate();
		cur.close();
		
	}
	
	/**
	 * Builds the column name by appending the index to "Image_Time_Ticks_0", so index 1 gives
	 * Image_Time_Ticks_01. Only existing rows are updated; no row is inserted.
	 */
	public void updateItemImageTimeTicks(String itemNO, int imageIndex, long timeTicks){
		Cursor cur = db.query("Items", null, "Item_No=?", new String[]{String.valueOf(itemNO)}, null, null, null);
		if(cur != null){
			if(cur.getCount()>0){
				cur.moveToFirst(); 
				ContentValues values = new ContentValues();
				values.put("Image_Time_Ticks_0" + String.valueOf(imageIndex), timeTicks);
				db.update("Items", values, "Item_No=?", new String[]{String.valueOf(itemNO)});
			}
		}
		cur.deactivate();
		cur.close();
	}
	
	/**
	 * Reads the timestamp column chosen by the same naming rule; 0 is returned when the item has
	 * no row.
	 */
	public long getItemImageTimeTicks(String itemNO, int imageIndex){
		long imageTimeTicks = 0;
		Cursor cur = db.query("Items", null, "Item_No=?", new String[]{itemNO.trim()}, null, null, null);
		if(cur != null){
			if(cur.getCount()>0){
				cur.moveToFirst(); 
				imageTimeTicks = cur.getLong(cur.getColumnIndex("Image_Time_Ticks_0" + String.valueOf(imageIndex)));
			}
		}
		cur.deactivate();
		cur.close();
		return imageTimeTicks;
	}
	
	/**
	 * Returns 0 when no Items row matches the trimmed number.
	 */
	public int getItemMainImageSize(String itemNO){
		int mainImageSize = 0;
		Cursor cur = db.query("Items", null, "Item_No=?", new String[]{itemNO.trim()}, null, null, null);
		if(cur != null){
			if(cur.getCount()>0){
				cur.moveToFirst(); 
				mainImageSize = cur.getInt(cur.getColumnIndex("Item_Main_Image_Size"));
			}
		}
		cur.deactivate();
		cur.close();
		return mainImageSize;
	}
	
	/**
	 * Like the timestamp update, this writes only to an existing Items row and never inserts one.
	 */
	public void updateItemMainImageSize(String itemNO, int mainImageSize){
		Cursor cur = db.query("Items", null, "Item_No=?", new String[]{String.valueOf(itemNO)}, null, null, null);
		if(cur != null){
			if(cur.getCount()>0){
				cur.moveToFirst(); 
				ContentValues values = new ContentValues();
				values.put("Item_Main_Image_Size", mainImageSize);
				db.update("Items", values, "Item_No=?", new String[]{String.valueOf(itemNO)});
			}
		}
		cur.deactivate();
		cur.close();
	}

}
