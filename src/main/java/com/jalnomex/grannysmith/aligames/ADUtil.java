/*
 * Only logs the ad name passed to showAD under the ADUtil tag; the shown code does nothing else on
 * a call.
 */
package com.jalnomex.grannysmith.aligames;

import android.util.Log;

public class ADUtil 
{
	private static final String TAG = "ADUtil";
	
	public static void showAD(String ADName)
	{
		Log.i(TAG, "showAD::" + ADName);
	}
}
