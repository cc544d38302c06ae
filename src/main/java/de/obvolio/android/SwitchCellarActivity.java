/*
 * Lists every cellar except the current default with its number of storages, and lets the user
 * either pick one to become the default or delete one through a long-press menu. It only works for
 * the action "de.obvolio.android.SWITCH"; any other intent finishes the activity at once. Cellars
 * are loaded through DBAdapter, while lookups by uuid and deletion go through StorageService.
 * Picking a cellar stores it as the default, sets RESULT_OK and finishes, and deleting the last
 * listed cellar also finishes the activity.
 */
package de.obvolio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.util.CellarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwitchCellarActivity extends BasicActivity implements ListView.OnItemClickListener {
    ListView listView;
    ArrayAdapter<CellarInfo> cellarInfoAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cellar_list);
        this.listView = (ListView) findViewById(R.id.cellar_list_view);

        final Intent intent = getIntent();
        final String action = intent.getAction();

        if ("de.obvolio.android.SWITCH".equals(action)) {
            setTitle(R.string.switch_cellar_title);

            final List<CellarInfo> cellarInfoList = loadCellarInfoList();
            // Registering the list enables the long-press context menu, whose selection handler
            // deletes the pressed cellar.
            registerForContextMenu(this.listView);
            cellarInfoAdapter = new CellarInfoAdapter(this, R.layout.cellar_item, cellarInfoList);
            this.listView.setAdapter(cellarInfoAdapter);
            this.listView.setOnItemClickListener(this);
        } else {
            finish();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, v, menuInfo);
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.mn_cellar_switch, contextMenu);
        contextMenu.setHeaderIcon(R.drawable.ic_menu_manage);
        contextMenu.setHeaderTitle(R.string.menu_cellar_maintain);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The cast works because the menu is registered on the ListView; the position indexes the
        // adapter. The chosen item's id isn't checked, so any entry in this menu deletes the
        // cellar.
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        final CellarInfo cellarInfo = cellarInfoAdapter.getItem(menuInfo.position);
        handleDeleteCellar(cellarInfo);

        // With no cellar left to switch to, the activity closes.
        if (cellarInfoAdapter.isEmpty()) {
            finish();
        }

        return true;
    }

    private void handleDeleteCellar(final CellarInfo cellarInfo) {
        if (cellarInfo != null) {
            final StorageService storageService = new StorageService(getApplicationContext());
            final Cellar cellar = storageService.getCellarByUuid(cellarInfo.getUuid());

            boolean success = false;
            if (cellar != null) {
                // The row is removed from the adapter only when the service reports success, so a
                // failed delete or an unknown uuid leaves the list as it was.
                success = storageService.deleteCellar(cellar.getId());

                if (success) {
                    cellarInfoAdapter.remove(cellarInfo);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final CellarInfo cellarInfo = cellarInfoAdapter.getItem(position);
        if (cellarInfo != null) {
            handleSwitchCellar(cellarInfo);
        }

        // RESULT_OK is set even when no CellarInfo was found at the clicked position.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Load all cellars except the default cellar, with their storage counts, sorted.
     */
    private  List<CellarInfo> loadCellarInfoList() {
        final List<CellarInfo> resultList = new ArrayList<>();

        final DBAdapter db = DBAdapter.getInstance();
        db.open("SwitchCellarActivity loadCellarInfoList");

        // The current default cellar is excluded, so the list only offers cellars the user can
        // switch to.
        final List<Cellar> cellarList = db.getAllCellarsExcept(CellarUtil.getDefaultCellar(this).getId());
        for (final Cellar cellar : cellarList) {
            final CellarInfo cellarInfo = new CellarInfo(cellar);
            // Each count is queried while the database is still open; it is closed before sorting,
            // which uses CellarInfo's own ordering.
            cellarInfo.setCount(db.countStoragesByCellar(cellar.getId()));
            resultList.add(cellarInfo);
        }

        db.close("SwitchCellarActivity loadCellarInfoList");
        Collections.sort(resultList);

        return resultList;
    }

    private void handleSwitchCellar(final CellarInfo selectedCellar) {
        // find detached instance of selected cellar
        final StorageService storageService = new StorageService(getApplicationContext());
        // The cellar is reloaded by uuid so that a full Cellar, not the list entry, is saved as
        // the new default.
        final Cellar cellar = storageService.getCellarByUuid(selectedCellar.getUuid());

        // Switch to the other default cellar
        CellarUtil.saveDefaultCellar(this, cellar);
        CellarUtil.getDefaultCellar(getApplicationContext());
    }
}
