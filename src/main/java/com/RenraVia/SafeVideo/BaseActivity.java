/*
 * An activity base class that hands every subclass the shared image loader instance.
 */
package com.RenraVia.SafeVideo;

import android.support.v7.app.ActionBarActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseActivity extends ActionBarActivity {

	protected final ImageLoader imageLoader = ImageLoader.getInstance();
}
