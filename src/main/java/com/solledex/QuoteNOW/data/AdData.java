/*
 * Refreshes the banner advertising images cached on the device for five page slots and tells the
 * caller when all slots have finished. downloadAdImage starts one AdData per slot; each takes that
 * slot's image links from the DataStorage company data and runs an AsyncTask that deletes,
 * refreshes and checks one cached file per link through ToolKit. Each finished task posts to a
 * shared static Handler that counts completions and notifies the caller at the fifth.
 */
package com.solledex.QuoteNOW.data;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.solledex.QuoteNOW.util.ToolKit;

import java.util.ArrayList;

public class AdData {


    public enum AdType {
        TOP,
        MAINPAGE,
        RUNPAGE,
        SECONDPAGE,
        THIRDPAGE
    }

    public static final String FILE_NAME_TOP = "top_banner_advertising";
    public static final String FILE_NAME_MAIN_PAGE = "main_page_banner_advertising";
    public static final String FILE_NAME_RUN_PAGE = "run_page_banner_advertising";
    public static final String FILE_NAME_SECOND_PAGE = "second_page_banner_advertising";
    public static final String FILE_NAME_THIRD_PAGE = "third_page_banner_advertising";

    /**
     * Set by loadAdData and read later by this instance's background task, so each slot needs its
     * own AdData instance.
     */
    private ArrayList<String> mImageLink = null;
    private AdType mAdType = null;
    private String mFileName = null;

    /**
     * Static completion state shared by all five tasks: mCounter is the number of tasks expected,
     * mCurrentDone the number reported so far; each downloadAdImage call resets both.
     */
    private static Handler mHandler = null;
    private static int mCounter = 0;
    private static int mCurrentDone = 0;

    public AdData() {
    }

    /**
     * Returns the list object held in the company data itself, so changes by the caller show in
     * storage; the null branch is reached only for a null type, since each enum value has its own
     * branch.
     */
    public static ArrayList<String> getImageLinkByType(AdType type) {
        if (type == AdType.TOP) {
            return DataStorage.getInstance().company.bannerTopAdvertisingImageLink;
        } else if (type == AdType.MAINPAGE) {
            return DataStorage.getInstance().company.mainPageAdvertisingImageLink;
        } else if (type == AdType.RUNPAGE) {
            return DataStorage.getInstance().company.runPageAdvertisingImageLink;
        } else if (type == AdType.SECONDPAGE) {
            return DataStorage.getInstance().company.secondPageAdvertisingImageLink;
        } else if (type == AdType.THIRDPAGE) {
            return DataStorage.getInstance().company.thirdPageAdvertisingImageLink;
        } else {
            return null;
        }
    }

    public static ArrayList<String> getImageContentLinkByType(AdType type) {
        if (type == AdType.TOP) {
            return DataStorage.getInstance().company.bannerTopAdvertisingContentLink;
        } else if (type == AdType.MAINPAGE) {
            return DataStorage.getInstance().company.mainPageAdvertisingContentLink;
        } else if (type == AdType.RUNPAGE) {
            return DataStorage.getInstance().company.runPageAdvertisingContentLink;
        } else if (type == AdType.SECONDPAGE) {
            return DataStorage.getInstance().company.secondPageAdvertisingContentLink;
        } else if (type == AdType.THIRDPAGE) {
            return DataStorage.getInstance().company.thirdPageAdvertisingContentLink;
        } else {
            return null;
        }

    }

    public static ArrayList<Integer> getImageCounterByType(AdType type) {
        if (type == AdType.TOP) {
            return DataStorage.getInstance().company.bannerTopAdvertisingCounter;
        } else if (type == AdType.MAINPAGE) {
            return DataStorage.getInstance().company.mainPageAdvertisingCounter;
        } else if (type == AdType.RUNPAGE) {
            return DataStorage.getInstance().company.runPageAdvertisingCounter;
        } else if (type == AdType.SECONDPAGE) {
            return DataStorage.getInstance().company.secondPageAdvertisingCounter;
        } else if (type == AdType.THIRDPAGE) {
            return DataStorage.getInstance().company.thirdPageAdvertisingCounter;
        } else {
            return null;
        }

    }


