/*
 * Reads and writes rows of the SQLite Categories table through the db handle inherited from
 * AppDatabase, turning each row into a Category bean and back. Every lookup finds a row by the
 * pair Category_Code plus Table_Type. The code is bound as a query argument, and the TableType
 * ordinal is formatted straight into the where text as an integer. insertOneRow and updateRowData
 * both check for the row with findRowData first and share createContentValues for the column
 * mapping, while updateCategory, updateImageSize and saveImageByNO write only a few columns.
 * Images are kept as PNG blobs and decoded back with BitmapFactory when read.
 */
package com.solledex.QuoteNOW.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solledex.QuoteNOW.beans.Category;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CategoryData extends AppDatabase{

	/**
	 * Passes the context and company name to AppDatabase, which is where the db field used by
	 * every method here comes from.
	 */
	public CategoryData(Context context, String AppCompanyName) {
		super(context, AppCompanyName);

	}

	public void deleteOneRow(Object rowData) {

	}

	/**
	 * Expects a ContentValues holding Category_Code and Table_Type keys. It returns the first
	 * matching row as a Category, or null when the key is null, the cursor is null or nothing
	 * matches. For code "A1" and ordinal 2 the selection becomes Category_Code=? and Table_Type=2,
	 * with "A1" bound to the placeholder.
	 */
	public Object findRowData(Object keyword) {
		if (keyword == null) {
			return null;
		}
		Category aCat = null;
		ContentValues keyPair = (ContentValues) keyword;
		String categoryCode = keyPair.getAsString("Category_Code");
		Integer tableType = keyPair.getAsInteger("Table_Type");
		Cursor cur = db.query(
				"Categories",
				null,
				String.format("%s=? and %s=%d", "Category_Code",
						"Table_Type", tableType),
				new String[] { String.valueOf(categoryCode) }, null,
				null, null);
		if (cur == null) {
			return null;
		}
		// Only the first row is read, so later rows sharing the same code and type are ignored.
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			aCat = new Category();
			aCat.comId=cur.getString(cur.getColumnIndex("Com_ID"));
			aCat.categoryCode = cur.getString(cur
					.getColumnIndex("Category_Code"));
			aCat.categoryDescription = cur.getString(cur
					.getColumnIndex("Category_Description"));
			aCat.categoryDescriptionAlt = cur.getString(cur
					.getColumnIndex("Category_Description_Alt"));
			aCat.parentCategory = cur.getString(cur
					.getColumnIndex("Parent_Category"));
			aCat.childCount = cur.getInt(cur.getColumnIndex("Child_Count"));
			byte[] imageContent = cur.getBlob(cur
					.getColumnIndex("Category_Image"));
			// A null blob means no image was stored, so the bitmap stays null instead of being
			// decoded.
			if (imageContent != null) {
				aCat.categoryImage = BitmapFactory.decodeByteArray(imageContent,
						0, imageContent.length);
			} else {
				aCat.categoryImage = null;
			}
			// Invisible is kept as an integer, so any non-zero value reads as true.
			aCat.invisible = cur.getInt(cur.getColumnIndex("Invisible")) != 0;
			aCat.itemIndex=cur.getInt(cur.getColumnIndex("Item_Index"));
			// Table_Type holds the enum ordinal written by createContentValues, so reordering the
			// TableType constants would map stored rows to different types.
			aCat.tableType=Category.TableType.values()[cur.getInt(cur.getColumnIndex("Table_Type"))];
			aCat.imageSize=cur.getInt(cur.getColumnIndex("Category_Image_Size"));
		}
		cur.close();
		return aCat;
	}

	/**
	 * Loads every Categories row into a new list in the order the query returns them. An empty
	 * list comes back when the cursor is null or the table is empty.
	 */
	public ArrayList<Category> getAllData() {
		ArrayList<Category> categoryList = new ArrayList<Category>();
		Cursor cur = db.query("Categories", null, null, null, null, null, null);
		if (cur == null) {
			return categoryList;
		}
		int size = cur.getCount();
		if (size > 0) {
			cur.moveToFirst();
			// The loop walks exactly getCount rows and advances the cursor once at the end of each
			// pass.
			for (int i = 0; i < size; i++) {
				Category aCat= new Category();
				byte[] imageContent = cur.getBlob(cur
						.getColumnIndex("Category_Image"));
				if (imageContent != null) {
					aCat.categoryImage = BitmapFactory.decodeByteArray(imageContent, 0,
							imageContent.length);
				}
				else
				{
					aCat.categoryImage=null;
				}

				aCat.comId=cur.getString(cur.getColumnIndex("Com_ID"));
				aCat.categoryCode = cur.getString(cur
						.getColumnIndex("Category_Code"));
				aCat.categoryDescription = cur.getString(cur
						.getColumnIndex("Category_Description"));
				aCat.categoryDescriptionAlt = cur.getString(cur
						.getColumnIndex("Category_Description_Alt"));
				aCat.parentCategory = cur.getString(cur
						.getColumnIndex("Parent_Category"));
				aCat.childCount = cur.getInt(cur.getColumnIndex("Child_Count"));
				aCat.invisible = cur.getInt(cur.getColumnIndex("Invisible")) != 0;
				aCat.itemIndex=cur.getInt(cur.getColumnIndex("Item_Index"));
				aCat.tableType=Category.TableType.values()[cur.getInt(cur.getColumnIndex("Table_Type"))];
				aCat.imageSize=cur.getInt(cur.getColumnIndex("Category_Image_Size"));

				categoryList.add(aCat);
				cur.moveToNext();
			}
		}
		cur.deactivate();
		cur.close();
		cur = null;
		return categoryList;
	}

	/**
	 * Upserts a Category by building the same code-and-type key that findRowData expects. It then
	 * either rewrites the existing row through updateRowData or inserts a fresh row from
	 * createContentValues; null input is ignored.
	 */
	public void insertOneRow(Object rowData) {
		if (rowData == null) {
			return;
		}
		ContentValues keyPair= new ContentValues();
		Category aCat = (Category) rowData;

		keyPair.put("Category_Code", aCat.categoryCode);
		keyPair.put("Table_Type",aCat.tableType.ordinal());
		Category existoneCategory=(Category)findRowData(keyPair);

		ContentValues values;
		try {
			if (existoneCategory != null) {
				updateRowData(aCat);
			} else {
				values = createContentValues(aCat);
				db.insert("Categories", "", values);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Writes just the description of a category. An existing row has its description updated only
	 * when it differs from the stored one. A missing row is inserted with only code, table type
	 * and description set.
	 */
	public void updateCategory(Category aCategory) {

		ContentValues keyPair= new ContentValues();
		keyPair.put("Category_Code", aCategory.categoryCode);
		keyPair.put("Table_Type",aCategory.tableType.ordinal());
		ContentValues values;
		if(isRowDataExists(keyPair)){
			Cursor cur = db.query("Categories", null,
					String.format("%s=? and %s=%d",
							"Category_Code", "Table_Type", aCategory.tableType.ordinal()),
					new String[] { String.valueOf(aCategory.categoryCode) },
					null, null, null);
			String oldCategoryName=null;
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					oldCategoryName=cur.getString(cur.getColumnIndex("Category_Description"));

				}

			}
			if (cur != null) {
				cur.deactivate();
				cur.close();
				cur = null;
			}

			// A null stored description counts as different, so it is overwritten.
			if(oldCategoryName==null||!oldCategoryName.equals(aCategory.categoryDescription)){
				values = new ContentValues();
				values.put("Category_Description",aCategory.categoryDescription);
				db.update("Categories", values , String.format("%s=? and %s=%d",
						"Category_Code", "Table_Type", aCategory.tableType.ordinal()),
						new String[] { String.valueOf(aCategory.categoryCode) });
			}

		}else {

			values = new ContentValues();
			values.put("Category_Code",aCategory.categoryCode);
			values.put("Table_Type",aCategory.tableType.ordinal());
			values.put("Category_Description",aCategory.categoryDescription);
			db.insert("Categories", "", values);
		}
	}
	/**
	 * Takes the same ContentValues key as findRowData and reports whether at least one matching
	 * row exists, closing the cursor before it returns.
	 */
	public boolean isRowDataExists(Object keyword) {
		if (keyword == null) {
			return false;
		}

		ContentValues keyPair = (ContentValues) keyword;
		String categoryCode = keyPair.getAsString("Category_Code");
		Integer tableType = keyPair.getAsInteger("Table_Type");
		Cursor cur = db.query(
				"Categories",
				null,
				String.format("%s=? and %s=%d", "Category_Code",
						"Table_Type", tableType),
				new String[] { String.valueOf(categoryCode) }, null,
				null, null);

		if (cur == null || cur.getCount() <= 0) {
			cur.deactivate();
			cur.close();
			return false;
		}
		cur.deactivate();
		cur.close();
		return true;
	}
	/**
	 * Replaces every mapped column of an existing row with the values from the given Category.
	 * Nothing is written when the row is not already present, so new categories must go through
	 * insertOneRow.
	 */
	public void updateRowData(Object rowData) {
		Category aCat = (Category) rowData;
		if (rowData == null) {
			return;
		}
		ContentValues keyPair = new ContentValues();
		keyPair.put("Category_Code", aCat.categoryCode);
		keyPair.put("Table_Type",aCat.tableType.ordinal());

		Category oneCat = (Category) findRowData(keyPair);
		if (oneCat == null) {
			return;
		}

		ContentValues values;
		try {
			values = createContentValues(aCat);

			db.update("Categories", values ,String.format("%s=? and %s=%d",
					"Category_Code", "Table_Type", aCat.tableType.ordinal()),
					new String[] { String.valueOf(aCat.categoryCode) });

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a Category to column values for insert and update. When categoryImage is null the
	 * Category_Image key is left out, so an update keeps the stored image instead of clearing it.
	 */
	private ContentValues createContentValues(Category aCat)
			throws ParseException {
		ContentValues values = new ContentValues();
		if (aCat.categoryImage != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 does not change the bytes.
			aCat.categoryImage.compress(Bitmap.CompressFormat.PNG, 100, os);
			values.put("Category_Image", os.toByteArray());
		}

		values.put("Com_ID", aCat.comId);
		values.put("Category_Code", aCat.categoryCode);
		values.put("Category_Description", aCat.categoryDescription);
		values.put("Category_Description_Alt", aCat.categoryDescriptionAlt);
		values.put("Parent_Category", aCat.parentCategory);
		values.put("Child_Count", aCat.childCount);
		// ContentValues stores the boolean as 1 or 0, which matches the non-zero test used when
		// reading it back.
		values.put("Invisible", aCat.invisible);
		values.put("Item_Index", aCat.itemIndex);
		values.put("Table_Type", aCat.tableType.ordinal());
		values.put("Category_Image_Size", Long.valueOf(aCat.imageSize));

		return values;
	}

	/**
	 * Returns Category_Image_Size from the first row matching code and table type. It returns 0
	 * when the code is null or no row matches.
	 */
	public int getImageSize(String itemCategory,Category.TableType tableType) {
		int imageSize=0;
		if (itemCategory != null) {
			Cursor cur = db.query(
					"Categories",
					null,
					String.format("%s=? and %s=%d", "Category_Code",
							"Table_Type", tableType.ordinal()),
					new String[] { itemCategory }, null,
					null, null);

			if (cur != null) {
				if (cur.getCount() > 0) {

					cur.moveToFirst();

					imageSize =cur.getInt(cur.getColumnIndex("Category_Image_Size"));
				}

			}
			if (cur != null) {
				cur.deactivate();
				cur.close();
				cur = null;
			}
		}
		return imageSize;
	}
	
	/**
	 * Sets only Category_Image_Size on rows matching code and table type. When no row matches,
	 * nothing changes and no row is inserted.
	 */
	public void updateImageSize(String itemCategory,Category.TableType tableType,int ImageSize){
		ContentValues values = new ContentValues();
		values.put("Category_Image_Size", ImageSize);
		db.update("Categories", values , String.format("%s=? and %s=%d",
				"Category_Code", "Table_Type", tableType.ordinal()),
				new String[] { String.valueOf(itemCategory) });
	}

	/**
	 * Decodes the stored image for a code and table type. It returns null when the code is null,
	 * no row matches or the blob is null.
	 */
	public Bitmap getImageByNO(String itemCategory,Category.TableType tableType) {
		Bitmap tableImage = null;
		if (itemCategory != null) {
			Cursor cur = db.query(
					"Categories",
					null,
					String.format("%s=? and %s=%d", "Category_Code",
							"Table_Type", tableType.ordinal()),
					new String[] { itemCategory }, null,
					null, null);

			if (cur != null) {
				if (cur.getCount() > 0) {

					cur.moveToFirst();

					byte[] imageData = cur.getBlob(cur
							.getColumnIndex("Category_Image"));

					if (imageData != null) {

						tableImage = BitmapFactory.decodeByteArray(imageData, 0,
								imageData.length);

					}
					cur.deactivate();
					cur.close();
					cur = null;
				} else {
					cur.deactivate();
					cur.close();
					cur = null;
					return null;
				}

			}
		}
		return tableImage;
	}

	/**
	 * Stores a bitmap as a PNG blob. An existing row gets only its Category_Image column replaced,
	 * while a missing row is inserted with just code, table type and image, leaving its other
	 * columns unset.
	 */
	public void saveImageByNO(String itemCategory,Category.TableType tableType, Bitmap Image)
			throws ParseException {

		Cursor cur = db.query("Categories", null,
				String.format("%s=? and %s=%d",
						"Category_Code", "Table_Type", tableType.ordinal()),
				new String[] { String.valueOf(itemCategory) },
				null, null, null);
		ContentValues values = new ContentValues();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			Date dateNow= new Date();
			SimpleDateFormat strToDate = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SS");
			if (cur.getString(cur.getColumnIndex("Last_Update_Date")) != null) {
				Date lastUpdateDate = strToDate.parse(cur.getString(cur
						.getColumnIndex("Last_Update_Date")), new ParsePosition(0));

			}

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Image.compress(Bitmap.CompressFormat.PNG, 100, os);
			values.put("Category_Image", os.toByteArray());

			db.update("Categories", values , String.format("%s=? and %s=%d",
					"Category_Code", "Table_Type", tableType.ordinal()),
					new String[] { String.valueOf(itemCategory) });

		} else {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Image.compress(Bitmap.CompressFormat.PNG, 100, os);
			values.put("Category_Code", itemCategory);
			values.put("Table_Type", tableType.ordinal());
			values.put("Category_Image", os.toByteArray());
			db.insert("Categories", "", values);

		}

		if (cur != null) {
			cur.deactivate();
			cur.close();
			cur = null;
		}

	}
}
