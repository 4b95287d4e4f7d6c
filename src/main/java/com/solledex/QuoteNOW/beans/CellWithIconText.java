/*
 * Holds the text, icon and price shown in one list cell; the four-argument constructor sets no
 * price, so price keeps Java's default 0.
 */
package com.solledex.QuoteNOW.beans;

import android.graphics.Bitmap;

public class CellWithIconText {
    public String no;
    public String desc;
    public String descAlt;
    public Bitmap icon;
    public float price;

    public CellWithIconText() {
        no = null;
        desc = null;
        descAlt = null;
        icon = null;
        price = 0;
    }

    public CellWithIconText(String _no, String _desc, String _descAlt, Bitmap _icon) {
        no = _no;
        desc = _desc;
        descAlt = _descAlt;
        icon = _icon;
    }
}
