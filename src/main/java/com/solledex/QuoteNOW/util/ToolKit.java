/*
 * Static helpers shared across the app: alert and confirm dialogs, dp and px conversion, a
 * persistent device id, network checks, the company reservation window, opening links and
 * documents, plain file writes and HTTP downloads, and file-based image caches. Image folders come
 * from AppConfig; loading looks a file up by name, size and time tick, and saving writes a
 * temporary file and renames it into place. Advertising images are plain downloads stored under
 * fixed names in the data folder, and the popup methods reuse the banner ones with another file
 * name. Apart from those files, the only stored state is one SharedPreferences entry for the
 * device id.
 */
package com.solledex.QuoteNOW.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.beans.Category;
import com.solledex.QuoteNOW.beans.Company;
import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.data.DataStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.UUID;

public class ToolKit {
	public enum DocumentType { Program_File, Item_Spec, Item_360 }
	public enum FileType { PDF_File, JPG_File, ZIP_File }

	/**
	 * Fixed file names in the data folder for the default banner and the popup ad image.
	 */
	private static final String BANNER_AD = "banner_advertising";
	private static final String POPUP_AD = "popup_advertising";

	/* ---------- dialogs ---------- */

	private static AlertDialog.Builder dialog(Context ctx, int titleId, int messageId, String message) {
		// A non-null message wins; messageId is resolved only when message is null.
		return new AlertDialog.Builder(ctx).setTitle(titleId).setMessage(message != null ? message : ctx.getString(messageId));
	}

	public static void showAlertDialog(Context ctx, int titleId, int messageId, String message, int buttonTextId,
			DialogInterface.OnClickListener listener) {
		dialog(ctx, titleId, messageId, message).setPositiveButton(buttonTextId, listener).show();
	}

	/**
	 * Argument order is title, button, message here, unlike the six-argument overload.
	 */
	public static void showAlertDialog(Context ctx, int titleId, int buttonTextId, int messageId) {
		showAlertDialog(ctx, titleId, messageId, null, buttonTextId, null);
	}

	public static void showAlertDialog(Context ctx, int titleId, int buttonTextId, String message) {
		// String.valueOf turns a null message into the text null, so messageId 0 is never
		// resolved.
		showAlertDialog(ctx, titleId, 0, String.valueOf(message), buttonTextId, null);
	}

	public static void showConfirmDialog(Context ctx, int titleId, int messageId, int positiveTextId, int negativeTextId,
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		showConfirmDialog(ctx, titleId, messageId, null, positiveTextId, positive, negativeTextId, negative);
	}

	public static void showConfirmDialog(Context ctx, int titleId, int messageId, String message, int positiveTextId,
			DialogInterface.OnClickListener positive, int negativeTextId, DialogInterface.OnClickListener negative) {
		dialog(ctx, titleId, messageId, message).setPositiveButton(positiveTextId, positive)
				.setNegativeButton(negativeTextId, negative).show();
	}

	/* ---------- device ---------- */

