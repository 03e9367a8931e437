package com.ixletec.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Helpers for locating and validating cached zpak files on external storage.
 */
public final class ZpakCache {
    /**
     * Gates only the invalid-URL logs in buildCachePath; the folder-creation error below is logged
     * regardless.
     */
    private static boolean logEnabled = false; 

    /**
     * Builds the file URL under which a zpak file is cached on
     * external storage, creating the content folder if needed.
     * 
     * @param url URL of the zpak file. 
     * @param packageName Package name of the application. 
     * @return the file URL of the cached zpak file, or null if the URL does not name a zpak file.
     */
    public static String buildCachePath(String url, String packageName) {
        StringBuffer cachePath = new StringBuffer("file://");
        String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        cachePath.append(externalDir).append("/Android/data/").append(packageName).append("/files/content/");
        String fileName = null,appCacheDir = null;
        if (null != url) {
            // split drops trailing empty strings, so "a/b/" ends in "b", and a URL made only of
            // slashes yields an empty array.
            String urlStrs[] = url.split("/");
            if (urlStrs != null && urlStrs.length != 0) {
            	// Any last segment ending in "zpak" is accepted, with or without a dot before it.
            	if (urlStrs[urlStrs.length-1].endsWith("zpak")) {
                    fileName = urlStrs[urlStrs.length-1];
            	} else {
                    if (logEnabled) Log.e("Utility", "invalid URL");
                    fileName = null;
            	}
            } else {
                if (logEnabled) Log.e("Utility", "invalid URL");
                fileName = null;
            }
        }    
        String finalPath = null;
        // A null url also ends here, since fileName stays null.
        if (null == fileName) {
            return null;
        } else {
            cachePath.append(fileName);
        	// The folder is created from this literal path, while the returned URL is built from
        	// the external storage directory above.
        	appCacheDir = "/sdcard/Android/data/"+packageName+"/files/content/";
            if (isExternalStorageMounted()) {
            	File parentFolder = new File(appCacheDir);
                if (!parentFolder.exists()) {
                    try {
                        // mkdirs reports failure by returning false, which is not checked; the URL
                        // is returned even when the folder does not exist.
                        parentFolder.mkdirs();
                    } catch (Exception e){
                        Log.e("Utility", "fail to create folder");
                    } 
                }
            }
            finalPath = cachePath.toString();
            return finalPath;
        }
    }
    
    /**
     * Function for checking if the external 
     * storage is mounted 
     * 
     * @return true if the external storage is mounted.
     */
    private static boolean isExternalStorageMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else {
          return false;
        }
    }
    
    /**
     * Function for checking if zpak file is valid or not
     * 
     * @param url URL of the file.
     * @return true if zpak file is valid.
     */
    public static boolean isZpakValid(String url) {
        
        boolean isOK = false;
        // An unmounted card, or a missing or empty file, yields false without opening the archive.
        if (!isExternalStorageMounted() || !isLocalFileReady(url)) {
            return false;
        }
        ZipFile zipFile = null;
        try {
            // Valid means only that the file opens as a zip archive; no entries are read.
            zipFile = new ZipFile(ZpakCache.toLocalPath(url));
            isOK = true;
        } catch (ZipException e) {
        } catch (IOException e) {
        } finally {
            // A failure to close is ignored and does not change the result.
            try {
                if (null != zipFile) {
                    zipFile.close();
                }                    
            } catch (IOException e) {
            }
        }    
        return isOK;
    }    
    
    /**
     * Function for converting URL of the local file 
     * to local file path (the part after "file:///mnt", or the URL's
     * path when it does not begin with that prefix)
     * 
     * @param url URL of the local file.
     * @return local file path
     */
    public static String toLocalPath(String url) {
        String path = null;
        if (null != url) {
            String prefix = "file:///mnt";
            String [] urlStrs = url.split(prefix);
            path = (urlStrs.length > 1) ? urlStrs[1] : URI.create(url).getPath();
        }    
        return path;
    }    

    /**
     * Function for checking if the local file
     * exists and is not empty. 
     * 
     * @param url URL of the local file.
     * @return true if local file is ready.
     */
    private static boolean isLocalFileReady(String url) {
        boolean ready = false;
        if (null != url) {
            if (!isExternalStorageMounted()) {
                return false;
            }
            URI uri;
            try {
                // Precondition: url is an absolute "file:" URI with no query or fragment, which
                // the File constructor otherwise rejects with IllegalArgumentException.
                uri = new URI(url);
                File file = new File(uri);
                // A zero-length file counts as not ready.
                if (file.exists() && file.length() > 0) {
                    ready = true;
                }
            } catch (URISyntaxException e) {
            }
        }    
        return ready;
    }    
    
}
