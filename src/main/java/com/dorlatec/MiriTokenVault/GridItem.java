package com.dorlatec.MiriTokenVault;

import android.graphics.Bitmap;

/**
 * One account on the home grid: its label and icon.
 */
public class GridItem {
    private final String title;
    private final Bitmap image;

    public GridItem(String title, Bitmap image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getImage() {
        return image;
    }
}
