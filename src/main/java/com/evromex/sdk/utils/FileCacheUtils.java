/*
 * Holds three storage helpers and a cookie reset. put and get serialize one object to a private
 * app file named PREFIX plus the given name; both are synchronized on the class, so a write and a
 * read never interleave. loadFile runs a FileLoaderTask on the shared Executor. The task copies a
 * file, from ResourceHelper's jar stream if one exists and otherwise by HTTP download, into the
 * cache directory chosen by getFileCacheDir. It then reports through FileLoaderCallback, judging
 * success by whether the file exists. exists checks that same directory.
 */
package com.evromex.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileCacheUtils {

    private static final String PREFIX = "com.evromex.sdk.util.ads.FileCacheUtils";
    private static final String LOGTAG = "FILEUTILS";

    /**
     * Errors are logged and never thrown, so the caller cannot tell whether the cookies were
     * cleared.
     */
    public static void dropAllCookie(Context context) {

        try {

            // On API 22 and above, CookieManager removes and flushes directly. Older versions must
            // create the CookieSyncManager before using CookieManager and sync afterwards so the
            // removal is persisted.
            if (Build.VERSION.SDK_INT >= 22) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieManager.removeExpiredCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }

            D.d("Cookie", "Clean Ok");
        } catch (Throwable e) {
            D.printStackTrace("Cookie", e);
        }

    }

    public static synchronized void put(Object obj, String filename, Context context) {
        // The prefix namespaces stored names: "config" becomes PREFIX + "config". get applies the
        // same prefix, so both must receive the same unprefixed name.
        filename = PREFIX + filename;
        ObjectOutputStream objectOutputStream = null;
        try {
            // Passing null deletes the stored file, so a later get with that name returns null.
            if (obj == null) {
                context.deleteFile(filename);
                return;
            }
            objectOutputStream = new ObjectOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));
            objectOutputStream.writeObject(obj);
            objectOutputStream.close();
        } catch (Throwable e) {
            D.d(LOGTAG, Log.getStackTraceString(e));
        } finally {
            if (objectOutputStream != null)
                try {
                    objectOutputStream.close();
                } catch (Throwable ex) {
                }
        }
    }

    /**
     * Returns null when the file is missing or unreadable, or when it holds a class that cannot be
     * resolved. A non-null result must be cast by the caller.
     */
    public static synchronized Object get(String filename, Context context) {
        Object result = null;
        filename = PREFIX + filename;
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(context.openFileInput(filename));
            result = objectInputStream.readObject();
            return result;
        } catch (Exception ee) {
            Log.w(LOGTAG, "Some exception");
        } finally {
            if (objectInputStream != null)
                try {
                    objectInputStream.close();
                } catch (Throwable ex) {
                }
        }

        return result;
    }

    /**
     * Matches by suffix against every private file name, including names written by put, which all
     * start with PREFIX.
     */
    public static synchronized void deleteFileEndMask(String mask, Context context) {
        try {
            for (String file : context.fileList()) {
                if (file.endsWith(mask)) {
                    context.deleteFile(file);
                }
            }
        } catch (Throwable ex) {
            D.printStackTrace(LOGTAG, ex);
        }
    }

    /**
     * Uses the external cache directory only when storage is mounted and that directory is
     * non-null; otherwise it uses the internal cache. exists, the loader and onCompleted all
     * resolve paths through this method.
     */
    private static File getFileCacheDir(Context context) {
        boolean hasExternalStorage = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) && context.getExternalCacheDir() != null;
        File cacheDir = hasExternalStorage ? context.getExternalCacheDir() : context
                .getCacheDir();
        return cacheDir;
    }

    /**
     * Any exception while building or checking the path counts as the file being absent.
     */
    public static boolean exists(String filename, Context context) {
        boolean result = false;
        try {
            File file = new File(getFileCacheDir(context) + "/" + filename);
            result = file.exists();
        } catch (Exception err) {
        }
        return result;
    }

    public interface FileLoaderCallback {
        void onSuccess(String filename);

        void onFailed(String filename);
    }

    /**
     * Returns at once; the callback fires later from the task's onCompleted.
     */
    public static void loadFile(String filename, String url, Context context, FileLoaderCallback callback) {
        Executor.getInstance().execute(new FileLoaderTask(context, callback, filename, url));
    }

    /**
     * doInBackground returns null only for a non-200 response or a cancellation. Every other path
     * returns the filename, so onCompleted must check the file itself.
     */
    private static class FileLoaderTask extends ThreadTask<String> {

        private FileLoaderCallback mCallback;
        private Context mContext;
        private String filename;
        private String url;

        public FileLoaderTask(Context context, FileLoaderCallback callback, String filename, String url) {
            mContext = context;
            mCallback = callback;
            this.filename = filename;
            this.url = url;
        }

        @Override
        protected String doInBackground() {
            HttpURLConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                in = ResourceHelper.openJarInputStream(filename);

                // The URL is opened only when ResourceHelper supplies no stream, so a bundled copy
                // always takes precedence over the network.
                if (in == null) {
                    URL urlBean = new URL(url);
                    connection = (HttpURLConnection) urlBean.openConnection();
                    connection.connect();

                    // Any status other than 200 returns null, which becomes onFailed(null);
                    // finally still closes and disconnects.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = connection.getInputStream();
                    } else {
                        return null;
                    }
                }
                // FileOutputStream replaces any existing file with this name in the cache
                // directory.
                out = new FileOutputStream(getFileCacheDir(mContext) + "/" + filename);

                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // Cancellation is checked once per chunk of up to 4096 bytes read.
                    if (isCancelled()) {
                        in.close();
                        return null;
                    }
                    out.write(buffer, 0, len);
                }
                return filename;
            } catch (Exception err) {
                Log.e(LOGTAG, "Unable to load file " + filename);
                // A file cut short by the error must not pass for a loaded one.
                if (out != null) {
                    // If the error came before the output file was opened, out is still null and
                    // no file is touched.
                    new File(getFileCacheDir(mContext) + "/" + filename).delete();
                }
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException err) {
                }
                // The connection is released only after both streams are closed.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // onCompleted decides success by whether the file exists
            return filename;
        }

        @Override
        protected void onCompleted(String result) {
            try {
                // A null result means a non-200 response or a cancellation, reported with a null
                // name rather than the filename.
                if (result == null) {
                    if (mCallback != null) {
                        mCallback.onFailed(null);
                    }
                } else {
                    File file = new File(getFileCacheDir(mContext) + "/" + result);
                    // After a caught error the filename is still returned, but the partial file
                    // was deleted, so that case ends here in onFailed(result).
                    if (file.exists()) {
                        if (mCallback != null) {
                            mCallback.onSuccess(result);
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onFailed(result);
                        }
                    }
                }
            } catch (Exception err) {
                D.d("FileCacheUtils", "onPostExecute exception");
            }

        }

        @Override
        protected void onFailed(Throwable e) {}
    }
}
