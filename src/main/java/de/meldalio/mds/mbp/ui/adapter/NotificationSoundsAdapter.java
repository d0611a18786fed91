/*
 * Lists notification sounds from a cursor as radio-style rows, each showing the sound title with a
 * checked or unchecked image. The adapter holds one selected position, and bindView compares it
 * with the current row of the stored cursor to pick the image.
 */
package de.meldalio.mds.mbp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.meldalio.mds.mbp.R;

public class NotificationSoundsAdapter extends CursorAdapter
	{
		
		private LayoutInflater mInflater;
		private int mSelectedPosition;
		private Cursor mCursor;
		
		public NotificationSoundsAdapter(Activity context, Cursor c) {
			// Passing false turns off automatic requery when the cursor's content changes.
			super(context, c, false);
			mInflater = LayoutInflater.from(context);
			// The value -1 means no row is selected, since cursor positions start at 0.
			mSelectedPosition = -1;
			mCursor = c;
		}
		
		/**
		 * Shows the sound title and marks the row at the selected position as checked.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ImageView checkableImage = (ImageView) view.findViewById(R.id.settingCheckBox);
			TextView itemTextView = (TextView) view.findViewById(R.id.selectableTextView);
			
			// Column 1 of the cursor must hold the sound title.
			String cursorSoundTitle = cursor.getString(1);
			
			setChecked(checkableImage, mSelectedPosition == mCursor.getPosition());
			
			itemTextView.setText(cursorSoundTitle);
			
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			RelativeLayout root = (RelativeLayout) mInflater.inflate(R.layout.settings_list_item, parent, false);
			
			return root;
		}
		
		private void setChecked(ImageView view, boolean value) {
			if (value) {
				view.setImageResource(R.drawable.radio_greeting_selection_button_checked);
			} else {
				view.setImageResource(R.drawable.radio_greeting_selection_button_unchecked);
			}
		}
		
		/**
		 * Only stores the new position; rows already on screen keep their image until they are
		 * bound again, for example after notifyDataSetChanged.
		 */
		public void setSelectedPosition(int newPosition) {
			if (mSelectedPosition != newPosition) {
				mSelectedPosition = newPosition;
			}
		}
		
	}