	public static int dip2px(Context ctx, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 11dp at density 1.5 is 16.5,
		// plus 0.5 gives 17 px.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context ctx, float px) {
		// Same rounding in reverse: 17px at density 1.5 is 11.33, plus 0.5 gives 11.83, truncated
		// to 11 dp.
		return (int) (px / ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getDeviceId(Context ctx) {
		// ANDROID_ID is used when the system supplies one; otherwise a random id is made once and
		// kept in the app config preferences, so it survives restarts but not a data wipe.
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null) {
			SharedPreferences sp = ctx.getSharedPreferences(AppConfig.APP_CONFIG, Context.MODE_PRIVATE);
			id = sp.getString("DeviceId", null);
			if (id == null) {
				// 16 hex characters: the first half of a random UUID with its dashes removed.
				id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				// commit writes synchronously, so the id is stored before it is returned.
				sp.edit().putString("DeviceId", id).commit();
			}
		}
		return id;
	}

	private static NetworkInfo network(Context ctx) {
		// Null when no network is active, which both checks treat as not connected.
		return ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static boolean isConnect(Context ctx) {
		NetworkInfo info = network(ctx);
		return info != null && info.isConnected();
	}

	public static boolean isUsingWifi(Context ctx) {
		NetworkInfo info = network(ctx);
		// Only Wi-Fi counts; mobile and other connection types give false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/* The company's reservation window (either end may be open) contains now */
	public static boolean checkReservationStarted() {
		Company company = DataStorage.getInstance().company;
		Date now = new Date();
		// Start is inclusive and end exclusive; with no company loaded the result is false.
		return company != null && (company.reservationStartTime == null || !now.before(company.reservationStartTime))
				&& (company.reservationEndTime == null || now.before(company.reservationEndTime));
	}

	/* ---------- links, documents and files ---------- */

	public static void openURL(Context ctx, String url) throws FileNotFoundException {
		// Null, empty and whitespace-only links are reported as FileNotFoundException, so callers
		// handle a missing link like a missing file.
		if (url == null || url.trim().length() == 0)
			throw new FileNotFoundException("No URL");
		openURI(ctx, url.trim());
	}

	public static void openURI(Context ctx, String uri) {
		// NEW_TASK allows starting from a non-activity context; with no app to handle the URI,
		// startActivity throws ActivityNotFoundException.
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void openDocument(Context ctx, Item item, String filePath, DocumentType type) {
		String path = filePath.toLowerCase();
		// Only .png and .jpg, in any case, open as images; every other path, e.g. spec.JPEG, is
		// handed to a PDF viewer.
		String mime = path.endsWith(".png") || path.endsWith(".jpg") ? "image/*" : "application/pdf";
		ctx.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(filePath)), mime)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void saveFile(byte[] data, String path) throws IOException {
		// Creates or truncates the file; close runs in finally so the stream is released even when
		// the write fails.
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/* Creates the folder, or empties it when it exists */
	public static void initZipFileFolder(String dirPath) throws IOException {
		File dir = new File(dirPath);
		// Delete results are ignored, so a non-empty subfolder stays in place.
		if (dir.isDirectory()) {
			for (File f : dir.listFiles())
				f.delete();
		} else if (!dir.mkdirs()) {
			throw new IOException("Cannot create " + dirPath);
		}
	}

	private static byte[] download(String url) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		// 30 second limits on connecting and on each read, so a stalled server ends in an
		// IOException instead of a hang.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		return WebServiceClient.read(conn.getInputStream());
	}

	public static String httpWebRequest(String url) throws IOException {
		// The body is always decoded as UTF-8, whatever charset the server declares.
		return new String(download(url), "UTF-8");
	}

	public static String encodeXmlAttribute(String s) {
		// & is replaced first so the entities added by later replacements are not escaped again,
		// e.g. < becomes &lt; rather than &amp;lt;.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static double formatDouble(double value, int scale, int roundingMode) {
		// BigDecimal.valueOf starts from the double's shortest decimal string, so 2.675 at scale 2
		// with ROUND_HALF_UP gives 2.68, not the 2.67 the binary value would give.
		return BigDecimal.valueOf(value).setScale(scale, roundingMode).doubleValue();
	}

	/* ---------- image caches: <folder><name>@<w>x<h>@<timeTick>.png; timeTick -1 = newest cached copy of any size ---------- */

	private static File imageFile(String folder, String name, int w, int h, long timeTick) {
		// The @ stops item_1 from matching files of item_10 during the search.
		String prefix = name + "@";
		// An explicit time tick builds the exact path without touching the disk; that file may not
		// exist.
		if (timeTick != -1)
			return new File(folder + prefix + w + "x" + h + "@" + timeTick + ".png");
		File found = null;
		// folder + "." lists the folder itself, so folder must end with a separator, as the
		// exact-path branch also assumes.
		File[] files = new File(folder + ".").listFiles();
		// A missing folder gives null here, so the search returns null.
		if (files != null)
			for (File f : files)
				if (f.getName().startsWith(prefix) && (found == null || f.lastModified() > found.lastModified()))
					found = f;
		return found;
	}

	static boolean imageExists(String folder, String name, int w, int h, long timeTick) {
		File f = imageFile(folder, name, w, h, timeTick);
		// A null from the -1 search counts as not existing.
		return f != null && f.exists();
	}

	static Bitmap loadImage(String folder, String name, int w, int h, long timeTick) {
		// Null when no file matches; decodeFile also returns null for an undecodable file.
		return imageExists(folder, name, w, h, timeTick)
				? BitmapFactory.decodeFile(imageFile(folder, name, w, h, timeTick).getPath()) : null;
	}

	static String saveImage(Bitmap bitmap, String folder, String name, int w, int h, long timeTick) {
		if (bitmap == null)
			return null;
		// A -1 time tick is saved as 0, since -1 only has meaning on lookup; the thread id in the
		// temp name keeps parallel saves from sharing one temp file.
		File f = imageFile(folder, name, w, h, timeTick == -1 ? 0 : timeTick), tmp = new File(folder + "~" + Thread.currentThread().getId() + f.getName());
		try { // written aside and renamed, so a reader never sees a half-written image
			FileOutputStream out = new FileOutputStream(tmp);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// Returns the final path, or null when the rename fails.
			return tmp.renameTo(f) ? f.getPath() : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	static String categoryFolder(Category.TableType type) {
		AppConfig config = AppConfig.getInstance();
		// Any type other than program or product category, including null, uses the item category
		// folder.
		return type == Category.TableType.PROGRAMCATEGORY ? config.getProgramCategoryFolder()
				: type == Category.TableType.PRODUCTCATEGORY ? config.getProductCategoryFolder() : config.getItemCategoryFolder();
	}

	private static String dataFolder() {
		return AppConfig.getInstance().getDataFolder();
	}

	public static Bitmap getWallpaper(int w, int h, long timeTick) {
		return loadImage(dataFolder(), "wallpaper", w, h, timeTick);
	}

	public static Bitmap getCompanyBanner(int w, int h, long timeTick) {
		return loadImage(dataFolder(), "banner", w, h, timeTick);
	}

	public static Bitmap getCompanyMainButton(int index, int w, int h, long timeTick) {
		return loadImage(dataFolder(), "mainbutton" + index, w, h, timeTick);
	}

	public static Bitmap getCategoryImage(Category.TableType type, String categoryCode, int w, int h, long timeTick) {
		return loadImage(categoryFolder(type), categoryCode, w, h, timeTick);
	}

	public static boolean isCategoryImageExists(Category.TableType type, String categoryCode, int w, int h, long timeTick) {
		return imageExists(categoryFolder(type), categoryCode, w, h, timeTick);
	}

	public static Bitmap getProgramImage(String programCode, int w, int h, long timeTick) {
		return loadImage(AppConfig.getInstance().getProgramFolder(), programCode, w, h, timeTick);
	}

	public static boolean isProgramImageExists(String programCode, int w, int h, long timeTick) {
		return imageExists(AppConfig.getInstance().getProgramFolder(), programCode, w, h, timeTick);
	}

	public static Bitmap getProgramTabPageIcon(String programCode, int imageIndex, int w, int h, long timeTick) {
		return loadImage(AppConfig.getInstance().getProgramFolder(), programCode + "_icon" + imageIndex, w, h, timeTick);
	}

	public static Bitmap getOfferImage(String offerNo, int w, int h, long timeTick) {
		return loadImage(AppConfig.getInstance().getOfferFolder(), offerNo, w, h, timeTick);
	}

	public static Bitmap getStampImage(int w, int h, long timeTick) {
		return loadImage(AppConfig.getInstance().getStampFolder(), "stamp", w, h, timeTick);
	}

	public static boolean isStampImageExists(int w, int h, long timeTick) {
		return imageExists(AppConfig.getInstance().getStampFolder(), "stamp", w, h, timeTick);
	}

	public static void saveStampImage(Bitmap bitmap, int w, int h, long timeTick) {
		saveImage(bitmap, AppConfig.getInstance().getStampFolder(), "stamp", w, h, timeTick);
	}

	public static boolean isItemImageExists(String itemNo, int imageIndex, int w, int h, long timeTick) {
		return imageExists(AppConfig.getInstance().getItemFolder(), itemNo + "_" + imageIndex, w, h, timeTick);
	}

	public static String saveItemImage(Bitmap bitmap, String itemNo, int imageIndex, int w, int h, long timeTick) {
		return saveImage(bitmap, AppConfig.getInstance().getItemFolder(), itemNo + "_" + imageIndex, w, h, timeTick);
	}

	/**
	 * With an explicit time tick the path is returned even if the file is missing; with -1 it is
	 * null when nothing is cached.
	 */
	public static String getItemImageFilePath(String itemNo, int imageIndex, int w, int h, long timeTick) {
		File f = imageFile(AppConfig.getInstance().getItemFolder(), itemNo + "_" + imageIndex, w, h, timeTick);
		return f == null ? null : f.getPath();
	}

	/* ---------- advertising images: raw downloads kept as <data folder><file name> ---------- */

	private static File adFile(String fileName) {
		// Ad files carry no size or time tick in their name, so each download replaces the
		// previous one.
		return new File(dataFolder() + fileName);
	}

	public static boolean isBannerAdvertisingImageExists() {
		return isBannerAdvertisingImageExists(BANNER_AD);
	}

	public static boolean isBannerAdvertisingImageExists(String fileName) {
		return adFile(fileName).exists();
	}

	public static Bitmap getBannerAdvertisingImage() {
		return getBannerAdvertisingImage(BANNER_AD);
	}

	public static Bitmap getBannerAdvertisingImage(String fileName) {
		// decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(adFile(fileName).getPath());
	}

	public static void updateBannerAdvertisingImage(String imageLink) {
		updateBannerAdvertisingImage(imageLink, BANNER_AD);
	}

	public static void updateBannerAdvertisingImage(String imageLink, String fileName) {
		// Failures are only logged; the download completes before the file is opened, so a failed
		// download leaves any earlier image in place.
		try {
			saveFile(download(imageLink), adFile(fileName).getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteBannerAdvertisingImage(String fileName) {
		// The result of delete is ignored, so a missing file is not an error.
		adFile(fileName).delete();
	}

	public static boolean isPopupAdvertisingImageExists() {
		return isBannerAdvertisingImageExists(POPUP_AD);
	}

	public static Bitmap getPopupAdvertisingImage() {
		return getBannerAdvertisingImage(POPUP_AD);
	}

	public static void updatePopupAdvertisingImage(String imageLink) {
		updateBannerAdvertisingImage(imageLink, POPUP_AD);
	}

	public static void deletePopupAdvertisingImage() {
		deleteBannerAdvertisingImage(POPUP_AD);
	}
}
