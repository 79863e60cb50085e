/*
 * Static helpers shared across the app: labels read from default shared preferences, alert
 * dialogs, a network check, share parameters, and an image cache that downloads a URL once into
 * app-private storage and decodes it into a Bitmap. addAllNumbers fills characterMap and builds
 * imageGetter, which turns digit and percent sources in Html text into drawables sized for the
 * screen. It also stores the context in localContext, which imageGetter and showRequest read
 * later, so it must run before either is used. All state lives in static fields.
 */
package com.priteren.reversi.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;

import com.priteren.reversi.R;
import com.priteren.reversi.activities.MainScreen;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class Utils {
	/**
	 * Screen size category from the configuration, set by addAllNumbers and compared against the
	 * SCREENLAYOUT_SIZE constants inside imageGetter.
	 */
	public static int layoutSize;
	public static Html.ImageGetter imageGetter = null;
	private static SharedPreferences sharedpref = null;
	/**
	 * Maps a one-character source ("0" to "9" or "%") to its drawable id; filled only on the first
	 * addAllNumbers call, while the map is still empty.
	 */
	public static HashMap<String,Integer> characterMap = new HashMap<String, Integer>();
	static Context localContext;
	/**
	 * Shows a dialog with the given message, a title read from the preference stored under
	 * "Alert", and an OK button that only closes it; any exception while building or showing the
	 * dialog is logged and swallowed.
	 */
	public static void showPostiveAlert(Context context,String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(Utils.getLabelsfromSharedPref(context, "Alert"));
			builder.setMessage(message);
			builder.setPositiveButton("OK", null);
			builder.show();	
		} catch (Exception e) {
			Logger.logException("Utils", e);
		}

	}
	/**
	 * Returns the string saved under label in the default preferences, or null when the key is
	 * absent. The preferences object is cached in sharedpref, and on a missing key it is fetched
	 * again before the lookup.
	 */
	public static String getLabelsfromSharedPref(Context context,String label){
		
		if(sharedpref == null){
			sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
		}
		if(!sharedpref.contains(label))
			sharedpref= PreferenceManager.getDefaultSharedPreferences(context);
		String translated=sharedpref.getString(label, null);
		return translated;
		
	}
	
	public static void addAllNumbers(Context passedContext){
		
		// Guard so a second call neither refills the map nor replaces localContext or imageGetter.
		if(characterMap.size() == 0){
			localContext = passedContext;
			characterMap.put("0", R.drawable.imgselect0);
			characterMap.put("1", R.drawable.imgselect1);
			characterMap.put("2", R.drawable.imgselect2);
			characterMap.put("3", R.drawable.imgselect3);
			characterMap.put("4", R.drawable.imgselect4);
			characterMap.put("5", R.drawable.imgselect5);
			characterMap.put("6", R.drawable.imgselect6);
			characterMap.put("7", R.drawable.imgselect7);
			characterMap.put("8", R.drawable.imgselect8);
			characterMap.put("9", R.drawable.imgselect9);
			characterMap.put("%", R.drawable.imgselectpercentage);
			layoutSize = localContext.getResources().getConfiguration().screenLayout;
	        // The mask keeps only the size bits of screenLayout, so the value can be compared
	        // directly with SCREENLAYOUT_SIZE_LARGE and the others.
	        layoutSize = layoutSize & Configuration.SCREENLAYOUT_SIZE_MASK;
			imageGetter = new Html.ImageGetter(){
				// Called for each img source in Html text. Large screens get 20 by 30 dp and extra
				// large 30 by 40 dp, converted to pixels with rounding; other sizes keep the
				// drawable's intrinsic size. For example, at density 1.5 a large screen gives w =
				// (int)(20*1.5+0.5) = 30 and h = (int)(30*1.5+0.5) = 45.
				public Drawable getDrawable(String source)
				{
					Drawable d;
					try {
						if(characterMap.containsKey(source)){
							d= localContext.getResources().getDrawable(characterMap.get(source));
							
							 if (layoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
							          int HEIGHT = 30;
							          int WIDTH = 20;
							    		final float scale = MainScreen.dp.density;
							    		int h = (int) (HEIGHT * scale + 0.5f);
							    		int w = (int) (WIDTH * scale + 0.5f);
								 		d.setBounds(0, 0, w, h);
						      	}
						     else if (layoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
								 d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
						      	}
							 else if (layoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
						          int HEIGHT = 40;
						          int WIDTH = 30;
						    		final float scale = MainScreen.dp.density;
						    		int h = (int) (HEIGHT * scale + 0.5f);
						    		int w = (int) (WIDTH * scale + 0.5f);
							 		d.setBounds(0, 0, w, h);
						      	}
							 else{
								 d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
						      	}
							
			      	       }else{
			      	    		// A source with no entry in characterMap falls back to the 0 image
			      	    		// at its intrinsic size.
			      	    		d= localContext.getResources().getDrawable(R.drawable.imgselect0);
						   		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

			      	    	}
			      	    } catch (Exception e) {
			      	    	Logger.logException("Utils", e);
			      	    	// Any error while loading or sizing also falls back to the 0 image, so
			      	    	// the text still gets a drawable.
			      	    	d= localContext.getResources().getDrawable(R.drawable.imgselect0);
			      	    	d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			      	    }

			      	    return d;
			      	}
			      };
			}
		
	}
	
	/**
	 * Returns a new Bundle holding fixed caption, name and link strings; the empty catch means the
	 * Bundle is returned as far as it was filled.
	 */
	public static Bundle getFacebookBundle()
	{
		Bundle params = new Bundle();
		try {
		    params.putString("caption", "eReversi for Android");
			params.putString("name", "I'm using eReversi app for Android " );
            params.putString("link", "http://goo.gl/S6EY3");
		} 
		catch (Exception e) 	{
		}
		return params;
	}
	
	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected; a null active network or any exception gives false.
	 */
	public static boolean checkInternetConnection(Context passedContext)
	{
		boolean isConnected=false;
		try
		{
			ConnectivityManager conMgr =  (ConnectivityManager)passedContext.getSystemService (Context.CONNECTIVITY_SERVICE);
			if ( conMgr.getActiveNetworkInfo() != null
					&& conMgr.getActiveNetworkInfo().isAvailable()
					&& conMgr.getActiveNetworkInfo().isConnected () ) 
			{
				isConnected=true;
			}
		} catch (Exception e) {
			Logger.logException("Util", e);
		}
		return isConnected;
	}
	
	
	/**
	 * Makes sure the image at thumbURL is cached, then decodes the cached file. The file name is
	 * the text after the last slash, taken only when the URL has both a slash and a dot, so
	 * "a/b/logo.png" gives "logo.png". A null URL returns null without any download.
	 */
	public static Bitmap getBitmap(String thumbURL, Context context,boolean ignore) {
		
		Bitmap bi  = null;
		try {
			
			String fileName="";
			if(thumbURL!=null)
			{
				if(thumbURL.contains("/")&& thumbURL.contains(".")){
					fileName = thumbURL.substring(thumbURL.lastIndexOf("/")
					          + 1, thumbURL.length());
				}
				cacheImage(thumbURL, context);
				bi = getBitmap(fileName, context);
			}
		} catch (Exception e) {
			Logger.logException("Util", e);
		}
		return bi;
	}
	
	/**
	 * Reads an app-private file in 1 MB chunks into memory, then decodes the whole byte array in
	 * one pass with inPurgeable set. If the file cannot be opened or read, the exception is logged
	 * and null is returned; decodeByteArray also gives null for data it cannot decode.
	 */
	public static Bitmap getBitmap(String fileName,Context context)
	{
		Bitmap result = null;
		FileInputStream fis = null;
		try {
			
			try {
				
				fis = context.openFileInput(fileName);
				
			} catch (Exception e) {
				Logger.logException("Util", e);
			}
			ByteArrayOutputStream baos = null;
			try{
				
				baos = new ByteArrayOutputStream();
				byte[] byteBuffer = new byte[1024*1024];
				int length = 0;
				try
				{
					while ((length=fis.read(byteBuffer,0,1024*1024)) != -1)
					{
						baos.write(byteBuffer, 0, length);
					}
					byteBuffer = baos.toByteArray();
					baos.close();
					fis.close();
					
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPurgeable = true;
					
					result = BitmapFactory.decodeByteArray(byteBuffer, 0, byteBuffer.length,opt);
					byteBuffer = null;
					
				}
				catch (Exception e) {
					Logger.logException("Util", e);
				}
			}
			catch (Exception e) {
				Logger.logException("Util", e);
			}
			
			
		} catch (Exception e) {
			Logger.logException("Util", e);
		}
		return result;
	}
	
	
	/**
	 * Downloads thumbURL into an app-private file named by the same last-slash rule as getBitmap,
	 * unless that file already opens, in which case the stream is closed and nothing is fetched.
	 * The whole response is buffered in memory before being written with MODE_PRIVATE, which
	 * replaces any file of that name.
	 */
	public static void cacheImage(String thumbURL,Context context) {
		
		FileInputStream	fis = null;
		
		try {
			
			String fileName="";
			if(thumbURL!=null)
			{
				if(thumbURL.contains("/")&& thumbURL.contains(".")){
					fileName = thumbURL.substring(thumbURL.lastIndexOf("/")
					          + 1, thumbURL.length());
				}
			}
			try {
				fis = context.openFileInput(fileName);
			}
			catch (Exception e) {
			}
			if(fis != null){
				fis.close();
				return;
			}
			if(fis == null){
		
				// The cast expects getContent to return a stream; a ClassCastException or a
				// network error is logged by the outer catch and no file is written.
				InputStream is = (InputStream) new URL(thumbURL).getContent();
				
				ByteArrayOutputStream baos = null;
				try{
					
					baos = new ByteArrayOutputStream();
					byte[] byteBuffer = new byte[1024*1024];
					int length = 0;
					try
					{
						while ((length=is.read(byteBuffer,0,1024*1024)) != -1)
						{
							baos.write(byteBuffer, 0, length);
						}
						byteBuffer = baos.toByteArray();
						baos.close();
						is.close();
					    FileOutputStream fosInternal = context.openFileOutput(fileName, Context.MODE_PRIVATE);
					    fosInternal.write(byteBuffer);
					    fosInternal.close();
						
					}
					catch (Exception e) {
						Logger.logException("Util", e);
					}
				}
				catch (Exception e) {
					Logger.logException("Util", e);
				}
			}
		} catch (Exception e) {
			Logger.logException("Util", e);
		}
	}
	/**
	 * Builds the dialog on localContext, so addAllNumbers must have run first.
	 */
	public static void showRequest() {
		AlertDialog.Builder builder = new AlertDialog.Builder(localContext);
		builder.setTitle("");
		builder.setMessage("Alert");
		AlertDialog dialog=builder.create();
		dialog.show();
	}

}
