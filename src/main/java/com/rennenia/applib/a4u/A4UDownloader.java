/*
 * Runs as a started service. onStartCommand builds the list address from the configured A4U URL
 * plus the numeric APP_TYPE extra, then moves the network work to a new thread so the main thread
 * never blocks. That thread calls fetch, which reads the whole HTTP 200 body, and commits the text
 * under AppsForYouConfig.A4U_LIST. An IOException is logged and leaves the stored text as it was.
 * Each start stops the service by its own startId once its thread ends.
 */
package com.rennenia.applib.a4u;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.rennenia.applib.logic.AppLibConfig;
import com.rennenia.applib.logic.AppsForYouConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the free-apps list for the app type given as the byte extra "APP_TYPE" from the A4U
 * server, on its own worker thread, and stores it where AppsForYouConfig reads it. A failed fetch
 * keeps the last list.
 */
public class A4UDownloader extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The byte is appended as a decimal number: an address "X" with type 2 becomes "X2". A
        // missing extra appends 0.
        final String url = AppLibConfig.getInstance(this).getA4UUrl() + intent.getByteExtra("APP_TYPE", (byte) 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PreferenceManager.getDefaultSharedPreferences(A4UDownloader.this).edit()
                            .putString(AppsForYouConfig.A4U_LIST, fetch(url)).commit();
                } catch (IOException e) {
                    AppLibConfig.logWarn("A4U list not fetched: " + e);
                }
                // stopSelf(startId) stops the service only if no later start has arrived, so a
                // newer start's thread is not cut off.
                stopSelf(startId);
            }
        }).start();
        // The system does not recreate the service after killing it, so a lost fetch waits for the
        // next start.
        return START_NOT_STICKY;
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 becomes an IOException, so the caller keeps the previous
            // list.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are gathered first and decoded once, so a UTF-8 character split across two
            // 4096-byte reads still decodes whole.
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on every exception path, so the connection is released either
            // way.
            connection.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
