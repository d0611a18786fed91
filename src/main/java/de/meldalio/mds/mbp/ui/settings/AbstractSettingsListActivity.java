/*
 * Base for settings screens with a single-choice list: onCreate sets the heading, wires or hides
 * the save/cancel bar and builds the adapter, onResume reloads the stored choice through
 * updateData, item clicks mark one item active, and save passes the active item to
 * saveSelectedItem.
 */
package de.meldalio.mds.mbp.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.ui.activity.BaseActionBarActivity;
import de.meldalio.mds.mbp.ui.adapter.SettingArrayAdapter;

public abstract class AbstractSettingsListActivity<A extends SettingArrayAdapter<?>, I extends SettingArrayAdapter.Item>
  extends BaseActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

  protected A mListAdapter;

  /**
   * Must be filled by the subclass before onResume, since updateData, setItemSelected and onClick
   * iterate it.
   */
  protected I[] mData;

  /**
   * -1 until an item click; updateListState, which reloads the stored choice, sets it back.
   */
  private int mSelectedItemIndex = -1;

  /**
   * When false the button bar is hidden; when true, subclasses must override saveSelectedItem,
   * whose default then throws.
   */
  protected boolean useSaveCancelButtons() {
    return true;
  }

  protected abstract A createListAdapter();

  protected abstract void updateData();

  protected abstract int getHeadingResource();

  protected void saveSelectedItem(I item) {
    if (useSaveCancelButtons()) {
      throw new UnsupportedOperationException("saveSelectedItem must be implemented");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings_list);

    TextView heading = (TextView) findViewById(R.id.heading);
    heading.setText(getHeadingResource());

    if (useSaveCancelButtons()) {
      findViewById(R.id.btn_save).setOnClickListener(this);
      findViewById(R.id.btn_cancel).setOnClickListener(this);
    } else {
      findViewById(R.id.btn_bar).setVisibility(View.GONE);
    }

    initList();
  }

  @Override
  protected void onResume() {
    super.onResume();
    updateListState();
  }

  protected void initList() {
    ListView listView = (ListView) findViewById(android.R.id.list);
    mListAdapter = createListAdapter();
    listView.setAdapter(mListAdapter);
    listView.setOnItemClickListener(this);
  }

  protected void updateListState() {
    mSelectedItemIndex = -1;
    updateData();
    mListAdapter.notifyDataSetChanged();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // A click on the item picked by the last click is ignored; after a reload the index is -1, so
    // any allowed click goes through.
    if (position != mSelectedItemIndex && allowItemSelection(position)) {
      setItemSelected(position);
    }
  }

  protected void setItemSelected(int index) {
    int i = 0;
    for (I item : mData) {
      // Example: with four items and index 2, only the third item ends active; an index out of
      // range leaves none active.
      item.isActive = (i++ == index);
    }

    mSelectedItemIndex = index;

    mListAdapter.notifyDataSetChanged();
  }

  protected boolean allowItemSelection(int position) {
    return true;
  }

  @Override
  public void onClick(View view) {
    if (view.getId() != R.id.btn_cancel) {
      // Any id other than cancel is handled as save; with no active item, null is passed on.
      I selectedItem = null;
      for (I item : mData) {
        if (item.isActive) {
          selectedItem = item;
          break;
        }
      }
      saveSelectedItem(selectedItem);
    } else {
      finish();
    }
  }

}
