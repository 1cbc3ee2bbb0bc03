package com.brireto.gotnews;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Image file cache in an imgcache folder under the context's cache dir. With AppGotNews that may
 * be on external storage.
 */
public class FileCache {
    
	private File cacheDir;
    
    public FileCache(Context context) {
    	
        // find the dir to save cached images
        this.cacheDir = new File(context.getCacheDir(), "imgcache");
        
        // check and remove old directories
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	// Deletes the GoTNews_cache folder at the external storage root if it exists.
        	File oldDir = new File(Environment.getExternalStorageDirectory(), "GoTNews_cache");
        	if (oldDir.exists()) {
        		// remove all files inside
        		this.clear(oldDir);
        		// remove old directory
        		oldDir.delete();
        	}
        }
    }
    
    public void clear() {
    	this.clear(this.cacheDir);
    }
    
    /**
     * Deletes only direct children, so a non-empty subfolder stays. Delete failures are ignored.
     */
    public void clear(File path) {
        File[] files = path.listFiles();
        if (files != null) {
	        for (File f :files)
	            f.delete();
        }
    }
    
    /**
     * Creates the folder on demand, so clear() may run before it exists.
     */
    public File getCacheDir() {
    	if (!this.cacheDir.exists()) {
    		this.cacheDir.mkdirs();
    	}
    	return this.cacheDir;
    }

    public File getFile(String url) {
    	
        // identify images by their encoded URL, falling back to the hashcode
        String filename;
		try {
			filename = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.w("FileCache", e);
			filename = String.valueOf(url.hashCode());
		}
        
        return new File(this.getCacheDir(), filename);
        
    }
}
