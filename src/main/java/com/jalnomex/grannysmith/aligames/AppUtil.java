/*
 * Static helpers shared by the dialog and SDK callbacks, all reaching the app through
 * Main.activity. They cover four jobs: a connectivity check, toast and dialog helpers that post to
 * the UI thread, shutdown through the UC game SDK, and int and long values kept in the default
 * SharedPreferences. flushLoading is the one helper that writes the shared Game status instead.
 */
package com.jalnomex.grannysmith.aligames;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.uc.gamesdk.UCGameSdk;

public abstract class AppUtil 
{	
	/**
	 * Returns true only when all of these hold: a ConnectivityManager exists, it reports an active
	 * network, that network says it is connected, and its state is CONNECTED. A missing manager or
	 * no active network gives false.
	 */
	public static boolean isHaveNetwork()  
    {   
        boolean isHaveNetwork = false;   
        ConnectivityManager cwjManager = (ConnectivityManager)Main.activity.getSystemService(Context.CONNECTIVITY_SERVICE);   
        if (cwjManager != null)   
        {  
            NetworkInfo localNetworkInfo = cwjManager.getActiveNetworkInfo(); 
            if ((localNetworkInfo != null) && (localNetworkInfo.isConnected()))
            {
                if (localNetworkInfo.getState() == NetworkInfo.State.CONNECTED)  
                {  
                    isHaveNetwork = true;  
                }  
            }  
        }   
        return isHaveNetwork;   
    }  
	
	/**
	 * Safe to call from any thread, because the toast is built and shown inside a Runnable run on
	 * the activity's UI thread; Main.activity must be non-null when this is called.
	 */
	public static void runUiToast(final CharSequence text)
	{
		Main.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{				
				Toast.makeText(Main.activity, text, Toast.LENGTH_SHORT).show();
			}		
        });	
	}
	
	/**
	 * Builds and shows the AlertDialog on the UI thread, with a single negative button whose null
	 * listener just closes the dialog.
	 */
	public static void runUiDialog(final String title, final String message)
	{
		Main.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				AlertDialog.Builder aler=new AlertDialog.Builder(Main.activity);					
				aler.setTitle(title);
				aler.setMessage(message);
				aler.setNegativeButton(R.string.yes_button,null);
				aler.show();					
			}
		});
	}
	
	/**
	 * Writes -999 into the Game singleton's status; BuyCoinsDialog calls this when its background
	 * is tapped, and the exchange callbacks call it on failure or cancel.
	 */
	public static void flushLoading(){
		Game.getInstance().setStatus(-999);
	}
	
	//退出游戏
	public static void exitGame()
	{
		// Passes no exit listener to the SDK; if the SDK is not initialised or has no Activity,
		// the exception is only logged and the method returns normally.
		try
		{
			UCGameSdk.defaultSdk().exit(Main.activity, null);
		}
		catch(AliNotInitException e)
		{
			Log.i("TESTUC", "退出接口::SDK未初始化");
		}
		catch(AliLackActivityException e)
		{
			Log.i("TESTUC", "退出接口::Activity为空");
		}
	}
	
	/**
	 * A key that was never stored reads as 0, so callers comparing times see the epoch.
	 */
	public static long getDataAsLong(String dataName) 
	{
		return PreferenceManager.getDefaultSharedPreferences(Main.activity).getLong(dataName, 0L);
	}
	
	/**
	 * Unlike getDataAsLong, a missing key reads as 1, not 0. A fresh install therefore reports a
	 * free-coin count of 1.
	 */
	public static int getDataAsInt(String dataName) 
	{		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Main.activity);
		return sp.getInt(dataName, 1);  
	}
	
	/**
	 * apply() writes asynchronously, but the in-memory preferences are updated at once, so a
	 * getter called right after sees the new value.
	 */
	public static void setDataAsLong(String dataName, long dataValue) 
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Main.activity);
		sp.edit().putLong(dataName, dataValue).apply();
	}

	public static void setDataAsInt(String dataName, int dataValue)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Main.activity);
		sp.edit().putInt(dataName, dataValue).apply();
	}
}
