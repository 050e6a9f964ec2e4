/*
 * Application subclass whose onCreate only calls the superclass.
 */
package com.jalnomex.grannysmith.aligames;

import android.app.Application;

public class CmgameApplication extends Application {

	@Override
	public void onCreate() {
		
		super.onCreate();		
	}
}
