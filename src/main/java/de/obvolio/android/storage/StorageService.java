package de.obvolio.android.storage;

import android.content.ContentValues;
import android.content.Context;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.MaturityStateAge;
import de.obvolio.android.model.Owner;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.MaturityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

/**
 * Service over DBAdapter. Each public method brackets its database work with open and close,
 * labelled with the calling method.
 */
public class StorageService {
    public static final String TAG = "StorageService";

    private DBAdapter dba;
    private final Context context;

    public StorageService(Context context) {
        this.context = context;
        this.dba = DBAdapter.getInstance();
    }

    /**
     * Replaces the adapter taken from DBAdapter.getInstance in the constructor.
     */
    public void setDba(DBAdapter dba) {
        this.dba = dba;
    }

    /*** CELLAR FUNCTIONALITY ***/

    public Cellar createCellar(Cellar cellar) {
        return createCellar(cellar, true);
    }

    /**
     * @param cellar if null nothing is created
     * @param addTemplate whether audit entries are written
     */
    public Cellar createCellar(Cellar cellar, boolean addTemplate) {
        dba.open(TAG + " createCellar");
        Cellar inserted = null;

        if (cellar != null) {
            // make sure owner is already persisted:
            if (!Owner.NONE.equals(cellar.getOwner()) && cellar.getOwner().getId() == -1) {
                Owner owner = upsertOwner(cellar.getOwner(), addTemplate);
                cellar.setOwner(owner);
                Timber.i("updated owner for cellar %s to: %s", cellar, owner);
            }

            long cellarId = dba.insertCellar(cellar);

            if (cellarId != -1) {
                if (addTemplate) {
                    // Without imported history, a single entry dated at the cellar's creation is
                    // written. Otherwise the imported entries are merged by uuid.
                    if (cellar.getAuditEntryList() == null || cellar.getAuditEntryList().isEmpty()) {
                        // if auditEntryList is empty use a dummy:
                        AuditEntry auditEntry = new AuditEntry(AuditEntry.ACTION_CELLAR_CREATED, cellar.getUuid());
                        auditEntry.setActionDate(cellar.getCreated());
                        dba.insertAuditEntry(auditEntry);
                    } else {
                        // use the real auditEntries from the imported data:
                        upsertAuditTrail(cellar);
                    }
                }

                // The cellar is read back so the caller gets the stored id and audit list. A
                // failed read back yields null even though the row exists.
                inserted = getCellarById(cellarId);
                if (inserted != null) {
                    Timber.i("created cellar %s", inserted);
                } else {
                    Timber.e("could not fetch created cellar with id=%s", cellarId);
                }
            } else {
                Timber.e("inserting cellar %s failed", cellar);
            }
        } else {
            Timber.w("template is null - no cellar created");
        }

        dba.close(TAG + " createCellar");
        return inserted;
    }

    public boolean updateCellar(Cellar cellar) {
        return updateCellar(cellar, true);
    }

    /**
     * @return {@code false} if argument {@code cellar} is {@code null} or the update failed
     */
    public boolean updateCellar(Cellar cellar, boolean addTemplate) {
        // The null check comes before open, so a null argument never opens the adapter.
        if (cellar == null) {
            return false;
        }

        boolean success = false;
        dba.open(TAG + " updateCellar");

        if (dba.updateCellar(cellar)) {
            Timber.i("updated cellar %s", cellar);
            if (addTemplate) {
                long id = dba.insertAuditEntry(AuditEntry.ACTION_CELLAR_EDITED, cellar.getUuid());
                if (id == -1) {
                    Timber.e("failed to create auditentry for cellar: %s", cellar);
                }
            }
            success = true;
        } else {
            Timber.e("updating cellar %s failed", cellar);
        }

        dba.close(TAG + " updateCellar");

        // The reset runs after the adapter is closed, and only on success.
        if (success) {
            // the default cellar may have been updated this way:
            CellarUtil.resetDefaultCellar(context);
        }
        return success;
    }

    public boolean deleteCellar(long id) {
        return deleteCellar(id, null);
    }

    public boolean deleteCellar(long id, UpdateCallback callback) {
        return deleteCellar(id, callback, true);
    }

    public boolean deleteCellar(long id, UpdateCallback callback, boolean addTemplate) {
        return deleteCellar(id, callback, addTemplate, true);
    }

