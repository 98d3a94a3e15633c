/*
 * Gives the tests a ContentProvider under MediaStore's authority, backed by an in-memory SQLite
 * table named video. query, delete and update ignore the URI and act on that one table. insert
 * only uses the URI to append the new row id. aggiungiVideo writes a small file into the public
 * Movies folder, inserts its row and registers a 32×24 frame for it with Robolectric's metadata
 * retriever. registra must run first, because onCreate builds the table that every other method
 * uses.
 */
package com.RenraVia.SafeVideo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The device's media store for the tests: videos in a table, registered for MediaStore's authority.
 */
public class MediaStoreFinto extends ContentProvider {

    /**
     * In memory, so it is created in onCreate and starts empty for each provider instance.
     */
    private SQLiteDatabase db;

    /**
     * Robolectric creates the provider, runs onCreate and registers it for the authority. The
     * returned instance is the one to call aggiungiVideo on.
     */
    static MediaStoreFinto registra() {
        return Robolectric.setupContentProvider(MediaStoreFinto.class, MediaStore.AUTHORITY);
    }

    /** A video file in the public Movies folder, its media entry and its first frame. */
    long aggiungiVideo(String nome) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        File video = new File(dir, nome);
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The bytes are text, not a playable video. Thumbnails come from the frame registered
            // below.
            out.write(("video " + nome).getBytes());
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, video.getAbsolutePath());
        values.put(MediaStore.Video.Media.DATE_TAKEN, 1400000000000L);
        // Called directly rather than through a resolver. The result is EXTERNAL_CONTENT_URI with
        // the row id appended.
        Uri uri = insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), uri, 1,
                Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        // The row id. In an empty table the first video gets id 1.
        return ContentUris.parseId(uri);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // aggiungiVideo never fills _display_name, so it stays null.
        db.execSQL("create table video (_id integer primary key autoincrement, _data text, _display_name text, datetaken long)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("video", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns -1 on failure, which yields a URI ending in /-1.
        return ContentUris.withAppendedId(uri, db.insert("video", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("video", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("video", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return "video/*";
    }
}
