package de.obvolio.android.db.fixable;

import android.content.Context;

import de.obvolio.android.CellarApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

/**
 * Abstract implementation of the fixable upgrade.
 */
abstract class AbstractDatabaseFixable implements CellarApplication.DatabaseFixable {
	
	private Context context;
	
	public Context getContext() {
		return context;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;		
	}

	/**
	 * Runs onRun() at most once per install: an existing marker file skips it. If onRun() throws,
	 * no marker is written and it runs again next time. If onRun() catches its own errors, the
	 * marker is still written.
	 */
	@Override
	public void run() {
		// check if already done
		if(alreadyDone()){
			return;
		}
		// execute the method
		long start = new Date().getTime();
		onRun();
		long end = new Date().getTime();
		Timber.i(AbstractDatabaseFixable.super.getClass().getName() + " took " + (end-start) + "ms to execute");
		// mark this fixable as done
		markAsDone();
	}
	
	/**
	 * Determines and returns the marker file for this Fixable.
	 * @return the marker file
	 */
	private File getMarker(){
		if(context != null){
			// getClass() here returns the runtime subclass, so each concrete fixable gets its own
			// marker named after its class. Renaming a subclass makes it run again.
			return new File(context.getFilesDir(), AbstractDatabaseFixable.super.getClass().getName());
		}
		// setContext() must be called before run(), otherwise this throws.
		throw new IllegalStateException("required context is null");
	}
	
	/**
	 * Determines whether the marker for this Fixable is already available.
	 * @return boolean indicating if marker exists
	 */
	private boolean alreadyDone(){
		return getMarker().exists();
	}		
	
	/**
	 * Marks this Fixable as done.
	 */
	private void markAsDone(){
		final File marker = getMarker();
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(marker);
			// Only the file's existence matters; the timestamp written is informational.
			fos.write(SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(new Date()).getBytes());
			fos.close();		
		}
		catch(IOException ex){
			Timber.e("cannot create marker for %s", marker.getName());
		}
		finally{
			try {
				if(fos != null){
					fos.close();
				}				
			} catch (IOException ex) {
				Timber.e("cannot close stream for marker file");
			}	
		}
	}
	
	/**
	 * Implements the body of the {@link Runnable#run()} method.
	 */
	public abstract void onRun();	
}
