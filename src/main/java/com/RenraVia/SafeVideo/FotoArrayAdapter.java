/*
 * Shows video files as list rows, each with a name, a date text and a thumbnail. getView builds a
 * row from the sms_box layout only when it has no row to reuse, and stores the looked-up child
 * views in a ViewHolder tag so reused rows skip the lookups. The row's fields then come from the
 * VideoFile at that position. Thumbnails are loaded asynchronously by the shared ImageLoader with
 * the display options from Utils.
 */
package com.RenraVia.SafeVideo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

class FotoArrayAdapter extends ArrayAdapter<VideoFile> {
    private final Activity context;
    private final List<VideoFile> values;

    public FotoArrayAdapter(Activity context, List<VideoFile> values) {
        super(context, R.layout.sms_box, values);
        this.context = context;
        this.values = values;
    }

    /**
     * Caches the row's child views so findViewById runs only once, when the row is first inflated.
     */
    static class ViewHolder {
        public TextView textView;
        public TextView dateView;
        public ImageView imgView;
        public LinearLayout linlay;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflated with a null parent, so the list view attaches the row itself and the
            // layout's root parameters are not applied.
            rowView = inflater.inflate(R.layout.sms_box, null);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) rowView.findViewById(R.id.smstext);
            viewHolder.dateView = (TextView) rowView.findViewById(R.id.smsdata);
            viewHolder.linlay = (LinearLayout) rowView.findViewById(R.id.layout);
            viewHolder.imgView = (ImageView) rowView.findViewById(R.id.imgView);
            rowView.setTag(viewHolder);

        } else {
            rowView = convertView;
            // A reused row always carries the holder set when it was inflated, because every new
            // row gets its tag before it is returned.
            viewHolder = (ViewHolder) rowView.getTag();
        }

        HTUtils.scriviLogD("TEST", "FotoArrayAdapter");
        // fill data
        viewHolder.textView.setText(values.get(position).nome);
        viewHolder.dateView.setText(values.get(position).getDate());
        String thumb = values.get(position).thumb;
        // Always set, even to no picture, so a recycled row never keeps the previous item's picture.
        ImageLoader.getInstance().displayImage(thumb == null ? null : "file://" + thumb, viewHolder.imgView, Utils.options);

        return rowView;
    }
}
