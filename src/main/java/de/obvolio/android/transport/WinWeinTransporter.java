/*
 * Reads and writes an XML archive of wine records: a WWI root element holding one Wine element per
 * record, whose child elements carry the fields. infoFromXml only counts the Wine elements and
 * finds their newest timestamp attribute. importFromXml walks the same structure, filling a
 * CellarStorage and a WwiStorageBuilder for each record. At each closing Wine tag it hands the
 * builder to a StorageManager and collects the CellarStorage that comes back. exportAsXml goes the
 * other way for the default cellar's storages read through DBAdapter: it builds the whole document
 * in memory, then writes it as UTF-8 in chunks.
 */
package de.obvolio.android.transport;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Xml;

import de.obvolio.android.ArchiveInfo;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.storage.StorageManager;
import de.obvolio.android.storage.WwiStorageBuilder;
import de.obvolio.android.util.Base64;
import de.obvolio.android.util.CellarUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import timber.log.Timber;

/**
 * Holds only the Context; each call creates its own parser, stream, builder and serializer, so
 * calls share no parsing state.
 */
public class WinWeinTransporter {

	private static final String TAG = "WinWeinTransporter";

	/**
	 * Counted in chars, not bytes. A chunk may grow by one char to keep a surrogate pair together,
	 * and its UTF-8 encoding may be up to three times longer.
	 */
	private static final int CHUNK_SIZE = 1024;

	// XML construction
	public static final String WWI = "WWI";

	/**
	 * Written only as an attribute of the exported root element; the readers never look at it.
	 */
	public static final String GENERATOR = "generator";

	public static final String WINE = "Wine";

	public static final String TIMESTAMP = "timestamp";

	public static final String NAME = "name";

	public static final String RATING = "rating";

	public static final String CURRENTSTORAGECOUNT = "currentStorageCount";

	public static final String INITIALSTORAGECOUNT = "initialStorageCount";

	public static final String VARIETAL = "varietal";

	/**
	 * The element name differs from the constant's name; importFromXml accepts its value either in
	 * litres or with a "cl" suffix.
	 */
	public static final String VOLUME = "bottle-size";

	public static final String CATEGORY = "category";

	public static final String REGION = "region";

	public static final String COUNTRY = "country";

	public static final String VINTAGE = "vintage";

	public static final String PRODUCER = "REFProducer";

	public static final String MAXAGE = "maxAge";

	public static final String ALCOHOL = "alcohol";

	/**
	 * On import its text becomes the record's note, and on export the note is written back under
	 * this tag as plain text.
	 */
	public static final String NAMELONG = "namelong";

	/**
	 * Read on import only, as Base64 text; exportAsXml never writes it.
	 */
	public static final String NOTE = "note";

	public static final String PRICE = "price";

	/**
	 * An attribute of the price and sales elements; it is read on import but not written on
	 * export.
	 */
	public static final String CURRENCY = "currency";

	public static final String SALES = "sales";

	public static final String RACK = "rack";

	public static final String SCANCODE = "scancode";

	public static final String SCANCODE_FORMAT = "scancodeFormat";

	/**
	 * Its value goes to the builder rather than the record, and it is not exported.
	 */
	public static final String DRINKTO = "drinkto";
	
	/**
	 * Needed to look up the default cellar and to create the StorageManager and WwiStorageBuilder.
	 */
	private Context ctx;

	public WinWeinTransporter (Context ctx) 
	{
		this.ctx = ctx;
	}
	
