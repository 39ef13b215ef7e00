/*
 * Starts an ad SDK: the constructor stores the activity in a static field, creates RtKey, and
 * initSDK runs RtAdsGenerateTask. The task creates RtUtility on the UI thread, then polls in the
 * background until RtKey reports the key accessed, reads the channel and AdMob ids, and builds the
 * adaptor and layout. onPostExecute then creates ADGenerator, requests ads and calls resetRtutils,
 * which releases each helper once it reports success. destroySDK cancels the task and tears down
 * whatever is still held. Most state is static, so it is shared by every instance.
 */
package com.valvalio.rtadssdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.valvalio.key.RtKey;
import com.valvalio.utility.RtUtility;

import java.util.Locale;

public class RtAdsSdk 
{
	
	private static String TAG = "RtAdsSdk";
	
	/**
	 * Returned by getVersion().
	 */
	private String VERSION ="v0.0.2460";
	
	private ADAdaptor adAdaptor;
	private ADLayout adlayout;
	private static RtKey rtkey;
	private static RtUtility rtutil; 
	
	public static Activity mainApp;
	
	private static boolean isOverseas = false;
	private static String rtChannelId = "ValvaLio";// default channel
	/**
	 * Nothing in this class sets this flag to true, so isConnectingToInternet returns false
	 * without querying the network, and ADGenerator receives false.
	 */
	private static boolean isNemoAds = false;
	private static String rtAdmobid;
	
	private ADGenerator adgenerator;
	private RtAdsGenerateTask asyncInst;
	
	public RtAdsSdk(Activity mainContainer, int appLayout, String adMobId)
	{
		Log.d(TAG, " InitSDK!!");
		mainApp = mainContainer;
		rtkey = new RtKey(mainApp.getApplicationContext());
		initSDK(appLayout, adMobId); 
	}
	
	 /**
	  * Runs on the task's worker thread; exceptions are logged and not rethrown, so onPostExecute
	  * still runs.
	  */
	 private void RtAdsGenerate(int layoutType,String AdmobId) 
	 {
		Log.d(TAG, "RT AdsGenerate!");
		
	    try 
	    {	   
	    	adAdaptor = new ADAdaptor();
	    	// onPostExecute passes this value to createAds.
	    	isOverseas = true; //default
	    	adAdaptor.setAdKey(AdmobId,isOverseas);
	        Log.d(TAG," RtAdsGenerated!!,"+AdmobId);
	    
	    	adlayout = new ADLayout(); 
	    	adlayout.setLayoutId(layoutType);
	    	
	    	getChannelId();
	    } 
	    catch (Exception ex) 
	    {
	        Log.e(TAG, "Error:" + TAG + ":publisherId is::" + ex.getMessage());
	    }
	 }
	 
	public void initSDK(int appLayout, String adMobId)
	{
		Log.d(TAG, " InitSDK!!");
		
        rtAdmobid = adMobId;
		asyncInst = new RtAdsGenerateTask();
		asyncInst.execute(appLayout); 
	}
	
	public void destroySDK()
	{
		Log.d(TAG, " destroySDK!!");
		
		// cancel(true) interrupts the worker's sleep; the poll loop then sees isCancelled and
		// returns without generating ads.
		if(asyncInst!=null){
			asyncInst.cancel(true);
		}
		
		if(adgenerator!=null){
			adgenerator.cancelAds();
			adgenerator = null;
		}
		
        if(rtkey != null  ) {
        	rtkey.rtkey_onDestroy();
        }
        
        if(rtutil != null  ) {
        	rtutil.rtUtilDestroy();        	
        }
        
	}