    /**
     * @return {@code true} if cellar was deleted, {@code false} otherwise
     */
    public boolean deleteCellar(final long id, final UpdateCallback callback, boolean addTemplate, boolean resetDefaultProperty) {
        // The default cellar is read before the delete, so the remaining list can be checked for
        // it afterwards through Cellar equality.
        final Cellar oldDefaultCellar = CellarUtil.getDefaultCellar(context);

        boolean deleted;
        dba.open(TAG + " deleteCellar");

        // The callback fires twice, once before and once after the delete, while the adapter is
        // open.
        if (callback != null) { callback.onUpdate(); }

        // The cellar is read before deleting so its uuid is still available for the audit step. If
        // it is already gone, only the delete result is returned.
        final Cellar cellar = dba.getCellar(id);
        deleted = dba.deleteCellar(id);
        if (cellar == null) {
            Timber.w("deleted cellar no longer available: id=%s", id);
        } else {
            // Without addTemplate, the cellar's audit trail is removed rather than extended.
            if (addTemplate) {
                dba.insertAuditEntry(AuditEntry.ACTION_CELLAR_DELETED, cellar.getUuid());
            } else {
                dba.deleteAuditEntriesByCellar(cellar);
            }
        }

        if (callback != null) { callback.onUpdate(); }

        final List<Cellar> cellarList = dba.getAllCellars();
        dba.close(TAG + " deleteCellar");

        // if remaining list does not contain old default cellar then we have to choose a new default cellar:
        if (!cellarList.contains(oldDefaultCellar)) {
            if (!cellarList.isEmpty()) {
                // prefer private cellars:
                Cellar newDefaultCellar = cellarList.get(0);
                for (Cellar cell : cellarList) {
                    if (Cellar.CellarType.PRIVATE.equals(cell.getType())) {
                        newDefaultCellar = cell;
                        break;
                    }
                }

                // save this as the new default cellar:
                CellarUtil.saveDefaultCellar(context, newDefaultCellar.getId());

                // The reset runs after the new id is saved, so the reset picks up the new choice.
                CellarUtil.resetDefaultCellar(context);

            } else {
                // we have no cellars:
                if (resetDefaultProperty) {
                    CellarUtil.resetDefaultCellar(context);
                }
            }
        }

        return deleted;
    }

    /**
     * @param id cellar id
     * @return existing [{@link Cellar}] or null
     */
    public Cellar getCellarById(long id) {
        Cellar ret;

        dba.open(TAG + " getCellarById");

        ret = dba.getCellar(id);
        if (ret != null) {
            ret.setAuditEntryList(dba.getAllAuditEntriesByCellar(ret));
        }

        dba.close(TAG + " getCellarById");

        return ret;
    }

    /**
     * @param uniqueName cellar-name
     * @return existing [{@link Cellar}] or null
     */
    public Cellar getCellarByName(String uniqueName) {
        Cellar cellar;

        dba.open(TAG + " getCellarByName");
        cellar = dba.getCellarByName(uniqueName);

        dba.close(TAG + " getCellarByName");

        return cellar;
    }

    public Cellar getCellarByUuid(String uuid) {
        dba.open(TAG + " getCellarByUuid");
        Cellar cellar = dba.getCellarByUuid(uuid);
        dba.close(TAG + " getCellarByUuid");

        return cellar;
    }

    /**
     * @return a [List]<[Cellar]> (with the current cellar set excluded)
     */
    public List<Cellar> loadCellarsExceptCurrentCellar() {
        dba.open(TAG + " loadCellarsExceptCurrentCellar");

        // getDefaultCellar must return a cellar here, because its id is read without a null check.
        final Cellar currentCellar = CellarUtil.getDefaultCellar(context);
        List<Cellar> cellars = dba.getAllCellarsExcept(currentCellar.getId());

        dba.close(TAG + " loadCellarsExceptCurrentCellar");

        return cellars;
    }

    /*** OWNER PERSISTENCY ***/

    /**
     * Create the given Owner in the DB
     */
    public Owner createOwner(Owner template) {
        return createOwner(template, true);
    }

    /**
     * @param template if null nothing is created
     * @param addTemplate whether an audit entry is written
     * @return the persisted [Owner]
     * */
    public Owner createOwner(Owner template, boolean addTemplate) {
        dba.open(TAG + " createOwner");
        Owner owner = null;

        if (template != null) {
            long id = dba.insertOwner(template);

            if (id != -1) {
                if (addTemplate) {
                    // The creation entry carries the owner's own created date, not the current
                    // time.
                    AuditEntry auditEntry = new AuditEntry();
                    auditEntry.setAction(AuditEntry.ACTION_OWNER_CREATE);
                    auditEntry.setObjectId(template.getUuid());
                    auditEntry.setOwnerId(template.getOwnerId());
                    auditEntry.setActionDate(template.getCreated());
                    dba.insertAuditEntry(auditEntry);
                }

                owner = getOwnerById(id);
                if (owner != null) {
                    Timber.i("created owner %s", owner);
                } else {
                    Timber.e("could not fetch created owner with id=%s", id);
                }
            } else {
                Timber.e("inserting owner %s failed", template);
            }
        } else {
            Timber.w("owner is null");
        }

        dba.close(TAG + " createOwner");
        return owner;
    }

    public Owner getOwnerById(long id) {
        Owner ret;

        dba.open(TAG + " getOwnerById");
        ret = dba.getOwner(id);
        dba.close(TAG + " getOwnerById");

        return ret;
    }

    public boolean updateOwner(Owner owner) {
        return updateOwner(owner, AuditEntry.ACTION_OWNER_EDIT);
    }

