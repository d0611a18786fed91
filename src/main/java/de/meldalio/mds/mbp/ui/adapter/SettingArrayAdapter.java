package de.meldalio.mds.mbp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.meldalio.mds.mbp.R;

/**
 * Specific {@link ArrayAdapter} to be used with a {@link ListView} to show list of {@link SettingArrayAdapter.Item}.
 * 
 * @param <T>
 *            - type of the item to be rendered in the list.
 */
public abstract class SettingArrayAdapter<T extends SettingArrayAdapter.Item> extends ArrayAdapter<T> {
	
	private LayoutInflater mInflater;
	
	/**
	 * A class that represents a standard setting item to be rendered in list view.
	 * 
	 */
	public static abstract class Item {
		
		/**
		 * Represents the item name that will be shown on screen.
		 */
		public String label;
		
		/**
		 * Represents if item is enabled or not according to settings.
		 */
		public boolean isActive;
		
		/**
		 * Default constructor.
		 * 
		 * @param labelText
		 *            - item label.
		 * @param isSettingActive
		 *            - indication for setting state.
		 */
		public Item(String labelText, boolean isSettingActive) {
			// The label is the text shown in the row; isActive drives its radio image.
			this.label = labelText;
			this.isActive = isSettingActive;
		}
	}
	
	/**
	 * Default constructor.
	 * 
	 * @param context
	 *            - the context to be used.
	 * @param resource
	 *            - the layout resource identifier.
	 * @param data
	 *            - the settings items to be displayed.
	 */
	public SettingArrayAdapter(Context context, int resource, T[] data) {
		// The resource id is handed to ArrayAdapter, but getView always inflates
		// settings_list_item instead.
		super(context, resource, data);
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Every call inflates a new row and ignores convertView, so nothing carries over from a
		// recycled row.
		RelativeLayout rootView = (RelativeLayout) mInflater.inflate(R.layout.settings_list_item, parent, false);
		
		ImageView checkableImage = (ImageView) rootView.findViewById(R.id.settingCheckBox);
		TextView itemTextView = (TextView) rootView.findViewById(R.id.selectableTextView);
		
		T item = getItem(position);
		
		// isActive chooses between the checked and unchecked radio image for this row.
		setChecked(checkableImage, item.isActive);

		itemTextView.setText(item.label);

		return rootView;
	}
	
	private void setChecked(ImageView view, boolean checked) {
		if (checked) {
			view.setImageResource(R.drawable.radio_greeting_selection_button_checked);
		} else {
			view.setImageResource(R.drawable.radio_greeting_selection_button_unchecked);
		}
	}
}
