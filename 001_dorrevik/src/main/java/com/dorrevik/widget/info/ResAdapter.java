/*
 * Loads result records page by page from a URI into a growing list, and shows a load-more footer
 * row until a short page marks the end. Subclasses supply the request URI through getUri(pn, ps)
 * and build each row through createItem. nextPage asks ResModel for page mPn + 1; its callback
 * appends the records, advances the page counter, and then either ends paging or shows the next
 * button. Row views are cached by position in mItems, and mIsLoading blocks overlapping requests
 * until a callback clears it.
 */
package com.dorrevik.widget.info;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrevik.CallbackListener;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.data.ResModel;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.Util;
import com.dorrevik.widget.base.LoadFootItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ResAdapter extends BaseAdapter {
	private List<ResTO> mList;
	protected Context mContext;
	protected CallbackListener mListener;
	
	/**
	 * Count of pages loaded so far; a request always asks for mPn + 1, so the first one asks for
	 * page 1.
	 */
	private int mPn = 0;
	/**
	 * Set once a page comes back short; from then on getCount and getView drop the footer row.
	 */
	private boolean mIsEnd = false;
	private LoadFootItem mFootLoadItem;
	/**
	 * Row views built so far, indexed like mList and returned again by getView instead of using
	 * convertView.
	 */
	private List<View> mItems;
	private boolean mIsLoading = false;
	public ResAdapter(Context context, CallbackListener listener) {
		mContext = context;
		mListener = listener;
		mList = new ArrayList<ResTO>();
		mItems = new ArrayList<View>();
		
		mFootLoadItem = new LoadFootItem(context);
		mFootLoadItem.setOnNextButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextPage();
			}
		});
		
		mFootLoadItem.setOnRetryButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextPage();
			}
		});
	}
	
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Example: with 20 records loaded and more pages possible, this returns 21 and the last row is
	 * the footer.
	 */
	public int getCount() {
		int size = mList.size();
		if (!mIsEnd) {
			size++;
		}
		
		return size;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!mIsEnd && position == getCount() - 1) {
			return mFootLoadItem;
		}
		
		View item;
		// Reuses the cached view for this position; otherwise it builds one from the record and
		// appends it to the cache.
		if (mItems.size() > position) {
			item = mItems.get(position);
		} else {
			ResTO to = mList.get(position);
			item = createItem(to);	
			mItems.add(item);
		}
		
		
		return item;
	}

	protected void nextPage() {
		// Ignores clicks while a request is outstanding; every callback branch clears the flag.
		if (mIsLoading) {
			return;
		}
		
		// Without a network connection it offers retry and sends nothing, so the page counter
		// stays unchanged.
		if (!Util.checkNet(mContext)) {
			mFootLoadItem.showRetryButton();
			return;
		}
		mIsLoading = true;
		mFootLoadItem.showLoading();
		Uri uri = getUri(mPn + 1, getPs());

		ResModel model = new ResModel(uri, false, new DataCallback<ResTO>() {
			@Override
			public void onSuccess(ResTO result) {
				// The result counts as a success only when it has no error message and an
				// errorCode of zero or below.
				if (result.errorMsg == null && result.errorCode <= 0) {
					mList.addAll(result.getList());
					mPn++;
					// Example: with getPs() at 10, a page of 7 records sets mIsEnd and hides the
					// footer, while a full page of 10 shows the next button.
					if (result.getList().size() != getPs()) {
						mIsEnd = true;
					} else {
						mFootLoadItem.showNextButton();
					}
					notifyDataSetChanged();
					mIsLoading = false;
				} else {
					mFootLoadItem.showRetryButton();
					// Server-reported errors go to the overridable onError hook, while transport
					// failures below go to mListener.
					onError(result.errorCode, result.errorMsg);
					mIsLoading = false;
				}
			}

			@Override
			public void onFailure(Throwable e) {
				mFootLoadItem.showRetryButton();
				if (mListener != null) {
					String msg = "";
					if (e != null) {
						msg = e.getMessage();
					}
					
					mListener.onError(new Error(msg));
				}
				mIsLoading = false;
			}

		});
		model.load();

	}
	
	/**
	 * Returns null for any position past the loaded records, including the footer position.
	 */
	public ResTO getTo(int position) {
		if (mList == null || mList.size() <= position) {
			return null;
		}
		
		return mList.get(position);
	}
	
	protected void onError(int errorCode, String errorMsg) {
		
	}

	public abstract Uri getUri(int pn, int ps);
	public abstract View createItem(ResTO to);
	
	/**
	 * The page size is used both in the request URI and in the end-of-list test.
	 */
	public int getPs() {
		return 10;
	}
}