    public boolean updateOwner(Owner owner, int action) {
        boolean success;

        dba.open(TAG + " updateOwner");
        // The audit entry is written only after a successful update; the audit insert's result is
        // not checked.
        if (dba.updateOwner(owner)) {
            Timber.i("updated storage %s", owner);
            dba.insertAuditEntry(action, owner.getUuid());
            success = true;
        } else {
            Timber.w("updating storage %s failed", owner);
            success = false;
        }

        dba.close(TAG + " updateOwner");
        return success;
    }

    /**
     * Remove the owner reference from all cellars and delete the owner.
     * Any storages using an affected cellar (e.g. supplier cellar) remain unchanged.
     * @param owner the owner to delete
     * @return {@code true} if operation was successful, {@code false} otherwise
     */
    public boolean deleteOwner(Owner owner) {
        boolean success = false;
        // Owner.NONE is the placeholder for "no owner" and is never deleted.
        if (owner == null || Owner.NONE.equals(owner)) {
            return success;
        }

        dba.open(TAG + " deleteOwner");

        // remove the owner reference from cellars:
        List<Cellar> cellars = dba.getCellarsByOwner(owner);
        // Each cellar goes through updateCellar, which also writes an audit entry and resets the
        // default cellar. The first failure stops before the owner is deleted, and cellars already
        // updated keep Owner.NONE.
        for (Cellar cellar : cellars) {
            cellar.setOwner(Owner.NONE);
            if (updateCellar(cellar)) {
                Timber.i("removed owner %s from cellar %s", owner.toString(), cellar.toString());
            } else {
                Timber.e("failed to remove owner %s from cellar %s", owner.toString(), cellar.toString());
                dba.close(TAG + " deleteOwner");
                return success;
            }
        }

        if (dba.deleteOwner(owner.getId())) {
            dba.insertAuditEntry(AuditEntry.ACTION_OWNER_DELETE, owner.getUuid());
            success = true;
        }
        dba.close(TAG + " deleteOwner");

        return success;
    }

    /**
     *
     * @return a List<Owner>
     */
    public List<Owner> getAllOwners() {
        dba.open(TAG + " getAllOwners");
        List<Owner> owners = dba.getAllOwners();
        dba.close(TAG + " getAllOwners");

        return owners;
    }

    /*** SUPPLIER CELLAR FUNCTIONALITY ***/

    /**
     * Private cellars may not have an owner. Commercial cellars always have an owner.
     * @return {@code Cellar} or {@code null} if cellar could not be inserted
     */
    public Cellar createSupplierCellar(Cellar cellar) {
        // cellar cannot be null
        if (cellar == null) {
            return null;
        }
        // owner is mandatory for commercial cellar:
        if (Cellar.CellarType.COMMERCIAL.equals(cellar.getType()) && Owner.NONE.equals(cellar.getOwner())) {
                return null;
        }
        // cellar type mandatory:
        if (Cellar.CellarType.COMMERCIAL.equals(cellar.getType()) || Cellar.CellarType.PRIVATE.equals(cellar.getType())) {
            return createCellar(cellar, true);
        }

        return null;
    }

    public List<Cellar> getAllSupplierCellars() {
        dba.open(TAG + " getAllSupplierCellars");
        List<Cellar> cellars = dba.getAllSupplierCellars();
        dba.close(TAG + " getAllSupplierCellars");
        return cellars;
    }

    /*** STORAGE FUNCTIONALITY ***/

    public List<CellarStorage> getAllStorages() {
        dba.open(TAG + " getAllStorages");
        List<CellarStorage> storageRecords = dba.getAllStorages();
        dba.close(TAG + " getAllStorages");

        return storageRecords;
    }

    public List<CellarStorage> getAllStoragesChangedSince(long lastSyncDate) {
        dba.open(TAG + " getAllStoragesChangedSince");

        List<CellarStorage> changedStorages = dba.getAllStoragesChangedSince(lastSyncDate);
        for (CellarStorage storage : changedStorages) {
            storage.setAuditEntryList(dba.getAllAuditEntriesByObject(storage.getUuid()));
        }

        dba.close(TAG + " getAllStoragesChangedSince");

        return changedStorages;
    }

    public List<CellarStorage> getEmptyStorages() {
        dba.open(TAG + " getEmptyStorages");
        List<CellarStorage> emptyRecords = dba.getEmptyStorages();
        dba.close(TAG + " getEmptyStorages");

        return emptyRecords;
    }

    /**
     * @param cellar the cellar to filter
     * @return a {@code List}<{@code CellarStorage}> with all non empty storages in the cellar
     */
    public List<CellarStorage> getNonEmptyStorages(Cellar cellar) {
        dba.open(TAG + " getNonEmptyStorages(cellar)");
        List<CellarStorage> records = dba.getNonEmptyStorages(cellar);
        dba.close(TAG + " getNonEmptyStorages(cellar)");

        return records;
    }

