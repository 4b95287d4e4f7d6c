/*
 * Talks to the SOAP service at WebServiceUtil_XE.SERVER_URL by two routes. ksoap2 requests go
 * through call(), whose result becomes text, a Base64-decoded Bitmap or a list of beans filled by
 * reflection. WebServiceClient posts return XML that ParserManager turns into results. Most
 * operations identify the caller by a loginId built from the company id and the device id. The
 * nested Task classes are AsyncTasks: they are set up through chained setters, executed with the
 * target view, run load() off the UI thread through the shared singleton, and show the result in
 * onPostExecute.
 */
package com.solledex.QuoteNOW.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.GridParentActivity;
import com.solledex.QuoteNOW.beans.Category;
import com.solledex.QuoteNOW.beans.Company;
import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.beans.ItemBranchPrice;
import com.solledex.QuoteNOW.beans.MixedItem;
import com.solledex.QuoteNOW.beans.Program;
import com.solledex.QuoteNOW.beans.TakeawayItem;
import com.solledex.QuoteNOW.data.DataStorage;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceUtil {
	private final static String NAMESPACE = "http://solledex.com/";
	/**
	 * Timeout in milliseconds (30 seconds) given to each ksoap2 HTTP transport.
	 */
	private final static int TIMEOUT = 30000;

	/**
	 * The single shared instance; the static nested tasks reach the private helpers text, image
	 * and list through it.
	 */
	private final static WebServiceUtil server = new WebServiceUtil();

	private WebServiceUtil() {
	}

	public static WebServiceUtil getInstance() {
		return server;
	}

	/**
	 * Builds the loginId the service expects: comId "C1" and deviceId "abc" give "C1_abc"; a null
	 * part appears as the text "null".
	 */
	private static String id(String comId, String deviceId) {
		return comId + "_" + deviceId;
	}

	/* Codes are sent URL-encoded, as WebServiceUtil_XE does */
	private static String enc(String value) {
		// The deprecated one-argument URLEncoder.encode uses the platform default charset; "A B&C"
		// becomes "A+B%26C". Null stays null rather than becoming the text "null".
		return value == null ? null : URLEncoder.encode(value);
	}

	/* ---------- SOAP helpers (ksoap2, as WebServiceUtil_XE; kv = name, value, name, value...) ---------- */

	/* The <Op>Result content: a SoapPrimitive (text), a SoapObject (rows) or null */
	private Object call(String op, Object... kv) throws Exception {
		// kv must alternate String names and values. An odd count throws
		// ArrayIndexOutOfBoundsException and a non-String name throws ClassCastException;
		// properties are added in the given order.
		SoapObject request = new SoapObject(NAMESPACE, op);
		for (int i = 0; i < kv.length; i += 2)
			request.addProperty((String) kv[i], kv[i + 1]);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		new HttpTransportSE(WebServiceUtil_XE.SERVER_URL, TIMEOUT).call(NAMESPACE + op, envelope);
		Object response = envelope.getResponse();
		if (response == null)
			return null;
		// Reads the name of the first element in the response body. Only "VoteResult" for op
		// "Vote", in any letter case, counts as a result; any other name gives null, as does an
		// empty response.
		PropertyInfo info = new PropertyInfo();
		((SoapObject) envelope.bodyIn).getPropertyInfo(0, info);
		return info.getName().equalsIgnoreCase(op + "Result") ? response : null;
	}

	private String text(String op, Object... kv) throws Exception {
		Object response = call(op, kv);
		// Rows or a missing result become "". Callers using Integer.parseInt or Long.parseLong
		// then get a NumberFormatException, while Boolean.parseBoolean gives false.
		return response instanceof SoapPrimitive ? response.toString() : "";
	}

	private Bitmap image(String op, Object... kv) throws Exception {
		// The result text is Base64 image data; BitmapFactory returns null when the bytes can't be
		// decoded as an image.
		byte[] data = Base64.decode(text(op, kv));
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/* Each row loaded by the bean's loadFromSoapObject */
	@SuppressWarnings("unchecked")
	private <T> ArrayList<T> list(Class<T> bean, String op, Object... kv) throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		Object response = call(op, kv);
		// Each child of the result element is one row. A fresh bean from the public no-argument
		// constructor has its public loadFromSoapObject(SoapObject) invoked, and that method's
		// return value is what gets added. A text or missing result yields an empty list;
		// reflection failures propagate as exceptions.
		if (response instanceof SoapObject) {
			SoapObject rows = (SoapObject) response;
			for (int i = 0; i < rows.getPropertyCount(); i++)
				list.add((T) bean.getMethod("loadFromSoapObject", SoapObject.class).invoke(bean.newInstance(), rows.getProperty(i)));
		}
		return list;
	}

	private ArrayList<Category> categories(Category.TableType type, String op, Object... kv) throws Exception {
		ArrayList<Category> list = list(Category.class, op, kv);
		// Rows carry no table type of their own, so each is tagged with the caller's type; the
		// takeaway category lists are tagged ITEMCATEGORY.
		for (Category category : list)
			category.tableType = type;
		return list;
	}

	/* ---------- WebServiceClient helpers (as WebServiceUtil2: the XML goes to ParserManager) ---------- */

	private String post(String op, Object... kv) throws WebException, IOException {
		// Same name/value convention as call, but values go through String.valueOf (int 1 becomes
		// "1") and nulls stay null. The reply string goes back to the caller for ParserManager to
		// parse.
		WebServiceClient client = new WebServiceClient(WebServiceUtil_XE.SERVER_URL, op);
		for (int i = 0; i < kv.length; i += 2)
			client.addParameter((String) kv[i], kv[i + 1] == null ? null : String.valueOf(kv[i + 1]));
		client.addHeader("Content-Type", "text/xml; charset=utf-8");
		client.execute(WebServiceClient.RequestMethod.POST);
		return client.getResponse();
	}

	private byte[] bytes(String op, String comId, String deviceId, String name, String value)
			throws WebException, IOException, XmlPullParserException {
		// Posts loginId plus one named value and lets ParserManager extract the byte content for
		// that operation from the reply.
		return ParserManager.getInstance().parse2Bytes(post(op, "loginId", id(comId, deviceId), name, value), op);
	}

	/* ---------- login and registration ---------- */

	public String[] mobileLoginValidation6(String comId, String appVersion, String deviceId, String deviceToken,
			String deviceType) throws Exception {
		// Sends comId on its own as well as inside loginId; ParserManager turns the reply into a
		// String array.
		return ParserManager.getInstance().mobileLoginValidationResult(post("MobileLoginValidation6", "comId", comId,
				"loginId", id(comId, deviceId), "deviceId", deviceId, "applicationVersion", appVersion,
				"deviceToken", deviceToken, "deviceType", deviceType));
	}

	public String mobileRegistration5(String comId, String displayName, String email, String deviceId, String deviceToken,
			String deviceType, int gender, String region, Date birthday, String facebookId) throws Exception {
		// A null birthday is posted as null; otherwise AppConfig formats it as an XML date-time.
		// gender is sent as its decimal text.
		return ParserManager.getInstance().parseOneNote(post("MobileRegistration5", "comId", comId,
				"loginId", id(comId, deviceId), "deviceId", deviceId, "displayName", displayName, "email", email,
				"deviceToken", deviceToken, "deviceType", deviceType, "gender", gender, "region", region,
				"birthday", birthday == null ? null : AppConfig.getInstance().getXmlDateTime(birthday),
				"facebookId", facebookId), "MobileRegistration5");
	}

	public void updateLoginUserDeviceToken(String comId, String deviceId, String deviceToken, String deviceType)
			throws Exception {
		// The reply text is ignored; only an exception signals a failed call.
		text("UpdateLoginUserDeviceToken", "loginId", id(comId, deviceId), "deviceToken", deviceToken, "deviceType", deviceType);
	}

	/* ---------- items, categories and programs ---------- */

	public Item getItemDataByNo(String comId, String deviceId, String itemNo) throws Exception {
		return WebServiceUtil_XE.getInstance().getItemDataByNo(comId, deviceId, itemNo);
	}

	public Item getItemDataByNo_TimeTicks(String comId, String deviceId, String itemNo) throws Exception {
		ArrayList<Item> list = list(Item.class, "GetItemDataByNo_TimeTicks", "loginId", id(comId, deviceId),
				"itemNo", enc(itemNo));
		// Returns the first row as the item, or null when there are no rows.
		return list.isEmpty() ? null : list.get(0);
	}

	public ArrayList<Item> searchItemByInputString(String comId, String inputString, String deviceId)
			throws WebException, IOException {
		return ParserManager.getInstance().parseSearchResult(post("SearchItemByInputString",
				"loginId", id(comId, deviceId), "inputString", inputString));
	}

	public ArrayList<MixedItem> getMainMenuItemList2_TimeTicks(String comId, String deviceId) throws Exception {
		return list(MixedItem.class, "GetMainMenuItemList2_TimeTicks", "loginId", id(comId, deviceId));
	}

	public ArrayList<Category> getItemCategory_TimeTicks(String comId, String deviceId, String parentCategory)
			throws Exception {
		// This operation's parameter names are capitalised (LoginID, ParentID) and are sent
		// exactly as written; parentCategory is passed without enc.
		return categories(Category.TableType.ITEMCATEGORY, "GetItemCategory_TimeTicks",
				"LoginID", id(comId, deviceId), "ParentID", parentCategory);
	}

	public ArrayList<Item> getItemByCategory_TimeTicks(String comId, String deviceId, String categoryCode) throws Exception {
		return list(Item.class, "GetItemByCategory_TimeTicks", "loginId", id(comId, deviceId), "itemCat", categoryCode);
	}

	public ArrayList<Category> getProgramCategory_TimeTicks(String comId, String deviceId, String parentCategory)
			throws Exception {
		return categories(Category.TableType.PROGRAMCATEGORY, "GetProgramCategory_TimeTicks",
				"loginId", id(comId, deviceId), "parentCategory", enc(parentCategory));
	}

	public ArrayList<Program> getProgramByCategory_TimeTicks(String comId, String deviceId, String categoryCode)
			throws Exception {
		return list(Program.class, "GetProgramByCategory_TimeTicks", "loginId", id(comId, deviceId),
				"programCategory", categoryCode);
	}

	public ArrayList<Item> getItemByKeyword_TimeTicks(String comId, String deviceId, String keyword) throws Exception {
		return list(Item.class, "GetItemByKeyword_TimeTicks", "loginId", id(comId, deviceId),
				"keyword", enc(keyword));
	}

	public ArrayList<Category> getTakeawayItemCategoryByBranch_TimeTicks(String comId, String deviceId, String branchNo)
			throws Exception {
		return categories(Category.TableType.ITEMCATEGORY, "GetTakeawayItemCategoryByBranch_TimeTicks",
				"loginId", id(comId, deviceId), "branchNo", enc(branchNo));
	}

	public ArrayList<Category> getTakeawayItemCategory3_TimeTicks(String comId, String deviceId, String branchNo,
			String parentCategory) throws Exception {
		return categories(Category.TableType.ITEMCATEGORY, "GetTakeawayItemCategory3_TimeTicks",
				"loginId", id(comId, deviceId), "branchNo", enc(branchNo), "parentCategory", enc(parentCategory));
	}

	public ArrayList<ItemBranchPrice> GetBranchPriceByItemNo(String comId, String deviceId, String itemNo) throws Exception {
		return list(ItemBranchPrice.class, "GetBranchPriceByItemNo", "loginId", id(comId, deviceId), "itemNo", enc(itemNo));
	}

	public int Vote(String comId, String deviceId, String categoryCode, String itemNo) throws Exception {
		// The reply must be integer text; an empty or non-numeric reply throws
		// NumberFormatException.
		return Integer.parseInt(text("Vote", "loginId", id(comId, deviceId), "categoryCode", enc(categoryCode), "itemNo", enc(itemNo)));
	}

	/* ---------- documents and item images ---------- */

	public byte[] getProgramDocument(String comId, String deviceId, String programCode)
			throws WebException, IOException, XmlPullParserException {
		return bytes("GetProgramDocument", comId, deviceId, "programCode", programCode);
	}

	public byte[] getItemSpecification(String comId, String itemNo, String deviceId)
			throws WebException, IOException, XmlPullParserException {
		return bytes("GetItemSpecification", comId, deviceId, "itemNo", enc(itemNo));
	}

	public byte[] getItemFactSheet(String comId, String itemNo, String deviceId)
			throws WebException, IOException, XmlPullParserException {
		return bytes("GetItemFactSheet", comId, deviceId, "itemNo", enc(itemNo));
	}

	public byte[] getItemZip360(String comId, String itemNo, String deviceId)
			throws WebException, IOException, XmlPullParserException {
		return bytes("GetItemZip360", comId, deviceId, "itemNo", enc(itemNo));
	}

	public long getItemImageTimeTicks(String comId, String deviceId, String itemNo, int imageIndex) throws Exception {
		// The reply is parsed as a long; ItemImageView uses it as an image's cache version when it
		// was given none.
		return Long.parseLong(text("GetItemImageTimeTicks", "loginId", id(comId, deviceId), "itemNo", enc(itemNo),
				"index", imageIndex));
	}

	public Bitmap getItemBigImage(String comId, String deviceId, String itemNo, int imageIndex, int width, int height)
			throws Exception {
		// ItemImageView passes -1 as the height for a width-only request.
		return image("GetItemBigImage", "LoginID", id(comId, deviceId), "ItemNo", enc(itemNo), "width", width,
				"height", height, "index", imageIndex);
	}

	/* ---------- reservation and takeaway ---------- */

	public int makeReservation2(String comId, String deviceId, String branchNo, String contactPerson, String contactTel,
			int peopleCount, Date reservationTime, String remark) throws Exception {
		return Integer.parseInt(text("MakeReservation2", "loginId", id(comId, deviceId), "branchNo", enc(branchNo),
				"contactPerson", contactPerson, "contactTel", contactTel, "peopleCount", peopleCount,
				"reservationTime", AppConfig.getInstance().getXmlDateTime(reservationTime), "remark", remark));
	}

	public boolean makeTakeawayOrder2(String comId, String deviceId, String branchNo, String contactPerson,
			String contactTel, String deliveryAddress, Date takeawayTime, String remark, String takeawayItems)
			throws Exception {
		// Boolean.parseBoolean gives true only for a reply of "true" in any case; any other text,
		// including an empty reply, gives false.
		return Boolean.parseBoolean(text("MakeTakeawayOrder2", "loginId", id(comId, deviceId), "branchNo", enc(branchNo),
				"contactPerson", contactPerson, "contactTel", contactTel, "deliveryAddress", deliveryAddress,
				"takeawayTime", AppConfig.getInstance().getXmlDateTime(takeawayTime), "remark", remark,
				"takeawayItems", takeawayItems));
	}

	public boolean changeReservationStatus2(String comId, String deviceId, String reservationNo, int oldStatus,
			int newStatus, String responseMessage) throws Exception {
		return Boolean.parseBoolean(text("ChangeReservationStatus2", "loginId", id(comId, deviceId),
				"reservationNo", reservationNo, "oldStatus", oldStatus, "newStatus", newStatus,
				"responseMessage", responseMessage));
	}

	public boolean changeTakeawayStatus2(String comId, String deviceId, String takeawayNo, int oldStatus,
			int newStatus, String responseMessage) throws Exception {
		return Boolean.parseBoolean(text("ChangeTakeawayStatus2", "loginId", id(comId, deviceId),
				"takeawayNo", takeawayNo, "oldStatus", oldStatus, "newStatus", newStatus,
				"responseMessage", responseMessage));
	}

	/* ---------- stamps ---------- */

	public int multipleStampCollectManual(String comId, String deviceId, String qrCode) throws Exception {
		// comId goes both on its own and inside loginId; the reply must be an integer.
		return Integer.parseInt(text("MultipleStampCollectManual", "comId", comId, "loginId", id(comId, deviceId),
				"qrCode", qrCode));
	}

	public int redeemStampOffer(String comId, String deviceId, String offerCode) throws Exception {
		return Integer.parseInt(text("RedeemStampOffer", "comId", comId, "loginId", id(comId, deviceId),
				"offerCode", offerCode));
	}

	public long getStampImageTimeTicks(String comId, String deviceId) throws Exception {
		return Long.parseLong(text("GetStampImageTimeTicks", "comId", comId, "loginId", id(comId, deviceId)));
	}

	public Bitmap getStampBitmap(String comId, String deviceId, int width, int height) throws Exception {
		// Sizes are sent as imageWidth/imageHeight here, whereas getItemBigImage uses
		// width/height.
		return image("GetStampImage", "comId", comId, "loginId", id(comId, deviceId), "imageWidth", width,
				"imageHeight", height);
	}

	/* ---------- advertising logs ---------- */

	public boolean saveAdvertisingRequest(String comId, String deviceId, String advertisingCode, String advertisingLink)
			throws Exception {
		return Boolean.parseBoolean(text("SaveAdvertisingRequest", "loginId", id(comId, deviceId),
				"advertisingCode", advertisingCode, "advertisingLink", advertisingLink));
	}

	public String parseAdvertisingLink(String comId, String deviceId, String advertisingCode, String advertisingLink)
			throws Exception {
		// Returns the reply text unchanged, or "" when the result is not plain text.
		return text("ParseAdvertisingLink", "loginId", id(comId, deviceId), "advertisingCode", advertisingCode,
				"advertisingLink", advertisingLink);
	}

	/* ---------- asynchronous loaders used by the widgets ---------- */

	public static abstract class Task<S extends Task<S, V, R>, V extends View, R> extends AsyncTask<V, Void, R> {
		/**
		 * Set through the chained setters before execute. mContext is needed wherever a task saves
		 * config, builds views or makes a drawable.
		 */
		Context mContext;
		String mComId, mDeviceId;
		/**
		 * Taken from the first argument passed to execute, in doInBackground.
		 */
		V mView;

		/**
		 * S is the concrete subclass, so the setters inherited here return that type and chain
		 * with the subclass's own setters; the unchecked cast holds as long as each subclass names
		 * itself as S.
		 */
		@SuppressWarnings("unchecked")
		S self() {
			return (S) this;
		}

		public S setContext(Context context) {
			mContext = context;
			return self();
		}

		public S setComId(String comId) {
			mComId = comId;
			return self();
		}

		public S setDeviceId(String deviceId) {
			mDeviceId = deviceId;
			return self();
		}

		String loginId() {
			return id(mComId, mDeviceId);
		}

		/**
		 * Runs on the background thread and may throw, because doInBackground catches the
		 * exception.
		 */
		abstract R load() throws Exception;

		/**
		 * execute must receive the target view first; views[0] is read outside the try. Any
		 * exception from load is printed and becomes a null result, which onPostExecute skips.
		 */
		@Override
		protected R doInBackground(V... views) {
			mView = views[0];
			try {
				return load();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/* Fetches an image, keeps it in ToolKit's cache and shows it on the ImageView (or as the background of a layout) */
	public static abstract class ImageTask<S extends ImageTask<S, V>, V extends View> extends Task<S, V, Bitmap> {
		int mWidth, mHeight;
		/**
		 * The image's server time ticks, used as the cache version; 0 unless setImageTimeTick is
		 * called.
		 */
		long mTimeTick = 0;
		ProgressBar mProgressBar;

		public S setImageSize(int width, int height) {
			mWidth = width;
			mHeight = height;
			return self();
		}

		public S setImageTimeTick(long timeTick) {
			mTimeTick = timeTick;
			return self();
		}

		public S setProgressBar(ProgressBar progressBar) {
			mProgressBar = progressBar;
			return self();
		}

		/**
		 * Quarters positive sizes by integer division, e.g. 401x300 becomes 100x75; zero or
		 * negative sizes stay as they are. Call it before fetch so the request and the cache both
		 * use the reduced size.
		 */
		void thumbnail() {
			mWidth = mWidth > 0 ? mWidth / 4 : mWidth;
			mHeight = mHeight > 0 ? mHeight / 4 : mHeight;
		}

		/**
		 * Always downloads without a cache lookup, then saves the bitmap in folder under name,
		 * with the current size and timeTick.
		 */
		Bitmap fetch(String folder, String name, long timeTick, String op, Object... kv) throws Exception {
			Bitmap bitmap = server.image(op, kv);
			ToolKit.saveImage(bitmap, folder, name, mWidth, mHeight, timeTick);
			return bitmap;
		}

		/* A company image: the cached copy of these time ticks, or a new download */
		Bitmap company(String name, long timeTick, String op, Object... kv) throws Exception {
			String folder = AppConfig.getInstance().getDataFolder();
			// Looks for a copy saved with the same name, size and time ticks. A changed server
			// time tick makes the lookup miss and forces a download.
			Bitmap bitmap = ToolKit.loadImage(folder, name, mWidth, mHeight, timeTick);
			if (bitmap == null)
				bitmap = fetch(folder, name, timeTick, op, kv);
			// Persists the time ticks the caller just stored in AppConfig, which is why mContext
			// must be set.
			AppConfig.getInstance().saveConfig(mContext);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The progress bar is hidden whether or not a bitmap arrived; a null result leaves the
			// view unchanged.
			if (mProgressBar != null)
				mProgressBar.setVisibility(View.GONE);
			if (bitmap == null)
				return;
			// An ImageView gets the bitmap as content. Other views, such as the LinearLayout of
			// the wallpaper tasks, get it as background, which needs mContext for resources.
			if (mView instanceof ImageView)
				((ImageView) mView).setImageBitmap(bitmap);
			else
				mView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
		}
	}

	public static class getCategoryImageTask extends ImageTask<getCategoryImageTask, ImageView> {
		private String mCategoryCode;
		private Category.TableType mTableType;

		public getCategoryImageTask setCategoryCode(String categoryCode) {
			mCategoryCode = categoryCode;
			return this;
		}

		public getCategoryImageTask setTableType(Category.TableType tableType) {
			mTableType = tableType;
			return this;
		}

		Bitmap load() throws Exception {
			String folder = ToolKit.categoryFolder(mTableType);
			// Program categories use their own operation and parameter names; every other table
			// type goes to the item-category image.
			if (mTableType == Category.TableType.PROGRAMCATEGORY)
				return fetch(folder, mCategoryCode, mTimeTick, "GetProgramCategoryImage", "loginId", loginId(),
						"programCategoryCode", mCategoryCode, "imageWidth", mWidth, "imageHeight", mHeight);
			return fetch(folder, mCategoryCode, mTimeTick, "GetItemCategoryImage", "LoginID", loginId(),
					"ItemCat", mCategoryCode, "width", mWidth, "height", mHeight);
		}
	}

	public static class getProgramImageTask extends ImageTask<getProgramImageTask, ImageView> {
		private String mProgramCode;

		public getProgramImageTask setProgramCode(String programCode) {
			mProgramCode = programCode;
			return this;
		}

		Bitmap load() throws Exception {
			// Uses the time tick given to setImageTimeTick (0 by default) as the cache version.
			return fetch(AppConfig.getInstance().getProgramFolder(), mProgramCode, mTimeTick, "GetProgramImage",
					"loginId", loginId(), "programCode", mProgramCode, "imageWidth", mWidth, "imageHeight", mHeight);
		}
	}

	public static class getProgramThumbnailImageTask extends ImageTask<getProgramThumbnailImageTask, ImageView> {
		private String mProgramCode;

		public getProgramThumbnailImageTask setProgramCode(String programCode) {
			mProgramCode = programCode;
			return this;
		}

		Bitmap load() throws Exception {
			// Reduces the size before the request, then saves under the same program folder and
			// code as the full image, with time tick 0.
			thumbnail();
			return fetch(AppConfig.getInstance().getProgramFolder(), mProgramCode, 0, "GetProgramImage",
					"loginId", loginId(), "programCode", mProgramCode, "imageWidth", mWidth, "imageHeight", mHeight);
		}
	}

	public static class getProgramTabPageIconTask extends ImageTask<getProgramTabPageIconTask, ImageView> {
		private String mProgramCode;
		private int mImageIndex;

		public getProgramTabPageIconTask setProgramCode(String programCode) {
			mProgramCode = programCode;
			return this;
		}

		public getProgramTabPageIconTask setImageIndex(int imageIndex) {
			mImageIndex = imageIndex;
			return this;
		}

		Bitmap load() throws Exception {
			// The cache name appends the index, e.g. code "P1" with index 2 gives "P1_icon2".
			return fetch(AppConfig.getInstance().getProgramFolder(), mProgramCode + "_icon" + mImageIndex, 0,
					"GetProgramTabPageIcon", "loginId", loginId(), "programCode", mProgramCode,
					"imageIndex", mImageIndex, "imageWidth", mWidth, "imageHeight", mHeight);
		}
	}

	public static class getOfferImageTask extends ImageTask<getOfferImageTask, ImageView> {
		private String mOfferNo;
		private boolean mCenterCrop;

		public getOfferImageTask setOfferNo(String offerNo) {
			mOfferNo = offerNo;
			return this;
		}

		public getOfferImageTask setCenterCrop(boolean centerCrop) {
			mCenterCrop = centerCrop;
			return this;
		}

		Bitmap load() throws Exception {
			return fetch(AppConfig.getInstance().getOfferFolder(), mOfferNo, 0, "GetOfferImage", "comId", mComId,
					"loginId", loginId(), "offerCode", mOfferNo, "imageWidth", mWidth, "imageHeight", mHeight);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Switches to centre crop only when an image arrived, before the superclass puts it on
			// the view.
			if (mCenterCrop && bitmap != null)
				mView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			super.onPostExecute(bitmap);
		}
	}

	public static class getCompanyMainButtonTask extends ImageTask<getCompanyMainButtonTask, ImageView> {
		private int mImageIndex;

		public getCompanyMainButtonTask setImageIndex(int imageIndex) {
			mImageIndex = imageIndex;
			return this;
		}

		Bitmap load() throws Exception {
			// Asks the server for the button's current time ticks first and records them in
			// AppConfig, so company() can match the cache and persist the new value. For index 3
			// the cached file is "mainbutton3".
			long timeTick = Long.parseLong(server.text("GetCompanyMainButtonTimeTicks", "loginId", loginId(),
					"imageIndex", mImageIndex));
			AppConfig.getInstance().setCompanyMainButtonTimeTicks(mImageIndex, timeTick);
			return company("mainbutton" + mImageIndex, timeTick, "GetCompanyMainButton", "loginId", loginId(),
					"imageIndex", mImageIndex, "imageWidth", mWidth, "imageHeight", mHeight);
		}
	}

	public static class getCompanyBannerTask extends ImageTask<getCompanyBannerTask, ImageView> {
		Bitmap load() throws Exception {
			// Same order as the main button: fetch the time ticks, store them in AppConfig, then
			// read the cache or download under "banner".
			long timeTick = Long.parseLong(server.text("GetCompanyBannerTimeTicks", "loginId", loginId()));
			AppConfig.getInstance().timeTicksCompanyBanner = timeTick;
			return company("banner", timeTick, "GetCompanyBanner", "loginId", loginId(), "imageWidth", mWidth,
					"imageHeight", mHeight);
		}
	}

	public static class getCompanyThumbnailBannerTask extends ImageTask<getCompanyThumbnailBannerTask, ImageView> {
		Bitmap load() throws Exception {
			thumbnail();
			// Downloaded every time and saved under "banner" in the data folder, with time tick 0
			// and the quartered size.
			return fetch(AppConfig.getInstance().getDataFolder(), "banner", 0, "GetCompanyBanner", "loginId", loginId(),
					"imageWidth", mWidth, "imageHeight", mHeight);
		}
	}

	public static class getCompanyWallpaperTask extends ImageTask<getCompanyWallpaperTask, LinearLayout> {
		Bitmap load() throws Exception {
			long timeTick = Long.parseLong(server.text("GetCompanyWallpaperTimeTicks", "loginId", loginId()));
			AppConfig.getInstance().timeTicksCompanyWallpaper = timeTick;
			// The wallpaper time ticks are also kept in GridParentActivity's static field.
			GridParentActivity.wallPaperTimeTick = timeTick;
			return company("wallpaper", timeTick, "GetCompanyWallpaper", "loginId", loginId(), "imageWidth", mWidth,
					"imageHeight", mHeight);
		}
	}

	public static class getCompanyThumbnailWallpaperTask extends ImageTask<getCompanyThumbnailWallpaperTask, LinearLayout> {
		Bitmap load() throws Exception {
			thumbnail();
			return fetch(AppConfig.getInstance().getDataFolder(), "wallpaper", 0, "GetCompanyWallpaper",
					"loginId", loginId(), "imageWidth", mWidth, "imageHeight", mHeight);
		}
	}

	/* Fills the layout with one row per line item of a takeaway order */
	public static class getTakeawayItemTask extends Task<getTakeawayItemTask, LinearLayout, ArrayList<TakeawayItem>> {
		private String mTakeawayNo;

		public getTakeawayItemTask setTakeawayNo(String takeawayNo) {
			mTakeawayNo = takeawayNo;
			return this;
		}

		ArrayList<TakeawayItem> load() throws Exception {
			return server.list(TakeawayItem.class, "GetTakeawayItemByTakeawayNo", "loginId", loginId(),
					"takeawayNo", mTakeawayNo);
		}

		@Override
		protected void onPostExecute(ArrayList<TakeawayItem> items) {
			// A failed load (null) adds nothing. Rows are appended after any children already in
			// the layout; nothing is removed first.
			if (items == null)
				return;
			// Needs DataStorage's company to be loaded for the currency and text colour.
			Company company = DataStorage.getInstance().company;
			for (TakeawayItem item : items) {
				TextView row = new TextView(mContext);
				// E.g. item "Tea", quantity 2, currency "$" and lineAmount 3.5 give "Tea x 2
				// $3.50". %.2f follows the default locale, so the decimal mark may be a comma.
				row.setText(item.itemName + " x " + item.quantity + "   " + company.currency
						+ String.format("%.2f", item.lineAmount));
				row.setTextColor(company.menuTextColor);
				mView.addView(row);
			}
		}
	}
}
