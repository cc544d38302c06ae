package de.obvolio.android.db;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import de.obvolio.android.model.CellarStorage;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ZipTransporter {

	private static final String TAG = "ZipTransporter";
	public static final String NAME = "name";
	public static final String STORED = "stored";
	public static final String LABEL = "label";
	public static final String COUNTRY = "country";
	public static final String YEAR = "year";
	public static final String REGION = "region";
	public static final String PRODUCER = "producer";
	public static final String RACK = "rack";
	public static final String TYPE = "type";
	public static final String INITIALSTORAGECOUNT = "initialStorageCount";
	public static final String CURRENTSTORAGECOUNT = "currentStorageCount";
	public static final String COUNT = "count";
	public static final String STORAGES = "storages";
	public static final String STORAGE = "storage";
	
	public ZipTransporter() {
	}

	/**
	 * Import the content, i.e. the storages and the label image files from a given zip file.
	 * Each parsed storage is inserted into the db; any failure while parsing is rethrown as a RuntimeException.
	 * @param ctx the context used for the db and the label file output
	 * @param zf the zip file from which the import has to be done
	 * @return A list containing all imported {@link CellarStorage}s core data
	 */
	public List<CellarStorage> importFromXml(Context ctx, ZipFile zf) {
		ZipEntry ze = zf.getEntry("storages.xml");
		XmlPullParser parser = Xml.newPullParser();
		List<CellarStorage> storages = null;
		InputStream is = null;
		try {
			is = zf.getInputStream(ze);
			// A null encoding lets the parser take it from the XML declaration.
			parser.setInput(is, null);
			int eventType = parser.getEventType();
			CellarStorage currentStorage = null;
			boolean done = false;
			// Parsing ends at the closing storages tag, so anything after it in the file is
			// ignored.
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The parser's first event is START_DOCUMENT, so the list exists before any
					// end tag is handled.
					storages = new ArrayList<CellarStorage>();
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (STORAGE.equalsIgnoreCase(name)) {
						currentStorage = new CellarStorage();
						String atDate;
						String atName = parser.getAttributeValue(null, NAME);
						if (atName != null) {
							currentStorage.setName(atName);
						}
						atDate = parser.getAttributeValue(null, STORED);
						if (atDate != null) {
							// The stored attribute holds epoch milliseconds, as written by
							// exportAsXml; a non-numeric value throws and is wrapped at the catch
							// below.
							Date d = new Date(Long.parseLong(atDate));
							currentStorage.setStored(d);
						}
					}
					else if (currentStorage != null) {
						// Child tags met before the first storage start tag are skipped.
						// nextText() consumes up to the child's end tag, so only storage and
						// storages end tags reach the END_TAG case.
						if (COUNTRY.equalsIgnoreCase(name)) {
							currentStorage.setCountry(parser.nextText());
						}
						else if (YEAR.equalsIgnoreCase(name)) {
							currentStorage.setYear(Integer.parseInt(parser.nextText()));
						}
						else if (LABEL.equalsIgnoreCase(name)) {
							currentStorage.setLabel(parser.nextText());
						}
						else if (REGION.equalsIgnoreCase(name)) {
							currentStorage.setRegion(parser.nextText());
						}
						else if (PRODUCER.equalsIgnoreCase(name)) {
							currentStorage.setProducer(parser.nextText());
						}
						else if (RACK.equalsIgnoreCase(name)) {
							currentStorage.setRack(parser.nextText());
						}
						else if (TYPE.equalsIgnoreCase(name)) {
							currentStorage.setType(parser.nextText());
						}
						else if (INITIALSTORAGECOUNT.equalsIgnoreCase(name)) {
							currentStorage.setInitialStorageCount(Integer.parseInt(parser.nextText()));
						}
						else if (CURRENTSTORAGECOUNT.equalsIgnoreCase(name)) {
							currentStorage.setCurrentStorageCount(Integer.parseInt(parser.nextText()));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (STORAGE.equalsIgnoreCase(name) && currentStorage != null) {
						storages.add(currentStorage);
						// Each storage is inserted and its label copied as soon as its end tag is
						// read, so storages read before a later parse error stay in the database.
						writeLabelFile(ctx, zf, currentStorage);
					}
					else if (STORAGES.equalsIgnoreCase(name)) {
						done = true;
					}
					break;
				}
				eventType = parser.next();
			}
			return storages;
		}
		catch (Exception e) {
			// Every failure, including malformed numbers and a missing storages.xml entry, reaches
			// the caller unchecked.
			throw new RuntimeException(e);
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException ioe) {
					Log.w(TAG, "cannot close storages.xml stream: "+ioe.getMessage());
				}
			}
		}
	}

	/**
	 * save the label picture only if it really exists and insertion into the database was successful
	 * @param ctx for getting the application-specific data directory for the file output stream
	 * @param zf the zip file in which the label picture exists
	 * @param currentStorage the {@link CellarStorage} under consideration
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void writeLabelFile(Context ctx, ZipFile zf, CellarStorage currentStorage)
			throws FileNotFoundException, IOException {
		DBAdapter db = new DBAdapter(ctx);
		db.open();
		try {
		// The label file is written only after a successful insert; a result of -1 skips it.
		if (db.insertStorage(currentStorage) > -1L) {
			// if label is available in this entry
			if (! "".equals(currentStorage.getLabel().trim())) {
				ZipEntry zeLabel = zf.getEntry(currentStorage.getLabel());
				// copy the label entry to the context's files directory
				String label = currentStorage.getId() + ".jpg";
				FileOutputStream fos = ctx.openFileOutput(label, Context.MODE_PRIVATE);
				InputStream isLabel = zf.getInputStream(zeLabel);
				if (CellarUtil.copy(isLabel, fos)) {
					// The label is switched to the local file name and stored only when the copy
					// succeeded.
					currentStorage.setLabel(label);
					if (!db.updateStorage(currentStorage)) {
						Log.e(TAG, "cannot update storage "+currentStorage);
					}
					else {
						if (Log.isLoggable(TAG, Log.INFO)) {
							Log.i(TAG, "inserted storage "+currentStorage);
						}
					}
				}
			}
		}
		else {
			if (Log.isLoggable(TAG, Log.WARN)) {
				Log.w(TAG, "inserting storage "+currentStorage+" failed");
			}
		}
		}
		finally {
			db.close();
		}
	}

	/**
	 * Dump the selected {@link CellarStorage}s together with their label pictures.
	 * The storages will be encoded in <code>storages.xml</code>, the pictures are added via {@link CellarUtil}.
	 * @param zos the zip stream the entries are written to
	 * @param storages a List containing all {@link CellarStorage} core data that is to be exported  
	 * @return true if the export succeeded
	 */
	public boolean exportAsXml(ZipOutputStream zos, List<CellarStorage> storages) {
		boolean result = false;
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", STORAGES);
			serializer.attribute("", COUNT, String.valueOf(storages.size()));
			for (CellarStorage cellarStorage : storages) {
				serializer.startTag("", STORAGE);
				serializer.attribute("", NAME, cellarStorage.getName());
				serializer.attribute("", STORED, Long.toString(cellarStorage.getStored().getTime()));
				serialize(serializer, cellarStorage.getYear(), YEAR);
				if (! "".equals(cellarStorage.getLabel())) {
					serializer.startTag("", LABEL);
					// The entry name written here is what importFromXml later looks up as the
					// picture's zip entry.
					serializer.text(CellarUtil.makeZipName(cellarStorage.getLabel()));
					serializer.endTag("", LABEL);
					boolean written = CellarUtil.copyLabelImage(cellarStorage, zos);
					if (! written) {
						// Returning here leaves the document unfinished and storages.xml is never
						// added.
						return false;
					}
				}
				serialize(serializer, cellarStorage.getCountry(), COUNTRY);
				serialize(serializer, cellarStorage.getProducer(), PRODUCER);
				serialize(serializer, cellarStorage.getRegion(), REGION);
				serialize(serializer, cellarStorage.getType(), TYPE);
				serialize(serializer, cellarStorage.getRack(), RACK);
				serialize(serializer, cellarStorage.getInitialStorageCount(), INITIALSTORAGECOUNT);
				serialize(serializer, cellarStorage.getCurrentStorageCount(), CURRENTSTORAGECOUNT);
				serializer.endTag("", STORAGE);
			}
			serializer.endTag("", STORAGES);
			serializer.endDocument();
			String xml = writer.toString();
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "xml="+xml);
			}
			// storages.xml is added after all label pictures, so it is the last entry in the zip.
			result = writeZipEntry(zos, xml, "storages.xml");
		}
		catch (IOException ioe) {
			Log.e(TAG, "failed to export database as XML: "+ioe.getMessage());
		}
		return result;
	}

	void serialize(XmlSerializer serializer, String data, String tag) throws IllegalArgumentException, IllegalStateException, IOException {
		// Empty strings produce no element, so on import those fields keep CellarStorage's
		// defaults.
		if (! "".equals(data)) {
			serializer.startTag("", tag);
			serializer.text(data);
			serializer.endTag("", tag);
		}
	}
	void serialize(XmlSerializer serializer, int data, String tag) throws IllegalArgumentException, IllegalStateException, IOException {
		// Numbers are always written, since their text is never empty; 0 becomes "0".
		serialize(serializer, Integer.toString(data), tag);
	}

	boolean writeZipEntry(ZipOutputStream zos, String data, String outputPathname) {
		boolean result = false;
		ZipEntry ze= new ZipEntry(outputPathname);
		try {
			zos.putNextEntry(ze);
			// The bytes are UTF-8 to match the encoding declared by startDocument.
			zos.write(data.getBytes("UTF-8"));
			zos.closeEntry();
			result = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

}
