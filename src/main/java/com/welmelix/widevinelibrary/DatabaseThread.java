package com.welmelix.widevinelibrary;

import android.content.Context;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks the licence database and posts only its failures: what=1 with a
 * DetectedDeviceTimeModifiedException when the device clock is behind the last time the database
 * recorded, what=2 with a DatabaseDecryptException when the database cannot be read.
 */
class DatabaseThread extends Thread {
    private final Context context;
    private final Handler handler;

    DatabaseThread(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        String lastDate;
        try {
            LicenseDatabase database = new LicenseDatabase(context);
            lastDate = database.getLastDate();
            database.close();
        } catch (Exception e) {
            // Any failure to open or read is posted as what=2, and the clock is then not checked.
            handler.obtainMessage(2, new DatabaseDecryptException(e)).sendToTarget();
            return;
        }
        String now = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        // Fixed-width yyyyMMddHHmm text orders as time does, so a string compare suffices; with no
        // records nothing is posted.
        if (lastDate != null && now.compareTo(lastDate) < 0) {
            handler.obtainMessage(1, new DetectedDeviceTimeModifiedException(
                    "The device time " + now + " is behind the last licence time " + lastDate)).sendToTarget();
        }
    }
}