	private boolean isConnectingToInternet() 
	{
		  if(isNemoAds){
			  
			  ConnectivityManager connectivity = (ConnectivityManager) mainApp.getSystemService
					  (
						Context.CONNECTIVITY_SERVICE
					   );
		
			  if (connectivity != null) 
			  {
			      // Returns true at the first network in CONNECTED state, logging each network it
			      // checks.
			      NetworkInfo[] info = connectivity.getAllNetworkInfo();
			      Log.d(TAG,"NETWORK CONNECTION IS ON");
			      if (info != null) 
			      {
				       for (int i = 0; i < info.length; i++) 
				       {
				    	   if (info[i].getState() == NetworkInfo.State.CONNECTED) 
				    	   {      		   
				    		    Log.d(TAG, "NETWORK TYPE:" + info[i].getTypeName() + ", STATE:" + info[i].getState());
				    		    return true;
				    	   }
						  Log.d(TAG, "NETWORK TYPE:" + info[i].getTypeName() + ", STATE:" + info[i].getState());
				       }	
			      }
			  }
			  Log.w(TAG, "NO NETWORK CONNECTION");
		  }
		  return false;
	}
	
	 private String getUserLocale() 
	 {
		 	Log.d(TAG,"getUserLocale!!");
	        String userLocale = Locale.getDefault().toString();
	        Log.d(TAG, "USER LOCALE: " + userLocale);
	        return userLocale;
	 }
	 
   
	/**
	 * Waits until the key is accessed, then generates the ads.
	 */
		 
	 private class RtAdsGenerateTask extends AsyncTask<Integer, Void, Boolean> {
		
		@Override
		protected void onPreExecute() {
			Log.d(TAG,"RtAdsGenerateTask onPreExecute!!");
			// Runs on the UI thread before the worker starts, so the default id and RtUtility
			// exist before polling begins.
			rtkey.setDefaultAdmobId(rtAdmobid);
			rtutil = new RtUtility(mainApp.getApplicationContext(), mainApp.getPackageName(), rtAdmobid);	
		}
		
		@Override
		protected Boolean doInBackground(Integer... layoutType) {
			 
			Log.d(TAG,"RtAdsGenerateTask doInBackground()!!" + layoutType[0]);
			
			 // Polls every 100 ms until the key is accessed or destroySDK cancels the task.
			 while(!RtKey.isKeyAccessed && !isCancelled())
			 {
				 try
				 {
					 Thread.sleep(100);
				 }
				 catch (Exception e)
				 {
					 Log.e(TAG, "Error:" + TAG + ":Interrupt::" + e.getMessage());	
				 }
			 }//while
			 // After cancellation, AsyncTask calls onCancelled rather than onPostExecute, so no
			 // ads are created.
			 if (isCancelled()) {
				 return Boolean.TRUE;
			 }
			 
			 // Both ids are read only after the key has been accessed, because the loop above
			 // waits for that.
			 rtChannelId = RtKey.getChannelId();
			 String admobKey = RtKey.getAdmobId(mainApp.getPackageName());

    		 RtAdsGenerate(layoutType[0], admobKey); 
			 
			 return Boolean.TRUE;
		 }
		
		 @Override
		 protected void onPostExecute(Boolean any) {
	         	Log.d(TAG,"RtAdsGenerateTask onPostExecute!!" + any ); 
	         	
	         	// Runs on the UI thread after RtAdsGenerate has set isOverseas.
	         	adgenerator = new ADGenerator(mainApp, getUserLocale(), isNemoAds);
	     		adgenerator.createAds(isOverseas, false);
	     		
	     		resetRtutils();
		 }
	 }
	 
	 
	 public static void resetRtutils()
	 {
	 	Log.d(TAG," reset rtutils!!");
	 	
         // Each helper is released only once it reports completion; clearing the static reference
         // keeps destroySDK from destroying it a second time.
         if(rtkey != null && RtKey.isKeyAccessed ) {
         	Log.d(TAG," rtkey released!!");
         	rtkey.rtkey_onDestroy();
         	rtkey = null;
         	
         }
         
         if(rtutil != null && rtutil.isServSuccess ) {
         	Log.d(TAG," rtutil released!!");
         	rtutil.rtUtilDestroy(); 
         	rtutil = null;
         }
	 
	 }
	 
	 public String getVersion()
	 {
		 return this.VERSION; 
	 }
	 
	 public String getChannelId()
	 {
		 Log.d(TAG,"getChannelId !!! "+rtChannelId); 
		return rtChannelId;		 
	 }
	

} //outer class
