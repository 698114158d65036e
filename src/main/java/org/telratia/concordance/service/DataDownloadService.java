/*
 * Background IntentService that downloads one concordance file per incoming intent. The TYPE extra
 * selects the file and URL under the configured base location. The response is streamed into the
 * app's files directory through an AtomicFile. A COMPLETED broadcast then carries the type and the
 * success flag. For metadata downloads, the broadcast also says whether the app's DataService sees
 * a newer version. Periodic downloads are saved as concordance.json.new, so the file in use is not
 * overwritten.
 */
package org.telratia.concordance.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.AtomicFile;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.telratia.concordance.App;
import org.telratia.concordance.R;

import timber.log.Timber;

/**
 * Downloads concordance data from a Web server.
 */
public class DataDownloadService extends IntentService {

    private static final String LOG_TAG = "DataDownloadService";

    /**
     * COMPLETED is the action of the result broadcast; the next three values are the accepted
     * values of the TYPE extra.
     */
    public static final String COMPLETED = "success";
    public static final String DATA_INITIAL = "data_initial";
    public static final String DATA_PERIODIC = "data_periodic";
    public static final String METADATA = "metadata";

    public static final String TYPE = "type";

    public DataDownloadService() {
        super("ConcordanceDataDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileType = intent.getStringExtra(TYPE);
        // The download runs synchronously on the service's worker thread, so the broadcast below
        // is sent only after it has finished or failed.
        boolean status = downloadData(fileType);
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(COMPLETED);
        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notificationIntent.putExtra(TYPE, fileType);
        notificationIntent.putExtra("status", status);
        // The version check runs after the metadata file has been written, so it compares against
        // the fresh copy when the download succeeded.
        if (METADATA.equalsIgnoreCase(fileType)) {
            notificationIntent.putExtra("newVersion", getDataService().isNewVersionAvailable());
        }
        sendBroadcast(notificationIntent);
    }

    /**
     * Downloads the actual concordance data.
     * @param fileType type of file to download
     * @return status of file download. true if completed successfully otherwise false
     */
    private boolean downloadData(String fileType) {
        String baseDownloadUrl = getString(R.string.concordance_data_location);
        // For an unrecognised or null type, both names stay empty; new URL("") then throws, and
        // the download reports false.
        String fileName = "";
        String downloadUrl = "";

        if (METADATA.equalsIgnoreCase(fileType)) {
            fileName = "metadata.json";
            downloadUrl = baseDownloadUrl + File.separator + fileName;
        }
        else if (DATA_INITIAL.equalsIgnoreCase(fileType)) {
            fileName = "concordance.json";
            downloadUrl = baseDownloadUrl + File.separator + fileName;
        }
        else if (DATA_PERIODIC.equalsIgnoreCase(fileType)) {
            fileName = "concordance.json";
            downloadUrl = baseDownloadUrl + File.separator + fileName;
            // Only the local name gets the suffix; the URL still targets concordance.json, so the
            // copy lands beside the live file until it is swapped in.
            fileName += ".new";
        }

        return downloadData(downloadUrl, fileName);
    }

    /**
     * Downloads a file from the specified URL.
     * @param downloadUrl File path
     * @param destFileName destination filename
     * @return status of file download. true if completed successfully otherwise false
     */
    private boolean downloadData(String downloadUrl, String destFileName) {
        boolean complete = false;
        InputStream input = null;
        AtomicFile afile = null;
        FileOutputStream output = null;
        try {
            Log.i(LOG_TAG, "Starting download of file : "+destFileName);
            URL url = new URL(downloadUrl);
            File f = new File(getApplicationContext().getFilesDir(), destFileName);
            // AtomicFile keeps the destination unchanged until finishWrite commits, so a
            // half-written download never replaces an existing file.
            afile = new AtomicFile(f);
            input = HttpInstrumentation.openConnection(url.openConnection()).getInputStream();

            output = afile.startWrite();
            byte[] buffer = new byte[4096];
            int readSize;
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while((readSize = input.read(buffer)) != -1){
                output.write(buffer,0,readSize);
            }

            afile.finishWrite(output);
            complete = true;

            Log.i(LOG_TAG, "Completed download of file");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error during download - " + e.getMessage());
            Timber.w("Error during download - " + e.getMessage());
            Analytics.trackAction("concord.ErrorDetected", null);
            Answers.getInstance().logCustom(new CustomEvent("ErrorDetected"));

            // output is non-null only once startWrite succeeded; URL or connection failures happen
            // earlier and leave nothing to roll back.
            if (afile != null && output != null) {
                afile.failWrite(output);
            }
        } finally {
            // Only the input stream needs closing here, because finishWrite or failWrite handles
            // the output stream.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        return complete;
    }

    /**
     * Gets the data service.
     * @return data service
     */
    private DataService getDataService() {
        // Relies on the application object being an App instance.
        return ((App)getApplication()).getDataService();
    }
}
