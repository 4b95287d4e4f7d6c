/*
 * Shows a keyword box and a search icon; a submitted non-empty keyword hides the keyboard and
 * hands the switch listener a new ItemListFragment set up as a search-results page. onCreate
 * records the host activity as mParent and keeps it as the context. onCreateView binds views and
 * wires listeners only when company data is present, and initView depends on bindLayoutObjects
 * having filled the view fields first. Back presses return to the parent fragment when the
 * listener reports a parent tag, and otherwise move the host to its promotion page.
 */
package com.solledex.QuoteNOW;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.solledex.QuoteNOW.GridParentActivity.PageType;
import com.solledex.QuoteNOW.adapter.GridFragmentPagerAdapter;

public class SearchFragment extends MyFragment implements OnClickListener {
	
	private EditText keyword = null;
	private ImageView search = null;
	private View v = null;
	private LinearLayout baseLayout = null;
	
	/**
	 * The argument constructor is private, so this factory is where the listener gets attached.
	 */
	public static SearchFragment newInstance ( GridFragmentPagerAdapter.SwitchFragmentListener mListener, String tag, String caption, int adLevel ) {
		SearchFragment searchFragment = new SearchFragment ( tag, caption, adLevel );
		searchFragment.setListener ( mListener );
		return searchFragment;
	}
	
	/**
	 * Fragments need a public no-argument constructor for recreation by the framework; tag,
	 * caption and ad level stay unset on that path.
	 */
	public SearchFragment () {}
	
	private SearchFragment ( String tag, String caption, int adLevel ) {
		this.tag = tag;
		this.caption = caption;
		this.mAdLevel = adLevel;
	}
	
	@Override
	public void setListener ( GridFragmentPagerAdapter.SwitchFragmentListener mListener ) {
		this.mListener = mListener;
	}
	
	@Override
	public void switchFragment ( MyFragment myFragment ) {
		// The new fragment inherits this fragment's listener before it is shown, so it can switch
		// pages or return in turn.
		myFragment.setListener( mListener );
		mListener.onSwitchFragment ( myFragment );
	}
	
	@Override
	public void onCreate ( Bundle savedInstanceState ) {
		super.onCreate ( savedInstanceState );
		// mParent is assigned only for these three host types; any other host leaves it unassigned
		// here.
		if ( getActivity() instanceof GridHomeActivity ) {
			mParent = ( GridHomeActivity ) getActivity();
		} else if ( getActivity() instanceof DrawerActivity ) {
			mParent = ( DrawerActivity ) getActivity();
		} else if ( getActivity() instanceof ImprovedGridActivity ) {
			mParent = ( ImprovedGridActivity ) getActivity();
		}
		
		mContext = getActivity();
	}
	
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		v = inflater.inflate ( R.layout.show_search, container, false );
		
		// When checkIsCompanyNull is true, the layout is returned without bound views or
		// listeners, so the view fields stay null.
		if ( !checkIsCompanyNull () ) {
			bindLayoutObjects ( v );
			initView ();
		}
		
