/*
 * Stores Program records in the "Programs" table, turning each row into a Program with its image
 * blob decoded to a Bitmap, and turning Programs back into rows with the image compressed to PNG.
 * Rows are keyed by the Program_Code column. deleteOneRow builds that key as code, hyphen and
 * category, getAllData cuts the suffix off again, and the other lookups use the code exactly as
 * passed. insertOneRow and updateRowData both go through findRowData first, so inserting an
 * existing code becomes an update. updateRowData and saveImageByNO compare pixel areas so that a
 * smaller image does not replace a larger stored one.
 */
package com.solledex.QuoteNOW.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solledex.QuoteNOW.beans.Program;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Implemented CRUD
 */
public class ProgramData extends AppDatabase {

	/**
	 * Passes the context and company name on to AppDatabase, whose db handle every method here
	 * queries.
	 */
	public ProgramData(Context context, String AppCompanyName) {
		super(context, AppCompanyName);
	}

	
	@Override
	public void deleteOneRow(Object object) {
		// A null object is ignored, and the row is deleted only when the composed key already
		// exists. E.g. code "A12" with category "Pumps" deletes the row keyed "A12-Pumps".
		if (object != null) {
			// stored codes have the form "<code>-<category>"
			if (isRowDataExists(((Program) object).programCode + "-"
					+ ((Program) object).programCategory)) {
				db.delete("Programs", "Program_Code" + "=?", new String[] { ((Program) object).programCode + "-"
						+ ((Program) object).programCategory });
			}
		}
	}

	
	public void deleteAll(){
		// A null where clause removes every row of the table.
		db.delete("Programs", null, null);
	}
	
	public void deleteOneCategoy(String category) {
		// String.valueOf turns a null category into the text "null", so a null argument only
		// matches rows whose category is literally that string.
		db.delete("Programs", "Program_Category" + "=?",
				new String[] { String.valueOf(category) });
	}
	