    /**
     * @param cellar the cellar to filter
     * @param age the condition that a storage must match
     * @return a List<CellarStorage>
     */
    public List<CellarStorage> getStoragesByMaturity(Cellar cellar, MaturityStateAge age) {
        List<CellarStorage> records = new ArrayList<>();
        dba.open(TAG + " getStoragesByOverDueAge");
        // Matching is done in memory over non-empty storages, so empty storages are never
        // returned.
        List<CellarStorage> storages = dba.getNonEmptyStorages(cellar);
        for (CellarStorage storage : storages) {
            if (matchesMaturity(storage, age)) {
                records.add(storage);
            }
        }
        dba.close(TAG + " getStoragesByOverDueAge");

        return records;
    }

    private boolean matchesMaturity(CellarStorage storage, MaturityStateAge age) {
        MaturityStateAge maStAge = MaturityUtil.getMaturityStateAge(storage);
        return maStAge.equals(age);
    }

    /**
     * @param storage the storage to update (id must be already defined)
     * @return true if operation was successful, false otherwise
     */
    public boolean updateCellarStorage(CellarStorage storage) {
        return updateCellarStorage(storage, AuditEntry.ACTION_STORAGE_EDITED);
    }

    /**
     * @param storage the storage to update (id must be already defined)
     * @return true if operation was successful, false otherwise
     */
    public boolean updateCellarStorage(CellarStorage storage, int action) {
        boolean success;

        dba.open(TAG + " updateCellarStorage");
        if (dba.updateStorage(storage)) {
            Timber.i("updated storage %s", storage);
            dba.insertAuditEntry(action, storage.getUuid());
            success = true;
        } else {
            Timber.w("updating storage %s failed", storage);
            success = false;
        }
        dba.close(TAG + " updateCellarStorage");

        return success;
    }

    /**
     * Insert or update the storage using the business key uuid.
     * An existing storage is only overwritten if the template was modified later.
     * If owner or cellar not yet persisted they will be created.
     * @return the existing [CellarStorage] or {@code null} if the storage was inserted
     */
    public CellarStorage upsertStorage(CellarStorage template) {
        CellarStorage storage;

        dba.open(TAG + " upsertStorage");

        // Cellars are resolved first so the storage row refers to stored cellars with ids. If
        // upsertCellar returns null, the template keeps its original cellar.
        if (!Cellar.NONE.equals(template.getCellar())) {
            Cellar cellar = upsertCellar(template.getCellar());
            if (cellar != null) {
                template.setCellar(cellar);
            }
        }
        if (!Cellar.NONE.equals(template.getSupplierCellar())) {
            Cellar cellar = upsertCellar(template.getSupplierCellar());
            if (cellar != null) {
                template.setSupplierCellar(cellar);
            }
        }

        // The second argument chooses between the live and the deleted storages; live ones are
        // searched first.
        boolean isDeletedStorage = false;
        storage = dba.getStorageByUuid(template.getUuid(), isDeletedStorage);
        if (storage != null) {
            // storage already exists
            if (template.getModified().getTime() > storage.getModified().getTime()) {
                // overwrite: template is newer
                copyFromTemplate(storage, template);
                if (!dba.updateStorage(storage, false)) {
                    Timber.e("updating storage %s failed", template);
                } else {
                    Timber.i("storage %s upserted", template);
                }
            } else if (template.getModified().equals(storage.getModified())) {
                Timber.i("storage %s unchanged", template);
            } else {
                Timber.w("storage %s outdated and therefore skipped", template);
            }
        } else {
            // storage does not exist - check against deleted storages
            isDeletedStorage = true;
            storage = dba.getStorageByUuid(template.getUuid(), isDeletedStorage);
            if (storage != null) {
                copyFromTemplate(storage, template);
                if (!dba.updateStorage(storage, false)) {
                    Timber.e("updating storage %s failed", template);
                } else {
                    Timber.i("storage %s upserted", template);
                }
            } else {
                if (dba.insertStorage(template, false) == -1) {
                    Timber.e("inserting storage %s failed", template);
                }
            }
        }

        // insert audit-entries:
        upsertAuditTrail(dba, template);

        dba.close(TAG + " upsertStorage");

        // Returns the record found among live or deleted storages, already overwritten with the
        // template's fields if that branch ran. Returns null when the template was inserted as a
        // new row.
        return storage;
    }

