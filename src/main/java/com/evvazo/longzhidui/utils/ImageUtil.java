/*
 * Downloads an image over HttpURLConnection and writes it to a new file in the shared Pictures
 * directory, reporting success as a boolean. Any failure returns false, and an IO error after the
 * file is named deletes that file. The finally block closes both streams and disconnects on every
 * path.
 */
package com.evvazo.longzhidui.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

    /**
     * 下载图片存到系统图片目录，存好返回 true。要在子线程调用
     */
    public static boolean savePic(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!url.startsWith("http")) {
            // An address without an http prefix is treated as a site path, so "/img/a.jpg" becomes
            // HEAD_URL + "/img/a.jpg".
            url = AsyncHttpRequestUtils.HEAD_URL + url;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        File file = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 10 seconds. A stalled server therefore raises an IOException,
            // which returns false instead of blocking the thread indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            // The millisecond timestamp in the name keeps saves made at different milliseconds
            // from overwriting one another.
            file = new File(dir, "lzd_" + System.currentTimeMillis() + ".jpg");
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            // Copies the body in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
