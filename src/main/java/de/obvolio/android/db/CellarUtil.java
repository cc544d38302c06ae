package de.obvolio.android.db;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import de.obvolio.android.model.CellarStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Util Class for Importexport of Cellars.
 *
 */
public class CellarUtil
{
	private static final String TAG = "CellarUtil";

	/**
	 * Load the cellarStorage from Database by giving the stored id within the
	 * Intent
	 * 
	 * @param context
	 * @param intent
	 */
	public static CellarStorage getStorageFromIntent(Context context, Intent intent) 
	{
		CellarStorage cellarStorage = null;

		// Returns null when there is no intent or it carries no "id" extra.
		if (intent != null && intent.hasExtra("id")) 
		{
		    DBAdapter dba = new DBAdapter(context);
		    dba.open();
		    cellarStorage = dba.getStorage(intent.getExtras().getLong("id"));
		    dba.close();
		}
		return cellarStorage;
	}
	
	/**
	 * import the contents from the give ZIP file handle into the Database and return
	 * the imported storages as list.
	 * 
	 * @param zip
	 */
	public static List<CellarStorage> importFromXml(Context ctx, ZipFile zip)
	{
		ZipTransporter zt = new ZipTransporter();
		List<CellarStorage> storages = zt.importFromXml(ctx, zip);
		return storages;
	}

	/**
	 * Write (export) all storages within the Database as XML to the
	 * given ZIP file handle.
	 * 
	 * @param ctx
	 * @param zos
	 * @return true if export was successful, otherwise false.
	 */
	public static boolean exportAsXml(final Context ctx, final ZipOutputStream zos) 
	{
	    DBAdapter dba = new DBAdapter(ctx);
	    dba.open();
	    // The storages are loaded and the database closed before any ZIP writing starts, so the
	    // export works from this list only.
	    List<CellarStorage> storages = dba.getAllStorages();
	    dba.close();
	    
	    ZipTransporter zt = new ZipTransporter();
	    return zt.exportAsXml(zos, storages);
	}
	
	/**
	 * Write the string data to a local file within applications context.
	 * 
	 * @param ctx
	 * @param data
	 * @param outputPathname
	 * @return true if written successfully, otherwise false.
	 */
	public static boolean writePrivateFile(final Context ctx, final String data, final String outputPathname)
	{
        boolean flag = false;
        FileOutputStream fos = null;
        try
        {
    		// MODE_PRIVATE replaces any existing file of that name rather than appending.
    		fos = ctx.openFileOutput(outputPathname, Context.MODE_PRIVATE);
    		fos.write(data.getBytes("UTF-8"));
    		fos.flush();
    		// Only set after write and flush both succeed; a later close failure is logged but
    		// leaves the result true.
    		flag = true;
        }
        catch (Exception ex)
        {
            Log.e(TAG, "failed to write file " + outputPathname + ": " + ex.getMessage());
        }
        finally
		{
	        try
			{
	    		if (fos != null)
	    		{
	    			fos.close();
	    		}
			}
	        catch (IOException ioex)
	        {
	            Log.e(TAG, "failed to close file " + outputPathname + ": " + ioex.getMessage());
			}
		}
		return flag;
	}
	
