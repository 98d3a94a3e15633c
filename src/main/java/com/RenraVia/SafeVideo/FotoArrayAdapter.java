package com.RenraVia.SafeVideo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

class FotoArrayAdapter extends ArrayAdapter<VideoFile> {
    private final Activity context;
    private final List<VideoFile> values;

    /**
     * Static, so it is shared by every adapter instance and set again by each constructor.
     */
    private static String direct = "";

    public FotoArrayAdapter(Activity context, List<VideoFile> values) {
        super(context, R.layout.sms_box, values);
        this.context = context;
        this.values = values;
        direct = context.getApplication().getFilesDir().getAbsolutePath();

    }

    static class ViewHolder {
        public TextView textView;
        public TextView dateView;
        public ImageView imgView;
        public LinearLayout linlay;
    }

    Bitmap getBitmap(String nome) {
        String percorso = direct + File.separator + nome;
        // An empty path means the files directory was never read, so it is read here before
        // building the path.
        if (direct.equals("")) {
            direct = context.getApplication().getFilesDir().getAbsolutePath();
            percorso = direct + File.separator + nome;
        }
        // Stays null if the file is missing or cannot be decoded, and a null bitmap clears the
        // row's image.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(percorso);
        } catch (Exception ignored) {
        }
        return bitmap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;

        ViewHolder viewHolder;
        // Recycled rows reuse the holder in their tag, so findViewById only runs for newly
        // inflated rows.
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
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
