/*
 * Callbacks GeneralSettingsView calls to set up each newly inflated settings panel.
 */
package com.ixsarex.getmerated.activities.settings;

import android.view.View;

public interface ProfileSettingsController {

	void initNotificationSettings(View root);
	
	void initPasswordSettings(View root);
	
	void initSocialConnectionsSettings(View root);
}
