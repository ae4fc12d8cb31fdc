package com.calranor.jd.refreshgallery;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * Asks the system media scanner to index a saved image so it appears in the gallery.
 */
public class Gallery 
{
	public static void refresh(Context context, String imgPath) 
	{
	    if(Build.VERSION.SDK_INT >= 19) 
	    {
	    	// à partir d'Android 4.4, on doit utiliser un MediaScannerConnection
	    	String[] toBeScanned = new String[] { imgPath};
	    	// Null MIME types let the scanner infer the type from the extension; the null callback
	    	// means no completion notice.
	    	MediaScannerConnection.scanFile(context, toBeScanned, null, null);
	    }
	    else
	    {
	    	/*
	    	 * avant Android 4.4, on mouline tout seul comme des grands tapant sauvagement dans les 
	    	 * internaux d'Android ... oh ça va, hein!
	    	 */
	    	File file = new File(imgPath);
	        // imgPath must have a parent directory, since getParentFile() returns null otherwise.
	        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED
	                , Uri.fromFile(file.getParentFile())));
	    }
	}
}
