/*
 * Defines the SQLite store kept per company: the table and column names, a database file named
 * after the company, and the schema that SQLiteOpenHelper creates on first open or migrates step
 * by step up to version 9. Subclasses supply lookups, inserts, updates and deletes through the
 * abstract Object-based methods and work on the protected db handle, which is usable only between
 * openDatabase and closeDatabase. getRowCount opens and closes the database by itself, while
 * deleteRowDataAll expects the caller to have opened it. GetColumns is shared with the migration
 * code, which uses it to test whether a column is already present before adding it.
 */
package com.solledex.QuoteNOW.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AppDatabase {
	

	/**
	 * Column names of the Items catalogue table; many of them (item number, name, price, quantity
	 * and others) are also used as column names in EBasket and QtItems, so changing a value here
	 * changes every table built from it.
	 */
	public static final String Table_Items = "Items";
	public static final String Column_ItemId = "Item_Id";
	public static final String Column_ItemNo = "Item_No";
	public static final String Column_ItemName = "Name";
	public static final String Column_ItemDesc = "Description";
	public static final String Column_ItemUnit = "Sales_Unit";
	public static final String Column_ItemCurrency = "Currency";
	public static final String Column_ItemDimension = "Dimension";
	public static final String Column_ItemRemarks = "Remarks";
	public static final String Column_ItemQtyInner = "Qty_Innerbox";
	public static final String Column_ItemQtyOuter = "Qty_Outerbox";
	public static final String Column_ItemQuantity = "Quantity";
	public static final String Column_ItemExchRate = "ExchRate";
	public static final String Column_ItemPrice = "Price";
	public static final String Column_ItemDiscountRate = "Discount_Rate";
	public static final String Column_ItemMOQ = "MOQ";
	public static final String Column_ItemUnitCost = "Unit_Cost";
	public static final String Column_StockBalance1= "Stock_Balance1";
	public static final String Column_StockBalance2 = "Stock_Balance2";
	public static final String Column_ItemImage0 = "Image_0";
	public static final String Column_ItemImage1 = "Image_1";
	public static final String Column_ItemImage2 = "Image_2";
	public static final String Column_ItemImage3 = "Image_3";
	public static final String Column_ItemImage4 = "Image_4";
	public static final String Column_ItemIndex = "Item_Index";
	public static final String Column_ImageTimeTicks01 = "Image_Time_Ticks_01";
	public static final String Column_ImageTimeTicks02 = "Image_Time_Ticks_02";
	public static final String Column_ImageTimeTicks03 = "Image_Time_Ticks_03";
	public static final String Column_ImageTimeTicks04 = "Image_Time_Ticks_04";
	public static final String Column_ItemMainImageSize = "Item_Main_Image_Size";
	public static final String Column_Item360Size = "Item_360_Size";
	public static final String Column_ItemSpecSize = "Item_Spec_Size";
	public static final String Column_ItemFactSize = "Item_Fact_Size";
	
	/**
	 * Programs is keyed by Program_Code alone; Program_PDFSize exists in files from before version
	 * 4 only after the oldVersion < 4 step adds it.
	 */
	public static final String Table_Programs = "Programs";
	public static final String Column_ProgramCode = "Program_Code";
	public static final String Column_ProgramCategory = "Program_Category";
	public static final String Column_ProgramDesc = "Program_Desc";
	public static final String Column_ProgramDescAlt = "Program_DescAlt";
	public static final String Column_ProgramImage = "Program_Image";
	public static final String Column_ImageTimeTicks = "Image_Time_Ticks";
	public static final String Column_ProgramPDFSize = "Program_PDFSize";
	
	
	
	public static final String Table_Categories = "Categories";
	public static final String Column_CategoryCode = "Category_Code";
	public static final String Column_TableType = "Table_Type";
	/**
	 * Same string as Column_ItemNo, and Column_ItemCatItemIndex has the same string as
	 * Column_ItemIndex.
	 */
	public static final String Column_Item_No = "Item_No";
	public static final String Column_CatComId = "Com_ID";
	public static final String Column_ItemCatDescription = "Category_Description";
	public static final String Column_ItemCatDescAlt = "Category_Description_Alt";
	public static final String Column_ItemCatParentCategory = "Parent_Category";
	public static final String Column_ItemCatCreateBy = "Create_By";
	public static final String Column_ItemCatCreateDate = "Create_Date";
	public static final String Column_ItemCatlastUpdateBy = "Last_Update_By";
	public static final String Column_ItemCatlastupdateDate = "Last_Update_Date";
	public static final String Column_ItemCatInvisible = "Invisible";
	public static final String Column_ItemCatItemIndex = "Item_Index";
	public static final String Column_ItemCatImage = "Category_Image";
	public static final String Column_ItemCatImageSize = "Category_Image_Size";
	public static final String Column_ItemCatChildCount = "Child_Count";
	
	
	/**
	 * EBasket has no column constants of its own; onCreate builds it from the Items column names
	 * plus a literal Sale_Lotsize column.
	 */
	public static final String Table_EBasket = "EBasket";

	public static final String Table_Quotation = "Quotations";
	public static final String Column_QuotationId = "Quotation_ID";
	public static final String Column_QuotationNo = "Quotation_No";
	public static final String Column_QuotationDesc = "Description";
	public static final String Column_QuotationCompany = "Company";
	public static final String Column_QuotationCustomer = "Customer";
	public static final String Column_QuotationEmail = "Email";
	public static final String Column_QuotationFax = "Fax";
	public static final String Column_QuotationCurrency = "Currency";
	public static final String Column_QuotationUser = "User";
	public static final String Column_QuotationRemarks = "Remarks";
	public static final String Column_QuotationExchRate = "ExchRate";
	public static final String Column_QuotationDate = "Date";
	public static final String Column_QuotationStatus = "Status";

	/**
	 * Column_ItemQtId has the same name as the Quotation_ID key of Quotations and is the column
	 * that ties each QtItems line to its quotation.
	 */
	public static final String Table_QtItems = "QtItems";
	public static final String Column_ItemQtId = "Quotation_ID";

	public static final String Table_TakeawayItems = "TakeawayItems";
	public static final String Column_Takeaway_Time = "Takeaway_Time";
	public static final String Column_Total_Amount = "Total_Amount";
	public static final String Column_Contact_Person = "Contact_Person";
	public static final String Column_Delivery_Address = "Delivery_Address";
	public static final String Column_Contact_Tel = "Contact_Tel";
	public static final String Column_Remark = "Remark";
	public static final String Column_Branch_No = "Branch_No";

	public static final String Table_Takeaway = "Takeaway";
	public static final String Column_Item_Name = "Item_Name";
	public static final String Column_Quantity = "Quantity";
	public static final String Column_Unit_Price = "Unit_Price";
	public static final String Column_Line_No = "Line_No";
	public static final String Column_Line_Amount = "Line_Amount";


	/**
	 * The helper compares this with the version stored in the file: a new file goes through
	 * onCreate only and an older file through onUpgrade only, so a schema change needs both a new
	 * oldVersion < N step and a matching onCreate.
	 */
	private static final int DB_VERSION = 9;

	/**
	 * Prefix of the database file name; the company name and .db are appended, e.g. company ABC
	 * gives QuoteNOW_ABC.db, so each company has its own file.
	 */
	private static final String DB_NAME = "QuoteNOW_";

	/**
	 * db is set by openDatabase and used by subclasses and deleteRowDataAll; after closeDatabase
	 * the field still points at the closed database until the next openDatabase.
	 */
	protected Context context;
	protected SQLiteDatabase db;

	private DatabaseHelper dbHelper;


	/**
	 * Only builds the helper; the file is not opened or created, and onCreate or onUpgrade do not
	 * run, until openDatabase asks for a writable database.
	 */
	public AppDatabase(Context context, String AppCompanyName) {
		
		
		this.context = context;
		this.dbHelper = new DatabaseHelper(context, AppCompanyName);
		
			
	}

	/**
	 * getWritableDatabase creates the file and runs onCreate on first use, or runs onUpgrade when
	 * the stored version is below DB_VERSION, before returning the handle.
	 */
	public void openDatabase() {
		this.db = dbHelper.getWritableDatabase();
		
	}

	/**
	 * Closes the database the helper opened; the db field is not cleared.
	 */
	public void closeDatabase() {
		dbHelper.close();
	}

	/**
	 * Counts through a fresh open and always closes again in finally, even if the query throws, so
	 * a caller that opened db earlier finds it closed after this call.
	 */
	public int getRowCount(String TableName) {
		int i = 0;

		openDatabase();

		try {

			// All-null arguments select every column of every row; only the count is used, e.g. a
			// table of 3 rows gives 3 and an empty one 0.
			Cursor cursor = db.query(TableName, null, null, null, null, null,null);
			if (cursor != null) {
				i = cursor.getCount();
				cursor.deactivate();
				cursor.close();
			}

		} finally {
			closeDatabase();
		}

		return i;
	}


	// Returns the column names of the table, or null if it could not be queried
	public static List<String> GetColumns(SQLiteDatabase db, String tableName)
	{
		List<String> ar = null;
		Cursor c = null;
		try
		{
			// limit 1 keeps the query small; the cursor still reports column names when the table
			// is empty, so an empty table gives its full column list.
			c = db.rawQuery("select * from " + tableName + " limit 1", null);
			if (c != null)
			{
				// Copied into an ArrayList because Arrays.asList gives a fixed-size list that
				// cannot be added to or removed from.
				ar = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
				
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a missing table, is logged with the table name as tag and
			// leaves the result null, so callers must check for null before iterating.
			Log.v(tableName, e.getMessage(), e);
			e.printStackTrace();
		}
		finally
		{
			if (c != null)
				c.close();
		}
		return ar;
	}



	/**
	 * The row operations take a plain Object, so each subclass decides which bean it accepts and
	 * which table and key it maps that bean to.
	 */
	public abstract boolean isRowDataExists(Object object);

	public abstract Object findRowData(Object object);

	public abstract void updateRowData(Object object);

	public abstract void insertOneRow(Object object);

	public abstract void deleteOneRow(Object object);

	/**
	 * Uses the db field without opening it, so openDatabase must have run and not been followed by
	 * closeDatabase or getRowCount.
	 */
	public void deleteRowDataAll(String TableName) {
		db.delete(TableName, null, null);
	}


	/**
	 * Raw ArrayList; the element type is chosen by the subclass.
	 */
	public abstract ArrayList getAllData();

	/**
	 * Private, so the versioned file can only be opened through an AppDatabase instance.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String AppCompanyName) {
			// A null CursorFactory gives the default cursors; the file name and DB_VERSION decide
			// which file is opened and whether onCreate or onUpgrade runs.
			super(context, DB_NAME + AppCompanyName + ".db", null, DB_VERSION);
		}

		/**
		 * Runs only when the file does not exist yet, and must build the full version-9 schema
		 * because onUpgrade is not called for a new file.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			Log.d("Create database", "just one time");

			// Items is keyed by Item_No, so inserting an existing item number fails on the primary
			// key; the Image_Time_Ticks columns are integers here, while the early layout built in
			// onUpgrade declares them as text.
			db.execSQL("create table " + Table_Items + " (" +
					Column_ItemNo + " text not null primary key, " +
					Column_ItemName + " text, " +
					Column_ItemDesc + " text, " +
					Column_ItemUnit + " varchar(20), " +
					Column_ItemPrice + " float, " +
					Column_ItemIndex + " integer, " +
					Column_ItemDiscountRate + " float, " +
					Column_ItemMOQ + " float, " +
					Column_ItemUnitCost + " float, " +
					Column_StockBalance1 + " float, " +
					Column_StockBalance2 + " float, " +
					Column_ImageTimeTicks01 + " integer, " +
					Column_ImageTimeTicks02 + " integer, " +
					Column_ImageTimeTicks03 + " integer, " +
					Column_ImageTimeTicks04 + " integer, " +
					Column_ItemCurrency + " varchar(20), " +
					Column_ItemDimension + " varchar(20), " +
					Column_ItemRemarks + " text, " +
					Column_ItemQtyInner + " integer, " +
					Column_ItemQtyOuter + " integer," +
					Column_ItemQuantity + " integer," +
					Column_ItemExchRate + " float," +
					Column_ItemMainImageSize + " integer," +
					Column_Item360Size + " integer," +
					Column_ItemSpecSize + " integer," +
					Column_ItemFactSize + " integer);");

			db.execSQL("create table " + Table_Programs + " (" +
					Column_ProgramCode + " text not null primary key, " +
					Column_ProgramCategory + " text, " +
					Column_ProgramDesc + " text, " +
					Column_ProgramDescAlt + " text, " +
					Column_ImageTimeTicks + " integer, " +
					Column_ProgramPDFSize + " Integer);");

			
			// Composite key: the same Category_Code may appear once per Table_Type, e.g. code A1
			// can exist for two table types but not twice for one.
			db.execSQL("create table " + Table_Categories + " (" +
					Column_CategoryCode + " text not null, " +
					Column_TableType + " text not null, " +
					Column_CatComId + " text, " +
					Column_ItemCatDescription + " text, " +
					Column_ItemCatDescAlt + " text, " +
					Column_ItemCatParentCategory + " text, " +
					Column_ItemCatCreateBy + " text, " +
					Column_ItemCatCreateDate + " text, " +
					Column_ItemCatlastUpdateBy + " text, " +
					Column_ItemCatlastupdateDate + " text, " +
					Column_ItemCatInvisible + " integer, " +
					Column_ItemCatItemIndex + " integer, " +
					Column_ItemCatImageSize + " integer, "  +
					" primary key (" + Column_CategoryCode + ", " + Column_TableType + ") " +
					" );");
					
					
					
					// Keyed by Item_No, so an item can be in the basket only once; Image_1 stores
					// the image bytes as a blob.
					db.execSQL("create table "
					 + Table_EBasket + " (" +
					 "  " + Column_ItemNo + "       text not null primary key, " +
					 "  " + Column_ItemName + "          text, " +
					 "  " + Column_ItemImage1 + "       blob, " +
					 "  " + Column_ItemDesc + "   text, " +
					 "  " + Column_ItemUnit + "    varchar(20), " +
					 "  " + Column_ItemCurrency + "      varchar(20), " +
					 "  " + Column_ItemDimension + "     varchar(20), " +
					 "  " + Column_ItemRemarks + "       text, " +
					 "  " + Column_ItemQtyInner + "  integer, " +
					 "  " + Column_ItemQtyOuter + "  integer, " +
					 "  " + Column_ItemQuantity + "      integer, " +
					 "  " + Column_ItemExchRate + "      float, " +
					 "  " + Column_ItemPrice + "         float, " +
					 "  " + Column_ItemDiscountRate + " float, " +
					 "  " + "Sale_Lotsize" + "  integer, " +
					 "  " + Column_ItemMOQ + "           integer);");
				
					// Quotations is keyed by the text Quotation_ID; its varchar lengths are
					// declarations SQLite does not enforce.
					db.execSQL("create table " + Table_Quotation + " (" +
							 "  " + Column_QuotationId + " varchar(30) primary key, " +
							 "  " + Column_QuotationNo + " varchar(30), " +
							 "  " + Column_QuotationDesc + "  text, " +
							 "  " + Column_QuotationCompany + "      varchar(50), " +
							 "  " + Column_QuotationCustomer + "     varchar(50), " +
							 "  " + Column_QuotationEmail + "       varchar(50), " +
							 "  " + Column_QuotationFax + "       varchar(20), " +
							 "  " + Column_QuotationCurrency + "       varchar(20), " +
							 "  " + Column_QuotationUser + "       varchar(20), " +
							 "  " + Column_QuotationRemarks + "       text, " +
							 "  " + Column_QuotationExchRate + "      float, " +
							 "  " + Column_QuotationDate + "      varchar(20), " +
							 "  " + Column_QuotationStatus + "       int); ");
					
					
					
					
					// The autoincrement Id key, instead of Item_No, lets the same item appear in
					// many quotations or several times in one; a quotation's lines are the rows
					// with its Quotation_ID.
					db.execSQL("create table "
							+ Table_QtItems + " (" +
							 "  " + "Id" + "       integer primary key autoincrement, " +
							 "  " + Column_ItemNo + "          text not null, " +
							 "  " + Column_ItemName + "          text, " +
							 "  " + Column_ItemImage1 + "       blob, " +
							 "  " + Column_ItemDesc + "   text, " +
							 "  " + Column_ItemUnit + "    varchar(20), " +
							 "  " + Column_ItemCurrency + "      varchar(20), " +
							 "  " + Column_ItemDimension + "     varchar(20), " +
							 "  " + Column_ItemRemarks + "       text, " +
							 "  " + Column_ItemQtyInner + "  integer, " +
							 "  " + Column_ItemQtyOuter + "  integer, " +
							 "  " + Column_ItemQuantity + "      integer, " +
							 "  " + Column_ItemExchRate + "      float, " +
							 "  " + Column_ItemPrice + "         float, " +
							 "  " + Column_ItemDiscountRate + " float, " +
							 "  " + "Sale_Lotsize" + "  integer, " +
							 "  " + Column_ItemMOQ + "           integer, " +
							 "  " + Column_ItemQtId + "  varchar(30));");
				

		}

		/**
		 * The steps are cumulative and run in ascending order, so a file at version 4 runs the
		 * oldVersion < 5 through < 9 blocks, each building on the columns the earlier ones left.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// E.g. from version 1: < 2 creates the early Categories and Items if missing, < 3 adds
			// Image_0, < 4 adds Program_PDFSize if absent, < 5 adds four size columns, < 6 adds
			// Category_Image_Size, < 7 and < 8 find their columns present, and < 9 rebuilds
			// Categories.
			if (oldVersion < newVersion) {
				if (oldVersion<2) {
					// Create the tables only if they are not there yet
					boolean tableExist = false;
					// count(*) always yields one row, holding 1 when a table named Categories
					// exists and 0 otherwise.
					String sql = "select count(*) as c   from Sqlite_master  where type ='table' and name ='" + Table_Categories.trim() + "' ";
					Cursor cur = db.rawQuery(sql, null);

					if (cur.moveToNext()) {
						int count = cur.getInt(0);
						if (count > 0) {
							tableExist = true;
						} else {
							tableExist = false;
						}
					}
					cur.close();
					
					if (!tableExist) {
						// The early Categories layout, keyed by Category_Code alone and without
						// Category_Image_Size; < 6 adds that column and < 9 replaces the whole
						// table.
						db.execSQL("create table " + Table_Categories + " (" +
								Column_CategoryCode + " text not null primary key, " +
								Column_CatComId + " text, " +
								Column_ItemCatDescription + " text, " +
								Column_ItemCatDescAlt + " text, " +
								Column_ItemCatParentCategory + " text, " +
								Column_ItemCatCreateBy + " text, " +
								Column_ItemCatCreateDate + " text, " +
								Column_ItemCatlastUpdateBy + " text, " +
								Column_ItemCatlastupdateDate + " text, " +
								Column_ItemCatInvisible + " integer, " +
								Column_ItemCatItemIndex + " integer, " +
								Column_TableType + " text);");
					}
					
					
					// Reset so the Items check does not inherit the Categories result.
					tableExist = false;
					sql = "select count(*) as c  from Sqlite_master  where type ='table' and name ='" + Table_Items.trim() + "' ";
					cur = db.rawQuery(sql, null);
					
					if (cur.moveToNext()) {
						int count = cur.getInt(0);
						if (count > 0) {
							tableExist = true;
						} else {
							tableExist = false;
						}
					}
					cur.close();
					
					if (!tableExist) {
						// The early Items layout already has Item_Index but none of the image or
						// size columns, which < 3 and < 5 add; < 8 then finds Item_Index and skips
						// it.
						db.execSQL("create table " + Table_Items + " (" +
								Column_ItemNo + " text not null primary key, " +
								Column_ItemName + " text, " +
								Column_ItemDesc + " text, " +
								Column_ItemUnit + " varchar(20), " +
								Column_ItemPrice + " float, " +
								Column_ItemIndex + " integer, " +
								Column_ItemDiscountRate + " float, " +
								Column_ItemMOQ + " integer, " +
								Column_ItemUnitCost + " float, " +
								Column_StockBalance1 + " float, " +
								Column_StockBalance2 + " float, " +
								Column_ImageTimeTicks01 + " text, " +
								Column_ImageTimeTicks02 + " text, " +
								Column_ImageTimeTicks03 + " text, " +
								Column_ImageTimeTicks04 + " text, " +
								Column_ItemCurrency + " varchar(20), " +
								Column_ItemDimension + " varchar(20), " +
								Column_ItemRemarks + " text, " +
								Column_ItemQtyInner + " integer, " +
								Column_ItemQtyOuter + " integer," +
								Column_ItemQuantity + " integer," +
								Column_ItemExchRate + " float);");
					}

				}
				
				// Each column step lists the table's columns and runs ALTER TABLE ADD COLUMN only
				// when the name is absent, because SQLite rejects adding a column that already
				// exists; on a file that has it the step does nothing.
				if (oldVersion<3) {
					boolean isExists = false;
					String sql = "";
					List<String> columns = GetColumns(db, Table_Items);
					if (columns != null && columns.size() > 0) {
						for (String column : columns) {
							if (column.equals(Column_ItemImage0)) {
								isExists = true;
							}
						}
					}
					if (!isExists) {
						sql = "ALTER TABLE "+ Table_Items + " ADD COLUMN "+ Column_ItemImage0+" blob;";
						db.execSQL(sql);
					}
				}
				
				if (oldVersion<4) {
					boolean isExists = false;
					String sql = "";
					List<String> columns = GetColumns(db, Table_Programs);
					if (columns != null && columns.size() > 0) {
						for (String column : columns) {
							if (column.equals(Column_ProgramPDFSize)) {
								isExists = true;
							}
						}
					}
					if (!isExists) {
						sql = "ALTER TABLE "+ Table_Programs + " ADD COLUMN "+ Column_ProgramPDFSize+" Integer;";
						db.execSQL(sql);
					}
				}
				
				if (oldVersion<5) {
					boolean isExists = false;
					String sql = "";
					// The list is read once for all four checks, which is enough because each
					// check looks for a different name and no column added here is looked for
					// again in this block.
					List<String> columns = GetColumns(db, Table_Items);
					if (columns != null && columns.size() > 0) {
						for (String column : columns) {
							if (column.equals(Column_ItemMainImageSize)) {
								isExists = true;
							}
						}
					}
					if (!isExists) {
						sql = "ALTER TABLE "+ Table_Items + " ADD COLUMN "+ Column_ItemMainImageSize+" Integer;";
						db.execSQL(sql);
					}
					
					
					// isExists must be reset before each check, otherwise a found
					// Item_Main_Image_Size would make the later columns look present and skip
					// their ALTER.
					isExists = false;
					sql = "";
					if (columns != null && columns.size() > 0) {
						for (String column : columns) {
							if (column.equals(Column_Item360Size)) {
								isExists = true;
							}
						}
					}
					if (!isExists) {
						sql = "ALTER TABLE "+ Table_Items + " ADD COLUMN "+ Column_Item360Size+" Integer;";
						db.execSQL(sql);
					}
					
					
					isExists = false;
					sql = "";
					if (columns != null && columns.size() > 0) {
						for (String column : columns) {
							if (column.equals(Column_ItemSpecSize)) {
								isExists = true;
							}
						}
					}
					if (!isExists) {
						sql = "ALTER TABLE "+ Table_Items + " ADD COLUMN "+ Column_ItemSpecSize+" Integer;";
						db.execSQL(sql);
					}
					
					isExists = false;
					sql = "";
					if (columns != null && columns.size() > 0) {
						for (String column : columns) {
							if (column.equals(Column_ItemFactSize)) {
								isExists = true;
							}
						}
					}
					if (!isExists) {
						sql = "ALTER TABLE "+ Table_Items + " ADD COLUMN "+ Column_ItemFactSize+" Integer;";
						db.execSQL(sql);
					}
				}
				
				// Adds Category_Image_Size to Categories tables in the early layout; < 9 recreates
				// the table with this column as well.
				if (oldVersion<6) {
					boolean isExists = false;
					String sql = "";
					List<String> columns = GetColumns(db, Table_Categories);
					if (columns != null && columns.size() > 0) {
						for (String column : columns) {
							if (column.equals(Column_ItemCatImageSize)) {
								isExists = true;
							}
						}
					}
					if (!isExists) {
						sql = "ALTER TABLE "+ Table_Categories + " ADD COLUMN "+ Column_ItemCatImageSize+" Integer;";
						db.execSQL(sql);
					}
				}
				
				// Parent_Category is in both created Categories layouts, so this ALTER runs only
				// on a table lacking it, and adds it as Integer while the create statements
				// declare it as text.
				if (oldVersion<7) {
					boolean isExists = false;
					String sql = "";
					List<String> columns = GetColumns(db, Table_Categories);
					if (columns != null && columns.size() > 0) {
						for (String column : columns) {
							if (column.equals(Column_ItemCatParentCategory)) {
								isExists = true;
							}
						}
					}
					if (!isExists) {
						sql = "ALTER TABLE "+ Table_Categories + " ADD COLUMN "+ Column_ItemCatParentCategory+" Integer;";
						db.execSQL(sql);
					}
				}
				// Item_Index is in both created Items layouts, so this adds it only to a table
				// that lacks it.
				if (oldVersion<8) {
					boolean isExists = false;
					String sql = "";
					List<String> columns = GetColumns(db, Table_Items);
					if (columns != null && columns.size() > 0) {
						for (String column : columns) {
							if (column.equals(Column_ItemIndex)) {
								isExists = true;
							}
						}
					}
					if (!isExists) {
						sql = "ALTER TABLE "+ Table_Items + " ADD COLUMN "+ Column_ItemIndex+" Integer;";
						db.execSQL(sql);
					}
				}

				// SQLite's ALTER TABLE cannot change a primary key, so the table is dropped and
				// built again; every stored category row is lost, and any file below version 9
				// leaves this step with an empty Categories table.
				if (oldVersion<9) {
					// Recreate the categories with the composite primary key
					db.execSQL("drop table " + Table_Categories + ";");

					// Must stay identical to the Categories definition in onCreate so upgraded and
					// new files share one schema.
					db.execSQL("create table " + Table_Categories + " (" +
							Column_CategoryCode + " text not null, " +
							Column_TableType + " text not null, " +
							Column_CatComId + " text, " +
							Column_ItemCatDescription + " text, " +
							Column_ItemCatDescAlt + " text, " +
							Column_ItemCatParentCategory + " text, " +
							Column_ItemCatCreateBy + " text, " +
							Column_ItemCatCreateDate + " text, " +
							Column_ItemCatlastUpdateBy + " text, " +
							Column_ItemCatlastupdateDate + " text, " +
							Column_ItemCatInvisible + " integer, " +
							Column_ItemCatItemIndex + " integer, " +
							Column_ItemCatImageSize + " integer, "  +
							" primary key (" + Column_CategoryCode + ", " + Column_TableType + ") " +
							" );");
				}
			}

		}

	}

}
