/*
 * Describes one launchable app as a list row: launcher intent, label, subtext, icons and package
 * name. getView inflates a row once and keeps its child views in a RecordHolder tag, then fills
 * them on each bind. The lock icon comes from whether Constants.lockedPackages holds packageName,
 * so Constants.initialize must have run.
 */
package com.solladex.applock.sms.util;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solladex.applock.sms.CustomListViewAdapter;
import com.solladex.applock.sms.R;

/**
 * Holds info about any app that can be launched so that it can be displayed as 
 * a list item in the list view
 *
 */
public class LaunchableAppInfo implements Item {
	//intent to launch the given application
    public Intent intent;

    //label of given application
    public CharSequence label;

    //short description of application
    public CharSequence subtext;

    //Icon of the application
    public Drawable icon;
    
    //Lock icon based on the status of application
    public Drawable lockIcon;
    
    public String packageName;

    /**
     * Builds the same MAIN/LAUNCHER intent the home screen uses to start the given component.
     */
    public LaunchableAppInfo(ComponentName appName) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(appName);
    }

    @Override
    public String toString() {
        return "LaunchableAppInfo{" +
                "intent=" + intent +
                ", label=" + label +
                ", subtext=" + subtext +
                ", icon=" + icon +
                ", lockIcon=" + lockIcon +
                ", packageName=" + packageName +
                '}';
    }

    @Override
    public int getViewType() {
        // The ordinal is the row type index, so rows of this kind share recycled views only with
        // each other.
        return CustomListViewAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(final LayoutInflater inflater, final View convertView, ViewGroup parent,
                        final int layoutResourceId) {
        RecordHolder holder = null;
        View mRow = convertView;

        // A null convertView means there is no recycled row, so the layout is inflated and its
        // views are looked up once. A recycled row reuses the holder stored in its tag.
        if (mRow == null) {
            mRow = inflater.inflate(layoutResourceId, parent, false);

            holder = new RecordHolder();
            holder.txtTitle = (TextView) mRow.findViewById(R.id.item_text);
            holder.subtext = (TextView) mRow.findViewById(R.id.item_subtext);
            holder.imageItem = (ImageView) mRow.findViewById(R.id.item_image);
            holder.lockImage = (ImageView) mRow.findViewById(R.id.lock_image);
            
            mRow.setTag(holder);
        }
        else {
            holder = (RecordHolder) mRow.getTag();
        }

        holder.txtTitle.setText(label);
        holder.txtTitle.setTextColor(Color.WHITE);
        holder.txtTitle.setTypeface(Typeface.SERIF);
        holder.imageItem.setImageDrawable(icon);
        holder.lockImage.setImageDrawable(lockIcon);
        
        holder.subtext.setText(subtext);
        holder.subtext.setTextColor(Color.WHITE);
        holder.subtext.setTypeface(Typeface.SERIF);
        
        // Overrides the lockIcon set above, so a row always shows the current lock state even when
        // lockIcon is stale.
        if (Constants.lockedPackages.contains(this.packageName)) {
            holder.lockImage.setImageDrawable(inflater.getContext().getResources().getDrawable(R.drawable.locked));
        } else {
            holder.lockImage.setImageDrawable(inflater.getContext().getResources().getDrawable(R.drawable.unlocked));
        }

        return mRow;
    }

    /**
     * Is used internally for view holder pattern approach
     *
     */
    static class RecordHolder {
        TextView txtTitle;
        TextView subtext;
        ImageView imageItem;
        ImageView lockImage;
    }
}