	/**
	 * Imports the contents of the given ZIP file into the Database and returns
	 * the list of imported storages.
	 *  
	 * @param path
	 */
	public static List<CellarStorage> importFromZipFile(final Context ctx, final String path) 
	{
		// Stays null when the archive can't be opened or read.
		List<CellarStorage> storages = null;
		ZipFile zip = null;
		try 
		{
			zip = new ZipFile(new File(path));
			storages = importFromXml(ctx, zip);
			
		} catch (ZipException e) {
			Log.e(TAG, "cannot extract from ZIP " + path + ": " + e.getMessage());

		} catch (IOException e) {
			Log.e(TAG, "cannot read from ZIP " + path + ": " + e.getMessage());

		} finally {
			// The archive is closed whether or not the import succeeded.
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					Log.e(TAG, "cannot close ZIP archive: " + path);
					e.printStackTrace();
				}
			}
		}
		return storages;
	}

	/**
	 * Exports all Storage items within the Database and all referenced images into
	 * the file system as zipped archive.
	 * 
	 * @param ctx
	 * @return true if export is successful.
	 */
	public static boolean exportAsZipFile(final Context ctx) 
	{
		boolean flag = false;
		// Without mounted external storage, nothing is written and false is returned.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
		{
			long time = new Date().getTime();
			String timeString = Long.toString(time);
			File esd = Environment.getExternalStorageDirectory();
			// The millisecond timestamp gives each export its own name, e.g.
			// keller-meister-<millis>.zip.
			File zipPath = new File(esd, "keller-meister-" + timeString + ".zip");
			ZipOutputStream zos = null;
			
			try 
			{
				esd.mkdirs();
				zos = new ZipOutputStream(new FileOutputStream(zipPath));
				flag = CellarUtil.exportAsXml(ctx, zos);
			} 
			catch (FileNotFoundException fnfe) 
			{
				Log.e(TAG, "cannot write ZIP file " + zipPath + ": " + fnfe.getMessage());
			} 
			finally 
			{
				if (zos != null) 
				{
					try 
					{
						// finish() writes the ZIP central directory; without it the archive can't
						// be read back.
						zos.finish();
						zos.flush();
						zos.close();
					} 
					catch (IOException e) 
					{
						Log.e(TAG, "cannot write ZIP file " + zipPath + ": " + e.getMessage());
						flag = false;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Write the referenced label image to the Zip File.
	 * 
	 * @param storage
	 * @param zos
	 */
	public static boolean copyLabelImage(final CellarStorage storage, final ZipOutputStream zos) 
	{
		// Only the file name goes into the archive, so two labels with the same file name in
		// different directories collide and the second putNextEntry fails.
		String name = makeZipName(storage.getLabel());
		return CellarUtil.copyFile(storage.getLabel(), name, zos);
	}
	
    /**
     * Returns false without adding an entry when the source file doesn't exist.
     */
    public static boolean copyFile(final String srcPath, final String name, final ZipOutputStream zos)
    {
		boolean flag = false;
		File src = new File(srcPath);
		if (src.exists() == true)
		{
			ZipEntry ze = new ZipEntry(name);
			try
    		{
    			zos.putNextEntry(ze);
    			BufferedInputStream bufIn = null;
    			boolean eof = false;
    			int bufSize = 4096;
    			try
    	    	{
    				byte[] buffer = new byte[bufSize];
    				bufIn = new BufferedInputStream(new FileInputStream(srcPath), buffer.length);
    				int nbytes = 0;
    				while (eof == false) 
    				{
    					// read() returns -1 at end of stream and may fill less than the buffer, so
    					// only nbytes are written.
    					nbytes = bufIn.read(buffer);
    					if (nbytes != -1)
    					{
    						zos.write(buffer, 0, nbytes);	
    					}
    					else
    					{
    						eof = true;
    					}
    				}
    				flag = true;
    	    	}
    			catch (FileNotFoundException fnfe)
        		{
    				Log.e(TAG, "cannot copy not existing file " + srcPath + ": " + fnfe.getMessage());
    			}
    			catch (IOException e)
        		{
    				Log.e(TAG, "cannot read/write from/to file " + srcPath + "/zip: " + e.getMessage());
    			}
    			finally
    			{
    				if (bufIn != null)
    				{
    					try
						{
							bufIn.close();
						}
    					catch (IOException e)
						{
							Log.e(TAG, "cannot close buffered input stream");
						}
    				}
    			}
    			// very important - close the entry
    			zos.closeEntry();
    		}
    		catch (IOException ioex)
    		{
    			// Reached when the entry can't be started or closed, e.g. a duplicate entry name;
    			// the result stays false.
    			ioex.printStackTrace();
    		}
		}
		return flag;
    }

	/**
	 * Returns the part after the last '/', e.g. "/sdcard/img/label.jpg" gives "label.jpg". A path
	 * without '/' is returned unchanged, and one ending in '/' gives "".
	 */
	public static String makeZipName(final String path)
    {
    	String name = path;
    	int pos = path.lastIndexOf('/');
    	if (pos != -1)
    	{
    		name = path.substring(pos + 1);
    	}
    	return name;
    }

	/**
	 * Just copy the bytes from one stream to another.
	 * 
	 * @param is
	 * @param os
	 *            any OutputStream to write the bytes to.
	 * @return true if copy was successful, otherwise false.
	 */
	public static boolean copy(final InputStream is, final OutputStream os) 
	{
		boolean flag = false;
		BufferedInputStream bufIn = null;
		BufferedOutputStream bufOut = null;
		boolean eof = false;

		try 
		{
			byte[] buffer = new byte[4096];
			bufIn = new BufferedInputStream(is, buffer.length);
			bufOut = new BufferedOutputStream(os, buffer.length);
			int nbytes = 0;
			while (eof == false) 
			{
				nbytes = bufIn.read(buffer);
				if (nbytes != -1) 
				{
					bufOut.write(buffer, 0, nbytes);
				} 
				else 
				{
					eof = true;
				}
			}
			flag = true;

		} 
		catch (IOException e) 
		{
			Log.e(TAG, "cannot read from inputstream " + is + ": " + e.getMessage());

		} 
		finally 
		{
			if (bufIn != null) {
				try {
					bufIn.close();
				} 
				catch (IOException ex) 
				{
					Log.e(TAG, "cannot close buffered input stream");
				}
			}
			if (bufOut != null) {
				try {
					// Closing the buffered stream flushes the last buffered bytes to os before
					// closing it.
					bufOut.close();
				} 
				catch (IOException ex) 
				{
					Log.e(TAG, "cannot close buffered output stream");
				}
			}
		}
		return flag;
	}

	/**
	 * Just copy the contents from <source> to <target>. If necessary, the target
	 * file will be created.
	 * 
	 * @param source
	 *            the pathname to the source file.
	 * @param target
	 *            the pathname the target file.
	 * @return true if copy was successful, otherwise false.
	 */
	public static boolean copyFile(final String source, final String target) 
	{
		boolean flag = false;
		BufferedInputStream bufIn = null;
		BufferedOutputStream bufOut = null;
		boolean eof = false;

		try {
			byte[] buffer = new byte[4096];
			bufIn = new BufferedInputStream(new FileInputStream(source), buffer.length);
			// The target is created or truncated; missing parent directories are not created.
			bufOut = new BufferedOutputStream(new FileOutputStream(target), buffer.length);
			int nbytes = 0;
			while (eof == false) {
				nbytes = bufIn.read(buffer);
				if (nbytes != -1) {
					bufOut.write(buffer, 0, nbytes);
				} else {
					eof = true;
				}
			}
			flag = true;

		} catch (FileNotFoundException fnfe) {
			Log.e(TAG, "cannot copy not existing file " + source + ": " + fnfe.getMessage());

		} catch (IOException e) {
			Log.e(TAG, "cannot read from file " + source + ": " + e.getMessage());

		} finally {
			if (bufIn != null) {
				try {
					bufIn.close();
				} catch (IOException ex) {
					Log.e(TAG, "cannot close buffered input stream");
				}
			}
			if (bufOut != null) {
				try {
					bufOut.close();
				} catch (IOException ex) {
					Log.e(TAG, "cannot close buffered output stream");
					flag = false;
				}
			}
		}
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			if (flag) {
				Log.d(TAG, "copied " + source + " to " + target);
			} else {
				Log.d(TAG, "failed to copy " + source + " to " + target);
			}
		}
		return flag;
	}

	/**
	 * Tries to find all files within the external directory on SD card.
	 * 
	 * @param pattern
	 * @return the list of all filenames found within the directory.
	 */
	public static String[] externalFilelist(final String pattern) 
	{
		// Always returns an array, empty when storage isn't mounted or nothing matches.
		String[] files = {};

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
		{
			List<String> list = new ArrayList<String>();
			File esd = Environment.getExternalStorageDirectory();
			File[] listed = esd.listFiles(new FilenameFilter() 
			{
				public boolean accept(File dir, String filename) {
					// Case-sensitive prefix match on the file name; an empty pattern matches every
					// file.
					return filename.startsWith(pattern);
				}
			});

			// listFiles returns null if the directory cannot be read
			if (listed != null)
			{
				for (File file : listed) 
				{
					list.add(file.getAbsolutePath());
				}
			}

			files = list.toArray(new String[] {});
		}
		return files;
	}
}
