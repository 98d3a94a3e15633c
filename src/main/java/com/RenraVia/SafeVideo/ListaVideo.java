package com.RenraVia.SafeVideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.List;

/**
 * The videos of one gallery ("galleriaid"): in the public gallery (-10) the device's videos, which a
 * tap hides into a private gallery; in a private one its hidden videos, which a tap plays.
 */
public class ListaVideo extends AbsListViewBaseActivity {

	private int galleriaid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		galleriaid = getIntent().getIntExtra("galleriaid", -10);
		listView = new ListView(this);
		setContentView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoFile video = (VideoFile) parent.getItemAtPosition(position);
				if (galleriaid == -10)
					nascondi(video);
				else
					guarda(video);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		caricaLista();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Utils.getColour(this, false)));
	}

	void caricaLista() {
		List<VideoFile> video = galleriaid == -10 ? Utils.getVideoFromGallery(this, galleriaid)
				: Utils.getVideoFromDB(this, MyApplication.getDatabase(), galleriaid);
		listView.setAdapter(new FotoArrayAdapter(this, video));
	}

	/**
	 * Asks which private gallery takes the video and moves it there; in the lite version at 0
	 * videos left it is refused.
	 */
	void nascondi(final VideoFile video) {
		if (!Opzioni.isfullVersion() && Utils.getNumFotoRimanenti(this) <= 0) {
			Toast.makeText(this, R.string.noProtectionAt0, Toast.LENGTH_LONG).show();
			return;
		}
		Cursor c = MyApplication.getDatabase().query(MySQLiteHelper.TABLE_Gallerie, new String[]{"_id", "nome"},
				null, null, null, null, "nome");
		final int[] ids = new int[c.getCount()];
		String[] nomi = new String[c.getCount()];
		while (c.moveToNext()) {
			ids[c.getPosition()] = c.getInt(0);
			nomi[c.getPosition()] = c.getString(1);
		}
		c.close();
		if (ids.length == 0) {
			Toast.makeText(this, R.string.txtaddGalleria, Toast.LENGTH_LONG).show();
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.gallerie).setItems(nomi, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (Utils.nascondiVideo(ListaVideo.this, MyApplication.getDatabase(), video, ids[item])) {
					Opzioni.impostaPreferenza(ListaVideo.this, "fotorimanenti", Utils.getNumFotoRimanenti(ListaVideo.this) - 1);
					caricaLista();
				} else
					Toast.makeText(ListaVideo.this, R.string.impossibileEseguire, Toast.LENGTH_LONG).show();
			}
		}).show();
	}

	/**
	 * Plays a hidden video inside the app, since no other app can read the private files.
	 */
	void guarda(VideoFile video) {
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		VideoView player = new VideoView(this);
		player.setVideoPath(video.percorso);
		dialog.setContentView(player);
		dialog.show();
		player.start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
