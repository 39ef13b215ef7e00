/*
 * Stand-in for the key app's service (package com.valvalio.key), which is not part of this
 * project: the binder that RtKey reaches through IKeyService. It answers the ad id it holds
 * for a package name (null when it holds none) and its channel id.
 */
package com.valvalio.key;

import java.util.Map;

public class KeyServiceBinder extends IKeyService.Stub {
	private final Map<String, String> mAdIds;
	private final String mChannelId;

	public KeyServiceBinder(Map<String, String> adIds, String channelId) {
		mAdIds = adIds;
		mChannelId = channelId;
	}

	@Override
	public String getAdmobIDbyPackageName(String packageName) {
		return mAdIds.get(packageName);
	}

	@Override
	public String getCannelId() {
		return mChannelId;
	}
}
