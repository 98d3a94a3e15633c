package com.RenraVia.SafeVideo;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen; its values go to the default preferences, which Opzioni.caricaConfigurazioni
 * reads back when ListaGallerie gets request code 2.
 */
public class Preferenze extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferenze);
	}
}
