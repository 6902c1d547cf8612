package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The game's stand-in (a host program, not rebuilt): registers the game's package in Robolectric's
 * package manager with an application icon and a launcher activity, as a phone with the game has.
 */
final class GameStandIn {
	static final String PACKAGE = "com.tgb.angry.prisoner.shootcop";
	static final int ICON = 0x7f020001;
	static final ComponentName LAUNCHER = new ComponentName(PACKAGE, PACKAGE + ".Main");

	static void install() throws Exception {
		PackageInfo game = new PackageInfo();
		game.packageName = PACKAGE;
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = PACKAGE;
		game.applicationInfo.icon = ICON;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(game);
		pm.addActivityIfNotPresent(LAUNCHER);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(LAUNCHER, launcher);
	}
}
