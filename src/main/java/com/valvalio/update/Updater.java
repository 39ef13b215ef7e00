/*
 * Asks the update library whether a newer build exists, sending the package name, version, build
 * date and SDK level from Config, with Config.Region choosing the overseas or domestic service.
 * When the reply is "update", the download URL is kept for getUpdateUrl, which returns null until
 * a check succeeds.
 */
package com.valvalio.update;

import android.content.res.Resources;

import com.valvalio.nemogo.jam.NemoFamily_VasLib;
import com.valvalio.nemogo.utility.Config;

import java.io.IOException;

public class Updater {
	
	private String mUpdateUrl = null;
	
	public boolean checkUpdate(Resources res) throws IOException {
		
		boolean bUpdate = false;
		
		String strPackageName = Config.packageName;
		String	 	strVersionName = Config.versionName;
		int     	nVersionCode = Config.versionCode;
		
		String strBuildTS = Config.buildDate;
		int androidversion = android.os.Build.VERSION.SDK_INT;
		String strAndroidSystem = String.valueOf(androidversion);
		NemoFamily_VasLib update = null;
		int nRegion = Config.Region;
		
		// the second argument selects the overseas update service
		if (nRegion ==NemoConstant.OVERSEA_VERSION )
		{
		 update = new NemoFamily_VasLib(Config.NemoTest, true);
		}
		else
		{
			update = new NemoFamily_VasLib(Config.NemoTest, false);
		}
		
		String result = update.NemoFamily_Update(strPackageName, strVersionName,
				nVersionCode+"", strBuildTS, strAndroidSystem);
		
		// Any other reply, including null, leaves the result false and keeps whatever URL was
		// stored before.
		if("update".equals(result)){
			
			bUpdate = true;
			mUpdateUrl = update.getUpdateURL();


		}

		return bUpdate;
	}

	public String getUpdateUrl(){
		return mUpdateUrl;
	}

}
