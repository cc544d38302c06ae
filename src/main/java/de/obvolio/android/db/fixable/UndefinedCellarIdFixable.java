/*
 * Moves every storage whose cellar id is -1 onto the default cellar, saving and logging each
 * change; it runs once, behind the base class marker check.
 */
package de.obvolio.android.db.fixable;

import android.database.SQLException;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.util.CellarUtil;

import java.util.List;

import timber.log.Timber;

/**
 * Fixable which sets missing cellar identifier in storages to the default cellar.
 */
public class UndefinedCellarIdFixable extends AbstractDatabaseFixable {

	@Override
	public void onRun() {		
		DBAdapter adapter = null;
		try {
			adapter = DBAdapter.getInstance();
			// Fetched once, before open(), so all fixed storages share one cellar object.
			Cellar defaultCellar = CellarUtil.getDefaultCellar(adapter.getContext());
			adapter.open("UndefinedCellarIdFixable");
			List<CellarStorage> allStorages = adapter.getAllStorages(null, null);
			for (CellarStorage storage : allStorages) {
				if(storage.getCellar().getId() == -1){
					storage.setCellar(defaultCellar);
					boolean ok = adapter.updateStorage(storage);
					Timber.i(((ok ? "fixed" : "failed to fix") + " inconsistency for storage " + storage));
				}
			}
		} catch (SQLException e) {
			// Only SQLException is caught; any other exception leaves run() before markAsDone, so
			// the pass runs again next time.
			Timber.e("failed to check and fix inconsistencies: %s", e.getMessage());
		}
		finally{
			if(adapter != null){
				adapter.close("UndefinedCellarIdFixable");
			}
		}
	}

}
