/*
 * Moves a whole cellar between the local database and a ZIP archive. The archive's storages.xml
 * entry holds the cellar, its storages, owners, supplier cellars and audit trails as XML, and
 * label images travel as further entries. Export reads the default cellar and its storages through
 * DBAdapter, builds the complete XML in memory with the serialize overloads, then writes it in
 * chunks as one entry. Import reads either a ZipFile, where storages.xml is looked up directly, or
 * a ZipInputStream, where every other entry is saved to app-private files; both paths run
 * importFromZipEntry, a pull-parser state machine that hands each finished storage to
 * StorageManager. The infoFromXml pair parses only the cellar header for a preview and stops at
 * the closing storages tag.
 */
package de.obvolio.android.transport;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Xml;

import androidx.preference.PreferenceManager;

import de.obvolio.android.ArchiveInfo;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.StorageBuilder;
import de.obvolio.android.storage.StorageManager;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.storage.ZipInputStreamStorageBuilder;
import de.obvolio.android.storage.ZipStorageBuilder;
import de.obvolio.android.util.AuditUtil;
import de.obvolio.android.util.CellarUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import timber.log.Timber;

/**
 * Reading and writing complete cellar databases as XML data to a ZIP file / archive.
 * 
 */
public class ZipTransporter {
	/**
	 * Context used to open private output files, read default preferences and build the storage
	 * builders, StorageManager and StorageService.
	 */
	private final Context ctx;
	
	/**
	 * Element and attribute names shared by the writer and both readers. A rename here changes the
	 * file format, so archives written with the old text will no longer match.
	 */
	public static final String STORAGES="storages";
	public static final String STORAGE="storage";
	public static final String CELLAR="cellar";
	public static final String SUPPLIER_CELLAR="supplierCellar";
	public static final String C_UUID="uuid";
	public static final String C_TYPE="type";
	public static final String C_STORED="stored";
	public static final String C_MODIFIED="modified";
	/**
	 * Several constants in this file hold the same text as a C_, S_ or AT_ constant (uuid, name,
	 * type, stored, modified, country, deleted). Matching by any of them accepts the same element,
	 * and the prefixes only mark which part of the code uses them.
	 */
	public static final String UUID="uuid";
	public static final String STORED="stored";
	public static final String COUNT="count";
	public static final String TYPE="type";
	public static final String NAME="name";
	public static final String MODIFIED = "modified";
	public static final String C_GEO_X="geo_x";
	public static final String C_GEO_Y="geo_y";
	public static final String C_NAME="name";
	public static final String AUDIT="audit";
	public static final String ACTION="action";
	public static final String VERSION="version";
	public static final String PARENTUUID="parentUuid";
	public static final String COUNTRY="country";
	public static final String VINTAGE="vintage";
	public static final String PRICE="price";
	public static final String CURRENCY="currency";
	public static final String ALCOHOLSTRENGTH="alcoholStrength";
	public static final String SUGAR="sugar";
	public static final String ACIDITY="acidity";
	public static final String RATING="rating";
	public static final String LABEL="label";
	public static final String LABEL_BACK="labelBack";
	public static final String REGION="region";
	public static final String APPELLATION="appellation";
	public static final String PRODUCER="producer";
	public static final String LOCATION="location";
	public static final String RACK="rack";
	public static final String VOLUME="volume";
	public static final String VARIETAL="varietal";
	public static final String INITIALSTORAGECOUNT="initialStorageCount";
	public static final String CURRENTSTORAGECOUNT = "currentStorageCount";
	public static final String NOTE="note";
	
	/**
	 * The age fields are read back with Integer.parseInt. A non-numeric value makes the import end
	 * with a RuntimeException rather than skip the field.
	 */
	public static final String BESTAGE="bestAge";
	public static final String MINAGE="minAge";
	public static final String MAXAGE="maxAge";
	public static final String SCANCODE = "scancode";
	public static final String SCANCODE_FORMAT = "scancodeFormat";
	public static final String FAVOURITE = "favourite";
	
	/**
	 * Owner element names. Name, uuid, ownerId, created, modified and deleted are written as
	 * attributes; the contact fields are written as child elements.
	 */
	public static final String S_OWNER = "owner";
	public static final String S_OWNER_ID = "ownerId";
	public static final String S_UUID = "uuid";
	public static final String S_NAME = "name";
	public static final String S_MODIFIED = "modified";
	public static final String S_CREATED = "created";
	public static final String S_DELETED = "deleted";
	public static final String S_EMAIL = "email";
	public static final String S_WEBSITE = "website";
	public static final String S_PHONE = "phone";
	public static final String S_COMMENT = "comment";
	public static final String S_STREET = "street";
	public static final String S_CITY = "city";
	public static final String S_ZIP = "zip";
	public static final String S_COUNTRY = "country";
	/**
	 * Storage flag, written with Boolean.toString and read with Boolean.parseBoolean. Any text
	 * other than "true" (ignoring case) reads back as false.
	 */
	public static final String DELETED = "deleted";
	
	/**
	 * Names used for each audit action. Uuid, ownerId, name, object_id, stored and action_date are
	 * attributes; intValue, floatValue and textValue are child elements.
	 */
	public static final String AT_NAME = "name";
	public static final String AT_OWNERID = "ownerId";
	public static final String AT_UUID = "uuid";
	public static final String AT_OBJECT_ID = "object_id";
	public static final String AT_STORED = "stored";
	public static final String AT_ACTION_DATE = "action_date";
	public static final String AT_FLOAT_VALUE = "floatValue";
	public static final String AT_INT_VALUE = "intValue";
	public static final String AT_TEXT_VALUE = "textValue";
	
	/**
	 * Number of UTF-16 chars per write in writeZipDataInChunks. A chunk can be one char longer
	 * when it would otherwise end on a high surrogate.
	 */
	private static final int CHUNK_SIZE = 1024;
	/**
	 * The one entry that carries the XML data. When importing from a stream, every entry with any
	 * other name is treated as a label file.
	 */
	public static final String STORAGES_XML = "storages.xml";