    /**
     * Apart from createCellar, this works on the adapter without opening it, so the caller must
     * hold it open, as upsertStorage does. Returns null if the owner or the cellar could not be
     * stored.
     */
    public Cellar upsertCellar(Cellar cellar) {
        if (!Owner.NONE.equals(cellar.getOwner())) {
            Owner owner = upsertOwner(cellar.getOwner());
            if (owner == null) {
                // owner could not be inserted
                return null;
            }
            cellar.setOwner(owner);
        }

        // A cellar is matched by uuid first, then by name. On a name match the existing uuid is
        // kept, because the copy below never sets the uuid.
        Cellar existingCellar = dba.getCellarByUuid(cellar.getUuid());
        if (existingCellar == null) {
            existingCellar = dba.getCellarByName(cellar.getName());
            if (existingCellar == null) {
                cellar.setModified(new Date());
                existingCellar = createCellar(cellar);
                if (existingCellar == null) {
                    Timber.e("inserting cellar %s failed", cellar);
                    return null;
                }
            }
        }

        // Every field except id and uuid is taken from the incoming cellar, even for a cellar that
        // createCellar has just inserted.
        existingCellar.setName(cellar.getName());
        existingCellar.setOwner(cellar.getOwner());
        existingCellar.setGeo_x(cellar.getGeo_x());
        existingCellar.setGeo_y(cellar.getGeo_y());
        existingCellar.setType(cellar.getType());
        existingCellar.setCreated(cellar.getCreated());
        existingCellar.setModified(cellar.getModified());
        existingCellar.setAuditEntryList(cellar.getAuditEntryList());

        if (!dba.updateCellar(existingCellar)) {
            Timber.e("updating cellar %s failed", cellar);
            return null;
        }

        // The incoming audit list was attached at the line above, so the imported entries are
        // merged under the uuid of the stored cellar.
        upsertAuditTrail(existingCellar);

        return existingCellar;
    }

    private Owner upsertOwner(Owner owner) {
        return upsertOwner(owner, true);
    }

    private Owner upsertOwner(Owner owner, boolean addTemplate) {
        // An owner is matched by uuid, then by name; a name match keeps the stored uuid. A newly
        // created owner is returned straight away, without the field copy and audit check below.
        Owner existingOwner = dba.getOwnerByUuid(owner.getUuid());
        if (existingOwner == null) {
            existingOwner = dba.getOwnerByName(owner.getName());
        }
        if (existingOwner == null) {
            existingOwner = createOwner(owner, addTemplate);
            if (existingOwner == null) {
                Timber.e("inserting owner %s failed", owner);
                return null;
            } else {
                return existingOwner;
            }
        }

        existingOwner.setName(owner.getName());
        existingOwner.setOwnerId(owner.getOwnerId());
        existingOwner.setEmail(owner.getEmail());
        existingOwner.setWebsite(owner.getWebsite());
        existingOwner.setPhone(owner.getPhone());
        existingOwner.setComment(owner.getComment());
        existingOwner.setStreet(owner.getStreet());
        existingOwner.setCity(owner.getCity());
        existingOwner.setZip(owner.getZip());
        existingOwner.setCountry(owner.getCountry());
        existingOwner.setDeleted(owner.isDeleted());
        existingOwner.setCreated(owner.getCreated());
        existingOwner.setModified(owner.getModified());

        // A failed owner update is only logged, and the stored owner is still returned.
        if (!dba.updateOwner(existingOwner)) {
            Timber.e("updating owner %s failed", owner);
        }

        // Without addTemplate, no check for the creation entry is made.
        if (addTemplate) {
            upsertAuditTrail(dba, existingOwner);
        }

        return existingOwner;

    }

    public boolean deleteStorage(CellarStorage template) {
        boolean success = false;

        if (template != null) {
            dba.open(TAG + " deleteStorage");
            if (dba.deleteStorage(template.getId())) {
                dba.insertAuditEntry(AuditEntry.ACTION_STORAGE_DELETED, template.getUuid());
                success = true;
            }
            dba.close(TAG + " deleteStorage");
        }

        return success;
    }

    /**
     * @param template the storage to be used as the template to copy from
     * @param vintage the vintage to be used
     * @param count the number of bottles to be added
     * @return the persisted [CellarStorage] or {@code null}
     */
    public CellarStorage stockupWine(CellarStorage template, int vintage, int count) {
        // The copy stays in the template's own cellar, so the template must have a cellar.
        CellarStorage storage = duplicateStorage(template.getId(), template.getCellar().getId());
        if (storage == null) {
            return null;
        }

        // The copy gets the given vintage, and both counts are set to the given amount. For
        // example, count 6 gives initial 6 and current 6.
        CellarStorage stockedStorage = new CellarStorage(storage);
        stockedStorage.setVintage(vintage);
        stockedStorage.setInitialStorageCount(count);
        stockedStorage.setCurrentStorageCount(count);

        dba.open(TAG + " stockupWine");
        // A failed update is only logged; the modified copy is still returned.
        if (dba.updateStorage(stockedStorage)) {
            Timber.i("updated storage %s", stockedStorage);
        } else {
            Timber.w("updating storage %s failed", stockedStorage);
        }
        dba.close(TAG + " stockupWine");

        return stockedStorage;
    }

    /**
     * @param templateId  the storage to be used as the template to copy from
     * @param targetCellarId the cellar to copy to
     * @return the persisted [CellarStorage] or {@code null}
     */
    public CellarStorage duplicateStorage(long templateId, long targetCellarId) {
        CellarStorage storage = null;

        dba.open(TAG + " duplicateStorage");
        CellarStorage template = dba.getStorage(templateId);
        if (template != null) {
            long id = dba.copyStorage(template.getId(), targetCellarId);
            storage = dba.getStorage(id);
            if (storage != null) {
                // If the creation entry cannot be written, the copy is deleted again.
                long auditId = dba.insertAuditEntry(AuditEntry.ACTION_STORAGE_CREATED, storage.getUuid());
                if (auditId == -1) {
                    // clean up
                    dba.deleteStorage(storage.getId());
                    storage = null;
                }
            }
        }
        dba.close(TAG + " duplicateStorage");

        return storage;
    }

