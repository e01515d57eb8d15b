/*
 * Main Android activity. It creates an AppCtrl in onCreate and forwards each lifecycle event,
 * activity result, new intent, focus change and back press to it, checking for a missing
 * controller on each forwarded call. It also starts the analytics, ad and attribution libraries.
 * Static helpers let the game send analytics events and keep counters on the analytics user
 * profile.
 */
package com.jalrorel.game.free.montezuma2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.devtodev.analytics.external.DTDTrackingStatus;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.analytics.DTDAnalyticsConfiguration;
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters;
import com.devtodev.analytics.external.people.DTDUserCard;
import com.tapjoy.Tapjoy;
import com.tenjin.android.TenjinSDK;

public class Application extends Activity {

    private AppCtrl gameStarter = null;
    public static Application instance = null;
    public static int pushGift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameStarter = new AppCtrl(this);
        gameStarter.onCreate();
        // instance is set only after the controller's onCreate has run, so code reached from that
        // call still sees the previous or null instance.
        instance = this;
        Game.detailki.clear();
        DTDAnalyticsConfiguration conf = new DTDAnalyticsConfiguration();
        // Ties the analytics user to Utils.getDeviceID, so events from this device share one
        // profile.
        conf.setUserId( Utils.getDeviceID());
        conf.setTrackingAvailability(DTDTrackingStatus.Enable);
        DTDAnalytics.INSTANCE.initialize( "YOUR_DEVTODEV_APP_ID", conf, getApplicationContext());



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != gameStarter) {
            gameStarter.onDestroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != gameStarter) {
            gameStarter.onStart();
        }
        Tapjoy.onActivityStart(this);


    }


    @Override
    protected void onResume() {
        super.onResume();

        if (null != gameStarter) {
            gameStarter.onResume();
        }

        // Runs on every resume, so the attribution connection is attempted each time the activity
        // comes back to the foreground.
        TenjinSDK instance = TenjinSDK.getInstance(this, "YOUR_TENJIN_API_KEY");
        instance.setAppStore(TenjinSDK.AppStoreType.googleplay);
        instance.connect();

    }

    @Override
    protected void onStop() {
        // The ad library is told about the stop before the activity and controller stop. This is
        // the reverse of onStart, where it is told last.
        Tapjoy.onActivityStop(this);
        super.onStop();
        if (null != gameStarter) {
            gameStarter.onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != gameStarter) {
            gameStarter.onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != gameStarter) {
            gameStarter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void start() {
        if (null != gameStarter) {
            gameStarter.start();
        }
    }


    @Override
    public void onBackPressed() {
        // When the controller reports that it handled back, the default behaviour of finishing the
        // activity is skipped.
        if (null != gameStarter && gameStarter.onBackPressed() == true) {
            return; // handled by user code
        }
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != gameStarter)
        {
            gameStarter.onNewIntent(intent);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (null != gameStarter)
        {
            gameStarter.onWindowFocusChanged(hasFocus);
        }
    }


    //Devtodev

    private static final String[] userPropsForAm = {"banners_show_lvl", "rewarded_shown", "inter_shown"};

    public static final int BANNERS_SHOWN_LVL = 0;
    public static final int REWARDED_SHOWN = 1;
    public static final int INTER_SHOWN = 2;

    public static void setD2DSomeUserProp(String key, String value) {
        DTDUserCard.INSTANCE.set(key, value);
    }
    private static final boolean AMPLITUDE_DEBUG = false;


    public static void d2dSendLevelUpEvent(int level) {
        DTDAnalytics.INSTANCE.levelUp(level);
    }


    public static void SendD2DEvent(String Event_name) {


        // Empty names are dropped, and a null name throws because length() is called on it.
        if (Event_name.length() > 0) {
            DTDAnalytics.INSTANCE.customEvent(Event_name);
        }
    }


    public static void SendD2DEvent(String Event_name, DTDCustomEventParameters params) {

        if (Event_name.length() > 0) {
            DTDAnalytics.INSTANCE.customEvent(Event_name, params);
        }
    }


    /**
     * Out-of-range indexes are ignored. Otherwise the stored count is read (0 if absent),
     * incremented, saved and pushed to the user card, so a counter at 4 becomes 5 in both places.
     */
    public static void addD2DSomeUserProp(int prop) {
        if (prop >= 0 && prop < userPropsForAm.length) {
            int n = HCLib.getGlobalProperty(userPropsForAm[prop], 0);
            HCLib.setGlobalProperty(userPropsForAm[prop], ++n);
            HCLib.saveGlobalProperties();
            DTDUserCard.INSTANCE.set(userPropsForAm[prop], n);
        }
    }
}