	public ZipTransporter(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * Read archive info XML data from an existing ZIP file.
	 * 
	 * @param is Input stream of the ZIP archive
	 * @return the info extracted from the ZIP file or null, if the contained storages.xml file could not be parsed
	 */
	public ArchiveInfo infoFromXml(final ZipInputStream is) {
		// Set to true only when the parser has reached the closing storages tag. Any other
		// outcome, including no storages.xml entry at all, makes the method return null.
		boolean result = false;
		// A stream has no file name, so the info is created with an empty name, unlike the ZipFile
		// variant.
		final ArchiveInfo info = new ArchiveInfo("");
		
		try {
			ZipEntry ze;

			// Entries are scanned in archive order and skipped until storages.xml appears. Entries
			// after it are never read.
			while ((ze = is.getNextEntry()) != null) {
				if (STORAGES_XML.equals(ze.getName())) {
					result = getArchiveInfoFromZipEntry(is, info);
					break;
				}	
			}
		} catch (IOException e) {
			Timber.e(e, "Failed to read info from ZIP input stream");
		} finally {
			try {
				// The stream is closed on every path, so the caller cannot reuse it after this
				// call.
				is.close();
			} catch (IOException e) {
				Timber.e(e, "Failed to close ZIP input stream");
			}
		}
		
		if (result) {
			return info;
		}
		
		return null;
	}

	/**
	 * Read archive info XML data from an existing ZIP file.
	 * 
	 * @param zipFile The ZIP archive to read data from
	 * @return the info extracted from the ZIP file or null, if no storages.xml file contained in archive
	 */
	public ArchiveInfo infoFromXml(final ZipFile zipFile) {
		boolean result;
		// The info carries the archive's path, as reported by ZipFile.getName.
		final ArchiveInfo info = new ArchiveInfo(zipFile.getName());
		
		final ZipEntry ze = zipFile.getEntry(STORAGES_XML);
		
		if (ze != null) {
			InputStream s;
			try {
				s = zipFile.getInputStream(ze);
				try {
					result = getArchiveInfoFromZipEntry(s, info);
				} finally {
					try {
						s.close();
					} catch (IOException e) {
						Timber.e(e, "Failed to close ZIP input stream");
					}
				}
			} catch (IOException e) {
				// Reached when the entry's stream cannot be opened. The close failure inside is
				// only logged, not propagated here.
				Timber.e("failed to get archive entry %s from ZIP archive", STORAGES_XML);
				return null;
			}
		} else {
			Timber.e("invalid ZIP archive: no such file %s", STORAGES_XML);
			return null;
		}

		// A parse failure, or a document that ends before the closing storages tag, yields null.
		if (!result) {
			return null;
		}
		
		return info;
	}

	/**
	 * Reads only the header of storages.xml into info: the count attribute plus the cellar's name,
	 * created time, uuid, type and geo coordinates. Elements inside a storage are ignored, because
	 * the storage marker is set from its start tag until its end tag. Any parse or conversion
	 * error is logged and reported as false.
	 */
	private boolean getArchiveInfoFromZipEntry(final InputStream s, final ArchiveInfo info) {
		final XmlPullParser parser = Xml.newPullParser();
		// Stops the loop as soon as the closing storages tag is seen, so the rest of the stream is
		// not parsed for a preview.
		boolean storagesExit = false;
		
		try {
			// A null encoding lets the parser detect it from the XML declaration or the byte
			// stream.
			parser.setInput(s, null);
			int eventType = parser.getEventType();
			Cellar cellar = null;
			CellarStorage storage = null;
			
	        while (eventType != XmlPullParser.END_DOCUMENT && !storagesExit){
	        	switch(eventType){
	        	case XmlPullParser.START_DOCUMENT:
	        		info.setCount(0);
	        		break;
	        	case XmlPullParser.START_TAG:
	        		String name = parser.getName();
	        		
					if (STORAGES.equalsIgnoreCase(name)) {
						final String countStr = parser.getAttributeValue(null,  COUNT);
						if (countStr != null) {
							// A non-numeric count throws NumberFormatException, which the generic
							// catch turns into a false result.
							info.setCount(Integer.parseInt(countStr));
						}
	        		} else if (CELLAR.equalsIgnoreCase(name)) {
						// Fills the cellar object held by info rather than a new one, so the
						// values land in the returned ArchiveInfo.
						cellar = info.getCellar();

						final String cellarName = parser.getAttributeValue(null, NAME);

						if (cellarName != null) {
							cellar.setName(cellarName);
	        			}	

						final String stored = parser.getAttributeValue(null, STORED);

						if (stored != null) {
							// The stored attribute is epoch milliseconds, so "1000" becomes one
							// second after the epoch. Modified is set to the time of reading, not
							// to any value in the file.
							cellar.setCreated(new Date(Long.parseLong(stored)));
							cellar.setModified(new Date());
						}
	        		} else if (STORAGE.equalsIgnoreCase(name)) {
	        			// Only marks that the parser is inside a storage, so the cellar branch
	        			// below ignores that storage's uuid and type children.
	        			storage = new CellarStorage();
					} else if (cellar != null && storage == null) {
						// For the time being, we read only cellar UUID, type, and geo coordinates - those are important.
						if (UUID.equalsIgnoreCase(name)) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the end tag is seen by the next call to next.
							cellar.setUuid(parser.nextText());
						} else if (C_TYPE.equalsIgnoreCase(name)) {
							// Enum.valueOf throws on unknown text, which makes the whole info read
							// fail.
							cellar.setType(Cellar.CellarType.valueOf(parser.nextText()));
						} else if (C_GEO_X.equalsIgnoreCase(name)) {
							cellar.setGeo_x(Float.parseFloat(parser.nextText()));
						} else if (C_GEO_Y.equalsIgnoreCase(name)) {
							cellar.setGeo_y(Float.parseFloat(parser.nextText()));
						}
	        		}
	        		break;
	        	case XmlPullParser.END_TAG:
	        		name = parser.getName();
	        		// Clears the marker so that cellar-level children after this storage are read
	        		// again.
	        		if (STORAGE.equalsIgnoreCase(name) && storage != null) {
	        			storage = null;
	        		} else if (AUDIT.equalsIgnoreCase(name)) {
	        			// skip audit trail, we're only collecting data for
	        			// info: ArchiveInfo objects
	        		} else if (CELLAR.equalsIgnoreCase(name)) {
	        			// ignore when reading info - we had read some data, don't read more
	        		} else if (STORAGES.equalsIgnoreCase(name)) {
	        			// all done
	        			storagesExit = true;
	        		}
	        		break;
	        	}
	        	// Advances to the next event. After nextText the parser already stands on that
	        	// element's end tag, so no text event is left over.
	        	eventType = parser.next();
	        }
		} catch (XmlPullParserException e) {
			Timber.e(e, "failed to parse XML stream");
			return false;
		} catch (Exception e) {
			Timber.e(e, "unexpected condition met");
			return false;
		}
		
		// False means the document ended without a closing storages tag, which the callers report
		// as no info.
		return storagesExit;
	}

	/**
	 * Import a whole cellar data set from opened ZIP input stream.
	 * 
	 * @param is opened input stream obtained from a ZIP file
	 */
	public List<CellarStorage> importFromInputStream(final ZipInputStream is, final ProgressDialog dialog) {
		// Stays null when the stream holds no storages.xml entry. If several such entries appear,
		// the last one's result is kept.
		List<CellarStorage> result = null;
		
		try {
			ZipEntry ze;

			while ((ze = is.getNextEntry()) != null) {
				final String name = ze.getName();
				if (STORAGES_XML.equals(name)) {
					// The stream builder is given only the context, not the archive. Labels that
					// appear as separate entries are written to private files by the other branch.
					result = importFromZipEntry(is, new ZipInputStreamStorageBuilder(ctx), dialog);
				} else {
					// Every entry that is not storages.xml is copied to an app-private file under
					// its entry name, whether it comes before or after the XML.
					if (importLabelFromZipEntry(is, name)) {
						Timber.d("label imported from %s", name);
					} else {
						Timber.e("failed to import label from %s", name);
					}
				}
			}
		} catch (IOException e) {
			// An IOException stops the scan, but any list already built from storages.xml is still
			// returned.
			Timber.e(e, "Failed to read info from ZIP input stream");
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Timber.e(e, "Failed to close ZIP input stream");
			}
		}

