/*
 * Shows a company's default-category promotion programs as full-size images in a vertical pager,
 * with four corner image tiles that jump to other pages of the hosting grid pager. When the view
 * is created, an AsyncTask fetches the program list off the main thread and stores it in a static
 * list that the inner pager adapter reads. It then attaches the adapter and, when there is more
 * than one program, starts a Handler loop that advances the pager. Tapping a page routes its
 * program by type: PDF and JPG documents are opened from a local cache or downloaded on a worker
 * thread, and URL links are opened directly. The Handler callback, the page-change listener and
 * onDestroyView share the isAuto flag and callback removal, so a manual swipe delays the next
 * automatic advance.
 */
package com.solledex.QuoteNOW;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solledex.QuoteNOW.PagerAdapter.VerticalPagerAdapter;
import com.solledex.QuoteNOW.PagerAdapter.VerticalViewPager;
import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter;
import com.solledex.QuoteNOW.beans.Program;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;
import com.solledex.QuoteNOW.util.WebServiceUtil_XE;
import com.solledex.QuoteNOW.widget.ProgramImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class SuperPromotionFragment extends MyFragment {
	
	/**
	 * Static, so one list is shared by every instance of this fragment. It is replaced in
	 * onPostExecute and read by the adapter for its count and items, so the adapter must not be
	 * built before the list is set.
	 */
	private static ArrayList<Program>mDefaultProgramList=null; 
	private ProgramViewPagerAdapter mAdapter;
	private VerticalViewPager mPager;
	private Handler h = new Handler();
	/**
	 * Advances one page and wraps to the first after the last: with 3 programs, index 2 becomes 3,
	 * which is not below getCount(), so it resets to 0. It then reposts itself, so once started it
	 * runs every 10 seconds until removed.
	 */
	private Runnable animateViewPager = new Runnable() {
		public void run() {
			// While the flag is true, onPageSelected calls made during setCurrentItem leave the
			// schedule alone; clearing it afterwards makes later page changes count as manual.
			isAuto =true;
			int index = mPager.getCurrentItem(); 
			if (++index >= mAdapter.getCount()) {
				index = 0;
			}
			mPager.setCurrentItem(index, true);
			h.postDelayed(animateViewPager, 10000); // advance every 10 seconds
			isAuto =false;
		}
	};	
	private View mView = null;
	private TextView mEmptyView = null;
	private ImageView mLeftTopImage = null;
	private ImageView mRightTopImage = null;
	private ImageView mLeftBottomImage = null;
	private ImageView mRightBottomImage = null;
	private boolean isAuto = false;
	/**
	 * Factory that passes the tag, caption and ad level to the private constructor and then sets
	 * the switch listener.
	 */
	public static SuperPromotionFragment newInstance(GridFragmentPagerAdapter.SwitchFragmentListener listener, String tag, String caption, int adLevel) {
		SuperPromotionFragment promotionFragment = new SuperPromotionFragment(tag, caption, adLevel);
		promotionFragment.setListener(listener);
		return promotionFragment;
	}

	/**
	 * Public no-argument constructor, which Android requires to re-create fragments; it leaves
	 * tag, caption and ad level unset.
	 */
	public SuperPromotionFragment() {  }
	
	private SuperPromotionFragment(String tag, String caption, int adLevel) {
		this.tag = tag; 
		this.caption = caption;		
		this.mAdLevel = adLevel;
	}	
	
	@Override
	public void setListener(GridFragmentPagerAdapter.SwitchFragmentListener listener) {
		mListener = listener;
	}
	
	@Override
	public void switchFragment(MyFragment mFragment) {
		// The new fragment receives this fragment's listener first, so it can switch or return
		// further through the same listener.
		mFragment.setListener(mListener);
		mListener.onSwitchFragment(mFragment);
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The host activity is cast to whichever of the three supported types it is; for any other
		// host, mParent is not assigned here.
		if (getActivity() instanceof GridHomeActivity) {
			mParent = (GridHomeActivity) getActivity();
		} else if (getActivity() instanceof DrawerActivity) {
			mParent = (DrawerActivity) getActivity();
		} else if (getActivity() instanceof ImprovedGridActivity) {
			mParent = (ImprovedGridActivity)getActivity();
		}
		
		mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/**
		 * Inflate the layout for this fragment
		 */
		mView = inflater.inflate(R.layout.fragment_super_promotion, container, false);
		// Without a company the bare layout is returned, with no bound views, listeners, gesture
		// detector or loading task, so mPager and mAdapter stay unset.
		if (checkIsCompanyNull()) { 
			// returns empty view on detecting null company object
			return mView;
		}
		// initiate layout objects
		bindLayoutObjects(mView);
		
		// Must follow bindLayoutObjects, because it sets listeners on the four image views that
		// call looks up.
		set4ImageListener();
		
		// initiate gesture scanner
		mGestureScanner = new GestureDetector(this);
		// Loading runs asynchronously, so the pager gets its adapter only when the task finishes.
		new UpdateDefaultProgramListTask().execute((String) null);		
		return mView;
	}
	
	@Override
	public void onDestroyView() {
		// Stops the auto-advance loop so it does not keep running for a destroyed view; removing a
		// callback that was never posted has no effect.
		h.removeCallbacks(animateViewPager); // onCreateView starts it again
		super.onDestroyView();
	}
	
	@Override 
	public void onBackPressed() {
		
		// Each supported host follows the same rule: go back to the parent fragment when the
		// listener reports a parent tag, otherwise quit the app, including when no listener is
		// set. For any other host nothing happens.
		if (getActivity() instanceof GridHomeActivity) {
			if (mListener != null) {
				if (mListener.getParentTag() != null) { // has parent fragment
					mListener.onReturnFragment();
				} else {
					((GridHomeActivity) mParent).quitApp();
				}
			} else { // listener is null
				((GridHomeActivity) mParent).quitApp();
			}
		} else if (getActivity() instanceof DrawerActivity) {
			
			if (mListener != null) {
				if (mListener.getParentTag() != null) { // has parent fragment
					mListener.onReturnFragment();
				} else {
					((DrawerActivity) mParent).quitApp();
				}
			} else { // listener is null
				((DrawerActivity) mParent).quitApp();
			}
		} else if (getActivity() instanceof ImprovedGridActivity) {
			if (mListener != null) {
				if (mListener.getParentTag() != null) { // has parent fragment
					mListener.onReturnFragment();
				} else {
					((ImprovedGridActivity) mParent).quitApp();
				}
			} else { // listener is null
				((ImprovedGridActivity) mParent).quitApp();
			}
		}
		
	}
	
    // handles user tap on program
    public void onDefaultProgramClick(final Program aProgram) {   
    	// Type strings are trimmed before comparison, so "PDF " also matches. PDF and JPG programs
    	// open only when programPDFSize is non-zero; URL programs open their link, and any other
    	// type is ignored.
    	if (aProgram.programType.trim().equals("PDF") && aProgram.programPDFSize != 0) { // PDF file
    		getProgramPDF(aProgram);         	
        } else if (aProgram.programType.trim().equals("JPG") && aProgram.programPDFSize != 0) { // JPG image
        	getProgramJPG(aProgram);
        } else if (aProgram.programType.trim().equals("URL")) {
        	// Links with the internal scheme are handed to internalLink instead of being opened.
        	if (aProgram.programLink.startsWith("func://".toLowerCase())) {
        		internalLink(aProgram.programLink);
			} else {
	            try {
					ToolKit.openURL(mContext, aProgram.programLink);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(mContext, R.string.Alert_FieldNotFound, Toast.LENGTH_SHORT).show();
				}
			}
        }            	
    }	
	
    /**
     * Shows a loading dialog, then does the file work on a new thread so the network call stays
     * off the main thread; finally dismisses the dialog whether the open succeeds or throws.
     */
    private void getProgramPDF(final Program aProgram) {
		mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_Wait));  // loading message box
		
		new Thread() {
			public void run() {      
			    try {
			    	String directory = AppConfig.getInstance().getProgramFolder();
			    	String deviceId = AppConfig.getInstance().getDeviceId();
			    	File file = new File(directory + aProgram.programCode);
			    	if (!file.exists()) { 	// file does not exist                		
			    		// get file bytes from web service
			    		GridParentActivity.fileBytes = WebServiceUtil.getInstance().getProgramDocument(GridParentActivity.appComId, deviceId, aProgram.programCode);  
			    		
			    		UItoolkit.openFile(
			        			mContext, 
			        			null, 
			        			ToolKit.FileType.PDF_File, 
			        			aProgram.programCode, 
			        			ToolKit.DocumentType.Program_File, 
			        			GridParentActivity.fileBytes,
			        			directory);
			    	} else {
			    		// The cached file at folder plus programCode is reused only when its
			    		// length equals the expected size. For example, an expected 2048 bytes
			    		// against a 1500-byte file on disk triggers a fresh download, which is
			    		// handed to openFile with the directory.
			    		if (file.length() == aProgram.programPDFSize ) {  // matched size 
			    			ToolKit.openDocument(mContext, null, directory+ aProgram.programCode, ToolKit.DocumentType.Program_File);
			    		} else {
			    			// get file bytes from web service
			    			GridParentActivity.fileBytes = WebServiceUtil.getInstance().getProgramDocument(GridParentActivity.appComId, deviceId, aProgram.programCode);  
			    		
			    			UItoolkit.openFile(
			            			mContext, 
			            			null, 
			            			ToolKit.FileType.PDF_File, 
			            			aProgram.programCode, 
			            			ToolKit.DocumentType.Program_File, 
			            			GridParentActivity.fileBytes,
			            			directory);
			    		}
			    	}

			    } catch (Exception ex) {
			    	// Any failure, including a download error, is only logged; the dialog closes
			    	// and no document opens.
			    	ex.printStackTrace();
			    } finally {                
			    	mParent.dismissLoadingDialog();
			    }
			}
		}.start();
	}
    
    /**
     * Same cache-or-download flow as getProgramPDF, except that the file is opened as a JPG and a
     * failure also shows a toast.
     */
    private void getProgramJPG(final Program aProgram) {
		mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_Wait));  // loading message box
		
		new Thread() {
			public void run() {      
			    try {
			    	String directory = AppConfig.getInstance().getProgramFolder();
			    	String deviceId = AppConfig.getInstance().getDeviceId();
			    	File file = new File(directory + aProgram.programCode);
			    	if (!file.exists()) { 	// file does not exist                		
			    		// get file bytes from web service
			    		GridParentActivity.fileBytes = WebServiceUtil.getInstance().getProgramDocument(GridParentActivity.appComId, deviceId, aProgram.programCode);  
			    		UItoolkit.openFile(
			        			mContext, 
			        			null, 
			        			ToolKit.FileType.JPG_File, 
			        			aProgram.programCode, 
			        			ToolKit.DocumentType.Program_File, 
			        			GridParentActivity.fileBytes,
			        			directory);
			    	} else {
			    		if (file.length() == aProgram.programPDFSize ) {  // matched size 
			    			ToolKit.openDocument(mContext, null, directory+ aProgram.programCode, ToolKit.DocumentType.Program_File);
			    		} else {
			    			// get file bytes from web service
			    			GridParentActivity.fileBytes = WebServiceUtil.getInstance().getProgramDocument(GridParentActivity.appComId, deviceId, aProgram.programCode);  
				    		UItoolkit.openFile(
				        			mContext, 
				        			null, 
				        			ToolKit.FileType.JPG_File, 
				        			aProgram.programCode, 
				        			ToolKit.DocumentType.Program_File, 
				        			GridParentActivity.fileBytes,
				        			directory);
			    		}
			    	}
			    } catch (Exception ex) {
			    	ex.printStackTrace();
			    	// toasts must be shown from the main thread
			    	h.post(new Runnable() {
			    		public void run() {
			    			Toast.makeText(mContext, R.string.Alert_FieldNotFound, Toast.LENGTH_SHORT).show();
			    		}
			    	});
			    } finally {                
			    	mParent.dismissLoadingDialog();
			    }
			}
		}.start();                
	}	
	
	private void internalLink(String aLink) {
	}	
    
	/**
	 * Wires the four corner tiles only when the host is GridHomeActivity. Each tile looks up a
	 * page tag in the host's pager adapter and jumps there, doing nothing when the lookup returns
	 * -1.
	 */
	private void set4ImageListener() {
		if (getActivity() instanceof GridHomeActivity) {
			mLeftTopImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int position = ((GridHomeActivity) mParent).pagerAdapter.getPositionByTag("tagNotice");
					if (position != -1) {
						((GridHomeActivity) mParent).pager.setCurrentItem(position);
					}
				}
			});
			mLeftTopImage.setBackgroundColor(Color.parseColor("#FF86D7"));
			mLeftTopImage.setVisibility(View.VISIBLE);
			
			mRightTopImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int position = ((GridHomeActivity) mParent).pagerAdapter.getPositionByTag("tagItemCategory_" + "ABOUT");
					if (position != -1) {
						((GridHomeActivity) mParent).pager.setCurrentItem(position);
					}
				}
			});
			mRightTopImage.setBackgroundColor(Color.parseColor("#FFDE34"));
			mRightTopImage.setVisibility(View.VISIBLE);		
			
			// The stamp image is set up front when the stamp page already exists in the pager.
			if (((GridHomeActivity) mParent).pagerAdapter.getPositionByTag("tagStampMain") != -1) { // stamp page is open
				mLeftBottomImage.setImageResource(R.drawable.super_promotion_stamp);
			}
			
			// Prefers the stamp page and falls back to the hot-item page when no stamp page
			// exists; only the first case switches the image to the stamp drawable.
			mLeftBottomImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int position = ((GridHomeActivity) mParent).pagerAdapter.getPositionByTag("tagStampMain");
					
					if (position != -1) {
						mLeftBottomImage.setImageResource(R.drawable.super_promotion_stamp);
						((GridHomeActivity) mParent).pager.setCurrentItem(position);
					} else {
						position = ((GridHomeActivity) mParent).pagerAdapter.getPositionByTag("tagHotItem");
						if (position != -1) {
							((GridHomeActivity) mParent).pager.setCurrentItem(position);
						}
					}
				}
			});
			mLeftBottomImage.setBackgroundColor(Color.parseColor("#5CCCFF"));
			mLeftBottomImage.setVisibility(View.VISIBLE);		
			
			mRightBottomImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int position = ((GridHomeActivity) mParent).pagerAdapter.getPositionByTag("tagMainMenu");
					if (position != -1) {
						((GridHomeActivity) mParent).pager.setCurrentItem(position);
					}
				}
			});		
			mRightBottomImage.setBackgroundColor(Color.parseColor("#FF794B"));
			mRightBottomImage.setVisibility(View.VISIBLE);		
		} else if (getActivity() instanceof DrawerActivity) {
		}
		
	}    
	
	/**
	 * Looks up the empty-state text and the four tile images in the inflated view;
	 * set4ImageListener and the loading task need these fields set first.
	 */
	private void bindLayoutObjects(View v) {

		mEmptyView = (TextView) v.findViewById(android.R.id.empty);
		// Reads the company from DataStorage, so it relies on the company check in onCreateView
		// having passed.
		mEmptyView.setTextColor(DataStorage.getInstance().company.menuTextColor);
		mLeftTopImage = (ImageView) v.findViewById(R.id.iv_left_top);
		mRightTopImage = (ImageView) v.findViewById(R.id.iv_right_top);
		mLeftBottomImage = (ImageView) v.findViewById(R.id.iv_left_bottom);
		mRightBottomImage = (ImageView) v.findViewById(R.id.iv_right_bottom);					
	}	

	
	
	
	/**
	 * Adapter for fragment vertical pager.
	 */
	public class ProgramViewPagerAdapter extends VerticalPagerAdapter {
		/**
		 * One entry per program, each starting at zero.
		 */
		private int[] scrollPosition = null;
		private final Context context;

		public ProgramViewPagerAdapter(Context context) {
			this.context = context;
			scrollPosition = new int[mDefaultProgramList.size()];
			for (int i = 0; i < mDefaultProgramList.size(); i++) {
				scrollPosition[i] = 0;
			}
		}

		@Override
		public int getCount() {
			return mDefaultProgramList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Builds a center-cropped image view for the program code and attaches a listener
			// holding this program, so a tap opens the program shown on that page.
			Program lProgram = mDefaultProgramList.get(position);
			
			ProgramImageView itemView = new ProgramImageView(
					context).setProgramCode(lProgram.programCode).setCenterCrop();
			
			ProgramClickListener clickListener = new ProgramClickListener();
			clickListener.setProgram(lProgram);
			itemView.setOnClickListener(clickListener);

			((VerticalViewPager) container).addView(itemView, 0);
			return itemView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((VerticalViewPager) container).removeView((ProgramImageView) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key object, so a page matches
			// when the view equals that object.
			return view.equals(object);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved.
			return null;
		}
		
		/**
		 * Keeps the program chosen when the page was created and forwards taps to the enclosing
		 * fragment's onDefaultProgramClick.
		 */
		private class ProgramClickListener implements View.OnClickListener {
			Program mProgram = null;

			@Override
			public void onClick(View v) {
				onDefaultProgramClick(mProgram);					
			}

			public void setProgram(Program aProgram) {
				mProgram = aProgram;				
			}			
		}		
	}
	
	private class FragmentPageListener extends VerticalViewPager.SimpleOnPageChangeListener {

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int argState) {
		}
		
		@Override
		public void onPageSelected(int position) {
			// Only page changes not made by the auto-advance callback arrive with isAuto false.
			// The pending advance is cancelled and reposted, so after a manual swipe the next
			// automatic step comes 20 seconds later, and then one follows every 10 seconds again.
			if (isAuto == false) {
				h.removeCallbacks(animateViewPager);
				h.postDelayed(animateViewPager, 20000); // pause auto-advance after a manual page change
			}
		}
		
	}
	
	/**
	 * Fetches the DEFAULT-category programs and builds the pager. onPreExecute and onPostExecute
	 * run on the main thread and doInBackground on a worker thread.
	 */
	private class UpdateDefaultProgramListTask extends AsyncTask<String, Integer, ArrayList<Program>> {

		@Override
		protected void onPreExecute() {
			mEmptyView.setText(R.string.Alert_DataLoading);
			mParent.showLoadingDialog(mContext, false, getResources().getString(R.string.Alert_DataLoading));
		}

		@Override
		protected ArrayList<Program> doInBackground(String... args) {

			ArrayList<Program> programList = null;

			try {
				String comId = AppConfig.getInstance().getAppComId();
				String deviceIDNo = AppConfig.getInstance().getDeviceId();
				
				programList = WebServiceUtil_XE.getInstance().getProgramByCategory(comId, deviceIDNo, "DEFAULT");
			
			} catch (Exception e) {
				// Any web-service failure is logged and becomes a null result, which onPostExecute
				// treats as an empty list.
				e.printStackTrace();
			}
			return programList;
		}

		@Override
		protected void onPostExecute(ArrayList<Program> programList) {

			try {
				mEmptyView.setText(R.string.Alert_emptyList);				
				// A null result becomes an empty list, so the adapter constructor and getCount
				// always have a list to call size() on.
				mDefaultProgramList = programList != null ? programList : new ArrayList<Program>();
				mAdapter = new ProgramViewPagerAdapter(
						mContext);
				mPager = (VerticalViewPager) mView.findViewById(R.id.program_pager);
				mPager.setAdapter(mAdapter);
				// Auto-advance and the page listener are set up only for two or more programs; the
				// first advance comes 5 seconds after loading.
				if (mDefaultProgramList.size() > 1) {
					FragmentPageListener mFragmentPageListener = new FragmentPageListener();
					mPager.setOnPageChangeListener(mFragmentPageListener);
					h.postDelayed(animateViewPager, 5000);
				}
				
				// Every pager touch goes to the gesture detector created in onCreateView.
				mPager.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// pass the events to the gesture detector
						// a return value of true means the detector is handling it
						// a return value of false means the detector didn't
						// recognize the event
						return mGestureScanner.onTouchEvent(event);
					}
				});				
			} finally {
				// In finally, so the loading dialog from onPreExecute is dismissed even if setting
				// up the pager throws.
				mParent.dismissLoadingDialog();
			}
		}
	}	
	
}
