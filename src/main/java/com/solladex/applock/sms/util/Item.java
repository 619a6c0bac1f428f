/*
 * A row for a list with mixed row types. The type index picks the view kind, and getView builds or
 * refills that row.
 */
package com.solladex.applock.sms.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Used for custom list view items.
 *
 */
public interface Item {

    public int getViewType();

    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, int layoutResourceId);

}