	@Override
	public Program findRowData(Object keyword) {
		// Returns null when the keyword is null or no row has exactly this code; otherwise only
		// the first matching row is read.
		Program aProgram = null;
		if (keyword != null) {
			String key = (String) keyword;
			Cursor cur = db.query("Programs", null, "Program_Code"
					+ "=?", new String[] { key }, null, null, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					aProgram = new Program();
					aProgram.programCode = cur.getString(cur
							.getColumnIndex("Program_Code"));
					aProgram.programCategory = cur.getString(cur
							.getColumnIndex("Program_Category"));
					aProgram.programDesc = cur.getString(cur
							.getColumnIndex("Program_Desc"));
					aProgram.programDescAlt = cur.getString(cur
							.getColumnIndex("Program_DescAlt"));
					aProgram.programPDFSize = cur.getInt(cur
							.getColumnIndex("Program_PDFSize"));
					byte[] bitmapByte = cur.getBlob(cur
							.getColumnIndex("Program_Image"));
					// A null blob leaves programImage null instead of being decoded.
					if (bitmapByte != null) {
						aProgram.programImage = BitmapFactory.decodeByteArray(
								bitmapByte, 0, bitmapByte.length);
					}
				}
				cur.close();
			}
		}
		return aProgram;
	}

	
	public ArrayList<Program> getItemListByCategory(String category) {
		// A null category returns null, while a category with no rows returns an empty list; codes
		// come back as stored, suffix included.
		ArrayList<Program> data = null;
		if (category != null) {
			Cursor cur = null;
			byte[] bitmapByte = null;
			Bitmap _bitmap = null;

			cur = db.query("Programs", null,
					"Program_Category" + "=?", new String[] { category },
					null, null, null);
			if (cur != null) {
				data = new ArrayList<Program>();
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					for (int i = 0; i < cur.getCount(); i++) {
						Program aProgram = new Program();
						aProgram.programCode = cur.getString(cur
								.getColumnIndex("Program_Code"));
						aProgram.programCategory = cur.getString(cur
								.getColumnIndex("Program_Category"));
						aProgram.programDesc = cur.getString(cur
								.getColumnIndex("Program_Desc"));
						aProgram.programDescAlt = cur.getString(cur
								.getColumnIndex("Program_DescAlt"));
						aProgram.programPDFSize = cur.getInt(cur
								.getColumnIndex("Program_PDFSize"));

						bitmapByte = cur.getBlob(cur
								.getColumnIndex("Program_Image"));
						// Reset on each pass so that a row without a blob does not carry over the
						// previous row's bitmap.
						_bitmap = null;
						if (bitmapByte != null) {
							_bitmap = BitmapFactory.decodeByteArray(
									bitmapByte, 0, bitmapByte.length);
						}
						aProgram.programImage = _bitmap;
						data.add(aProgram);
						cur.moveToNext();
					}
				}
				cur.deactivate();
				cur.close();
			}
		}
		return data;
	}

	
	@Override
	public ArrayList<Program> getAllData() {
		// Always returns a list, empty when the table has no rows.
		ArrayList<Program> data = new ArrayList<Program>();
		Cursor cur = db.query("Programs", null, null, null, null, null,
				null);
		if (cur != null) {
			int count = cur.getCount();
			if (count > 0) {
				cur.moveToFirst();
				for (int i = 0; i < count; i++) {
					Program aProgram = new Program();
					// Keeps only the part before the first hyphen, e.g. stored "A12-Pumps" yields
					// "A12". Each stored code must contain a hyphen, because indexOf returns -1
					// otherwise and substring(0, -1) throws.
					aProgram.programCode = cur.getString(
							cur.getColumnIndex("Program_Code"))
							.substring(
									0,
									cur.getString(
											cur.getColumnIndex("Program_Code"))
											.indexOf("-"));
					aProgram.programCategory = cur.getString(cur
							.getColumnIndex("Program_Category"));
					aProgram.programDesc = cur.getString(cur
							.getColumnIndex("Program_Desc"));
					aProgram.programDescAlt = cur.getString(cur
							.getColumnIndex("Program_DescAlt"));
					aProgram.programPDFSize = cur.getInt(cur
							.getColumnIndex("Program_PDFSize"));
					byte[] bitmapByte = cur.getBlob(cur
							.getColumnIndex("Program_Image"));
					Bitmap _bitmap = null;
					if (bitmapByte != null) {
						_bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0,
								bitmapByte.length);
					}
					aProgram.programImage = _bitmap;
					data.add(aProgram);
					cur.moveToNext();
				}
			}
			cur.deactivate();
			cur.close();
		}
		return data;
	}

	
	@Override
	public void insertOneRow(Object object) {
		if (object != null) {
			// The existence check uses programCode exactly as given, and a new row stores that
			// same value, so a later insert with the same code is routed to updateRowData.
			Program oneProgram = (Program) object;

			// check the record is exist ?
			Program existoneProgram = this.findRowData(oneProgram.programCode);

			if (existoneProgram != null) {
				updateRowData(oneProgram);
			} else {
				ContentValues values = createContentValues(oneProgram);
				db.insert("Programs", "", values);
			}
		}
	}

	
	/**
	 * Changes only Program_Desc for an existing code. It writes nothing when the stored
	 * description already equals the new one, and for an unknown code it inserts a bare row
	 * holding just code and description.
	 */
	public void updateProgramName(Program aProgram) {
		if (isRowDataExists(aProgram.programCode)) {
			Cursor cur = db.query("Programs", null,
					"Program_Code" + "=?",
					new String[] { aProgram.programCode }, null, null, null);
			String oldItemName = null;
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				oldItemName = cur.getString(cur
						.getColumnIndex("Program_Desc"));
				cur.deactivate();
				cur.close();
			}
			cur.deactivate();
			cur.close();
			// A null stored description always counts as changed, so the new description is
			// written.
			if (oldItemName == null || !oldItemName.equals(aProgram.programDesc)) {
				ContentValues values = new ContentValues();
				values.put("Program_Desc", aProgram.programDesc);
				db.update("Programs", values, "Program_Code" + "=?",
						new String[] { aProgram.programCode });
			}
		} else {
			ContentValues values = new ContentValues();
			values.put("Program_Code", aProgram.programCode);
			values.put("Program_Desc", aProgram.programDesc);
			db.insert("Programs", "", values);
		}
	}

	
	@Override
	public boolean isRowDataExists(Object object) {
		// Null returns false; any other object must be a String key, or the cast throws
		// ClassCastException.
		if (object == null) {
			return false;
		} else {
			String key = (String) object;
			Cursor cur = db.query("Programs", null, "Program_Code"
					+ "=?", new String[] { key }, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				cur.deactivate();
				cur.close();
				return true;
			} else {
				cur.deactivate();
				cur.close();
				return false;
			}
		}
	}

	
	@Override
	public void updateRowData(Object object) {
		Program program = (Program) object;
		if (object != null) {
			Program found = this.findRowData(program.programCode);
			// Nothing is written when the code has no row, so unlike insertOneRow this never
			// creates a row.
			if (found != null) {
				Bitmap aBitmap = null, newBitmap = null;
				aBitmap = found.programImage;
				newBitmap = program.programImage;
				// keep the stored image when the new one is smaller
				if (aBitmap != null && newBitmap != null
						&& newBitmap.getHeight() * newBitmap.getWidth() < aBitmap.getWidth()
								* aBitmap.getHeight()) {
					// E.g. a new 50x40 image (2000 pixels) against a stored 100x80 one (8000)
					// keeps the stored bitmap. A null new image also leaves the stored blob alone,
					// because createContentValues then omits Program_Image and update sets only
					// the columns it is given.
					program.programImage = found.programImage;
				}
				ContentValues values = createContentValues(program);
				db.update("Programs", values, "Program_Code" + "=?",
						new String[] { program.programCode });
			}
		}
	}
	
    /**
     * For an existing code, compresses the given image to PNG and stores it in Program_Image,
     * leaving other columns untouched. An unknown code writes nothing, and Image must be non-null
     * because each writing path calls compress on it.
     */
    public void updateImage(String programCode, Bitmap Image){
    	Cursor cur = db.query("Programs", null, "Program_Code" + "=?", new String[] { String.valueOf(programCode) }, null, null, null);
    	if(cur != null && cur.getCount() > 0){
    		cur.moveToFirst();
    		Bitmap OldImage = null;
    		byte[] bitmapByte = cur.getBlob( cur.getColumnIndex("Program_Image") );
        	if(bitmapByte != null){
        		OldImage = BitmapFactory.decodeByteArray(
        				bitmapByte, 0, bitmapByte.length);
        	}
        	cur.deactivate();
        	cur.close();
        	if(OldImage !=null && OldImage.getHeight()*OldImage.getWidth() < Image.getHeight()*Image.getWidth()){
				ContentValues values = new ContentValues();
				ByteArrayOutputStream os = new ByteArrayOutputStream();  
				Image.compress(Bitmap.CompressFormat.PNG, 100, os);
				values.put("Program_Image", os.toByteArray());
				db.update("Programs", values, "Program_Code" + "=?", new String[] { String.valueOf(programCode) });
        	}else{
				ContentValues values = new ContentValues();
				ByteArrayOutputStream os = new ByteArrayOutputStream();  
				Image.compress(Bitmap.CompressFormat.PNG, 100, os);
				values.put("Program_Image", os.toByteArray());
				db.update("Programs", values, "Program_Code" + "=?", new String[] { String.valueOf(programCode) });
        	}
    	}
    	cur.deactivate();
    	cur.close();
    }
    
    /**
     * Returns null for a null code, an unknown code or a row without an image blob; unlike
     * getImageByNO, the code is not trimmed.
     */
    public Bitmap getImage(String programCode) {
		Bitmap bitmap = null;
		if (programCode != null) {
			Cursor cur = db.query("Programs", null,
					"Program_Code" + "=?", new String[] { programCode }, null,
					null, null);
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				byte[] bitmapByte = cur.getBlob(cur
						.getColumnIndex("Program_Image"));
				bitmap = null;
				if (bitmapByte != null) {
					bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0,
							bitmapByte.length);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Program_Image is put only when the Program carries a bitmap, so an update with a null image
	 * keeps the stored blob and an insert leaves the column unset.
	 */
	private ContentValues createContentValues(Program aProgram) {
		ContentValues values = new ContentValues();
		if (aProgram.programImage != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();  
				aProgram.programImage.compress(Bitmap.CompressFormat.PNG, 100, os); 
				values.put("Program_Image", os.toByteArray());
		}
		values.put("Program_Code", aProgram.programCode);
		values.put("Program_Category", aProgram.programCategory);
		values.put("Program_Desc", aProgram.programDesc);
		values.put("Program_DescAlt", aProgram.programDescAlt);
		// The int PDF size is widened to Long before it is stored.
		values.put("Program_PDFSize", Long.valueOf(aProgram.programPDFSize));
		return values;
	}

	/**
	 * Trims surrounding whitespace before matching, so " A12 " finds the row keyed "A12"; a null
	 * code or no match returns null.
	 */
	public Bitmap getImageByNO(String programCode) {
		Bitmap bitmap = null;
		if(programCode != null){
			Cursor cur = db.query("Programs", null, "Program_Code"+"=?", new String[] { programCode.trim() }, null, null, null);
			if(cur != null){
				if(cur.getCount()>0){
					   cur.moveToFirst();
					   byte[] bitmapByte = cur.getBlob( cur.getColumnIndex("Program_Image") );
		            	if(bitmapByte != null ){
		            		bitmap = BitmapFactory.decodeByteArray(
		            				bitmapByte, 0, bitmapByte.length);
		            	}
		            cur.deactivate();
		            cur.close();
				}else{
					cur.deactivate();
					cur.close();
				}
			} 
		}
		return bitmap;
	}
	
	/**
	 * Stores the image only for an existing code. An empty or null stored blob is replaced
	 * outright; otherwise the new image must have strictly more pixels than the stored one.
	 */
	public void saveImageByNO(String programCode, Bitmap Image) throws ParseException{
		Cursor cur = db.query("Programs", null, "Program_Code"+"=?", new String[] { String.valueOf(programCode) }, null, null, null);
		ContentValues values = new ContentValues();
		if(cur != null && cur.getCount()>0){
		   cur.moveToFirst();
		   byte[] bitmapByte = cur.getBlob( cur.getColumnIndex("Program_Image") );
           if(bitmapByte != null && bitmapByte.length>0){
            		Bitmap oldImage = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
            		// E.g. 200x100 = 20000 pixels replaces a stored 100x100 = 10000, while an
            		// equal 10000 keeps the old image.
            		if(Image.getWidth()*Image.getHeight() > oldImage.getWidth()*oldImage.getHeight()){
        				ByteArrayOutputStream os = new ByteArrayOutputStream();
        				Image.compress(Bitmap.CompressFormat.PNG, 100, os);
        				values.put("Program_Image", os.toByteArray());
        				db.update("Programs", values, "Program_Code" + "=?", new String[] { String.valueOf(programCode) });
            		}
            	}else{
            		ByteArrayOutputStream os = new ByteArrayOutputStream();  
    				Image.compress(Bitmap.CompressFormat.PNG, 100, os);
    				values.put("Program_Image", os.toByteArray());
    				db.update("Programs", values, "Program_Code" + "=?", new String[] { String.valueOf(programCode) });
            	}
		}
        cur.deactivate();
        cur.close();
    }
	
}
