package de.meldalio.mds.mbp.ui.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * WrapperAdapter extends BaseAdapter and wraps a {@link BaseAdapter} in order to manage fixed header views placed in
 * front of the wrapped adapter's items and to support {@link WrapperListAdapter}.
 */
public class WrapperAdapter extends BaseAdapter implements WrapperListAdapter {
	
	private ArrayList<FixedViewHolder> mHeaders = new ArrayList<FixedViewHolder>();
	private ArrayList<FixedViewHolder> mFooters = new ArrayList<FixedViewHolder>();
	
	/**
	 * These counts cover headers and footers together. They must stay in step with both lists, or
	 * getCount and isEmpty go wrong.
	 */
	private int mEnabledFixedViewCount = 0;
	private int mDisabledFixedViewCount = 0;
	
	private final BaseAdapter mWrapped;

	/**
	 * Class constructor specifying {@link BaseAdapter} the adapter to wrapped.
	 * 
	 * @param adapter
	 *            {@link BaseAdapter} the adapter to be wrapped.
	 */
	public WrapperAdapter(BaseAdapter adapter) {
		mWrapped = adapter;
	}
	
	/**
	 * Adds a View to the Header view first position of the list. Only views which are enabled should return true for
	 * isEnabled.
	 * 
	 * @param v
	 *            the header view.
	 * @param data
	 *            the data used to generate the header view.
	 * @param enabled
	 *            whether the header is enabled.
	 * 
	 * @see android.widget.WrapperListAdapter
	 */
	public void addHeaderView(View v, Object data, boolean enabled) {
		addFixedView(mHeaders, true, v, data, enabled);
	}
	
	private void addFixedView(ArrayList<FixedViewHolder> list, boolean atStart, View v, Object data, boolean enabled) {
		FixedViewHolder vh = new FixedViewHolder(v, data, enabled);
		
		// Duplicates are detected by view identity only. Adding the same view again is a no-op,
		// even with different data or a different enabled flag.
		if (!list.contains(vh)) {
			
			if (atStart) {
				// Headers are inserted at index 0, so the most recently added header is shown
				// first.
				list.add(0, vh);
			} else {
				list.add(vh);
			}
			
			if (enabled) {
				mEnabledFixedViewCount++;
				
			} else {
				mDisabledFixedViewCount++;
			}
			
			// Notifies through the wrapped adapter, because observers are registered on it.
			mWrapped.notifyDataSetChanged();
		}
	}
	
	/**
	 * Removes a View from the header view of the list.
	 * 
	 * @param v
	 *            {@link View} the view to be removed.
	 */
	public void removeHeaderView(View v) {
		removeFixedView(mHeaders, v);
	}
	
