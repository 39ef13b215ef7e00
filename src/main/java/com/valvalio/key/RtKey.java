/*
 * Gets an AdMob id and a channel id from a separate key app through a bound service, falling back
 * to defaults. The constructor stores the context and binds to the service when the key package is
 * installed; otherwise it sets isKeyAccessed at once. On connection, the callback fetches both ids
 * for the package last passed to getAdmobId and sets isKeyAccessed, which callers can poll. All
 * state is static, so every instance shares one context, binding and set of cached ids.
 */
package com.valvalio.key;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class RtKey {
	
	private static String TAG = "RtKey";
	private static IKeyService keyservice;
	private static String KeyAPPKN = "com.valvalio.key";
	private static String mAdmobId = null;
	private static String mGamePKN = "PackageName1";
	private static String DefaultAdmobID = "";
	public  static String mChannelId="ValvaLio";
	/**
	 * An instance method, but it writes the static fallback that getAdmobId uses for every caller.
	 */
	public void  setDefaultAdmobId(String s)
        {
          DefaultAdmobID= s;
	}
	
	/**
	 * Stores packagename so a later connection callback queries the same package. Returns the
	 * service's id, or DefaultAdmobID when unbound, when the service returns null, or when the
	 * remote call throws.
	 */
	public static String getAdmobId(String packagename)
        {
		String admobid=DefaultAdmobID;
		mGamePKN = packagename;
		if (keyservice!=null)
        {
				try {
					Log.d(TAG, "keyservice-packagename:" + packagename);
					admobid =keyservice.getAdmobIDbyPackageName(packagename);
					if(admobid==null)
					 admobid = DefaultAdmobID;
					return admobid;
				} catch (RemoteException e) {
					e.printStackTrace();
				}				
		}
        Log.d(TAG, "keyservice is null !!! getAdmobID"+admobid);
        // Reached only when unbound or after a failed remote call, so the key is marked not yet
        // accessed.
        isKeyAccessed = false;
		return admobid;        	
        }
        /**
         * Keeps the last known id ("ValvaLio" at first) when unbound or when the remote call
         * fails.
         */
        public static String getChannelId()
        {
        	Log.d(TAG, "keyservice is ok !!! getchannelID"+mChannelId);
			if (keyservice != null) {
				try {
					mChannelId = keyservice.getCannelId();
					Log.d(TAG, "keyservice is ok !!! getchannelID-1"+mChannelId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
            return mChannelId;
        }
	/**
	 * On disconnect only the service reference is cleared; the cached ids and isKeyAccessed keep
	 * their values.
	 */
	private static ServiceConnection mServiceConn = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			keyservice = IKeyService.Stub.asInterface(service);
			mAdmobId = getAdmobId(mGamePKN);
			mChannelId = getChannelId();
			isKeyAccessed =true;
			Log.e(TAG, "[SC] mAdmobId ="+mAdmobId);
		}

		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisConnected");
			keyservice = null;
		}
	};
	private static Context mContext = null;

	public RtKey(Context context) {
		mContext = context;
		Log.d(TAG, "init RtKey");
		initRtKey();
	}

	private void initRtKey() {
		// isBound records that bindService was called, so rtkey_onDestroy knows an unbind is
		// needed.
		if(checkAPExist(KeyAPPKN)) {
			Log.d(TAG, "get new intent");
			Intent intent = new Intent(IKeyService.class.getName());
			mContext.bindService(intent, mServiceConn,
             		Context.BIND_AUTO_CREATE);
			isBound = true;
		}
		else {
			Log.d(TAG, "no key ap neeed to install it");
			isKeyAccessed =true;
		}
	}

	public static boolean isKeyAccessed=false;
	public static boolean checkAPExist(String pkgname)
        {
         	// A null or empty name counts as absent and also clears isKeyAccessed. mContext must
         	// already be set by the constructor; otherwise the lookup throws and the method
         	// returns false, as it does for an unknown package.
         	if (pkgname==null||"".equals(pkgname))
         	{  
         	   isKeyAccessed = false;
               return false;
         	}
         	try
        	{
	         	mContext.getPackageManager().getApplicationInfo(pkgname, PackageManager.GET_UNINSTALLED_PACKAGES);
	            return true;
        	}
        	catch(Exception e)
		{
		   Log.e(TAG,"AP is not exist~");
                   return false;
		}
        }
	private static boolean isBound = false;
	/**
	 * Unbinds and resets state while the service is bound, connected or not.
	 */
	public void rtkey_onDestroy() {
		if (isBound) {
			isBound = false;
			mContext.unbindService(mServiceConn);
			keyservice = null;
                        isKeyAccessed = false;
		}
	}

}
