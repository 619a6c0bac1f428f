package com.solladex.applock.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solladex.applock.sms.util.Constants;
import com.solladex.applock.sms.util.Item;
import com.solladex.applock.sms.util.LaunchableAppInfo;

import java.util.ArrayList;

/**
 * Shows the apps of the list, each row drawn by its Item, and locks or unlocks them.
 */
public class CustomListViewAdapter extends ArrayAdapter<Item> {

	public enum RowType {
		LIST_ITEM
	}

	private final LayoutInflater inflater;
	private final int layoutResourceId;

	public CustomListViewAdapter(Context context, int layoutResourceId, ArrayList<Item> items) {
		super(context, layoutResourceId, items);
		this.inflater = LayoutInflater.from(context);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public int getViewTypeCount() {
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(inflater, convertView, parent, layoutResourceId);
	}

	/**
	 * Locks the app at this position, or unlocks it when it is locked. The set is stored by
	 * Constants.commitChanges.
	 */
	public void processLockedPackages(int position) {
		String packageName = ((LaunchableAppInfo) getItem(position)).packageName;
		if (!Constants.lockedPackages.remove(packageName))
			Constants.lockedPackages.add(packageName);
		notifyDataSetChanged();
	}
}
