// Stand-in for the offer wall's publisher SDK (com.cybeto.sdk): one offered app, as the caller defines it.
package com.cybeto.sdk.publisher.appoffer;

import org.json.JSONObject;

import java.net.URL;

public interface AppOffer {
	enum IconUrlSize {
		SMALL, LARGE
	}

	enum State {
		NOT_CONNECTED, NOT_CONNECTED_PENDING_INSTALL, CONNECTED
	}

	String getLocalizedShortName();

	String getLocalizedName();

	String getLocalizedDescription();

	String getId();

	URL getIconUrl(IconUrlSize iconUrlSize);

	State getState();

	int getPriority();

	boolean isShowGameWallTitle();

	JSONObject toJson();
}