		return v;
	}
	
	@Override
	public void onResume () {
		super.onResume();
	}
	
	@Override
	public void onDestroy () {
		super.onDestroy ();
	}
	
	@Override
	public void onConfigurationChanged ( Configuration newConfig ) {
		super.onConfigurationChanged ( newConfig );
	}
	
	@Override
	public void onClick ( View v ) {
		//do nothing
	}

	@Override
	public void onBackPressed () {
		if ( this.getActivity() instanceof GridHomeActivity ) {
			if ( mListener != null ) {
				// A non-null parent tag means this page was pushed over another fragment, so
				// onReturnFragment goes back to it; otherwise the host jumps to the page tagged
				// "tagPromotion".
				if ( mListener.getParentTag() != null ) {
					mListener.onReturnFragment();
				} else {
					int position = ((GridHomeActivity) mParent).pagerAdapter.getPositionByTag( "tagPromotion" );
					// A position of -1 is skipped, which leaves the pager on its current page.
					if ( position != -1 ) ((GridHomeActivity) mParent).pager.setCurrentItem( position );
				}
			} else {
				int position = ((GridHomeActivity) mParent).pagerAdapter.getPositionByTag( "tagPromotion" );
				if ( position != -1 ) ((GridHomeActivity) mParent).pager.setCurrentItem( position );
			}
		} else if ( this.getActivity() instanceof DrawerActivity ) {
			if ( mListener != null ) {
				if ( mListener.getParentTag() != null ) {
					mListener.onReturnFragment();
				} else {
					((DrawerActivity) mParent).selectItem( ((DrawerActivity) mParent).getPromotionPosition() );
				}
			} else {
				((DrawerActivity) mParent).selectItem( ((DrawerActivity) mParent).getPromotionPosition() );
			}
		} else if ( this.getActivity() instanceof ImprovedGridActivity ) {
			if ( mListener != null ) {
				if ( mListener.getParentTag() != null ) {
					mListener.onReturnFragment();
				} else {
					int position = ((ImprovedGridActivity) mParent).pagerAdapter.getPositionByTag( "tagPromotion" );
					if ( position != -1 ) ((ImprovedGridActivity) mParent).pager.setCurrentItem( position );
				}
			} else {
				int position = ((ImprovedGridActivity) mParent).pagerAdapter.getPositionByTag( "tagPromotion" );
				if ( position != -1 ) ((ImprovedGridActivity) mParent).pager.setCurrentItem( position );
			}
		}
	}
	
	private void startSearch ( String keyword ) {
		
		if ( !keyword.equals( "" ) && keyword != null ) {
			InputMethodManager imm = ( InputMethodManager ) mParent.getSystemService ( Context.INPUT_METHOD_SERVICE );
			// The keyboard is closed using the EditText's window token before the page is
			// replaced.
			imm.hideSoftInputFromWindow ( this.keyword.getWindowToken(), 0 );
			
			// The result page gets one ad level more than this page, for example 2 when this page
			// has level 1.
			MyFragment myFrg = ItemListFragment.newInstance( mListener, tag, caption, mAdLevel + 1 );
			Bundle data = new Bundle();
			// The page type travels as an enum ordinal, so the reader must map it back with the
			// same PageType order.
			data.putInt( "Key_Page_Type", PageType.SEARCH.ordinal() );
			data.putString( "Search_Key", keyword );
			data.putString( "Key_Category_Description", getResources().getString( R.string.searchResut ) );
			myFrg.setArguments( data );
			mListener.onSwitchFragment( myFrg );
		} else {
			// A blank keyword shows the input prompt as a toast, and no page switch happens.
			Toast.makeText ( mContext, R.string.Alert_InputKeyword, Toast.LENGTH_SHORT ).show();
		}
	}
	
	private void initView () {
		baseLayout.setOnTouchListener ( new OnTouchListener () {

			@Override
			public boolean onTouch ( View v, MotionEvent event ) {
				// Touches on the background go to the gesture scanner, and its return value
				// decides whether the touch is consumed.
				return mGestureScanner.onTouchEvent ( event );
			}
		});
		
		keyword.setHint ( R.string.Alert_InputKeyword );
		keyword.setOnEditorActionListener ( new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event) {
				// Only the IME search action starts a search; returning false still lets the
				// editor run its own handling.
				if ( actionId == EditorInfo.IME_ACTION_SEARCH ) {
					startSearch ( keyword.getText().toString() );
				}
				return false;
			}
		});
		
		search.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				startSearch ( keyword.getText().toString() );
			}
		});
	}
	
	private void bindLayoutObjects ( View v ) {
		// The show_search layout must contain views with the ids keyword, search and base_layout,
		// of these widget types.
		keyword = ( EditText ) v.findViewById( R.id.keyword );
		search = ( ImageView ) v.findViewById( R.id.search );
		baseLayout = ( LinearLayout ) v.findViewById( R.id.base_layout );
	}
}
