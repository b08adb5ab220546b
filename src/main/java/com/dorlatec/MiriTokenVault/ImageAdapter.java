/*
 * Binds a list of GridItem values to grid cells. The ArrayAdapter base holds the list and the
 * count, and getView fills one cell per position with that item's title and bitmap.
 */
package com.dorlatec.MiriTokenVault;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each GridItem of the home grid in the given item layout.
 */
public class ImageAdapter extends ArrayAdapter<GridItem> {
    private final int layoutResourceId;

    public ImageAdapter(Context context, int layoutResourceId, ArrayList<GridItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled cell is reused as it is and only refilled. A new cell is inflated with
        // attachToRoot false, because the grid adds the view itself.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        GridItem item = getItem(position);
        ((TextView) row.findViewById(R.id.grid_item_text)).setText(item.getTitle());
        ((ImageView) row.findViewById(R.id.grid_item_image)).setImageBitmap(item.getImage());
        return row;
    }
}
