/*
 * A single shared bridge lets Unity script code call the GameInterface billing SDK and get results
 * back. init must run first: it stores the name of the Unity object that receives messages, the
 * current Unity activity and the debug flag. Most methods do nothing until init has run. SDK calls
 * are posted to that activity's UI thread, and purchase outcomes return to Unity through
 * UnitySendMessage.
 */
package com.velbeza.unitycmsms;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.unity3d.player.UnityPlayer;

public class UnityCMSms 
{	
	final static String TAG = "UnityCMSms";
	final static String _version = "1.0";
	
	private static UnityCMSms _instance = null;
	private Activity _unityPlayerActivity;
	private String _msgManager;
	private boolean _debugMode;
	private boolean _isInited = false;
	
	private UnityCMSms(){}
	
	public static String getVersion()
	{
		return _version;
	}
	
	/**
	 * The instance is created lazily; the second null check inside the lock stops two threads that
	 * both saw null from creating two instances.
	 */
	public static UnityCMSms instance() {
		if(_instance == null)
		{
			synchronized(UnityCMSms.class)
			{
				if(_instance == null) 
				{
					_instance=new UnityCMSms();
				}
			}
		}
		return _instance;
	}
	
	/**
	 * Only the first call stores its arguments and starts the SDK; later calls just log. A
	 * debugMode of 1 turns logging on and any other value turns it off; the flag is set before
	 * initializeApp runs, so that call already logs.
	 */
	public void init(String msgManager, int debugMode)
	{
		if(!_isInited)
		{
			_isInited = true;
			_msgManager = msgManager;
			_unityPlayerActivity = UnityPlayer.currentActivity;
			_debugMode = debugMode == 1;
			initializeApp();
		}
		logMsg("init: "+msgManager+" "+debugMode);
	}
	
	public void initializeApp() 
	{
		logMsg("initializeApp");
		if(_isInited)
		{
			_unityPlayerActivity.runOnUiThread(new Runnable() {
                public void run() {                
                	GameInterface.initializeApp(_unityPlayerActivity);
                }
			});
		}
	}
	
	public void initializeApp(final String gameName, final String provider, final String serviceTel) 
	{
		logMsg("initializeApp");
		if(_isInited)
		{
			_unityPlayerActivity.runOnUiThread(new Runnable() {
                public void run() {                
                	GameInterface.initializeApp(_unityPlayerActivity, gameName, provider, serviceTel, null, null);
                }
			});
		}
	}
	
	public boolean isBackgroundMusicEnable()
	{
		return GameInterface.isMusicEnabled();
	}
	
	public void viewMoreGame() 
	{
		if(_isInited)
		{
			GameInterface.viewMoreGames(_unityPlayerActivity);
		}
	}
	
	/**
	 * Unlike most methods, this does not check init, so it relies on init having stored the
	 * activity; only a confirmed exit finishes that activity, and a cancel does nothing.
	 */
	public void exitGame() 
	{
		logMsg("exitGame");
		GameInterface.exit(_unityPlayerActivity, new GameInterface.GameExitCallback(){
			@Override
			public void onConfirmExit() {
				_unityPlayerActivity.finish();
				
			}
			
			@Override
			public void onCancelExit() 
			{
			
			}
			
		});
	}
	
	/**
	 * The SDK call runs on the UI thread and reports back through the callback. Result code 1
	 * sends OnPurchaseOK with productIdentifier, and 3 sends OnPurchaseCancel. Code 2, any other
	 * code, or an exception thrown by doBilling itself sends OnPurchaseFail with an empty string.
	 */
	public void doBilling(final boolean useSMS, final boolean isComsumable, final String billingIndex, final String orderId, final String productIdentifier) 
	{
		logMsg("doBilling: "+billingIndex+" "+orderId+" "+productIdentifier);
		if(_isInited)
		{
			_unityPlayerActivity.runOnUiThread(new Runnable() 
			{
                public void run() 
                {
                	try
                	{
                		GameInterface.doBilling(_unityPlayerActivity,useSMS,isComsumable, billingIndex, orderId, new GameInterface.IPayCallback() 
                		{                			
                			@Override
                			public void onResult(int resultCode, String billingIndex, Object obj) 
                			{
                				if (1 == resultCode) 
                				{
                					sendUnityMessage("OnPurchaseOK", productIdentifier);
                				} 
                				else if(2 == resultCode)
                				{
                					sendUnityMessage("OnPurchaseFail", "");
                				}
                				else if(3 == resultCode)
                				{
                					sendUnityMessage("OnPurchaseCancel", "");
                				}
                				else
                				{
                					sendUnityMessage("OnPurchaseFail", "");
                				}
                			}
                		});
                	}
                	catch( Exception e)
                	{
                		e.printStackTrace();
                		sendUnityMessage("OnPurchaseFail", "");
                	}
                }
            });
		}
	}
	
	public void sendUnityMessage(String funcName, String param)
	{
		if(_isInited)
		{
			UnityPlayer.UnitySendMessage(_msgManager, funcName, param);
		}
	}

	/**
	 * Returns null until init has run, as getMsgManager below also does.
	 */
	public Activity getActivity() 
	{
		return !_isInited ? null : _unityPlayerActivity;
	}
	
	public String getMsgManager()
	{
		return !_isInited ? null : _msgManager;
	}
	
	public void logMsg(String msg)
	{
		if(_debugMode)
		{
			Log.i(TAG, msg);
		}
	}
	
	public void toastMsg(final String msg)
	{
		_unityPlayerActivity.runOnUiThread(new Runnable() 
		{	
            public void run() {                
            	 Toast.makeText(_unityPlayerActivity, msg, 1000).show();
            }
        });
	}
}