    /**
     * @param storage the selected storage with existing initialStorageCount and currentStorageCount
     * @param consumer the consumer written into the audit-log
     * @param deliveredBottleCount delivered amount, must be positive and less than or equal to @storage.getCurrentStorageCount()
     * @return false if accounting fails
     */
    public boolean withdrawStorage(CellarStorage storage, String consumer, int deliveredBottleCount) {
        return withdrawStorage(storage, consumer, deliveredBottleCount, AuditEntry.ACTION_STORAGE_WITHDRAWN);
    }

    /**
     * @param storage the selected storage with existing initialStorageCount and currentStorageCount
     * @param consumer the consumer written into the audit-log
     * @param deliveredBottles delivered amount, must be positive and less than or equal to @storage.getCurrentStorageCount()
     * @param action the action that is written into the audit-log
     * @return false if accounting fails
     */
    public boolean withdrawStorage(CellarStorage storage, String consumer, int deliveredBottles, int action) {
        // precondition for valid storage
        boolean success = false;

        // The accepted range is 1 up to the current count. With 12 bottles, 12 leaves 0, while 13
        // or 0 are rejected without touching the database.
        if (storage == null || deliveredBottles <= 0 || deliveredBottles > storage.getCurrentStorageCount()) {
            return success;
        }

        int storageCount = storage.getCurrentStorageCount();

        dba.open(TAG + " withdrawStorage");

        // The count is lowered in memory first, so updateStorage writes the new value.
        storage.setCurrentStorageCount(storageCount - deliveredBottles);

        if (dba.updateStorage(storage)) {
            // The consumer and the amount go into the audit entry; relocateStorage passes the
            // target location as the consumer.
            dba.insertAuditEntry(action, storage.getUuid(), consumer, deliveredBottles);
            success = true;
        } else {
            storage.setCurrentStorageCount(storageCount);
        }

        dba.close(TAG + " withdrawStorage");

        return success;
    }

    /**
     * If no audit-entry for the owner installation is found, one will be added.
     */
    private void upsertAuditTrail(DBAdapter dba, Owner template) {
        List<AuditEntry> existingEntries = dba.getAllAuditEntriesByObject(template.getUuid());
        List<Integer> expectedAudits = Arrays.asList(AuditEntry.ACTION_OWNER_CREATE);
        for (int expectedAction : expectedAudits) {
            if (actionExists(existingEntries, expectedAction)) {
                Timber.d("audit entry for action %s already exists - no need to insert it", expectedAction + "");
            } else {
                insertAuditEntryForOwner(dba, template, expectedAction);
            }
        }
    }

