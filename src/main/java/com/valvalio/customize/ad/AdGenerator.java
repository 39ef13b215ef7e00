/*
 * Places banner ads in an activity according to a fixed placement mode, which is bottom only as
 * set here. createAd may first replace the global ad key with one read from the app's manifest
 * meta-data for the selected index. When the provider is 0, it either creates RtAdsSdk instances
 * bound to the up and down layout ids, or builds AdView banners, adds them to the holder's layouts
 * and loads them.
 */
package com.valvalio.customize.ad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.valvalio.ad.AdHolder;
import com.valvalio.auer.StarGirl_zh.R;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.rtadssdk.RtAdsSdk;

public class AdGenerator {
	public static final int AD_NONE = 0;
	public static final int AD_TOP = 1;
	public static final int AD_BOTTOM = 2;
	public static final int AD_ALL = 3;
	
	private static int mAdType = AdGenerator.AD_BOTTOM;
	private static boolean mUseRTAdSDK = true;
		
	@TargetApi(9)
	public static void createAd(Activity activity, AdHolder holder,int selected)
	{
		// Nothing happens unless a provider is configured (not -1) and a key string exists.
		if( -1 != Config.AdProvider && null != Config.AdKeyString )
		{
			PackageManager pm = activity.getPackageManager();
			String pkgName = activity.getPackageName();
		
			if( selected >= 0 )
			{
				String key = null;
				try
				{
					ApplicationInfo appInfo = pm.getApplicationInfo(
							pkgName,
							PackageManager.GET_META_DATA);
					// For selected 2 the meta-data name is "ADMOB_KEY_2". Missing meta-data, a
					// missing entry or a failed lookup leaves key null, so the existing key stays.
					key = appInfo.metaData.getString("ADMOB_KEY_" + Integer.toString(selected));
				}
				catch(Exception e) {}
				
				if( null != key )
					Config.AdKeyString = key;
			}			
			
			RelativeLayout adLayoutTop = null;
			RelativeLayout adLayoutBottom = null;
			
			// holder layout index: 0 is the top layout, 1 the bottom one
			if( AD_TOP == mAdType || AD_ALL == mAdType )
				adLayoutTop = holder.getAdLayout(0);
			if( AD_BOTTOM == mAdType || AD_ALL == mAdType )
				adLayoutBottom = holder.getAdLayout(1);
			

			// Only provider 0 is handled; any other provider value creates no ads.
			if( Config.AdProvider == 0 )
			{
				if( mUseRTAdSDK )
				{
					if( AD_TOP == mAdType )
					{
						new RtAdsSdk(activity, R.id.ad_layout_up,Config.AdKeyString);
					}
					if( AD_BOTTOM == mAdType )
					{
						new RtAdsSdk(activity, R.id.ad_layout_down,Config.AdKeyString);
					}
					if( AD_ALL == mAdType )
					{
						new RtAdsSdk(activity, R.id.ad_layout_up,Config.AdKeyString);
						new RtAdsSdk(activity, R.id.ad_layout_down,Config.AdKeyString);
					}
				}
				else
				{
					// The single or top banner uses SMART_BANNER. A second, fixed-size BANNER is
					// created only in AD_ALL mode, for the bottom layout.
					AdView adView_Up = new AdView(activity, AdSize.SMART_BANNER, Config.AdKeyString);
					AdView adView_Down = null;
					if( AD_ALL == mAdType )
						adView_Down = new AdView(activity, AdSize.BANNER, Config.AdKeyString);
					if( AD_TOP == mAdType )
						adLayoutTop.addView(adView_Up);
					if( AD_BOTTOM == mAdType )
						adLayoutBottom.addView(adView_Up);
					if( AD_ALL == mAdType )
					{
						adLayoutTop.addView(adView_Up);
						adLayoutBottom.addView(adView_Down);
					}					
					if( null != adView_Up )
						adView_Up.loadAd( new AdRequest() );
					if( null != adView_Down )
						adView_Down.loadAd( new AdRequest() );					
				}
			}			
		}
	}
}
