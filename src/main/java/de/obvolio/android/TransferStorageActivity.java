/*
 * Lets the user pick another cellar for the storage whose id arrives as the
 * "de.obvolio.android.id" extra. onCreate first loads every cellar except the default one, each
 * with its storage count, and then loads the storage; if the storage is missing or the list is
 * empty, it shows a failure toast and finishes. A tap on a row looks up the target cellar and,
 * based on the cellar types of source and target, moves the storage, copies it, or refuses.
 * selectedStorage is the state every handler reads, and the activity finishes after each tap on an
 * existing row.
 */
package de.obvolio.android;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.util.CellarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class TransferStorageActivity extends BasicActivity implements AdapterView.OnItemClickListener {
    ArrayAdapter<CellarInfo> cellarInfoAdapter;
    ListView listView;

    /**
     * Non-null whenever the list can be tapped, because onCreate only attaches the click listener
     * after the storage was found.
     */
    private CellarStorage selectedStorage;
    private StorageService storageService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before getStorageById runs below, which reads the storage through this
        // service.
        storageService = new StorageService(this);

        setContentView(R.layout.cellar_list);
        listView = findViewById(R.id.cellar_list_view);
        setTitle(R.string.transfer_storage_title);

        List<CellarInfo> cellarInfoList = loadCellarInfoList();

        // Without extras selectedStorage stays null, which sends onCreate into the failure branch.
        if (getIntent().getExtras() != null) {
            selectedStorage = getStorageById(getIntent().getExtras().getLong("de.obvolio.android.id"));
        }

        // An empty list means no cellar besides the default one exists, so there is no target to
        // offer.
        if ( selectedStorage != null
            && cellarInfoList.size() >= 1
        ) {
            cellarInfoAdapter = new CellarInfoAdapter(this, R.layout.cellar_item, cellarInfoList);
            listView.setAdapter(cellarInfoAdapter);
            listView.setOnItemClickListener(this);
        } else {
            // The storage name is unknown when the lookup failed, so a fixed placeholder fills the
            // message.
            showToast(R.string.msg_storage_moved_failed,selectedStorage == null ? "???" : selectedStorage.getName());
            Timber.e("Cannot read cellar storage for id %s",getIntent().getExtras() != null ? Long.valueOf(getIntent().getExtras().getLong("de.obvolio.android.id")) : "empty");
            finish();
        }
    }

    private CellarStorage getStorageById(long id){
        return storageService.getStorage(id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CellarInfo selectedCellarInfo = cellarInfoAdapter.getItem(position);
        // getItem may return null; the tap is then ignored and the activity stays open.
        if (selectedCellarInfo == null) return;

        // The row only carries the UUID, so the full cellar with its type is read fresh through
        // the service.
        Cellar targetCellar = storageService.getCellarByUuid(selectedCellarInfo.getUuid());
        if (targetCellar != null) {
            // Check clicked cellar type and decide to copy or move
            if (selectedStorage.isCellarType(Cellar.CellarType.PRIVATE)) {
                // Selected storage is from a private cellar.
                // --> Moving is possible, if target cellar is also private. Copying to a commercial cellar is not supported.
                if (targetCellar.getType().equals(Cellar.CellarType.PRIVATE)) {
                    handleMoveStorage(selectedCellarInfo);
                } else {
                    // A private storage tapped onto a commercial cellar is refused here rather
                    // than copied.
                    showToast(R.string.msg_storage_copied_not_supported);
                }
            } else if (
                    // Selected storage is from a commercial cellar
                    (selectedStorage.isCellarType(Cellar.CellarType.COMMERCIAL) && targetCellar.getType().equals(Cellar.CellarType.PRIVATE))
                    // or selected storage is from a private cellar
                    || (selectedStorage.getCellar().getType().equals(Cellar.CellarType.PRIVATE) && targetCellar.getType().equals(Cellar.CellarType.COMMERCIAL))
            ) {
                // Copying from one type to the other
                handleCopyStorage(selectedCellarInfo);
            }
        } else {
            // No cellar matched the row's UUID.
            showToast(R.string.msg_storage_copied_failed);
        }
        // Reached for every non-null row, including when neither the move nor the copy branch
        // matched; in that case the activity closes without a toast.
        finish();
    }

    private List<CellarInfo> loadCellarInfoList() {
        List<CellarInfo> list = new ArrayList<CellarInfo>();

        DBAdapter dbAdapter = DBAdapter.getInstance();
        dbAdapter.open("TransferStorageActivity loadCellarInfoList");

        // Cellars are read while the adapter is open, and the one CellarUtil reports as default is
        // left out of the choices.
        for (Cellar c: dbAdapter.getAllCellarsExcept(CellarUtil.getDefaultCellar(this).getId())) {
            CellarInfo ci = new CellarInfo(c);
            ci.setCount(dbAdapter.countStoragesByCellar(c.getId()));
            list.add(ci);
        }

        dbAdapter.close("TransferStorageActivity loadCellarInfoList");
        // Row order comes from CellarInfo's own natural ordering.
        Collections.sort(list);
        return list;
    }

    /**
     * Copying goes through StorageService, which returns null on failure; this method only reads
     * the source storage.
     */
    private void handleCopyStorage(CellarInfo selectedCellarInfo) {
        CellarStorage newStorage = storageService.copyStorageToCellar(this.selectedStorage, selectedCellarInfo.getUuid());
        if (newStorage != null) {
            showToast(R.string.msg_storage_copied, this.selectedStorage.getName());
        } else {
            showToast(R.string.msg_storage_copied_failed);
        }
    }

    /**
     * Moving changes the storage's cellar in memory and writes it back with updateStorage, inside
     * one open/close pair of the shared DBAdapter. setCellar runs before the write, so after a
     * failed update the object still names the target cellar. The activity finishes right after,
     * so that object is not reused.
     */
    private void handleMoveStorage(CellarInfo selectedCellarInfo) {
        DBAdapter dbAdapter = DBAdapter.getInstance();
        dbAdapter.open("TransferStorageActivity handleMoveStorage");

        // Reads the target again with this adapter session open instead of reusing the cellar
        // found in onItemClick.
        Cellar targetCellar = dbAdapter.getCellarByUuid(selectedCellarInfo.getUuid());
        if (targetCellar != null) {
            this.selectedStorage.setCellar(targetCellar);
            if (dbAdapter.updateStorage(this.selectedStorage)) {
                showToast(R.string.msg_storage_moved, selectedStorage.getName());
                Timber.i("Storage %s moved", selectedStorage.getName());
            } else {
                showToast(R.string.msg_storage_moved_failed, selectedStorage.getName());
                Timber.e("Failed to move storage %s", selectedStorage.getName());
            }
        } else {
            showToast(R.string.msg_storage_moved_failed, selectedStorage.getName());
            Timber.e("Cannot read target cellar %s - failed to move storage %s",selectedCellarInfo.getName(),selectedStorage.getName());
        }

        dbAdapter.close("TransferStorageActivity handleMoveStorage");
    }
}
