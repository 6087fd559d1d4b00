// Stand-in for the UMeng share SDK (com.umeng.socialize.Config): only the member the app sets.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

	/** The dialog the SDK would show while sharing; the stand-in never shows it. */
	public static Dialog dialog;
}
