/*
 * Sets up the whole process at startup. It creates the one data service handed out through
 * getDataService and starts crash reporting, performance monitoring, analytics and remote logging.
 * It then registers a receiver for DataDownloadService completion broadcasts. If no data is stored
 * yet, it starts an initial download. When a metadata broadcast arrives, a successful check
 * records the time and marks the session as checked. If that check reports a new version, a
 * periodic data download is started. The receiver removes itself after the first metadata
 * broadcast.
 */
package org.telratia.concordance;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.adobe.mobile.Config;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.github.tony19.timber.loggly.LogglyTree;
import com.newrelic.agent.android.NewRelic;

import io.fabric.sdk.android.Fabric;

import org.telratia.concordance.service.DataDownloadService;
import org.telratia.concordance.service.DataService;
import org.telratia.concordance.service.JsonDataServiceImpl;
import org.telratia.concordance.util.PreferencesHelper;

import timber.log.Timber;

public class App extends Application {

    private static final String LOG_TAG = "ConcordApp";

    private DataService dataService;
    private MetadataBroadcastReceiver receiver;

    /**
     * Becomes true only after a successful metadata check and is never reset, so it stays true for
     * the rest of the process.
     */
    private boolean dataUpdateCheckedInThisSession = false;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(LOG_TAG, "App created");

        // Created first because the availability check below depends on it.
        dataService = new JsonDataServiceImpl(getApplicationContext());

		/* Crashlytics implementation */
        Fabric.with(this, new Crashlytics());

		/* Crashlytics core enabled */
        CrashlyticsCore core = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();

        Fabric.with(this, new Crashlytics.Builder().core(core).build());

		/* NewRelic implementation */
        NewRelic.withApplicationToken(getString(R.string.newrelic_token)).start(this);

        // Adobe analytics
        Config.setContext(getApplicationContext());

		/* Loggly implementation */
        Timber.plant(new LogglyTree(getString(R.string.loggly_token)));
        // Applied to Timber at the end of onCreate.
        String tags = "concordance-prod, android, prod, v1.0, build3";

		/* Data download service broadcast receiver */
        IntentFilter filter = new IntentFilter(DataDownloadService.COMPLETED);
        // An intent's categories must all be listed in the filter, so broadcasts that carry
        // DEFAULT only match because it is added here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MetadataBroadcastReceiver();
        // Registered before any download is started below, so completion broadcasts from that
        // download have a listener.
        registerReceiver(receiver, filter);

        /* First start: no concordance data stored yet, so ask for it */
        if (!dataService.isDataAvailable()) {
            Intent dataDownloadIntent = new Intent(this, DataDownloadService.class);
            // DATA_INITIAL marks the first fetch; DATA_PERIODIC is used later, after a metadata
            // check finds a new version.
            dataDownloadIntent.putExtra(DataDownloadService.TYPE, DataDownloadService.DATA_INITIAL);
            startService(dataDownloadIntent);
        }

        Timber.tag(tags);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Passes the app itself as context to the private helper. The helper skips the platform
        // call if the receiver was already removed after a metadata response.
        unregisterReceiver(this);
        Log.i(LOG_TAG, "App terminated");
    }

    public DataService getDataService() {
        return this.dataService;
    }

    public boolean isDataUpdateCheckedInThisSession() {
        return dataUpdateCheckedInThisSession;
    }

    private class MetadataBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "status" counts as failure, and a missing "newVersion" counts as no new
            // version.
            boolean downloadStatus = intent.getBooleanExtra("status", false);
            String type = intent.getStringExtra(DataDownloadService.TYPE);
            boolean newVersion = intent.getBooleanExtra("newVersion", false);

            // Calling equalsIgnoreCase on the constant makes a null type simply not match. Other
            // completion types are ignored and leave the receiver registered.
            if (DataDownloadService.METADATA.equalsIgnoreCase(type)) {
                Log.i(LOG_TAG, "Metadata download - success: " + downloadStatus + ", newVersion: " + newVersion);

                handleDataDownloadResponse(downloadStatus, newVersion, context);

                // Removal happens whether or not the check succeeded, so later metadata broadcasts
                // in this process go unhandled.
                unregisterReceiver(context);
            }
        }
    }

    /**
     * On failure nothing is saved, so the session flag stays false and the stored check date is
     * unchanged.
     */
    private void handleDataDownloadResponse(boolean downloadStatus, boolean newVersion, Context context) {
        if (downloadStatus) {
            PreferencesHelper.saveLastDataCheckDate(this, System.currentTimeMillis());
            dataUpdateCheckedInThisSession = true;

            if (newVersion) {
                Log.i(LOG_TAG, "Requesting data download");
                Intent dataDownloadIntent = new Intent(context, DataDownloadService.class);
                dataDownloadIntent.putExtra(DataDownloadService.TYPE, DataDownloadService.DATA_PERIODIC);
                context.startService(dataDownloadIntent);
            }
        }
    }

    /**
     * Clearing the field makes a second call a no-op. Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private void unregisterReceiver(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = null;
    }
}