    private boolean actionExists(List<AuditEntry> existingEntries, int expectedAction) {
        boolean exists = false;
        for (AuditEntry ae : existingEntries) {
            if (ae.getAction() == expectedAction) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    private void insertAuditEntryForOwner(DBAdapter dba, Owner template, int expectedAction) {
        AuditEntry ae = new AuditEntry(expectedAction, template.getUuid());
        // Only the creation action is dated at the owner's created time.
        if (expectedAction == AuditEntry.ACTION_OWNER_CREATE) {
            ae.setActionDate(template.getCreated());
        }
        insertAuditEntry(dba, ae);
    }

    private void insertAuditEntry(DBAdapter dba, AuditEntry ae) {
        // insertAuditEntry returns -1 on failure.
        if (dba.insertAuditEntry(ae) > -1) {
            Timber.i("inserted audit entry %s", ae);
        } else {
            Timber.e("cannot insert audit entry %s", ae);
        }
    }

    /**
     * @param cellar the cellar that potentially contains auditEntries
     */
    private void upsertAuditTrail(Cellar cellar) {
        List<AuditEntry> auditEntryList = cellar.getAuditEntryList();
        String cellarUuid = cellar.getUuid();

        if (auditEntryList != null) {
            // get the cellar's existing AuditEntries:
            List<AuditEntry> existingAuditEntries = dba.getAllAuditEntriesByObject(cellarUuid);
            // format: <uuid, audit>
            HashMap<String, AuditEntry> map = makeMap(existingAuditEntries);

            // iterate over the template entries to filter existing entries:
            for (AuditEntry ae : auditEntryList) {
                // set the objectId to cellar.uuid if absent:
                if (ae.getObjectId().isEmpty()) {
                    Timber.w("no objectId found: check sources - populate now with %s", cellarUuid);
                    ae.setObjectId(cellarUuid);
                }
                // Deduplication is by audit entry uuid, not by action, so imported entries are
                // never inserted twice.
                if (map.containsKey(ae.getUuid())) {
                    Timber.d("audit entry already exists - no need to insert it: %s", ae);
                } else {
                    insertAuditEntry(dba, ae);
                }
            }
        }
    }

    /**
     * @param storage the storage that potentially contains auditEntries
     */
    private void upsertAuditTrail(DBAdapter dba, CellarStorage storage) {
        if (storage.getAuditEntryList() != null) {
            // get the storage's existing AuditEntries:
            List<AuditEntry> existingAuditEntries = dba.getAllAuditEntriesByObject(storage.getUuid());
            // format: <uuid, audit>
            HashMap<String, AuditEntry> map = makeMap(existingAuditEntries);

            // iterate over the template entries to filter existing entries:
            for (AuditEntry ae : storage.getAuditEntryList()) {
                // isFix marks an entry whose objectId was empty in the template.
                boolean isFix = false;
                if (ae.getObjectId().isEmpty()) {
                    Timber.e("no objectId found: internal error - populate now with %s", storage.getUuid());
                    ae.setObjectId(storage.getUuid());
                    isFix = true;
                }
                // An entry that already exists is rewritten only when its objectId had to be
                // filled in. Otherwise it is left as stored.
                if (map.containsKey(ae.getUuid())) {
                    if (isFix) {
                        updateAuditEntry(ae);
                    } else {
                        Timber.d("audit entry already exists - no need to insert it: %s", ae);
                    }
                } else {
                    if (dba.insertAuditEntry(ae) > -1) {
                        Timber.i("inserted audit entry %s", ae);
                    } else {
                        Timber.e("cannot insert audit entry %s", ae);
                    }
                }
            }
        }
    }

    private HashMap<String, AuditEntry> makeMap(List<AuditEntry> existingAuditEntries) {
        // If a uuid occurs twice, the first entry is kept; only the key set is used afterwards.
        HashMap<String, AuditEntry> map = new HashMap();
        for (AuditEntry ae : existingAuditEntries) {
            if (map.containsKey(ae.getUuid())) {
                Timber.w("unexpected duplicated entry %s", ae);
            } else {
                map.put(ae.getUuid(), ae);
            }
        }
        return map;
    }

    /**
     * Every field, including uuid, is copied, but id is not, so the following update targets the
     * stored row. The audit list is shared by reference.
     */
    private void copyFromTemplate(CellarStorage storage, CellarStorage template) {
        storage.setCellar(template.getCellar());
        storage.setUuid(template.getUuid());
        storage.setParentUuid(template.getParentUuid());
        storage.setSupplierCellar(template.getSupplierCellar());
        storage.setName(template.getName());
        storage.setStored(template.getStored());
        storage.setModified(template.getModified());
        storage.setScancode(template.getScancode());
        storage.setScancodeFormat(template.getScancodeFormat());
        storage.setVintage(template.getVintage());
        storage.setLabel(template.getLabel());
        storage.setLabelBack(template.getLabelBack());
        storage.setCountry(template.getCountry());
        storage.setRegion(template.getRegion());
        storage.setAppellation(template.getAppellation());
        storage.setType(template.getType());
        storage.setVolume(template.getVolume());
        storage.setVarietal(template.getVarietal());
        storage.setProducer(template.getProducer());
        storage.setLocation(template.getLocation());
        storage.setPrice(template.getPrice());
        storage.setRating(template.getRating());
        storage.setInitialStorageCount(template.getInitialStorageCount());
        storage.setCurrentStorageCount(template.getCurrentStorageCount());
        storage.setNote(template.getNote());
        storage.setMaxAge(template.getMaxAge());
        storage.setAlcoholStrength(template.getAlcoholStrength());
        storage.setSugar(template.getSugar());
        storage.setAcidity(template.getAcidity());
        storage.setFavouriteAsBoolean(template.getFavourite());
        storage.setCurrency(template.getCurrency());
        storage.setDeleted(template.isDeleted());
        storage.setAuditEntryList(template.getAuditEntryList());
    }

    /**
     * Called twice by deleteCellar, once before and once after the delete.
     */
    public interface UpdateCallback {
        void onUpdate();
    }

    public interface SenderCallback<T> {
        /**
         *
         * @param items the items to be sent
         * @return true if all items are sent, false otherwise
         * @throws IOException if sending fails
         */
        boolean sendItems(List<T> items) throws IOException;
    }

    public CellarStorage getStorage(long id) {
        dba.open(TAG + " getStorage");

        CellarStorage ret = dba.getStorage(id);

        dba.close(TAG + " getStorage");
        return ret;
    }

    /**
     * @param storage the storage to be copied
     * @param cellarUuid the target cellar
     * @return the new [storage]
     */
    public CellarStorage copyStorageToCellar(CellarStorage storage, String cellarUuid) {
        dba.open(TAG + " copyStorageToCellar");

        Cellar cellar = dba.getCellarByUuid(cellarUuid);
        CellarStorage copy = null;

        if (cellar != null) {
            copy = duplicateStorage(storage.getId(), cellar.getId());
        }

        dba.close(TAG + " copyStorageToCellar");
        return copy;
    }

    public List<AuditEntry> getAllAuditEntriesByObject(String objectId) {
        List<AuditEntry> ret;

        dba.open(TAG + " getAllAuditEntriesByObject");
        ret = dba.getAllAuditEntriesByObject(objectId);
        dba.close(TAG + " getAllAuditEntriesByObject");

        return ret;
    }

    /**
     * @param auditEntry the auditEntry to update (id and uuid must be already defined)
     * @return true if operation was successful, false otherwise
     */
    public boolean updateAuditEntry(AuditEntry auditEntry) {
        boolean ret;

        if (auditEntry == null) {
            return false;
        }

        dba.open(TAG + " updateAuditEntry");
        if (dba.updateAuditEntry(auditEntry)) {
            Timber.i("updated auditEntry %s", auditEntry);
            ret = true;
        } else {
            Timber.e("updating auditEntry %s failed", auditEntry);
            ret = false;
        }
        dba.close(TAG + " updateAuditEntry");

        return ret;
    }

    /**
     * @return a list of all cellars.
     */
    public List<Cellar> getAllCellars() {
        List<Cellar> ret;

        dba.open(TAG + " getAllCellars");
        ret = dba.getAllCellars();
        dba.close(TAG + " getAllCellars");
        return ret;
    }

    /**
     * @param existingStorage the storage to relocate
     * @param location the new location
     * @param count the storage count (must be at most the current storage count)
     * @return the new [CellarStorage]
     */
    public CellarStorage relocateStorage(CellarStorage existingStorage, String location, int count) {
        CellarStorage storage = null;
        // A relocation withdraws from the source under action 204 and adds a new storage. For
        // example, moving 5 of 12 bottles leaves 7 at the old location, and the new storage starts
        // at 5 initial and 5 current.
        if (existingStorage != null) {
            // withdraw (-x) at old location
            if (withdrawStorage(existingStorage, location, count, AuditEntry.ACTION_STORAGE_RELOCATED)) {
                // (+x) at new location
                storage = new CellarStorage(existingStorage);
                // The fresh uuid makes this a separate storage, and parentUuid links it back to
                // its source.
                storage.setUuid(UUID.randomUUID().toString());
                storage.setParentUuid(existingStorage.getUuid());
                storage.setLocation(location);
                storage.setInitialStorageCount(count);
                storage.setCurrentStorageCount(count);
                // An empty list keeps the source's audit entries from being carried over by the
                // copy constructor.
                storage.setAuditEntryList(new ArrayList<>());

                dba.open(TAG + " relocateStorage");
                if (dba.insertStorage(storage) > -1) {
                    Timber.i("relocated storage: %s, count: %s, from: %s, to: %s", existingStorage, count, existingStorage.getLocation(), location);
                } else {
                    // The withdrawal is already stored at this point; the caller sees the failure
                    // only as a null result.
                    storage = null;
                    Timber.e("failed to relocate storage (insertStorage failed): %s", existingStorage);
                }
                dba.close(TAG + " relocateStorage");
            } else {
                Timber.e("failed to relocate storage (withdraw failed): %s", existingStorage);
            }
        }

        return storage;
    }

    /**
     * @param cellar cellar containing the supplier (must not be {@link Cellar#NONE})
     * @return {@code true} if operation was successful, {@code false} otherwise
     */
    public boolean deleteSupplierCellar(Cellar cellar) {
        // Only a supplier cellar with an owner is accepted. This method works on the adapter
        // without opening it.
        if (cellar == null || cellar.equals(Cellar.NONE) || cellar.getOwner().equals(Owner.NONE)) {
            return false;
        }

        ContentValues values = new ContentValues();
        // -1 clears the supplier reference in every storage pointing at this cellar. The cellar is
        // deleted even if clearing the references failed.
        values.put("supplier_cellar_id", -1L);
        String whereClause = "supplier_cellar_id=?";
        String[] whereArgs = new String[] {Long.toString(cellar.getId())};
        if (dba.updateStorages(values, whereClause, whereArgs)) {
            Timber.i("removed supplier cellar reference %s from storages", cellar);
        } else {
            Timber.e("failed to remove supplier cellar reference %s from storages", cellar);
        }

        boolean deleteSuccessful = dba.deleteCellar(cellar.getId());
        if (deleteSuccessful) {
            Timber.i("deleted supplier cellar %s", cellar);
        } else {
            Timber.e("failed to delete supplier cellar %s", cellar);
        }
        return deleteSuccessful;
    }

    public void upsertStorages(List<CellarStorage> storageList) {
        for (CellarStorage storage : storageList) {
            // Each storage is upserted on its own, with its own open and close; an earlier storage
            // stays stored if a later one fails.
            CellarStorage ret = upsertStorage(storage);
            if (ret != null) {
                String diff = getDeltaAsString(storage, ret);
                // "[]" is the text of an empty collection, so only non-empty differences are
                // logged.
                if (!"[]".equals(diff)) {
                    Timber.d("diff storage:upserted: %s", diff);
                }
            }
        }
    }

    private String getDeltaAsString(CellarStorage storage, CellarStorage ret) {
        return CellarUtil.diff(storage, ret).toString();
    }

}
