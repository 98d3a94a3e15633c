/*
 * Binds a list of Gallerie to the platform's one-line text row, keeping the recycled row and
 * replacing only its text and background colour.
 */
package com.RenraVia.SafeVideo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the galleries list: the name (with its count) on the theme colour.
 */
class GallerieArrayAdapter extends ArrayAdapter<Gallerie> {
    private final Activity context;

    public GallerieArrayAdapter(Activity context, List<Gallerie> values) {
        super(context, android.R.layout.simple_list_item_1, values);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1 is a single TextView, and super reuses
        // convertView when one is given.
        TextView riga = (TextView) super.getView(position, convertView, parent);
        riga.setText(getItem(position).nome);
        // The colour is read again for each row, so rows drawn after a theme change take the new
        // colour.
        Utils.setTema(context, riga);
        return riga;
    }
}
