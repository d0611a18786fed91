package de.meldalio.mds.mbp.ui.adapter;

import android.content.Context;

/**
 * Specific {@link ArrayAdapter} to be used with a {@link ListView} to show list of {@link LanguageAdapter.Item}.
 * 
 */
public class LanguageAdapter extends SettingArrayAdapter<LanguageAdapter.Item> {
	
	/**
	 * A class that represents a {@link LanguageAdapter} item taken for list.
	 * 
	 */
	public static class Item extends SettingArrayAdapter.Item {
		/**
		 * Represents the language id.
		 */
		public String languageId;
		
		/**
		 * Default constructor.
		 * 
		 * @param languageName
		 *            - language name.
		 * @param id
		 *            - language id.
		 * @param isGreetingActive
		 *            - indication for greeting state.
		 */
		public Item(String languageName, String id, boolean isGreetingActive) {
			// The greeting state becomes the base isActive flag, which selects the checked or
			// unchecked radio image in the row.
			super(languageName, isGreetingActive);
			// The id is not shown in the row; it stays on the item for whoever handles the
			// selection.
			this.languageId = id;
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
	public LanguageAdapter(Context context, int resource, LanguageAdapter.Item[] data) {
		super(context, resource, data);
	}
}