	private void removeFixedView(ArrayList<FixedViewHolder> list, View v) {
		int len = list.size();
		FixedViewHolder vh = null;
		for (int i = 0; i < len; i++) {
			vh = list.get(i);
			// Compares by reference and removes only the first match; an unknown view changes
			// nothing.
			if (v == vh.view) {
				list.remove(i);
				if (vh.enabled) {
					mEnabledFixedViewCount--;
				} else {
					mDisabledFixedViewCount--;
				}
				mWrapped.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Gets the number of headers in this list.
	 * 
	 * @return the current number of headers in this list.
	 */
	public int getHeaderCount() {
		return mHeaders.size();
	}
	
	/**
	 * Indicates whether all items are enabled. This method returns true if no fixed view is disabled and the wrapped
	 * adapter's {@link BaseAdapter#areAllItemsEnabled()} method returns true.
	 * 
	 * @return true if all items are enabled, false otherwise.
	 * 
	 * @see android.widget.ListAdapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled() {
		// A single disabled header or footer makes this false.
		return mDisabledFixedViewCount == 0 && mWrapped.areAllItemsEnabled();
	}
	
	/**
	 * Returns the total number of elements in the list, considering fixed views and the wrapped adapter.
	 * 
	 * @return the total number of elements in the list.
	 */
	@Override
	public int getCount() {
		// For example, 2 headers, 0 footers and 5 wrapped items give a count of 7.
		return mEnabledFixedViewCount + mDisabledFixedViewCount + mWrapped.getCount();
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v;
		int hSize = mHeaders.size();
		if (position < hSize) {
			v = mHeaders.get(position).view;
		} else {
			// Positions run headers, then wrapped items, then footers. With 2 headers and 5
			// wrapped items, positions 2-6 map to wrapped 0-4 and position 7 is footer 0.
			int wSize = hSize + mWrapped.getCount();
			v = position < wSize ? mWrapped.getDropDownView(position - hSize, convertView, parent) : mFooters.get(position - wSize).view;
		}
		return v;
	}
	
	/**
	 * Returns the object associated to the passed position. This method return an object from the list of headers, the
	 * list of fixed views, if any, or the wrapped {@link BaseAdapter} of this class.
	 * 
	 * @return the object associated to this position.
	 */
	@Override
	public Object getItem(int position) {
		Object obj;
		int hSize = mHeaders.size();
		if (position < hSize) {
			obj = mHeaders.get(position).data;
		} else {
			int wSize = hSize + mWrapped.getCount();
			obj = position < wSize ? mWrapped.getItem(position - hSize) : mFooters.get(position - wSize).data;
		}
		return obj;
	}
	
	/**
	 * Returns the id of the element according to its position.
	 * 
	 * @return the id associated to the element that matches the passed position.
	 */
	@Override
	public long getItemId(int position) {
		// Header and footer positions have no id and return -1.
		long id = -1;

		int hSize = mHeaders.size();
		if (position >= hSize && position < hSize + mWrapped.getCount()) {

			id = mWrapped.getItemId(position - hSize);

		}

		return id;
	}
	
	/**
	 * Calculates and returns the number of view types this adapter can serve.
	 * 
	 * @return the amount of types of views this adapter can serve.
	 */
	@Override
	public int getViewTypeCount() {
		// The extra type 0 is reserved for fixed views. For example, a wrapped adapter with 2
		// types yields 3: fixed views use 0, wrapped views use 1 and 2.
		return mWrapped.getViewTypeCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		int viewType = 0;

		int hSize = mHeaders.size();
		if (position >= hSize && position < hSize + mWrapped.getCount()) {

			// Wrapped types are shifted up by one so they never collide with type 0.
			viewType = mWrapped.getItemViewType(position - hSize) + 1;

		}

		return viewType;
	}
	
	/**
	 * Returns the view associated to the passed position. This method return a view from the list of headers, the
	 * list of fixed views, if any, or the wrapped view of this class.
	 * 
	 * @param position
	 *            the position of the returned view.
	 * @param convertView
	 *            the view that will be recycled.
	 * @param parent
	 *            the parent ViewGroup of this view.
	 * @return the recycled or created {@link View} of the specified type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		int hSize = mHeaders.size();
		if (position < hSize) {
			// Fixed views are returned as they are and convertView is ignored; only wrapped
			// positions get recycled views.
			v = mHeaders.get(position).view;
		} else {
			int wSize = hSize + mWrapped.getCount();
			v = position < wSize ? mWrapped.getView(position - hSize, convertView, parent) : mFooters.get(position - wSize).view;
		}
		return v;
	}
	
	@Override
	public boolean hasStableIds() {
		return mWrapped.hasStableIds();
	}
	
	@Override
	public boolean isEmpty() {
		// Any fixed view, enabled or not, keeps the list non-empty.
		return mDisabledFixedViewCount == 0 && mEnabledFixedViewCount == 0 && mWrapped.isEmpty();
	}
	
	@Override
	public boolean isEnabled(int position) {
		boolean enabled;

		int count = mHeaders.size();

		if (position < count) {

			enabled = mHeaders.get(position).enabled;

		}
		else {

			int newCount = count + mWrapped.getCount();

			if (position < newCount) {
				enabled = mWrapped.isEnabled(position - count);
			} else {
				enabled = mFooters.get(position - newCount).enabled;
			}
		}

		return enabled;
	}
	
	@Override
	public void notifyDataSetChanged() {
		mWrapped.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		mWrapped.notifyDataSetInvalidated();
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers live on the wrapped adapter, so its notifications, including those from
		// addFixedView, reach the list.
		mWrapped.registerDataSetObserver(observer);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mWrapped.unregisterDataSetObserver(observer);
	}
	
	@Override
	public ListAdapter getWrappedAdapter() {
		return mWrapped;
	}
	
	private static class FixedViewHolder {
		
		View view;
		
		Object data;
		
		boolean enabled;
		
		public FixedViewHolder(View v, Object d, boolean e) {
			view = v;
			data = d;
			enabled = e;
		}
		
		@Override
		public boolean equals(Object obj) {
			// Equality and hashCode use only the view, which is what the duplicate check in
			// addFixedView relies on.
			return (obj instanceof FixedViewHolder) ? view == ((FixedViewHolder) obj).view : false;
		}
		
		@Override
		public int hashCode() {
			return (view == null) ? 0 : view.hashCode();
		}
	}
}
