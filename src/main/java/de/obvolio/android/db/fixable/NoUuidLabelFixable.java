/*
 * Finds storages whose front or back label value has a name part that does not parse as a UUID,
 * moves that label file to a fresh unique name in the app's files directory and saves the new name
 * on the storage row. When the repository finds no file for a label, the label value is cleared
 * and the row is still saved. onRun is reached through the base class run(), which skips it once
 * its marker file exists and writes that marker afterwards.
 */
package de.obvolio.android.db.fixable;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.storage.LabelRepository;
import de.obvolio.android.util.CellarUtil;

import java.io.File;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

/**
 * Runnable to fix storage labels which are using an arbitrary unique value instead of a UUID.
 */
public class NoUuidLabelFixable extends AbstractDatabaseFixable {
	
	private static final String TAG = "NoUuidLabelFixable";

	@Override
	public void onRun() {		
		LabelRepository labelRepository = new LabelRepository(getContext());
		// Starts null so the finally block closes only an adapter that was obtained; open and
		// close use the same TAG.
		DBAdapter adapter = null;
		try {
			adapter = DBAdapter.getInstance();
			adapter.open(TAG);
			List<CellarStorage> allStorages = adapter.getAllStorages(null, null);
			for (CellarStorage storage : allStorages) {
				checkAndFixLabelsForStorage(labelRepository, storage, adapter);
			}
		} catch (Exception ex) {
			// The catch sits outside the loop, so one failing storage ends the pass for every
			// storage after it.
			Timber.e("failed to fix implicit ambivalent label image identifiers: %s", ex.getMessage());
		}
		finally{
			if(adapter != null){
				adapter.close(TAG);
			}
		}
	}

	private void checkAndFixLabelsForStorage(LabelRepository labelRepository, CellarStorage storage, DBAdapter adapter) {
		// Front and back are checked separately, so one storage may be saved twice.
		if(storage.hasLabel() && !isUuid(storage.getLabel())){
			fixLabel(labelRepository, storage, adapter);
		}		
		if(storage.hasLabelBack() && !isUuid(storage.getLabelBack())){
			fixLabelBack(labelRepository, storage, adapter);
		}
	}

	/**
	 * Any exception while parsing counts as not a UUID: a name in the 8-4-4-4-12 hex digit form
	 * passes, a name like "label_12" fails.
	 */
	private boolean isUuid(String checkString) {
		String name = CellarUtil.getName(checkString);
		try{
			UUID.fromString(name);
			return true;
		}
		catch(Exception ex){
			return false;
		}
	}
	
	private void fixLabel(LabelRepository labelRepository, CellarStorage storage, DBAdapter adapter){
		String newName = CellarUtil.getUniquePathname(getContext(), storage.getLabel());
		File newLabelFile = new File(getContext().getFilesDir(), newName);
		File labelFile = labelRepository.getLabel(storage);
		boolean rename;
		// rename is forced true so the cleared value is written; a failed renameTo keeps the old
		// name on the storage and skips the update.
		if(labelFile == null){
			// remove broken label name from storage
			storage.setLabel("");
			rename = true;
		}
		else{
			rename = labelFile.renameTo(newLabelFile);
			if(rename){
				storage.setLabel(newName);
			}
		}
		if(rename){
			adapter.updateStorage(storage);
		}
		else{
			Timber.e("failed to rename front label " + labelFile.getAbsolutePath() + " to " + newLabelFile);
		}
	}
	
	private void fixLabelBack(LabelRepository labelRepository, CellarStorage storage, DBAdapter adapter){
		String newName = CellarUtil.getUniquePathname(getContext(), storage.getLabelBack());
		File newLabelFile = new File(getContext().getFilesDir(), newName);
		File labelFile = labelRepository.getLabelBack(storage);
		boolean rename;
		if(labelFile == null){
			// remove broken label name from storage
			storage.setLabelBack("");
			rename = true;
		}
		else{
			rename = labelFile.renameTo(newLabelFile);
			if(rename){
				storage.setLabelBack(newName);
			}
		}
		if(rename){
			adapter.updateStorage(storage);
		}
		else{
			Timber.e("failed to rename back label " + labelFile.getAbsolutePath() + " to " + newLabelFile);
		}
	}

}
