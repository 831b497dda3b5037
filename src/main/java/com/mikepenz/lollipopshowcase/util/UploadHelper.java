package com.mikepenz.lollipopshowcase.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one helper for uploads of component info; AdsActivity lets it go with destroy() when its
 * screen goes.
 */
public class UploadHelper {

    private static UploadHelper instance;

    public static UploadHelper getInstance(Activity activity, Object applications) {
        if (instance == null) {
            instance = new UploadHelper();
        }
        return instance;
    }

    public void destroy() {
        instance = null;
    }

    /**
     * An upload in progress; showProgress puts its dialog on the screen that shows it now.
     */
    public static class UploadComponentInfoTask {

        public boolean isRunning;

        public void showProgress(Activity activity) {
            ProgressDialog.show(activity, null, "Uploading...", true);
        }
    }
}
