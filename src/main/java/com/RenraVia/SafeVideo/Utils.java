package com.RenraVia.SafeVideo;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Utils {

	/**
	 * Theme colours in the order of ListaGallerie.scegliTema: theme n is COLORI_TEMA[n-1].
	 */
	private static final int[] COLORI_TEMA = {R.color.tema_blu, R.color.tema_giallo, R.color.tema_rosso,
			R.color.tema_verde, R.color.tema_verdescuro, R.color.tema_celeste};
	private static final String[] COLONNE_VIDEO = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.DATE_TAKEN};

	/**
	 * Display options of the thumbnails, made by setOption: they fade in while Opzioni.enablefade.
	 */
	static DisplayImageOptions options;

	/**
	 * There is no ad SDK: the area is hidden in the full version and inside the one-click window,
	 * and shown otherwise.
	 */
	public static void initAds(Activity act, int idLayout) {
		View ads = act.findViewById(idLayout);
		boolean nascondi = Opzioni.isfullVersion() || Opzioni.puoiNasconderPerOneClick();
		ads.setVisibility(nascondi ? View.GONE : View.VISIBLE);
	}

	public static void setTema(Context cont, View v) {
		v.setBackgroundColor(getColour(cont, false));
	}

	/**
	 * The colour of the current theme. Every caller passes false for the flag, which changes nothing.
	 */
	@SuppressWarnings("deprecation")
	public static int getColour(Context cont, boolean trasparente) {
		return cont.getResources().getColor(COLORI_TEMA[Opzioni.getNumeroTema() - 1]);
	}

	public static int getNumGallerieRimanenti(Context cont) {
		return PreferenceManager.getDefaultSharedPreferences(cont).getInt("gallerierimanenti", Opzioni.galleriediPartenza);
	}

	public static int getNumFotoRimanenti(Context cont) {
		return PreferenceManager.getDefaultSharedPreferences(cont).getInt("fotorimanenti", Opzioni.fotodiPartenza);
	}

	public static void setFullVersion(Context cont) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(cont).edit();
		editor.putBoolean(HTUtils.FULLVERSION, true);
		editor.commit();
		Opzioni.setfullVersion(true);
	}

	/**
	 * Orders the galleries by name, ignoring case.
	 */
	static class MsgComparator implements Comparator<Gallerie> {
		@Override
		public int compare(Gallerie g1, Gallerie g2) {
			return g1.nome.compareToIgnoreCase(g2.nome);
		}
	}

	public static void initImageLoader(Context cont) {
		setOption();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(cont)
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}

	public static void setOption() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(Opzioni.enablefade ? new FadeInBitmapDisplayer(300) : new SimpleBitmapDisplayer())
				.build();
	}

	/**
	 * The device's videos from the media store, each tagged with galleriaid and with the thumbnail
	 * already known for it; an empty list when the store answers nothing.
	 */
	public static List<VideoFile> getVideoFromGallery(Context cont, int galleriaid) {
		List<VideoFile> lista = new ArrayList<VideoFile>();
		Cursor c = cont.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, COLONNE_VIDEO,
				null, null, null);
		if (c == null) return lista;
		try {
			while (c.moveToNext()) {
				File file = new File(c.getString(1));
				lista.add(new VideoFile(c.getLong(0), galleriaid, file.getName(), file.getAbsolutePath(),
						getThumb(cont, c.getLong(0)), c.getLong(2)));
			}
		} finally {
			c.close();
		}
		return lista;
	}

	public static int getNumImagesFromGallery(Context cont) {
		return getVideoFromGallery(cont, -10).size();
	}

	private static File getThumbFile(Context cont, String nome) {
		File dir = new File(cont.getFilesDir(), "thumb");
		dir.mkdirs();
		return new File(dir, nome + ".jpg");
	}

	/**
	 * The thumbnail already made for the media store's video id, or null.
	 */
	public static String getThumb(Context cont, long id) {
		File f = getThumbFile(cont, String.valueOf(id));
		return f.exists() ? f.getAbsolutePath() : null;
	}

	/**
	 * Makes the thumbnail of the media store's video id from a frame of the video and saves it;
	 * null when no frame can be had.
	 */
	public static String getThumbFromId(Context cont, long id) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(cont, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
			Bitmap frame = mmr.getFrameAtTime();
			if (frame == null) return null;
			File f = getThumbFile(cont, String.valueOf(id));
			OutputStream out = new FileOutputStream(f);
			try {
				frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
			} finally {
				out.close();
			}
			return f.getAbsolutePath();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				mmr.release();
			} catch (Exception ignored) {
			}
		}
	}

	public static boolean isAnteprimaValida(String percorso) {
		return percorso != null && new File(percorso).length() > 0;
	}

	/**
	 * The hidden videos of a gallery, or of every gallery for -1.
	 */
	public static List<VideoFile> getVideoFromDB(Context cont, SQLiteDatabase db, int galleriaid) {
		List<VideoFile> lista = new ArrayList<VideoFile>();
		Cursor c = db.query(MySQLiteHelper.TABLE_foto, new String[]{"_id", "galleriaid", "nome", "thumb", "datafoto"},
				galleriaid == -1 ? null : "galleriaid = ?",
				galleriaid == -1 ? null : new String[]{String.valueOf(galleriaid)}, null, null, null);
		try {
			while (c.moveToNext()) {
				lista.add(new VideoFile(c.getLong(0), c.getInt(1), c.getString(2),
						new File(cont.getFilesDir(), c.getString(2)).getAbsolutePath(), c.getString(3), c.getLong(4)));
			}
		} finally {
			c.close();
		}
		return lista;
	}

	public static int getNumImagesFromDB(SQLiteDatabase db, int galleriaid) {
		return (int) DatabaseUtils.queryNumEntries(db, MySQLiteHelper.TABLE_foto, "galleriaid = ?",
				new String[]{String.valueOf(galleriaid)});
	}

	/**
	 * Deletes the hidden videos, their thumbnails and rows; gives how many rows went.
	 */
	public static int cancellaTutteLeFoto(Context cont, SQLiteDatabase db, List<VideoFile> lista) {
		int n = 0;
		for (VideoFile video : lista) {
			new File(video.percorso).delete();
			if (video.thumb != null) new File(video.thumb).delete();
			n += db.delete(MySQLiteHelper.TABLE_foto, "_id = ?", new String[]{String.valueOf(video.id)});
		}
		return n;
	}

	/**
	 * Moves a public video into the app's files dir, with its thumbnail, into gallery galleriaid:
	 * writes its foto row, then removes the public file and its media store entry.
	 */
	public static boolean nascondiVideo(Context cont, SQLiteDatabase db, VideoFile video, int galleriaid) {
		File privato = new File(cont.getFilesDir(), video.nome);
		if (privato.exists()) privato = new File(cont.getFilesDir(), video.id + "_" + video.nome);
		if (!copia(new File(video.percorso), privato)) return false;
		String thumb = null;
		if (isAnteprimaValida(video.thumb)) {
			File f = getThumbFile(cont, privato.getName());
			if (new File(video.thumb).renameTo(f)) thumb = f.getAbsolutePath();
		}
		ContentValues values = new ContentValues();
		values.put("galleriaid", galleriaid);
		values.put("nome", privato.getName());
		values.put("thumb", thumb);
		values.put("datafoto", video.data);
		if (db.insert(MySQLiteHelper.TABLE_foto, null, values) == -1) {
			privato.delete();
			return false;
		}
		new File(video.percorso).delete();
		cont.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media._ID + " = ?", new String[]{String.valueOf(video.id)});
		return true;
	}

	/**
	 * Moves a hidden video back to the public Movies folder and the media store, and removes its
	 * row: 1 when done, 0 when not.
	 */
	public static int ripristinaVideo(Context cont, VideoFile video) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		dir.mkdirs();
		File pubblico = new File(dir, video.nome);
		if (!copia(new File(video.percorso), pubblico)) return 0;
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, pubblico.getAbsolutePath());
		values.put(MediaStore.Video.Media.DISPLAY_NAME, video.nome);
		values.put(MediaStore.Video.Media.DATE_TAKEN, video.data);
		cont.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		new File(video.percorso).delete();
		if (video.thumb != null) new File(video.thumb).delete();
		MyApplication.getDatabase().delete(MySQLiteHelper.TABLE_foto, "_id = ?", new String[]{String.valueOf(video.id)});
		return 1;
	}

	/**
	 * Copies rather than renames, since the app's files and public storage are other file systems.
	 */
	private static boolean copia(File da, File a) {
		try {
			InputStream in = new FileInputStream(da);
			OutputStream out = new FileOutputStream(a);
			try {
				byte[] buf = new byte[65536];
				int letti;
				while ((letti = in.read(buf)) > 0) out.write(buf, 0, letti);
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (Exception e) {
			a.delete();
			return false;
		}
	}
}