	// get an archive's info
	public ArchiveInfo infoFromXml(File f) 
	{

		// A null file yields null rather than an empty info object.
		if (f == null) {
			Timber.e("internal error: file is null");
			return null;
		}

		ArchiveInfo info = new ArchiveInfo(f);
		// importFromXml fills the default cellar, so that is the archive's cellar
		info.setCellar(CellarUtil.getDefaultCellar(ctx));

		XmlPullParser parser = Xml.newPullParser();

		// Newest Wine timestamp in epoch millis; 0 means none parsed, so created is left unset.
		long max = 0;
		InputStream input = null;

		try 
		{
			input = new FileInputStream(f);
			// Decodes with a fixed ISO-8859-1, whereas importFromXml lets the XML declaration
			// choose the encoding.
			parser.setInput(input, "ISO-8859-1");

			int eventType = parser.getEventType();
			boolean done = false;

			// Marks only that parsing is inside a Wine element; no fields are read into it here.
			CellarStorage wine = null;

			while (eventType != XmlPullParser.END_DOCUMENT && !done) 
			{
				String name;
				switch (eventType) 
				{
				case XmlPullParser.START_DOCUMENT:					
					info.setCount(0);
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (!WWI.equalsIgnoreCase(name)) 
					{
						if (WINE.equalsIgnoreCase(name)) 
						{
							wine = new CellarStorage();
							// Every Wine start tag counts, whether or not its timestamp parses.
							info.setCount(info.getCount() + 1);
							String s = parser.getAttributeValue(null, TIMESTAMP);
							if (null != s) 
							{
								// For example "01.02.2010 12:00:00" parses with the first pattern;
								// unparseable text gives null and is skipped.
								Date d = parseTimeStamp(s);
								if (null != d && d.getTime() > max) 
								{
									max = d.getTime();
								}
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (WINE.equalsIgnoreCase(name) && null != wine) 
					{
						wine = null;
					}
					else 
					{
						if (WWI.equalsIgnoreCase(name)) 
						{
							// Stopping at the closing root tag ignores anything after it.
							done = true;
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} 
		catch (XmlPullParserException e) 
		{
			Timber.e("failed to parse XML stream: %s",e.getMessage());
		}
		catch (Exception e) 
		{
			// Any other failure, such as a missing file, is rethrown unchecked once finally has
			// closed the stream.
			Timber.e( "unexpected condition met: %s", e.getMessage());
			throw new RuntimeException(e);
		}
		finally 
		{
			if (null != input) 
			{
				try {
					input.close();
				} catch (IOException ign) {
				}
			}
		}
		if (max > 0) 
		{
			info.setCreated(new Date(max));
		}
		return info;
	}

	/**
	 * Returns null only when the file is missing. After an XML error it returns the records
	 * created so far. d must not be null, since it is stepped once per closed Wine element.
	 */
	public List<CellarStorage> importFromXml(File f, ProgressDialog d) {

		if (f == null || !f.exists()) 
		{
			Timber.e("invalid WinWine archive: no such file %s", ((null == f ? "null" : f.getAbsolutePath())));
			return null;
		}

		Cellar defaultCellar = CellarUtil.getDefaultCellar(ctx);
		
		StorageManager manager = new StorageManager(ctx);
		// One builder serves all records; setCellarStorage rebinds it to each new record at its
		// Wine start tag.
		WwiStorageBuilder builder = new WwiStorageBuilder(ctx);
		builder.setCellar(defaultCellar);

		XmlPullParser parser = Xml.newPullParser();

		// The parser starts at START_DOCUMENT, so the first loop pass creates this list before any
		// record can be added.
		List<CellarStorage> result = null;
		InputStream input = null;

		try 
		{
			input = new FileInputStream(f);
			// the archive's encoding is taken from its XML declaration
			parser.setInput(input, null);

			int eventType = parser.getEventType();

			boolean done = false;

			CellarStorage wine = null;
			while (eventType != XmlPullParser.END_DOCUMENT && !done) 
			{
				switch (eventType) 
				{
				case XmlPullParser.START_DOCUMENT:
					result = new ArrayList<CellarStorage>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Child elements seen while wine is null, that is outside a Wine element, are
					// ignored.
					if (!WWI.equalsIgnoreCase(name)) 
					{
						// ignoring anything except data tags inside a WWI
						// archive

						if (WINE.equalsIgnoreCase(name)) {

							// a record is found
							wine = new CellarStorage();

							// record's name
							String s = parser.getAttributeValue(null, NAME);
							if (null != s) 
							{
								wine.setName(s);
							}

							s = parser.getAttributeValue(null, TIMESTAMP);
							if (null != s) {
								wine.setStored(parseTimeStamp(s));
							}

							// submit name and time to builder
							builder.setCellarStorage(wine);

						}
						else if (null != wine) 
						{
							// Values ending in "-Diverse" are dropped, as for region and category.
							if (COUNTRY.equalsIgnoreCase(name)) 
							{
								String s = parser.nextText();
								if (null != s && !s.endsWith("-Diverse")) 
								{
									wine.setCountry(s);
								}
							}
							else if (NAME.equalsIgnoreCase(name)) 
							{
								wine.setName(parser.nextText());
							}
							else if (VINTAGE.equalsIgnoreCase(name)) 
							{
								// A bad value gives Integer.MIN_VALUE, which fails the range
								// check. So "1999" is stored, while "abc" or "0" leaves the
								// vintage unset.
								int v = parseInt("vintage", parser.nextText());
								if (v >= 1850 && v <= 2200) 
								{
									wine.setVintage(v);
								}
							}
							else if (PRICE.equalsIgnoreCase(name)) 
							{
								String s = parser.getAttributeValue(null,CURRENCY);
								if (null != s) 
								{
									wine.setCurrency(s);
								}
								double pp = parseDouble("price", parser.nextText());
								if (!Double.isNaN(pp)) 
								{
									wine.setPrice(pp);
								}
							}
							else if (SALES.equalsIgnoreCase(name)) 
							{
								// if there is a value for price, prefer it
								// over sales
								if (wine.getPrice() < 0.01) 
								{
									String s = parser.getAttributeValue(null,CURRENCY);
									if (null != s) 
									{
										wine.setCurrency(s);
									}
									double pp = parseDouble("sales",parser.nextText());
									if (!Double.isNaN(pp)) 
									{
										wine.setPrice(pp);
									}
								}
							}
							else if (ALCOHOL.equalsIgnoreCase(name)) 
							{
								double da = parseDouble("alcohol",parser.nextText());
								if (!Double.isNaN(da)) 
								{
									wine.setAlcoholStrength(da);
								}
							}
							else if (RATING.equalsIgnoreCase(name)) 
							{
								float r = parseFloat("rating", parser.nextText());
								if (!Float.isNaN(r)) 
								{
									wine.setRating(r);
								}
							}
							else if (REGION.equalsIgnoreCase(name)) 
							{
								String s = parser.nextText();
								if (null != s && !s.endsWith("-Diverse")) 
								{
									wine.setRegion(s);
								}
							}
							else if (PRODUCER.equalsIgnoreCase(name)) 
							{
								wine.setProducer(parser.nextText());
							}
							else if (RACK.equalsIgnoreCase(name)) 
							{
								wine.setLocation(parser.nextText());
							}
							else if (CATEGORY.equalsIgnoreCase(name)) 
							{
								String s = parser.nextText();
								// skip placeholder categories ending in "-Diverse"
								if (null != s && !s.endsWith("-Diverse")) 
								{
									wine.setType(s);
								}
							}
							else if (VOLUME.equalsIgnoreCase(name)) 
							{
								// the volume may be given as "XX cl"
								String s = parser.nextText();
								try {
									// For example "75 cl" is cut to "75 "; Float.parseFloat trims
									// the space, and 75 / 100 stores 0.75. "0.75" is stored as it
									// is.
									if (s.endsWith("cl"))
									{
										s = s.substring(0,s.indexOf("cl"));
										wine.setVolume(Float.parseFloat(s)/100f);
									}
									else 
									{
										wine.setVolume(Float.parseFloat(s));
									}
								}
								catch (NumberFormatException e) 
								{
									// An empty element also lands here and leaves the volume
									// unset.
									Timber.w("cannot parse value for volume: %s",s);
								}
							}
							else if (VARIETAL.equalsIgnoreCase(name)) 
							{
								wine.setVarietal(parser.nextText());
							}
							else if (INITIALSTORAGECOUNT.equalsIgnoreCase(name)) 
							{
								// Unlike vintage, a non-numeric count throws
								// NumberFormatException. The generic catch then rethrows it, which
								// ends the whole import.
								wine.setInitialStorageCount(Integer.parseInt(parser.nextText()));
							}
							else if (CURRENTSTORAGECOUNT.equalsIgnoreCase(name)) 
							{
								wine.setCurrentStorageCount(Integer.parseInt(parser.nextText()));
							}
							else if (NAMELONG.equalsIgnoreCase(name)) 
							{
								// Both this and note set the same field, so whichever element
								// comes later in a record wins.
								wine.setNote(parser.nextText());
							}
							else if (MAXAGE.equalsIgnoreCase(name)) 
							{
								wine.setMaxAge(Integer.parseInt(parser.nextText()));
							}
							else if (SCANCODE.equalsIgnoreCase(name)) 
							{
								wine.setScancode(parser.nextText());
							}
							else if (SCANCODE_FORMAT.equalsIgnoreCase(name)) 
							{
								wine.setScancodeFormat(parser.nextText());
							}
							else if (DRINKTO.equalsIgnoreCase(name)) 
							{
								builder.setDrinkTo(parser.nextText());
							}
							else if (NOTE.equalsIgnoreCase(name)) 
							{
								// The decoded bytes are read as ISO-8859-1, whatever encoding the
								// document itself uses.
								byte[] b = Base64.decode(parser.nextText().toCharArray());
								wine.setNote(new String(b, "ISO-8859-1"));
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (WINE.equalsIgnoreCase(name) && null != wine) 
					{
						// import the wine
						manager.setStorageBuilder(builder);
						// A null from createStorage is left out of the result, but the progress
						// still advances for that record.
						CellarStorage cs = manager.createStorage();
						if (null != cs) result.add(cs);
						// increment the progress
						d.incrementProgressBy(1);
						
						// Reset so that stray tags between records are ignored until the next Wine
						// start tag.
						wine = null;
					} else if (WWI.equalsIgnoreCase(name)) {
						done = true;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			Timber.e("failed to parse XML stream: %s", e.getMessage());
		} catch (Exception e) {
			Timber.e("unexpected condition met: %s",e.getMessage());
			throw new RuntimeException(e);
		} finally {
			if (null != input) {
				try {
					input.close();
				} catch (IOException ign) {
				}
			}
		}

		return result;
	}

	/**
	 * Tries the patterns in order, and the first that parses wins. A miss on the first pattern is
	 * logged even when the second succeeds. Returns null if neither matches. Parsing uses the
	 * default locale and time zone.
	 */
	private Date parseTimeStamp(String s) {
		if (null == s)
			return null;

		String[] datePatterns = new String[] { "dd.MM.yyyy HH:mm:ss",
				"yyyy-MM-dd HH:mm:ss" };

		Date result = null;

		for (String pattern : datePatterns) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			try {
				result = sdf.parse(s);
				break;
			} catch (ParseException pe) {
				Timber.e("Cannot parse value for timestamp: %s", s);
			}
		}
		return result;
	}

	/**
	 * Integer.MIN_VALUE signals failure; callers must range-check the result.
	 */
	private int parseInt(String name, String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException nfe) {
			Timber.w("Cannot parse value for " + name + ":" + s);
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * NaN signals failure; callers test it with Float.isNaN.
	 */
	private float parseFloat(String name, String s) {
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException nfe) {
			Timber.w("Cannot parse value for " + name + ":" + s);
		}
		return Float.NaN;
	}

	/**
	 * NaN signals failure; callers test it with Double.isNaN.
	 */
	private double parseDouble(String name, String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException nfe) {
			Timber.w("Cannot parse value for " + name + ":" + s);
		}
		return Double.NaN;
	}

	/**
	 * Opens the database and closes it in finally whatever happens. The dialog's maximum is set to
	 * the record count so that the bar fills as records are written.
	 */
	public boolean exportAsXml(FileOutputStream output, ProgressDialog d) 
	{
		DBAdapter db = DBAdapter.getInstance();
		db.open("WinWeinTransporter exportAsXml");
		List<CellarStorage> stores = db.getAllStoragesForDefaultCellar();
		d.setMax(stores.size());

		XmlSerializer xs = Xml.newSerializer();
		StringWriter sw = new StringWriter();
		boolean result = false;
		try {
			xs.setOutput(sw);
			// The declared UTF-8 matches the bytes that writeDataInChunks later produces.
			xs.startDocument("UTF-8", true);
			xs.startTag("", WWI);
			// attribute: name
			xs.attribute("", NAME, "WinWein Interchange Format");
			// attribute: generator
			xs.attribute("", GENERATOR, "Obvolio");

			// export all wines
			for (CellarStorage store : stores) 
			{
				xs.startTag("", WINE);
				// attribute: name
				xs.attribute("", NAME, store.getName());
				// attribute: timestamp
				xs.attribute("", TIMESTAMP, new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(store.getStored()));


				serialize(xs, store.getVintage(), VINTAGE); 
				serialize(xs,store.getCountry(), COUNTRY); 
				serialize(xs,store.getProducer(), PRODUCER); 
				serialize(xs,store.getRegion(), REGION); 
				serialize(xs, store.getType(), CATEGORY); 
				// Volume is written in litres, e.g. "0.75", which importFromXml reads as a plain
				// float.
				serialize(xs, Double.toString(store.getVolume()), VOLUME); 
				serialize(xs, store.getVarietal(), VARIETAL); 
				serialize(xs,store.getLocation(), RACK); 
				serialize(xs, store.getInitialStorageCount(), INITIALSTORAGECOUNT); 
				serialize(xs, store.getCurrentStorageCount(),CURRENTSTORAGECOUNT); 
				// Numbers are always written, even zero; a price of 0 is written as "0.0".
				serialize(xs,Double.toString(store.getPrice()), PRICE); 
				serialize(xs,Double.toString(store.getAlcoholStrength()), ALCOHOL); 
				serialize(xs,Float.toString(store.getRating()), RATING); 
				serialize(xs,store.getNote(), NAMELONG); 
				serialize(xs,store.getMaxAge(), MAXAGE); 
				serialize(xs,store.getScancode(), SCANCODE); 
				serialize(xs,store.getScancodeFormat(), SCANCODE_FORMAT); 
				
				xs.endTag("", WINE);
				d.incrementProgressBy(1);
			}

			xs.endTag("", WWI);
			xs.endDocument();

			String xml = sw.toString();

			// Logs the whole document at debug level.
			Timber.d("xml=%s", xml);

			// The result becomes true only when every chunk has been written.
			result = writeFile(output, xml);
		} catch (IOException e) {
			Timber.e("failed to name database as XML: %s", e.getMessage());
		} finally {
			db.close("WinWeinTransporter exportAsXml");
		}
		return result;
	}

	private void serialize(XmlSerializer xs, String text, String tag)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Skips only empty strings, so the numeric overloads always produce an element.
		if (!"".equals(text)) {
			xs.startTag("", tag);
			xs.text(text);
			xs.endTag("", tag);
		}
	}

	private void serialize(XmlSerializer xs, int number, String tag)
			throws IllegalArgumentException, IllegalStateException, IOException {
		serialize(xs, Integer.toString(number), tag);
	}

	void serialize(XmlSerializer xs, long number, String tag)
			throws IllegalArgumentException, IllegalStateException, IOException
	{
		serialize(xs, Long.toString(number), tag);
	}

	void serialize(XmlSerializer xs, double number, String tag)
			throws IllegalArgumentException, IllegalStateException, IOException {
		serialize(xs, Double.toString(number), tag);
	}

	/**
	 * Converts encoding and I/O failures into a false result, after logging them.
	 */
	private boolean writeFile(FileOutputStream output, String xml) {
		boolean result = false;
		try 
		{
			writeDataInChunks(output, xml);
			result = true;
		}
		catch (UnsupportedEncodingException uex) 
		{
			Timber.e("failed to encode as UTF-8: %s", uex.getMessage());
		}
		catch (IOException ioex) 
		{
			Timber.e("failed to write database: %s", ioex.getMessage());
		}
		return result;
	}

	private void writeDataInChunks(FileOutputStream output, String xml)
			throws IOException {
		int offset = 0;
		int len = xml.length();
		// Runs len / CHUNK_SIZE + 1 times. For len = 2500 that is offsets 0 to 2, covering chars 0
		// to 1023, 1024 to 2047 and 2048 to 2499. For len = 2048 the last pass gives from = 2048
		// and to = 2047, so it writes an empty array.
		while (offset <= len / CHUNK_SIZE) {
			int from = offset * CHUNK_SIZE;
			if (from > 0 && from < len && Character.isHighSurrogate(xml.charAt(from - 1))) {
				// the low surrogate was already written with the previous chunk
				from++;
			}
			// The chunk's last index is inclusive; it is clipped to the last char of the string.
			int to = (offset + 1) * CHUNK_SIZE - 1;
			if (len <= to) {
				to = len - 1;
			}
			if (to < len - 1 && Character.isHighSurrogate(xml.charAt(to))) {
				// keep a surrogate pair together in one chunk
				to++;
			}

			// Each chunk is encoded separately, so a surrogate pair split across chunks would
			// encode as broken characters; the two adjustments above prevent that.
			byte[] b = xml.substring(from, to + 1).getBytes("UTF-8");

			output.write(b);

			offset++;
		}
	}
}