		return result;
	}

	/**
	 * Copies the current ZIP entry's bytes into an app-private file named after the entry. Returns
	 * false on any IOException, and the caller only logs that result.
	 */
	private boolean importLabelFromZipEntry(final ZipInputStream is, final String name) {
		try {
	        // MODE_PRIVATE replaces an existing file of the same name. The entry name is used
	        // unchanged as the file name.
	        FileOutputStream fos = ctx.openFileOutput(name, Context.MODE_PRIVATE);
	        try {

	        byte[] buffer = new byte[1024];
	        int len;
	        
	        // A ZipInputStream reports -1 at the end of the current entry, so this copies one
	        // entry and leaves the stream ready for getNextEntry.
	        while ((len = is.read(buffer)) != -1) {
		       	fos.write(buffer, 0, len);
	        }
		
	        } finally {
	        	// Only the file stream is closed. The shared ZIP stream must stay open for the
	        	// caller's loop.
	        	fos.close();
	        }
	        Timber.d("imported label %s from ZIP inputstream", name);
	        return true;
		} catch (IOException e) {
			Timber.e(e, "failed to read label from ZIP inputstream: %s", e.getMessage());
			return false;
		}
	}

	/**
	 * Import a whole cellar data set from an existing ZIP file.
	 * 
	 * @param zipFile the ZIP archive to read data from
	 */
	public List<CellarStorage> importFromXml(final ZipFile zipFile, final ProgressDialog dialog) {
		// Null means no storages.xml entry or an IOException while opening it. An empty list means
		// the XML was read but produced no storages.
		List<CellarStorage> result = null;
		
		final ZipEntry ze = zipFile.getEntry(STORAGES_XML);
		
		if (ze != null) {
			InputStream s = null;
			try {
				s = zipFile.getInputStream(ze);
				// The ZIP builder is given the archive itself, unlike the stream path, where label
				// files are extracted beforehand.
				result = importFromZipEntry(s, new ZipStorageBuilder(ctx, zipFile), dialog);
			} catch (IOException e) {
				Timber.e(e, "Failed to import from ZIP file %s", zipFile);
			} finally {
				try {
					// The null check covers getInputStream failing before s is assigned.
					if (s != null) {
						s.close();
					}
				} catch (IOException e) {
					Timber.e(e, "Failed to close ZIP input stream");
				}
			}
		} else {
			Timber.e("invalid ZIP archive: no such file %s", STORAGES_XML);
		}

		return result;
	}

	/**
	 * Parses storages.xml as a state machine and creates one storage in the database for each
	 * closing storage tag. The open objects cellar, storage, supplierCellar, owner, auditEntryList
	 * and auditEntry record where the parser is. Child elements are routed by which of these is
	 * open, and each object is attached to its parent at its end tag. A pull-parser error returns
	 * the storages created so far. Any other exception, such as a bad number, ends with a
	 * RuntimeException after earlier storages have already been written.
	 */
	private List<CellarStorage> importFromZipEntry(final InputStream s, 
			final StorageBuilder storageBuilder, 
			final ProgressDialog dialog) {
		// One manager is reused for every storage; it is handed the builder each time in
		// createStorageEntryFromTemplate.
		final StorageManager storageManager = new StorageManager(ctx);
		final List<CellarStorage> createdStorages = new ArrayList<CellarStorage>();
		final XmlPullParser parser = Xml.newPullParser();
		// As in the info reader, parsing stops at the closing storages tag even if more XML
		// follows.
		boolean storagesExit = false;
		
		try {
			parser.setInput(s, null);
			int eventType = parser.getEventType();
			// These objects are non-null only between their start and end tags. The order of the
			// checks below depends on that.
			List<AuditEntry> auditEntryList = null;
			AuditEntry auditEntry = null;
			CellarStorage storage = null;
			Cellar cellar = null;
			Cellar supplierCellar = null;
			Owner owner = null;
			
	        while (eventType != XmlPullParser.END_DOCUMENT && !storagesExit){
	        	switch(eventType){
	        	case XmlPullParser.START_DOCUMENT:
	        		// Fires once at the start, while the list is still empty.
	        		createdStorages.clear();
	        		break;
	        	case XmlPullParser.START_TAG:
	        		String name = parser.getName();
					if (STORAGES.equalsIgnoreCase(name)) {
						final String countStr = parser.getAttributeValue(null, COUNT);
						if (countStr != null) {
							// The count attribute only sizes the progress bar. Import does not
							// check it against the number of storage elements actually found.
							if (dialog != null) {
								// set max count of progress
								dialog.setMax(Integer.parseInt(countStr));
							}
						}
	        		} else if (CELLAR.equalsIgnoreCase(name)) {
						// A fresh cellar for each cellar element. Its uuid, type and geo values
						// come from child elements handled further down.
						cellar = new Cellar();

						final String cellarName = parser.getAttributeValue(null, NAME);

						if (cellarName != null) {
							cellar.setName(cellarName);
	        			}	

						final String stored = parser.getAttributeValue(null, STORED);

						if (stored != null) {
							// Stored and modified are epoch milliseconds; for example "1000" gives
							// a Date one second after the epoch. A missing attribute leaves the
							// Cellar default in place.
							cellar.setCreated(new Date(Long.parseLong(stored)));
						}

						final String modified = parser.getAttributeValue(null, MODIFIED);

						if (modified != null ){
							cellar.setModified(new Date(Long.parseLong(modified)));
						}

	        		} else if (STORAGE.equalsIgnoreCase(name)) {
	        			// Each storage gets a reference to the cellar open at that moment, because
	        			// storages are nested inside the cellar element.
	        			storage = new CellarStorage();
	        			
	        			storage.setCellar(cellar);

						final String storageName = parser.getAttributeValue(null, NAME);

						if (storageName != null) {
							storage.setName(storageName);
	        			}	
						final String stored = parser.getAttributeValue(null, STORED);

						if (stored != null) {
							storage.setStored(new Date(Long.parseLong(stored)));
						}

						final String modified = parser.getAttributeValue(null, MODIFIED);

						if (modified != null ){
							storage.setModified(new Date(Long.parseLong(modified)));
						}

	        		} else if (SUPPLIER_CELLAR.equalsIgnoreCase(name)) {
	        			// A supplier cellar carries all its scalar fields as attributes. Its owner
	        			// and audit trail arrive as nested elements and are attached at their end
	        			// tags.
	        			supplierCellar = new Cellar();
	        			
						final String supplierCellarName = parser.getAttributeValue(null, NAME);

						if (supplierCellarName != null) {
							supplierCellar.setName(supplierCellarName);
	        			}	

						final String uuid = parser.getAttributeValue(null, UUID);

						if (uuid != null) {
							// The uuid text goes through AuditUtil.uuidFromText before it is
							// stored, both here and for owners and audit entries.
							supplierCellar.setUuid(AuditUtil.uuidFromText(uuid));
						}

						final String cellarTypeName = parser.getAttributeValue(null, TYPE);

						if (cellarTypeName != null) {
							// The type set from the text is compared back with that text. A
							// difference is only logged, and the type chosen by setTypeByString is
							// kept.
							supplierCellar.setTypeByString(cellarTypeName);
							if (!cellarTypeName.equals(supplierCellar.getType().name())) {
								Timber.e("unknown value for cellar type found: %s", cellarTypeName);
							}
						}
						final String stored = parser.getAttributeValue(null, STORED);

						if (stored != null) {
							supplierCellar.setCreated(new Date(Long.parseLong(stored)));
						}

						final String geoX = parser.getAttributeValue(null, C_GEO_X);
						if (geoX != null) {
							supplierCellar.setGeo_x(Float.parseFloat(geoX));
						}
						
						final String geoY = parser.getAttributeValue(null, C_GEO_Y);
						if (geoY != null) {
							supplierCellar.setGeo_y(Float.parseFloat(geoY));
						}

						final String modified = parser.getAttributeValue(null, MODIFIED);

						if (modified != null) {
							supplierCellar.setModified(new Date(Long.parseLong(modified)));
						}
	        		} else if (S_OWNER.equalsIgnoreCase(name)) {
	        			// Owner attributes are read here; the contact children are handled by the
	        			// owner branch further down while the owner is open.
	        			owner = new Owner();
	        			
						final String ownerName = parser.getAttributeValue(null, S_NAME);

						if (ownerName != null) {
							owner.setName(ownerName);
	        			}	

						final String uuid = parser.getAttributeValue(null, S_UUID);

						if (uuid != null) {
							owner.setUuid(AuditUtil.uuidFromText(uuid));
						}

						final String ownerId = parser.getAttributeValue(null, S_OWNER_ID);

						if (ownerId != null) {
							owner.setOwnerId(ownerId);
						}

						final String deleted = parser.getAttributeValue(null, S_DELETED);

						if (deleted != null) {
							owner.setDeleted(Boolean.parseBoolean(deleted));
						}

						// The writer puts the owner's creation time under the created attribute,
						// so that name is read here rather than stored.
						final String stored = parser.getAttributeValue(null, S_CREATED);
						if (stored != null) {
							owner.setCreated(new Date(Long.parseLong(stored)));
						}

						final String modified = parser.getAttributeValue(null, S_MODIFIED);
						if (modified != null) {
							owner.setModified(new Date(Long.parseLong(modified)));
						}

	        		} else if (AUDIT.equalsIgnoreCase(name)) {
	        			// Starts a new list for any audit element, whether it sits in a cellar,
	        			// storage or supplier cellar. The end tag decides where the list goes.
	        			auditEntryList = new ArrayList<AuditEntry>();
					} else if (ACTION.equalsIgnoreCase(name)) {
	        			// Attributes are read before any nextText call, because nextText moves the
	        			// parser off the start tag and its attributes.
	        			auditEntry = new AuditEntry();
	        			
						final String actionName = parser.getAttributeValue(null, NAME);

						if (actionName != null) {
							auditEntry.setAction(AuditUtil.actionFromText(actionName));
	        			}

						final String uuid = parser.getAttributeValue(null, AT_UUID);

						if (uuid != null) {
							auditEntry.setUuid(AuditUtil.uuidFromText(uuid));
						}

						final String ownerId = parser.getAttributeValue(null, AT_OWNERID);

						if (ownerId != null) {
							auditEntry.setOwnerId(ownerId);
						}
						
						final String objectId = parser.getAttributeValue(null, AT_OBJECT_ID);

						if (objectId != null) {
							auditEntry.setObjectId(objectId);
						}
						
						final String stored = parser.getAttributeValue(null, AT_STORED);
						if (stored != null) {
							auditEntry.setStored(new Date(Long.parseLong(stored)));
						}
						
						final String actionDate = parser.getAttributeValue(null, AT_ACTION_DATE);
						if (actionDate != null) {
							auditEntry.setActionDate(new Date(Long.parseLong(actionDate)));
						}
	        		} else if (owner != null) {
	        			if (S_EMAIL.equalsIgnoreCase(name)) {
	        				owner.setEmail(parser.nextText());
	        			} else if (S_WEBSITE.equalsIgnoreCase(name)) {
	        				owner.setWebsite(parser.nextText());
	        			} else if (S_PHONE.equalsIgnoreCase(name)) {
	        				owner.setPhone(parser.nextText());
	        			} else if (S_COMMENT.equalsIgnoreCase(name)) {
	        				owner.setComment(parser.nextText());
	        			} else if (S_STREET.equalsIgnoreCase(name)) {
	        				owner.setStreet(parser.nextText());
	        			} else if (S_CITY.equalsIgnoreCase(name)) {
	        				owner.setCity(parser.nextText());
	        			} else if (S_ZIP.equalsIgnoreCase(name)) {
	        				owner.setZip(parser.nextText());
	        			} else if (S_COUNTRY.equalsIgnoreCase(name)) {
	        				owner.setCountry(parser.nextText());
	        			}
	        		} else if (auditEntry != null) {
	        			if (AT_FLOAT_VALUE.equalsIgnoreCase(name)) {
	        				auditEntry.setDoubleValue(Double.parseDouble(parser.nextText()));
	        			} else if (AT_INT_VALUE.equalsIgnoreCase(name)) {
	        				auditEntry.setLongValue(Long.parseLong(parser.nextText()));
	        			} else if (AT_TEXT_VALUE.equalsIgnoreCase(name)) {
	        				auditEntry.setTextValue(parser.nextText());
	        			}
	        		} else if (auditEntryList != null) {
	        			if (ACTION.equalsIgnoreCase(name)) {
	    	    			auditEntry = new AuditEntry();
	    	    			
	    	    			if (storage != null) {
	    						auditEntry.setObjectId(storage.getUuid());
	    					} else if (cellar != null) {
	    						auditEntry.setObjectId(cellar.getUuid());
	    					}

	    					final String uuid = parser.getAttributeValue(null, AT_UUID);

	    					if (uuid != null) {
	    						auditEntry.setUuid(AuditUtil.uuidFromText(uuid));
	    					}

	    					final String ownerId = parser.getAttributeValue(null, AT_OWNERID);

	    					if (ownerId != null) {
	    						auditEntry.setOwnerId(ownerId);
	    					}
	    					
	    					final String actionName = parser.getAttributeValue(null, NAME);

	    					if (actionName != null) {
	    						auditEntry.setAction(AuditUtil.actionFromText(actionName));
	    	        		}
	    					
	    					final String stored = parser.getAttributeValue(null, AT_STORED);
	    					if (stored != null) {
	    						boolean actionDateEqualsStored = auditEntry.getStored().getTime() == auditEntry.getActionDate().getTime();
	    						auditEntry.setStored(new Date(Long.parseLong(stored)));
	    						if (actionDateEqualsStored) {
	    							// an action date still equal to the stored date follows the imported stored date
	    							auditEntry.setActionDate(auditEntry.getStored());
	    						}
	    					}
	    					
	    					final String actionDate = parser.getAttributeValue(null, AT_ACTION_DATE);
	    					if (actionDate != null) {
	    						auditEntry.setActionDate(new Date(Long.parseLong(actionDate)));
	    					}
	        			}
					} else if (cellar != null && storage == null) {
						if (UUID.equalsIgnoreCase(name)) {
							cellar.setUuid(parser.nextText());
						} else if (C_TYPE.equalsIgnoreCase(name)) {
							cellar.setType(Cellar.CellarType.valueOf(parser.nextText()));
						} else if (C_GEO_X.equalsIgnoreCase(name)) {
							cellar.setGeo_x(Float.parseFloat(parser.nextText()));
						} else if (C_GEO_Y.equalsIgnoreCase(name)) {
							cellar.setGeo_y(Float.parseFloat(parser.nextText()));
						}
	        		} else if (storage != null) {
	        			if (UUID.equalsIgnoreCase(name)) {
	        				storage.setUuid(parser.nextText());
	        			} else if (PARENTUUID.equalsIgnoreCase(name)) {
							storage.setParentUuid(parser.nextText());
	        			} else if (VERSION.equalsIgnoreCase(name)) {
	        				// The version child overwrites any modified time already set from the
	        				// storage's modified attribute.
	        				storage.setModified(new Date(Long.parseLong(parser.nextText())));
	        			} else if (COUNTRY.equalsIgnoreCase(name)) {
							storage.setCountry(parser.nextText());
	        			} else if (VINTAGE.equalsIgnoreCase(name)) {
	        				storage.setVintage(Integer.parseInt(parser.nextText()));
	        			} else if (PRICE.equalsIgnoreCase(name)) {
							// The currency attribute has to be read before nextText, because after
							// that the parser has left the price start tag.
							final String currency = parser.getAttributeValue(null, CURRENCY);
							if (currency != null) {
								storage.setCurrency(currency);
							}
							
							storage.setPrice(Double.parseDouble(parser.nextText()));
	        			} else if (ALCOHOLSTRENGTH.equalsIgnoreCase(name)) {
	        				storage.setAlcoholStrength(Double.parseDouble(parser.nextText()));
	        			} else if (SUGAR.equalsIgnoreCase(name)) {
	        				storage.setSugar(Double.parseDouble(parser.nextText()));
	        			} else if (ACIDITY.equalsIgnoreCase(name)) {
	        				storage.setAcidity(Double.parseDouble(parser.nextText()));
	        			} else if (RATING.equalsIgnoreCase(name)) {
	        				storage.setRating(Float.parseFloat(parser.nextText()));
	        			} else if (LABEL.equalsIgnoreCase(name)) {
	        				String label = parser.nextText();
	        				storage.setLabel(label);
	        			} else if (LABEL_BACK.equalsIgnoreCase(name)) {
	        				String labelBack = parser.nextText();
	        				storage.setLabelBack(labelBack);
	        			} else if (REGION.equalsIgnoreCase(name)) {
	        				storage.setRegion(parser.nextText());
	        			} else if (APPELLATION.equalsIgnoreCase(name)) {
	        				storage.setAppellation(parser.nextText());
	        			} else if (PRODUCER.equalsIgnoreCase(name)) {
	        				storage.setProducer(parser.nextText());
	        			} else if (LOCATION.equalsIgnoreCase(name)) {
	        				storage.setLocation(parser.nextText());
	        			} else if (RACK.equalsIgnoreCase(name)) {
	        				storage.setLocation(parser.nextText());
	        			} else if (TYPE.equalsIgnoreCase(name)) {
	        				storage.setType(parser.nextText());
	        			} else if (VOLUME.equalsIgnoreCase(name)) {
	        				storage.setVolume(Float.parseFloat(parser.nextText()));
	        			} else if (VARIETAL.equalsIgnoreCase(name)) {
	        				storage.setVarietal(parser.nextText());
	        			} else if (INITIALSTORAGECOUNT.equalsIgnoreCase(name)) {
	        				storage.setInitialStorageCount(Integer.parseInt(parser.nextText()));
	        			} else if (CURRENTSTORAGECOUNT.equalsIgnoreCase(name)) {
	        				storage.setCurrentStorageCount(Integer.parseInt(parser.nextText()));
	        			} else if (NOTE.equalsIgnoreCase(name)) {
	        				storage.setNote(parser.nextText());
	        			} else if (AUDIT.equalsIgnoreCase(name)) {
		        			auditEntryList = new ArrayList<AuditEntry>();
	        			} else if (BESTAGE.equalsIgnoreCase(name)) {
	        				storage.setBestAge(Integer.parseInt(parser.nextText()));
	        			} else if (MINAGE.equalsIgnoreCase(name)) {
	        				storage.setMinAge(Integer.parseInt(parser.nextText()));
	        			} else if (MAXAGE.equalsIgnoreCase(name)) {
	        				storage.setMaxAge(Integer.parseInt(parser.nextText()));
	        			} else if (SCANCODE.equalsIgnoreCase(name)) {
	        				storage.setScancode(parser.nextText());
	        			} else if (SCANCODE_FORMAT.equalsIgnoreCase(name)) {
	        				storage.setScancodeFormat(parser.nextText());
	        			} else if (FAVOURITE.equalsIgnoreCase(name)) {
	        				// The favourite text must be an integer, and setFavouriteAsBoolean
	        				// receives it as one.
	        				storage.setFavouriteAsBoolean(Integer.parseInt(parser.nextText()));
	        			} else if (DELETED.equalsIgnoreCase(name)) {
	        				storage.setDeleted(Boolean.parseBoolean(parser.nextText()));
		        		}
	        		}
	        		break;
	        	case XmlPullParser.END_TAG:
	        		name = parser.getName();
	        		// Creates the database entry as soon as the storage closes. Clearing the audit
	        		// list also keeps an unattached list from leaking into the next storage.
	        		if (STORAGE.equalsIgnoreCase(name) && storage != null) {
	        			createStorageEntryFromTemplate(storageManager, storageBuilder, dialog,
								createdStorages, storage);
	        			storage = null;
	        			auditEntryList = null;
	        		} else if (ACTION.equalsIgnoreCase(name)) {
	        			auditEntryList.add(auditEntry);
	        			auditEntry = null;
	        		} else if (AUDIT.equalsIgnoreCase(name)) {
	        			// Checked innermost first. A supplier cellar is nested inside a storage,
	        			// so its audit must not be attached to the surrounding storage, and a
	        			// storage's audit must not go to the cellar.
	        			if (supplierCellar != null) {
	        				supplierCellar.setAuditEntryList(auditEntryList);
	        			} else if (storage != null) {
	        				storage.setAuditEntryList(auditEntryList);
	        			} else if (cellar != null) {
	        				cellar.setAuditEntryList(auditEntryList);
	        			}
	        			auditEntryList = null;
					} else if (S_OWNER.equalsIgnoreCase(name)) {
	        			// A supplier cellar's owner is checked before the cellar's, for the same
	        			// nesting reason as the audit trail.
	        			if (supplierCellar != null) {
	        				supplierCellar.setOwner(owner);
	        			} else if (cellar != null) {
	        				cellar.setOwner(owner);
	        			}
	        			owner = null;
					} else if (SUPPLIER_CELLAR.equalsIgnoreCase(name)) {
	        			// A supplier cellar belongs to the storage that encloses it.
	        			storage.setSupplierCellar(supplierCellar);
	        			supplierCellar = null;
					} else if (CELLAR.equalsIgnoreCase(name)) {
	        			// The cellar becomes the builder's cellar template only at its end tag,
	        			// which the writer places after all of its storages.
	        			storageBuilder.setCellarTemplate(cellar);
	        			cellar = null;
	        		} else if (STORAGES.equalsIgnoreCase(name)) {
	        			storagesExit = true;
	        		}
	        		break;
	        	}
	        	eventType = parser.next();
	        }
		} catch (XmlPullParserException e) {
			Timber.e("failed to parse XML stream: %s", e.getMessage());
		} catch (Exception e) {
			Timber.e("unexpected condition met: %s", e.getMessage());
			// The wrapped exception carries the original cause; the storages already created stay
			// in the database.
			throw new RuntimeException(e);
		}

		// A file with a cellar but no importable storages still creates or updates that cellar, so
		// the cellar itself is not lost.
		if (createdStorages.isEmpty() && storageBuilder.getCellarTemplate() != null) {
			// if we could not create any storage and we have a cellar template:
			// Create a new (empty) cellar
			Cellar cellar = new StorageService(ctx).upsertCellar(storageBuilder.getCellarTemplate());
			
			if (cellar == null) {
				Timber.e("failed to upsert cellar %s", storageBuilder.getCellarTemplate());
			}
		}

		// The import is logged with the cellar template and the number of storages created,
		// including after a parse error.
		AuditUtil.logCellarImport(storageBuilder.getCellarTemplate(),
				createdStorages.size());
		
		return createdStorages;
	}

	/**
	 * Feeds one parsed storage through the builder into StorageManager.createStorage and records
	 * the result. Progress advances by one even when creation returned null, so the bar reaches
	 * the count from the storages element.
	 */
	private void createStorageEntryFromTemplate(final StorageManager storageManager,
			final StorageBuilder storageBuilder, final ProgressDialog dialog,
			final List<CellarStorage> createdStorages,
			final CellarStorage storage) throws IOException {
		storageBuilder.setTemplate(storage);
		storageManager.setStorageBuilder(storageBuilder);
		// A null result means the storage was not created. It is logged and left out of the
		// returned list.
		CellarStorage tempStorage = storageManager.createStorage();

		if (tempStorage != null) {
			createdStorages.add(tempStorage);	
		} else {
			Timber.e("storage not added: %s", storage);
		}

		if (dialog != null) {
			// increment progress
			dialog.incrementProgressBy(1);
		}
	}

	/**
	 * Write all data as XML data to the opened ZIP file.
	 * 
	 * @param zos The opened ZIP file to write to.
	 * 
	 * @return true if successful
	 */
	public boolean exportAsXml(final ZipOutputStream zos, final ProgressDialog dialog) {
		// Exports only the default cellar and its storages. The XML is built fully in memory, and
		// storages.xml is written to the ZIP only after every storage has been serialized.
		final Cellar currentCellar = CellarUtil.getDefaultCellar(ctx);
		final DBAdapter dbAdapter = DBAdapter.getInstance();
		// The same tag string is passed to open and close, pairing this use of the shared adapter.
		dbAdapter.open("ZipTransporter exportAsXml");
		final List<CellarStorage> storages = dbAdapter.getAllStoragesByCellar(currentCellar.getId());
		
		if (dialog != null) {
			dialog.setMax(storages.size());
		}
		
		XmlSerializer serializer = Xml.newSerializer();
		
		StringWriter writer = new StringWriter();

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// When this preference is set, labels are written as their stored text and no image is
		// copied into the archive.
		final boolean externalStore = prefs.getBoolean("de.obvolio.android.use_external_store", false);

		try {
			serializer.setOutput(writer);
			// The declared UTF-8 matches the bytes produced by writeZipDataInChunks.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", STORAGES);
			String count = String.valueOf(storages.size());
			serializer.attribute("", COUNT, count);
			// The cellar element encloses all storage elements. The reader relies on this nesting
			// to assign each storage to the cellar and to take the cellar template at its end tag.
			serializer.startTag("", CELLAR);
			serializer.attribute("", NAME, currentCellar.getName());
			serializer.attribute("", STORED, Long.toString(currentCellar.getCreated().getTime()));
			// Cellar uuid, type and geo are child elements, while the supplier cellar writes the
			// same fields as attributes; each reader branch expects its own form.
			serialize(serializer, currentCellar.getUuid(), UUID);
			serialize(serializer, currentCellar.getType().toString(), C_TYPE);
			serialize(serializer, currentCellar.getGeo_x(), C_GEO_X);
			serialize(serializer, currentCellar.getGeo_y(), C_GEO_Y);
			serialize(serializer, currentCellar.getOwner(), S_OWNER);
			// The cellar's audit trail comes before any storage. The reader attaches it to the
			// cellar because no storage is open yet.
			serializeAuditTrail(dbAdapter, serializer, currentCellar);

			for (CellarStorage storage: storages) {
				serializer.startTag("", STORAGE);
				serializer.attribute("", NAME, storage.getName());
				// Stored and modified are written as epoch milliseconds, the form the reader
				// parses with Long.parseLong.
				serializer.attribute("", STORED, Long.toString(storage.getStored().getTime()));
				serializer.attribute("", MODIFIED, Long.toString(storage.getModified().getTime()));
				serialize(serializer, storage.getUuid(), UUID);
				serialize(serializer, storage.getParentUuid(), PARENTUUID);
				serialize(serializer, storage.getVintage(), VINTAGE);
				// Labels are written only when present, through serializeLabel, which may copy the
				// image into the ZIP stream given here before storages.xml is added.
				if (storage.hasLabel()) {
					String label = storage.getLabel();
					if (!serializeLabel(zos, serializer, externalStore, label, LABEL)) {
						return false;
					}
				}
				if (storage.hasLabelBack()) {
					String labelBack = storage.getLabelBack();
					if (!serializeLabel(zos, serializer, externalStore, labelBack, LABEL_BACK)) {
						return false;
					}
				}
				serialize(serializer, storage.getCountry(), COUNTRY);
				serialize(serializer, storage.getProducer(), PRODUCER);
				// Writes the supplier cellar nested in this storage, or nothing when it is
				// Cellar.NONE.
				serialize(dbAdapter, serializer, storage.getSupplierCellar(), SUPPLIER_CELLAR);
				serialize(serializer, storage.getRegion(), REGION);
				serialize(serializer, storage.getAppellation(), APPELLATION);
				serialize(serializer, storage.getType(), TYPE);
				// Numbers are turned into text with toString, so they are never empty and are
				// always written, even when zero; 0.0 is written as "0.0".
				serialize(serializer, Double.toString(storage.getVolume()), VOLUME);
				serialize(serializer, storage.getVarietal(), VARIETAL);
				serialize(serializer, storage.getLocation(), LOCATION);
				serialize(serializer, storage.getInitialStorageCount(), INITIALSTORAGECOUNT);
				serialize(serializer, storage.getCurrentStorageCount(), CURRENTSTORAGECOUNT);
				// Price is written directly, so it appears for every storage, with the currency as
				// an attribute and the amount as text.
				serializer.startTag("", PRICE);
				serializer.attribute("", CURRENCY, storage.getCurrency());
				serializer.text(Double.toString(storage.getPrice()));
				serializer.endTag("", PRICE);
				serialize(serializer, Double.toString(storage.getAlcoholStrength()), ALCOHOLSTRENGTH);
				serialize(serializer, Double.toString(storage.getSugar()), SUGAR);
				serialize(serializer, Double.toString(storage.getAcidity()), ACIDITY);
				serialize(serializer, Float.toString(storage.getRating()), RATING);
				serialize(serializer, storage.getNote(), NOTE);
				serialize(serializer, storage.getBestAge(), BESTAGE);
				serialize(serializer, storage.getMinAge(), MINAGE);
				serialize(serializer, storage.getMaxAge(), MAXAGE);
				serialize(serializer, storage.getScancode(), SCANCODE);
				serialize(serializer, storage.getScancodeFormat(), SCANCODE_FORMAT);
				serialize(serializer, storage.getFavourite(), FAVOURITE);
				serialize(serializer, storage.isDeleted(), DELETED);
				serializeAuditTrail(dbAdapter, serializer, storage);
				// The storage's audit trail goes last, inside the storage element, so the reader
				// attaches it to this storage.
				serializer.endTag("", STORAGE);
				
				if (dialog != null) {
					// increment progress
					dialog.incrementProgressBy(1);
				}
			}
			// Both elements close only after the loop. An exception inside the loop leaves the
			// document unfinished, and it is never written.
			serializer.endTag("", CELLAR);
			serializer.endTag("", STORAGES);
			serializer.endDocument();
			
			// Every character of the document is held in one string here; the debug log below
			// prints all of it.
			String xml = writer.toString();
			
			Timber.d("xml=%s", xml);
			// The method's result is the outcome of writing storages.xml. The caller still owns
			// and must close the ZIP stream.
			return writeZipEntry(zos, xml, STORAGES_XML);
		} catch (IOException e) {
			Timber.e("failed to export database as XML: %s", e.getMessage());
		} finally {
			// Runs on every path, including the return inside the try, so the adapter is always
			// closed again.
			dbAdapter.close("ZipTransporter exportAsXml");
		}
		
		return false;
	}

	/**
	 * Writes a supplier cellar with its fields as attributes, followed by its owner and audit
	 * trail. A cellar equal to Cellar.NONE produces no element at all.
	 */
	private void serialize(DBAdapter dbAdapter, XmlSerializer serializer, Cellar cellar, String TAG) throws IOException {
		if (!Cellar.NONE.equals(cellar)) {
			// get audit entry list
			List<AuditEntry> auditEntryList = dbAdapter.getAllAuditEntriesByCellar(cellar);

			// add audit entry list to cellar
			cellar.setAuditEntryList(auditEntryList);

			// The attribute names match those read by the supplierCellar branch of
			// importFromZipEntry.
			serializer.startTag("", TAG);
			serializer.attribute("", NAME, cellar.getName());
			serializer.attribute("", UUID, cellar.getUuid());
			serializer.attribute("", TYPE, cellar.getType().name());
			serializer.attribute("", STORED, Long.toString(cellar.getCreated().getTime()));
			serializer.attribute("", MODIFIED, Long.toString(cellar.getModified().getTime()));
			serialize(serializer, cellar.getOwner(), S_OWNER);
			serializeAuditTrail(dbAdapter, serializer, cellar);
			serializer.endTag("", TAG);
		}
	}

	/**
	 * Writes an owner with identity and timestamps as attributes and contact fields as child
	 * elements. Contact fields that are null or empty are left out. Owner.NONE produces no
	 * element.
	 */
	private void serialize(XmlSerializer serializer, Owner owner, String TAG) throws IOException {
		if (!Owner.NONE.equals(owner)) {
			serializer.startTag("", TAG);
			serializer.attribute("", S_NAME, owner.getName());
			serializer.attribute("", S_UUID, owner.getUuid());
			serializer.attribute("", S_OWNER_ID, owner.getOwnerId());
			serializer.attribute("", S_CREATED, Long.toString(owner.getCreated().getTime()));
			serializer.attribute("", S_MODIFIED, Long.toString(owner.getModified().getTime()));
			serializer.attribute("", S_DELETED, Boolean.toString(owner.isDeleted()));
			serialize(serializer, owner.getEmail(), S_EMAIL);
			serialize(serializer, owner.getWebsite(), S_WEBSITE);
			serialize(serializer, owner.getPhone(), S_PHONE);
			serialize(serializer, owner.getComment(), S_COMMENT);
			serialize(serializer, owner.getStreet(), S_STREET);
			serialize(serializer, owner.getCity(), S_CITY);
			serialize(serializer, owner.getZip(), S_ZIP);
			serialize(serializer, owner.getCountry(), S_COUNTRY);
			serializer.endTag("", TAG);
		}
	}

	/**
	 * Writes one label element. When external storage is on, or when copying the image fails, the
	 * label text is written unchanged. Otherwise the image found from the label is copied into the
	 * ZIP stream and the resulting file name is written instead.
	 */
	private boolean serializeLabel(final ZipOutputStream zos, final XmlSerializer serializer,
			final boolean externalStore, final String label, final String TAG) throws IOException {
		if (externalStore) {
			// serialize label as is...
			serialize(serializer, label, TAG);
		} else {
			// The label text is resolved to a Uri first, and both the copy and the file-name
			// lookup use that Uri.
			final Uri uri = CellarUtil.getUriFromLabel(ctx, label);
			boolean result = CellarUtil.copyLabelImage(ctx, uri, zos);

			if (result) {
				String fileName = CellarUtil.getFileName(ctx, uri);
				serialize(serializer, fileName, TAG);
			} else {
				// serialize label as is...
				serialize(serializer, label, TAG);
			}
		}
		
		return true;
	}

	private void serializeAuditTrail(final DBAdapter dbAdapter, XmlSerializer serializer, final CellarStorage storage) throws IOException {
		serializeAuditTrail(dbAdapter, serializer, storage.getUuid());
	}

	private void serializeAuditTrail(final DBAdapter dbAdapter, XmlSerializer serializer, final Cellar cellar) throws IOException {
		serializeAuditTrail(dbAdapter, serializer, cellar.getUuid());
	}

	/**
	 * Writes an audit element for the object with this uuid, containing one action element per
	 * entry returned by the adapter. A null or empty list writes nothing, so objects without
	 * history have no audit element.
	 */
	private void serializeAuditTrail(final DBAdapter dbAdapter, XmlSerializer serializer, final String uuid) throws IOException {
		List<AuditEntry> auditList = dbAdapter.getAllAuditEntriesByObject(uuid);
		
		if (auditList != null && !auditList.isEmpty()) {
			serializer.startTag("", AUDIT);
			
			for (AuditEntry ae: auditList) {
				serializer.startTag("", ACTION);
				serializer.attribute("", AT_UUID, ae.getUuid());
				serializer.attribute("", AT_OWNERID, ae.getOwnerId());
				serializer.attribute("", AT_NAME, AuditUtil.actionToText(ae.getAction()));
				serializer.attribute("", AT_OBJECT_ID, ae.getObjectId());
				serializer.attribute("", AT_STORED, Long.toString(ae.getStored().getTime()));
				serializer.attribute("", AT_ACTION_DATE, Long.toString(ae.getActionDate().getTime()));
				// The value children are written through the string serializer. Long and double
				// values are always present as text, for example 0 becomes "0" and "0.0", while a
				// null or empty text value is left out.
				serialize(serializer, ae.getLongValue(), AT_INT_VALUE);
				serialize(serializer, ae.getDoubleValue(), AT_FLOAT_VALUE);
				serialize(serializer, ae.getTextValue(), AT_TEXT_VALUE);
				serializer.endTag("", ACTION);
			}
			
			serializer.endTag("", AUDIT);
		}
	}
	
	/**
	 * Removes every run of characters matching the class: code points from U+1F000 up to U+10FFFF,
	 * and chars in the range D83C to DBFF. For example, "Rosé 🍷" becomes "Rosé ". The pattern is
	 * compiled again on every call.
	 */
	private String removeEmoticons(final String data) {
		Pattern emoticons = Pattern.compile("[\\x{1F000}-\\x{10FFFF}\uD83C-\uDBFF]+");

		Matcher matcher = emoticons.matcher(data);
		return matcher.replaceAll("");
	}
	
	/**
	 * Writes one element with the given text. Null or empty data writes no element at all, so on
	 * import that field keeps its default. Matching characters are stripped by removeEmoticons
	 * before writing.
	 */
	private void serialize(XmlSerializer serializer, final String data, final String TAG) throws IllegalArgumentException, IllegalStateException, IOException {
		if (data != null && !data.isEmpty()) {
			Timber.d("serialize data: " + data + ", tag: " + TAG);
			serializer.startTag("", TAG);
			serializer.text(removeEmoticons(data));
			serializer.endTag("", TAG);
		}
	}
	
	/**
	 * The primitive overloads turn the value into text with toString, which is never empty, so
	 * these elements are always written.
	 */
	private void serialize(XmlSerializer serializer, final int data, final String TAG) throws IllegalArgumentException, IllegalStateException, IOException {
		serialize(serializer, Integer.toString(data), TAG);
	}

	private void serialize(XmlSerializer serializer, final long data, final String TAG) throws IllegalArgumentException, IllegalStateException, IOException {
		serialize(serializer, Long.toString(data), TAG);
	}

	private void serialize(XmlSerializer serializer, final double data, final String TAG) throws IllegalArgumentException, IllegalStateException, IOException {
		serialize(serializer, Double.toString(data), TAG);
	}

	private void serialize(XmlSerializer serializer, final boolean data, final String TAG) throws IllegalArgumentException, IllegalStateException, IOException {
		serialize(serializer, Boolean.toString(data), TAG);
	}

	/**
	 * Add the entered XML data as new ZIP entry to the ZipOutputStream
	 * given.
	 * 
	 * @param zos the ZipOutputStream
	 * @param xml the XML data to write
	 * @param name ZIP entry name
	 * 
	 * @return true if success, false otw. (IOException)
	 */
	private boolean writeZipEntry(final ZipOutputStream zos, final String xml, final String name) {
		// The entry has the given name and no further metadata set. Its data is written between
		// putNextEntry and closeEntry.
		ZipEntry entry = new ZipEntry(name);

		try {
			zos.putNextEntry(entry);

			writeZipDataInChunks(zos, xml);

	        zos.closeEntry();
	        return true;
		} catch (UnsupportedEncodingException e) {
			Timber.e("failed to encode as UTF-8: %s", e.getMessage());
		} catch (IOException e) {
			Timber.e("failed to write database: %s", e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * Writes the string as UTF-8 in slices of CHUNK_SIZE chars. Each slice is encoded separately,
	 * so a surrogate pair must never be split across two slices; a lone surrogate would not encode
	 * to the right bytes. Example with length 2500: slices 0–1023, 1024–2047 and 2048–2499.
	 */
	private void writeZipDataInChunks(final ZipOutputStream zos, final String xml)
			throws IOException {
		int length = xml.length();
		// Number of full chunks. The loop runs one more time to cover the rest; when the length is
		// an exact multiple, that last pass writes an empty slice.
		int toWrite = length / CHUNK_SIZE;
		int i = 0;

		while (i <= toWrite) {
			int start = i * CHUNK_SIZE;
			// When the previous slice was extended past a high surrogate, this slice starts one
			// char later, so no char is written twice.
			if (start > 0 && start < length && Character.isHighSurrogate(xml.charAt(start - 1))) {
				// the low surrogate was already written with the previous chunk
				start++;
			}
			// Inclusive end index of this slice, for example 1023 for the first one.
			int end = (i+1) * CHUNK_SIZE - 1;

			// end is an inclusive index and must stay within the string
			if (length <= end) {
				end = length - 1;
			}

			// Takes the following low surrogate into this slice. The bound check keeps end + 1
			// inside the string.
			if (end < length - 1 && Character.isHighSurrogate(xml.charAt(end))) {
				// keep a surrogate pair together in one chunk
				end++;
			}
			
			// substring takes an exclusive end, hence end + 1.
			zos.write(xml.substring(start, end + 1).getBytes("UTF-8"));
		    i = i +1;
		}
	}
}
