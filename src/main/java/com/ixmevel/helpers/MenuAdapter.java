/*
 * Feeds the side menu's ListView from a list of plain objects. A Category becomes a header row,
 * and anything else is cast to Item. Two view types keep recycled rows in the layout of their own
 * kind. getView tags each row with its position under the menu drawer's active-position id, and
 * hands the row at mActivePosition to the listener while that row is built.
 */
package com.ixmevel.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmevel.R;

import java.util.List;

/**
 * Rows of the side menu: an Item (icon and title) or a Category header, which can't be picked.
 * The row at the active position is reported to the listener so the drawer can mark it.
 */
public class MenuAdapter extends BaseAdapter {

	public interface MenuListener {
		void onActiveViewChanged(View v);
	}

	private Context mContext;
	private List<Object> mItems;
	private MenuListener mListener;
	/**
	 * -1 marks no active row until setActivePosition is called.
	 */
	private int mActivePosition = -1;

	public MenuAdapter(Context context, List<Object> items) {
		mContext = context;
		mItems = items;
	}

	public void setListener(MenuListener listener) {
		mListener = listener;
	}

	/**
	 * This only affects rows built afterwards, because it does not call notifyDataSetChanged.
	 */
	public void setActivePosition(int activePosition) {
		mActivePosition = activePosition;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The value must stay below getViewTypeCount, so a recycled convertView always comes from
		// the same kind of row.
		return getItem(position) instanceof Item ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position) instanceof Item;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each row, so headers can't be
		// picked.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		// Both row layouts must have a TextView as their root for this cast and the recycling to
		// work.
		TextView v = (TextView) convertView;

		if (item instanceof Category) {
			if (v == null) {
				v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.menu_row_category, parent, false);
			}
			v.setText(((Category) item).mTitle);
		} else {
			if (v == null) {
				v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.menu_row_item, parent, false);
			}
			v.setText(((Item) item).mTitle);
			// The icon goes in the left compound slot, and the zeros clear the other three.
			v.setCompoundDrawablesWithIntrinsicBounds(((Item) item).mIconRes, 0, 0, 0);
		}

		v.setTag(net.simonvt.menudrawer.R.id.mdActiveViewPosition, position);

		// The listener hears of the active row only while it is being built, so an active row that
		// is never shown is never reported.
		if (position == mActivePosition && mListener != null) {
			mListener.onActiveViewChanged(v);
		}

		return v;
	}
}
