/*
 * Downloads the file named by the "url" extra into an antstore/download folder on external
 * storage, running on the IntentService worker thread.
 */
package com.nornerix.app.antstore.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import com.nornerix.app.antstore.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载新版本安装包到 /antstore/download
 */
public class UpdateVersionService extends IntentService {

    public UpdateVersionService() {
        super("UpdateVersionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/antstore/download",
                url.substring(url.lastIndexOf('/') + 1));
        // Both streams are closed by try-with-resources, and any exception is only logged.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Utils.sysout(e);
        }
    }
}