    /**
     * Starts all five slot refreshes without waiting; loadAdHandler gets a message with arg1 = 1
     * once all five tasks have posted.
     */
    public static void downloadAdImage(final Handler loadAdHandler) {



        // A fresh instance per slot is needed because loadAdData stores the links and file name in
        // instance fields that the task reads later; one shared instance would let the next slot
        // overwrite them first.
        AdData adData = new AdData();
        adData.loadAdData(AdType.TOP);

        adData = new AdData();
        adData.loadAdData(AdType.MAINPAGE);

        adData = new AdData();
        adData.loadAdData(AdType.RUNPAGE);

        adData = new AdData();
        adData.loadAdData(AdType.SECONDPAGE);

        adData = new AdData();
        adData.loadAdData(AdType.THIRDPAGE);

        // When this runs on the main thread, no task can reach onPostExecute until this method
        // returns, so mHandler is in place before the first completion message.
        mCounter = 5;
        mCurrentDone = 0;
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each task sends arg1 = 1, so after the fifth mCurrentDone is 5, equals mCounter,
                // and the caller is notified; a slot with no links still sends its message.
                mCurrentDone += msg.arg1;
                if (mCurrentDone == mCounter) {
                    Message m = new Message();
                    m.arg1 = 1;
                    loadAdHandler.sendMessage(m);
                }
            }
        };

    }

    /**
     * Returns false only for a null type, and true when the slot has at least one link; the task
     * is started even for an empty list so the slot still counts as finished.
     */
    private boolean loadAdData(AdType type) {
        boolean isSuccessALL = false;
        mAdType = type;

        if (mAdType == AdType.TOP) {
            mImageLink = DataStorage.getInstance().company.bannerTopAdvertisingImageLink;
            mFileName = AdData.FILE_NAME_TOP;
        } else if (mAdType == AdType.MAINPAGE) {
            mImageLink = DataStorage.getInstance().company.mainPageAdvertisingImageLink;
            mFileName = AdData.FILE_NAME_MAIN_PAGE;
        } else if (mAdType == AdType.RUNPAGE) {
            mImageLink = DataStorage.getInstance().company.runPageAdvertisingImageLink;
            mFileName = AdData.FILE_NAME_RUN_PAGE;
        } else if (mAdType == AdType.SECONDPAGE) {
            mImageLink = DataStorage.getInstance().company.secondPageAdvertisingImageLink;
            mFileName = AdData.FILE_NAME_SECOND_PAGE;
         } else if (mAdType == AdType.THIRDPAGE) {
            mImageLink = DataStorage.getInstance().company.thirdPageAdvertisingImageLink;
            mFileName = AdData.FILE_NAME_THIRD_PAGE;
       } else {
            return false;
        }

        // The link count becomes the task parameter; e.g. three top links refresh
        // top_banner_advertising_0, _1 and _2.
        int size = mImageLink.size();
        new RefreshBannerAdvertisingImageTask().execute(size);
        if (size > 0) {
            isSuccessALL= true;
        }



        return isSuccessALL;
    }


    private class RefreshBannerAdvertisingImageTask extends AsyncTask<Integer, Integer, Boolean> {

        boolean isAllBannerLoaded = true;


        @Override
        protected void onPreExecute() {
        }


        @Override
        protected Boolean doInBackground(Integer... params) {


            int numberOfBanner = params[0];

            // The old file is deleted first, so the existence check afterwards passes only if the
            // update wrote the file again.
            for (int i = 0; i < numberOfBanner; i++) {
                ToolKit.deleteBannerAdvertisingImage(mFileName + "_" + String.valueOf(i));
                ToolKit.updateBannerAdvertisingImage(mImageLink.get(i), mFileName + "_" + String.valueOf(i));

                if (!ToolKit.isBannerAdvertisingImageExists(mFileName + "_" + String.valueOf(i))) {
                    isAllBannerLoaded = false;
                }
            }

            return isAllBannerLoaded;

        }


        /**
         * Posts completion whether or not every banner loaded; the result flag is not forwarded to
         * mHandler.
         */
        @Override
        protected void onPostExecute(Boolean isAllBannerLoaded) {

            Message m = new Message();
            m.arg1 = 1;
            mHandler.sendMessage(m);
        }


    }
}
