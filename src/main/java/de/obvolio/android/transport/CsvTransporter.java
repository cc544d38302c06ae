/*
 * Reads wine cellar storages from CSV files into CellarStorage objects, and writes the default
 * cellar's storages back out as CSV. On import, getReaderFromHeadline takes the first row and
 * strips a byte order mark from it. It then picks whichever of five header dictionaries matches
 * the most columns and records the column index of each recognized Fields value in an EnumMap.
 * Every later row with at least four filled cells is handed, with that map, to a CsvStorageBuilder
 * through a StorageManager. importFromCsv reads the file twice: infoFromCsv first counts the rows
 * to size the progress dialog, then importFromCsvInputStream builds the storages. Export writes a
 * localized header, the non-empty storages, a blank line and then the empty storages, and collects
 * write errors in writeFailed.
 */
package de.obvolio.android.transport;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvValidationException;

import de.obvolio.android.ArchiveInfo;
import de.obvolio.android.R;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.storage.CsvStorageBuilder;
import de.obvolio.android.storage.StorageManager;
import de.obvolio.android.util.AuditUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * imports from and exports to CSV format
 *
 * structure of CSV file is
 * <ul>
 *     <li>single UTF8 file</li>
 *     <li>filename can be whatever one likes</li>
 *     <li>first line is column name headline with the field names separated by ,</li>
 *     <li>string fields are enclosed with the '"' char and separated by ','</li>
 *     <li>number fields do not need '"'</li>
 * </ul>
 *
 */
public class CsvTransporter {

    /**
     * Application context, used both by the storage builders and to look up the localized column
     * labels from the string resources.
     */
    private final Context ctx;
    /**
     * Locale handed to each CsvStorageBuilder during import; the constructor builds the date and
     * number formats below from the same locale.
     */
    private final Locale locale;
    /**
     * Formats every Date cell on export, using DATE_FORMAT and the constructor's locale.
     */
    private final DateFormat dateFormat;
    /**
     * Formats positive double values on export with the locale's decimal and grouping symbols, so
     * under a German locale 1234.5 becomes 1.234,5 before escaping.
     */
    private final NumberFormat numberFormat;
    /**
     * Set by writeHeader or writeLineItem when an append fails, so exportAsCsv can report failure
     * after the whole file has been attempted; exportAsCsv clears it at the start of each run.
     */
    private boolean writeFailed;
    /**
     * Export timestamp pattern with no separators: four-digit year, month, day, 24-hour hour,
     * minutes, seconds, milliseconds, then the zone offset in a form such as +0100.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final String DATE_FORMAT = "yyyyMMddHHmmssSSSZ";

    /**
     * Canonical column identities. Header parsing maps each recognized header cell to one of these
     * constants and stores its column index in an EnumMap, which CsvStorageBuilder uses to pick
     * values out of each row. A header cell that maps to no constant is ignored.
     */
    public enum Fields {

        UUID,
        PARENTUUID,
        NAME,
        STORED,
        MODIFIED,
        COUNTRY,
        VINTAGE,
        REGION,
        PRODUCER,
        TYPE,
        VARIETAL,
        LOCATION,
        INITIALSTORAGECOUNT,
        CURRENTSTORAGECOUNT,
        LABEL,
        LABEL_BACK,
        PRICE,
        VOLUME,
        ALCOHOLSTRENGTH,
        SUGAR,
        ACIDITY,
        RATING,
        NOTE,
        BESTAGE,
        MINAGE,
        MAXAGE,
        SCANCODE,
        SCANCODE_FORMAT,
        FAVOURITE,
        CURRENCY,
        APPELLATION,
        CELLAR_NAME,
        CELLAR_UUID,
        CELLAR_TYPE,
        CELLAR_GEO_X,
        CELLAR_GEO_Y,
        CELLAR_CREATED,
        CELLAR_MODIFIED,
        CELLAR_OWNER_UUID,
        CELLAR_OWNER_OWNERID,
        CELLAR_OWNER_NAME,
        CELLAR_OWNER_EMAIL,
        CELLAR_OWNER_WEBSITE,
        CELLAR_OWNER_PHONE,
        CELLAR_OWNER_COMMENT,
        CELLAR_OWNER_STREET,
        CELLAR_OWNER_CITY,
        CELLAR_OWNER_ZIP,
        CELLAR_OWNER_COUNTRY,
        CELLAR_OWNER_CREATED,
        CELLAR_OWNER_MODIFIED,
        SUPPLIERCELLAR_NAME,
        SUPPLIERCELLAR_UUID,
        SUPPLIERCELLAR_TYPE,
        SUPPLIERCELLAR_GEO_X,
        SUPPLIERCELLAR_GEO_Y,
        SUPPLIERCELLAR_CREATED,
        SUPPLIERCELLAR_MODIFIED,
        SUPPLIERCELLAR_OWNER_UUID,
        SUPPLIERCELLAR_OWNER_OWNERID,
        SUPPLIERCELLAR_OWNER_NAME,
        SUPPLIERCELLAR_OWNER_EMAIL,
        SUPPLIERCELLAR_OWNER_WEBSITE,
        SUPPLIERCELLAR_OWNER_PHONE,
        SUPPLIERCELLAR_OWNER_COMMENT,
        SUPPLIERCELLAR_OWNER_STREET,
        SUPPLIERCELLAR_OWNER_CITY,
        SUPPLIERCELLAR_OWNER_ZIP,
        SUPPLIERCELLAR_OWNER_COUNTRY,
        SUPPLIERCELLAR_OWNER_CREATED,
        SUPPLIERCELLAR_OWNER_MODIFIED
    }

    /**
     * Line terminator written after the header, after each storage row, and as the separator line
     * between full and empty storages.
     */
    private static final String EOLN = "\r\n";
    /**
     * Byte order mark that may lead a UTF-8 file; the CSV parser leaves it glued to the first
     * header cell, so it must be stripped before matching.
     */
    private static final String UTF8_BOM = "\uFEFF";

    /**
     * Uses the device default locale for parsing numbers and dates on import and for formatting
     * them on export.
     */
    public CsvTransporter(Context appContext) {
        this(appContext, Locale.getDefault());
    }

    /**
     * The locale fixes the date formatter, the number formatter and the locale handed to the
     * import builders; all three are final, so they cannot change after construction.
     */
    public CsvTransporter(Context appContext, Locale locale) {
        ctx = appContext;
        dateFormat = new SimpleDateFormat(DATE_FORMAT, locale);
        numberFormat = NumberFormat.getInstance(locale);
        this.locale = locale;
    }

    /**
     * assemble info about a CSV archive
     *
     * @param csvFile the assumed CSV file
     * @return info about the CVS file
     */
    @SuppressWarnings("SameParameterValue")
    public ArchiveInfo infoFromCsv(File csvFile) {
        // A null or missing file is logged and yields null, the same result the stream variant
        // gives when no headline can be used.
        if (csvFile != null && csvFile.exists()) {
            ArchiveInfo rc = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(csvFile);
                // The stream variant closes its CSV reader, which closes this stream through the
                // reader chain; the second close in the finally block has no effect on an already
                // closed FileInputStream.
                rc = infoFromCsv(csvFile.getPath(), fis);
            } catch (FileNotFoundException e) {
                Timber.e(e, "cannot get info from CSV %s", csvFile);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Timber.e(e, "cannot close file %s", csvFile);
                    }
                }
            }
            return rc;
        } else {
            Timber.e("invalid CSV archive: no such file %s", (csvFile == null ? "null" : csvFile.getAbsolutePath()));
            return null;
        }
    }

    /**
     * assemble info about a CSV file
     *
     * @param nameOfCsvFile name of the assumed CSV file
     * @param inputStream stream containing the assumed CSV formatted data
     * @return the CSV file info, or null if no headline could be read
     */
    public ArchiveInfo infoFromCsv(String nameOfCsvFile, InputStream inputStream) {
        // Filled in while rows are read; if a read, parse or number error stops the loop, the
        // counts gathered so far are still returned rather than null.
        ArchiveInfo info = new ArchiveInfo(nameOfCsvFile);
        Timber.i("start assembling info from CVS file %s", nameOfCsvFile);
        CSVReader reader = null;
        try {
            // Column index for each recognized field, filled in by getReaderFromHeadline from the
            // first row.
            EnumMap<Fields, Integer> fields = new EnumMap<>(Fields.class);
            // Null means the stream had no first row or no header cell matched; in that case the
            // reader has already been closed.
            reader = getReaderFromHeadline(inputStream, fields);
            if (reader == null) {
                Timber.e("failed to get reader from headline from CVS file %s", nameOfCsvFile);
                return null;
            }
            // One manager serves every row; each row installs a fresh CsvStorageBuilder before
            // createStorage is called.
            StorageManager storageManager = new StorageManager(ctx);
            String[] nextLine;
            if (!fields.isEmpty()) {
                while ((nextLine = reader.readNext()) != null) {
                    // Rows with fewer than four filled cells, such as the blank separator line
                    // written by exportAsCsv, are skipped and not counted.
                    if (isNotEmptyArray(nextLine)) {
                        CsvStorageBuilder csvStorageBuilder = new CsvStorageBuilder(ctx, fields, nextLine, Locale.getDefault());
                        storageManager.setStorageBuilder(csvStorageBuilder);
                        // This counting pass passes false, while the import path calls the
                        // no-argument createStorage; a row counts only if a storage comes back.
                        CellarStorage cellarStorage = storageManager.createStorage(false);
                        if (cellarStorage != null) {
                            info.setCount(info.getCount() + 1);
                            // The first storage whose cellar has a non-empty name supplies the
                            // archive's cellar, and later rows do not replace it once that name is
                            // set.
                            if (TextUtils.isEmpty(info.getCellar().getName()) && !TextUtils.isEmpty(cellarStorage.getCellar().getName())) {
                                info.setCellar(cellarStorage.getCellar());
                            }
                        }
                    }
                }
            }
        } catch (java.io.FileNotFoundException e) {
            // Each failure type is only logged; control then falls through to return the partially
            // filled info.
            Timber.e(e, "file not found: %s", nameOfCsvFile);
        } catch (java.lang.NumberFormatException e) {
            Timber.e(e, "number format exception catched for file: %s", nameOfCsvFile);
        } catch (java.io.IOException e) {
            Timber.e(e, "I/O exception catched for file: %s", nameOfCsvFile);
        } catch (com.opencsv.exceptions.CsvValidationException e) {
            Timber.e(e, "CSV validation exception catched for file: %s", nameOfCsvFile);
        } finally {
            // Closing the CSV reader also closes the caller's stream beneath it.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Timber.e(e,"cannot close input stream for file: %s", nameOfCsvFile);
                }
            }
        }
        Timber.i("finished assembling info from CVS file %s", nameOfCsvFile);
        return info;
    }

    /**
     * import the cellar storages from a CSV file
     *
     * @param fileContentIn a CSV formatted file
     * @param progressDialog showing progress
     * @return a list of cellarstorages that has been created from the CSV file
     * @throws FileNotFoundException is thrown if the file cannot be opened
     */
    public List<CellarStorage> importFromCsv(File fileContentIn, ProgressDialog progressDialog) throws FileNotFoundException {
        // progressDialog must be non-null whenever the file exists, because it receives both the
        // maximum and every increment.
        if (fileContentIn != null && fileContentIn.exists()) {
            // Opened before the counting pass, which reads the same file through its own separate
            // stream; a FileNotFoundException here reaches the caller, while the counting pass
            // catches its own.
            FileInputStream fis = new FileInputStream(fileContentIn);
            // get info to have count of lines
            ArchiveInfo info;
            info = infoFromCsv(fileContentIn);
            if (info != null) {
                // The maximum is the number of rows that produced a storage in the counting pass;
                // the import advances once per non-blank row, including rows whose storage fails,
                // so the increments can exceed it.
                progressDialog.setMax(info.getCount());
            }
            return importFromCsvInputStream(fis, progressDialog);
        } else {
            Timber.e("invalid CSV archive: no such file %s", (fileContentIn == null ? "null" : fileContentIn.getAbsolutePath()));
            return null;
        }
    }

    /**
     * import the cellar storages from CSV formatted data
     *
     * @param fileContentIn InputStream from a CSV formatted file
     * @param progressDialog showing progress
     * @return a list of cellarstorages that has been created from the CSV file, or null if no headline could be read
     */
    public List<CellarStorage> importFromCsvInputStream(InputStream fileContentIn, ProgressDialog progressDialog) {
        Timber.i("start importing from CSV");
        // Storages built so far; a read, number or validation error ends the loop, and this
        // partial list is returned instead of null.
        List<CellarStorage> rc = new ArrayList<>();
        StorageManager storageManager;
        CSVReader reader = null;
        // First non-null cellar among the created storages, used only for the audit entry; it
        // stays null if no storage has a cellar.
        Cellar cellar = null;
        try {
            EnumMap<Fields, Integer> fields = new EnumMap<>(Fields.class);
            reader = getReaderFromHeadline(fileContentIn, fields);
            if (reader == null) {
                Timber.e("failed to get reader from headline");
                return null;
            }
            storageManager = new StorageManager(ctx);
            if (!fields.isEmpty()) {
                String[] nextLine;
                while ((nextLine = reader.readNext()) != null) {
                    // Blank and near-blank rows are skipped entirely and do not advance the
                    // progress dialog.
                    if (isNotEmptyArray(nextLine)) {
                        CsvStorageBuilder csvStorageBuilder = new CsvStorageBuilder(ctx, fields, nextLine, locale);
                        storageManager.setStorageBuilder(csvStorageBuilder);
                        CellarStorage cellarStorage = storageManager.createStorage();
                        if (cellarStorage != null) {
                            rc.add(cellarStorage);
                            if (cellarStorage.getCellar() != null && cellar == null) {
                                cellar = cellarStorage.getCellar();
                            }
                        } else {
                            // The row's first cell identifies it in the log; the row is left out
                            // of the result but still advances the progress.
                            Timber.e("no storage created from %s", nextLine[0]);
                        }
                        progressDialog.incrementProgressBy(1);
                    }
                }
            }
        } catch (java.lang.NumberFormatException | java.io.IOException e) {
            // A NumberFormatException from any row ends the whole import, not just that row; the
            // storages collected before it are kept.
            Timber.e(e, "unexpected error while importing from CSV");
        } catch (com.opencsv.exceptions.CsvValidationException e) {
            Timber.e(e, "CSV validation exception catched");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        // The audit entry is written even after an error, with the number of storages actually
        // collected and a cellar that may be null.
        AuditUtil.logCellarImport(cellar, rc.size());
        Timber.i("finished importing from CSV storages.size: %s", rc.size());
        return rc;
    }

    /**
     * Counts cells that are neither null nor zero-length; whitespace-only cells count as filled,
     * since TextUtils.isEmpty does not trim. The row Riesling,2015,, has two filled cells and is
     * rejected; four filled cells in any columns are enough.
     */
    private boolean isNotEmptyArray(String[] nextLine) {
        int count = 0;
        for (String nextChunk : nextLine) {
            if (!TextUtils.isEmpty(nextChunk)) {
                count++;
            }
        }
        // a line needs at least four non-empty columns
        return count >= 4;
    }

    /**
     * Builds a UTF-8 CSV reader over the stream, consumes the first row as the headline and fills
     * retval with field positions. The reader comes back positioned at the first data row, or is
     * closed and replaced by null when no field was recognized, including on an empty stream.
     */
    private CSVReader getReaderFromHeadline(InputStream inputStream, EnumMap<Fields, Integer> retval) throws java.io.IOException, com.opencsv.exceptions.CsvValidationException {
        // Decoding is fixed to UTF-8 whatever the locale; the CSV reader uses opencsv's default
        // parser settings.
        InputStreamReader inReader = new InputStreamReader(inputStream, "UTF8");
        CSVReader reader = new CSVReaderBuilder(new BufferedReader(inReader)).build();

        String[] nextLine = reader.readNext();
        // The return value of parseHeadLine is ignored; only its effect on retval matters, so a
        // missing headline shows up here as an empty map.
        parseHeadLine(nextLine, retval);
        if (retval != null && !retval.isEmpty()) {
            return reader;
        } else {
            reader.close();
            return null;
        }
    }

    /**
     * Fills fields in place with the column positions for the best-matching header dictionary, and
     * returns that same map, or null when the headline is missing or has no cells.
     */
    private EnumMap<Fields, Integer> parseHeadLine(String[] topline, EnumMap<Fields, Integer> fields) {
        EnumMap<Fields, Integer> retval = fields;
        if (topline != null && topline.length >= 1) {
            // The mark must go before the dictionaries are scored, or the first header cell could
            // not match and might tip the choice of dictionary.
            removeUTF8BOM(topline);
            getColumnPositionsForMapping(topline, retval, getFieldNameMappingFromHeader(topline));
        } else {
            retval = null;
        }
        return retval;
    }

    /**
     * Strips a leading byte order mark from the first cell only, changing the array in place; a
     * mark at any other position is kept.
     */
    private void removeUTF8BOM(String[] lines) {
        if (lines[0].startsWith(UTF8_BOM)) {
            lines[0] =  lines[0].substring(1);
        }
    }

    /**
     * Walks the header cells from left to right and records the index of each cell whose exact
     * text, case and spaces included, is a key in fieldNameMapping; no trimming is done.
     */
    private void getColumnPositionsForMapping(String[] lines, EnumMap<Fields, Integer> fields, Map<String, Fields> fieldNameMapping) {
        for (int i = 0; i < lines.length; i++) {
            Fields field = getFieldForColumn(fieldNameMapping, lines[i]);
            if (field != null) {
                // only take the first field found
                if (!fields.containsKey(field)) {
                    // With the header wine,year,wine under initFieldNamesForWinePlusListing, NAME
                    // keeps index 0 and the second wine column at index 2 is ignored.
                    fields.put(field, i);
                }
            }
        }
    }

    /**
     * Scores each dictionary by how many distinct fields it locates in the headline, and returns
     * the dictionary with the highest score.
     */
    private Map<String, Fields> getFieldNameMappingFromHeader(String[] topline) {
        // define a number of different header translations and choose the one with the most hits
        int maxCount = -1;
        int count;
        Map<String, Fields> retval = null;
        List<Map<String, Fields>> fieldmap = new ArrayList<>();
        fieldmap.add(initFieldNamesForObvolio());
        fieldmap.add(initFieldNamesForWinePlusListing());
        fieldmap.add(initFieldNamesForMeinKellerFree());
        fieldmap.add(initFieldNamesForWineCellar());
        fieldmap.add(initFieldNamesForWinWine());
        for (Map<String, Fields> translation  : fieldmap) {
            count = 0;
            EnumMap<Fields, Integer> fields = new EnumMap<>(Fields.class);
            getColumnPositionsForMapping(topline, fields, translation);
            count += fields.size();
            // The strict comparison lets a tie keep the earlier dictionary, so
            // initFieldNamesForObvolio wins ties. Example: the headline wine,year,country,quantity
            // scores 4 under initFieldNamesForWinePlusListing, and any dictionary matching fewer
            // of those cells loses to it.
            if (count > maxCount) {
                retval = translation;
                maxCount = count;
            }
        }
        return retval == null ? fieldmap.get(0) : retval;
    }

    /**
     * Header dictionary for one fixed set of column names; the W_LandID key ends with a space, so
     * it matches only a header cell that ends with that same space.
     */
    private Map<String, Fields> initFieldNamesForWinWine() {
        Map<String, Fields> fieldNames = new HashMap<>();
        addFieldName(fieldNames, "W_Typ", Fields.TYPE);
        addFieldName(fieldNames, "W_Name", Fields.NAME);
        addFieldName(fieldNames, "W_Lage_Txt", Fields.APPELLATION);
        addFieldName(fieldNames, "W_Jahrgang", Fields.VINTAGE);
        addFieldName(fieldNames, "W_Preis_Kauf", Fields.PRICE);
        addFieldName(fieldNames, "W_Bestand", Fields.CURRENTSTORAGECOUNT);
        addFieldName(fieldNames, "W_LagerPlatz", Fields.LOCATION);
        addFieldName(fieldNames, "W_Art_ID", Fields.SCANCODE);
        addFieldName(fieldNames, "W_Bem_Lager", Fields.NOTE);
        addFieldName(fieldNames, "W_TrinkBis", Fields.MAXAGE);
        addFieldName(fieldNames, "W_Erzeuger", Fields.PRODUCER);
        addFieldName(fieldNames, "W_GebietID", Fields.REGION);
        addFieldName(fieldNames, "W_LandID ", Fields.COUNTRY);
        addFieldName(fieldNames, "W_Waehrung", Fields.CURRENCY);
        addFieldName(fieldNames, "W_Alkohol", Fields.ALCOHOLSTRENGTH);
        addFieldName(fieldNames, "W_Flasche", Fields.VOLUME);
        addFieldName(fieldNames, "W_Rebsorten", Fields.VARIETAL);
        addFieldName(fieldNames, "W_Saeure", Fields.ACIDITY);
        addFieldName(fieldNames, "W_Zucker", Fields.SUGAR);
        return fieldNames;
    }

    /**
     * Most keys here end with a space but Currency does not; because matching is exact, header
     * cells must carry the same spacing to be recognized.
     */
    private Map<String, Fields> initFieldNamesForWineCellar() {
        Map<String, Fields> fieldNames = new HashMap<>();
        addFieldName(fieldNames, "Color ", Fields.TYPE);
        addFieldName(fieldNames, "Name ", Fields.NAME);
        addFieldName(fieldNames, "Appellation ", Fields.APPELLATION);
        addFieldName(fieldNames, "Year ", Fields.VINTAGE);
        addFieldName(fieldNames, "Rating ", Fields.RATING);
        addFieldName(fieldNames, "Price ", Fields.PRICE);
        addFieldName(fieldNames, "Nb bottles ", Fields.CURRENTSTORAGECOUNT);
        addFieldName(fieldNames, "Location ", Fields.LOCATION);
        addFieldName(fieldNames, "Barcode ", Fields.SCANCODE);
        addFieldName(fieldNames, "Comment ", Fields.NOTE);
        addFieldName(fieldNames, "Drink by ", Fields.MAXAGE);
        addFieldName(fieldNames, "Producer ", Fields.PRODUCER);
        addFieldName(fieldNames, "Region ", Fields.REGION);
        addFieldName(fieldNames, "Country ", Fields.COUNTRY);
        addFieldName(fieldNames, "Currency", Fields.CURRENCY);
        return fieldNames;
    }

    /**
     * Here note maps to RATING and description to NOTE, whereas initFieldNamesForWinePlusListing
     * maps note to NOTE; each dictionary is scored and applied on its own, so the two never clash.
     */
    private Map<String, Fields> initFieldNamesForMeinKellerFree() {
        Map<String, Fields> fieldNames = new HashMap<>();
        addFieldName(fieldNames, "pays", Fields.COUNTRY);
        addFieldName(fieldNames, "couleur", Fields.TYPE);
        addFieldName(fieldNames, "region", Fields.REGION);
        addFieldName(fieldNames, "description", Fields.NOTE);
        addFieldName(fieldNames, "codebarre", Fields.SCANCODE);
        addFieldName(fieldNames, "annee", Fields.VINTAGE);
        addFieldName(fieldNames, "contenance", Fields.VOLUME);
        addFieldName(fieldNames, "note", Fields.RATING);
        addFieldName(fieldNames, "nbEnCave", Fields.CURRENTSTORAGECOUNT);
        addFieldName(fieldNames, "nomvigneron", Fields.PRODUCER);
        addFieldName(fieldNames, "dateAchat", Fields.STORED);
        addFieldName(fieldNames, "prix", Fields.PRICE);
        addFieldName(fieldNames, "emplacement", Fields.LOCATION);
        addFieldName(fieldNames, "nom", Fields.NAME);

        return fieldNames;
    }

    /**
     * Lowercase keys; matching is case-sensitive, so a header cell Wine would not match wine.
     */
    private Map<String, Fields> initFieldNamesForWinePlusListing() {
        Map<String, Fields> fieldNames = new HashMap<>();
        addFieldName(fieldNames, "wine", Fields.NAME);
        addFieldName(fieldNames, "purchased", Fields.STORED);
        addFieldName(fieldNames, "year", Fields.VINTAGE);
        addFieldName(fieldNames, "country", Fields.COUNTRY);
        addFieldName(fieldNames, "producer", Fields.PRODUCER);
        addFieldName(fieldNames, "region", Fields.REGION);
        addFieldName(fieldNames, "varietal", Fields.VARIETAL);
        addFieldName(fieldNames, "location", Fields.LOCATION);
        addFieldName(fieldNames, "quantity", Fields.CURRENTSTORAGECOUNT);
        addFieldName(fieldNames, "price", Fields.PRICE);
        addFieldName(fieldNames, "rating", Fields.RATING);
        addFieldName(fieldNames, "note", Fields.NOTE);
        addFieldName(fieldNames, "barcode", Fields.SCANCODE);
        return fieldNames;
    }

    /**
     * Builds one dictionary from the app's own column labels in German, English, French and Dutch,
     * so a file exported under any of these languages can be read back whatever the current
     * language is.
     */
    private Map<String, Fields> initFieldNamesForObvolio() {
        Map<String, Fields> fieldNames = new HashMap<>();
        // initialize with headlines from localized projects resources
        Resources res = ctx.getResources();
        AssetManager am = res.getAssets();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Works on a copy, so switching its locale in the loop leaves the configuration held by
        // the app's Resources untouched.
        Configuration conf = new Configuration(res.getConfiguration());

        Locale originalLocale = conf.locale;

        List<String> languageCodes = new ArrayList<>();
        languageCodes.add(Locale.GERMAN.getLanguage());
        languageCodes.add(Locale.ENGLISH.getLanguage());
        languageCodes.add(Locale.FRENCH.getLanguage());
        languageCodes.add("nl");

        // When two languages share a label text, addFieldName keeps the first mapping and only
        // logs a warning, so the language added earlier wins.
        for (String lang : languageCodes) {
            conf.locale = new Locale(lang);
            // Each Resources built over the shared AssetManager applies the given configuration,
            // so labels looked up through translationRes come from that language.
            Resources translationRes = new Resources(am, dm, conf);
            initFieldNamesForObvolio(fieldNames, translationRes);
        }

        // restore original locale
        conf.locale = originalLocale;
        // One more Resources with the original locale sets the shared AssetManager back to the
        // app's language after the loop; the looked-up label is discarded.
        Resources translationRes = new Resources(am, dm, conf);
        translationRes.getText(R.string.label_storage_name).toString();

        return fieldNames;
    }

    /**
     * Registers the label of every exported column, plus the parent uuid label, which writeHeader
     * never writes, so that column is read only from files that carry it.
     */
    private void initFieldNamesForObvolio(Map<String, Fields> fieldnames, Resources res) {
        addFieldName(fieldnames, res, R.string.label_storage_name, Fields.NAME);
        addFieldName(fieldnames, res, R.string.label_storage_stored, Fields.STORED);
        addFieldName(fieldnames, res, R.string.label_storage_vintage, Fields.VINTAGE);
        addFieldName(fieldnames, res, R.string.label_storage_country, Fields.COUNTRY);
        addFieldName(fieldnames, res, R.string.label_storage_producer, Fields.PRODUCER);
        addFieldName(fieldnames, res, R.string.label_storage_region, Fields.REGION);
        addFieldName(fieldnames, res, R.string.label_storage_type, Fields.TYPE);
        addFieldName(fieldnames, res, R.string.label_storage_varietal, Fields.VARIETAL);
        addFieldName(fieldnames, res, R.string.label_storage_location, Fields.LOCATION);
        addFieldName(fieldnames, res, R.string.label_storage_initial_count, Fields.INITIALSTORAGECOUNT);
        addFieldName(fieldnames, res, R.string.label_storage_current_count, Fields.CURRENTSTORAGECOUNT);
        addFieldName(fieldnames, res, R.string.label_storage_price, Fields.PRICE);
        addFieldName(fieldnames, res, R.string.label_storage_volume, Fields.VOLUME);
        addFieldName(fieldnames, res, R.string.label_storage_alcohol_strength, Fields.ALCOHOLSTRENGTH);
        addFieldName(fieldnames, res, R.string.label_storage_sugar, Fields.SUGAR);
        addFieldName(fieldnames, res, R.string.label_storage_acidity, Fields.ACIDITY);
        addFieldName(fieldnames, res, R.string.label_storage_rating, Fields.RATING);
        addFieldName(fieldnames, res, R.string.label_storage_note, Fields.NOTE);
        addFieldName(fieldnames, res, R.string.label_storage_best_age, Fields.BESTAGE);
        addFieldName(fieldnames, res, R.string.label_storage_min_age, Fields.MINAGE);
        addFieldName(fieldnames, res, R.string.label_storage_max_age, Fields.MAXAGE);
        addFieldName(fieldnames, res, R.string.label_storage_scancode, Fields.SCANCODE);
        addFieldName(fieldnames, res, R.string.label_storage_scancode_format, Fields.SCANCODE_FORMAT);
        addFieldName(fieldnames, res, R.string.label_storage_favourite, Fields.FAVOURITE);
        addFieldName(fieldnames, res, R.string.label_storage_currency, Fields.CURRENCY);
        addFieldName(fieldnames, res, R.string.label_storage_uuid, Fields.UUID);
        addFieldName(fieldnames, res, R.string.label_storage_parent_uuid, Fields.PARENTUUID);
        addFieldName(fieldnames, res, R.string.label_storage_modified, Fields.MODIFIED);
        addFieldName(fieldnames, res, R.string.label_storage_appellation, Fields.APPELLATION);
        addFieldName(fieldnames, res, R.string.label_cellar_name, Fields.CELLAR_NAME);
        addFieldName(fieldnames, res, R.string.label_cellar_uuid, Fields.CELLAR_UUID);
        addFieldName(fieldnames, res, R.string.label_cellar_type, Fields.CELLAR_TYPE);
        addFieldName(fieldnames, res, R.string.label_cellar_geo_x, Fields.CELLAR_GEO_X);
        addFieldName(fieldnames, res, R.string.label_cellar_geo_y, Fields.CELLAR_GEO_Y);
        addFieldName(fieldnames, res, R.string.label_cellar_created, Fields.CELLAR_CREATED);
        addFieldName(fieldnames, res, R.string.label_cellar_modified, Fields.CELLAR_MODIFIED);
        addFieldName(fieldnames, res, R.string.label_owner_uuid, Fields.CELLAR_OWNER_UUID);
        addFieldName(fieldnames, res, R.string.label_owner_ownerid, Fields.CELLAR_OWNER_OWNERID);
        addFieldName(fieldnames, res, R.string.label_owner_name, Fields.CELLAR_OWNER_NAME);
        addFieldName(fieldnames, res, R.string.label_owner_email, Fields.CELLAR_OWNER_EMAIL);
        addFieldName(fieldnames, res, R.string.label_owner_phone, Fields.CELLAR_OWNER_PHONE);
        addFieldName(fieldnames, res, R.string.label_owner_website, Fields.CELLAR_OWNER_WEBSITE);
        addFieldName(fieldnames, res, R.string.label_owner_comment, Fields.CELLAR_OWNER_COMMENT);
        addFieldName(fieldnames, res, R.string.label_owner_street, Fields.CELLAR_OWNER_STREET);
        addFieldName(fieldnames, res, R.string.label_owner_city, Fields.CELLAR_OWNER_CITY);
        addFieldName(fieldnames, res, R.string.label_owner_zip, Fields.CELLAR_OWNER_ZIP);
        addFieldName(fieldnames, res, R.string.label_owner_country, Fields.CELLAR_OWNER_COUNTRY);
        addFieldName(fieldnames, res, R.string.label_owner_created, Fields.CELLAR_OWNER_CREATED);
        addFieldName(fieldnames, res, R.string.label_owner_modified, Fields.CELLAR_OWNER_MODIFIED);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_name, Fields.SUPPLIERCELLAR_NAME);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_uuid, Fields.SUPPLIERCELLAR_UUID);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_type, Fields.SUPPLIERCELLAR_TYPE);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_geo_x, Fields.SUPPLIERCELLAR_GEO_X);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_geo_y, Fields.SUPPLIERCELLAR_GEO_Y);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_created, Fields.SUPPLIERCELLAR_CREATED);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_modified, Fields.SUPPLIERCELLAR_MODIFIED);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_owner_uuid, Fields.SUPPLIERCELLAR_OWNER_UUID);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_owner_ownerid, Fields.SUPPLIERCELLAR_OWNER_OWNERID);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_owner_name, Fields.SUPPLIERCELLAR_OWNER_NAME);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_owner_email, Fields.SUPPLIERCELLAR_OWNER_EMAIL);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_owner_phone, Fields.SUPPLIERCELLAR_OWNER_PHONE);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_owner_website, Fields.SUPPLIERCELLAR_OWNER_WEBSITE);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_owner_comment, Fields.SUPPLIERCELLAR_OWNER_COMMENT);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_owner_street, Fields.SUPPLIERCELLAR_OWNER_STREET);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_owner_city, Fields.SUPPLIERCELLAR_OWNER_CITY);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_owner_zip, Fields.SUPPLIERCELLAR_OWNER_ZIP);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_owner_country, Fields.SUPPLIERCELLAR_OWNER_COUNTRY);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_owner_created, Fields.SUPPLIERCELLAR_OWNER_CREATED);
        addFieldName(fieldnames, res, R.string.label_suppliercellar_owner_modified, Fields.SUPPLIERCELLAR_OWNER_MODIFIED);
    }

    /**
     * Resolves the label in the given language and registers it as a plain String, so it can equal
     * a header cell exactly.
     */
    private void addFieldName(Map<String, Fields> fieldnames, Resources res, int resId, Fields name) {
        addFieldName(fieldnames, getColumnRes(res, resId), name);
    }

    /**
     * Null names are ignored. The first mapping for a name wins and later ones are only logged, so
     * registration order decides which field a shared label maps to.
     */
    private void addFieldName(Map<String, Fields> fieldnames, String fieldName, Fields name) {
        if (fieldName != null) {
            if (fieldnames.containsKey(fieldName)) {
                Timber.w("duplicate field definition found: %s", fieldName);
            } else {
                fieldnames.put(fieldName, name);
            }
        }
    }

    /**
     * Returns the field for an exact header text, or null when the dictionary has no such key.
     */
    private Fields getFieldForColumn(Map<String, Fields> fieldnames, String name) {
        if (fieldnames.containsKey(name)) {
            return fieldnames.get(name);
        } else {
            return null;
        }
    }

    /**
     * Exports every storage of the default cellar to destination, replacing the file's contents,
     * and returns false when the file cannot be opened or any write fails.
     */
    public boolean exportAsCsv(File destination, ProgressDialog progressBar) {
        DBAdapter dba = DBAdapter.getInstance();
        // The adapter is closed again before any file work, so the database is not held open
        // during writing.
        dba.open("CsvTransporter exportAsCsv");
        List<CellarStorage> storages = dba.getAllStoragesForDefaultCellar();
        dba.close("CsvTransporter exportAsCsv");
        // One progress step per storage: writeStorages and writeEmptyStorages together visit each
        // storage exactly once, because each takes one side of the isEmpty test.
        progressBar.setMax(storages.size());
        boolean rc = false;
        // Must be reset here because the flag is an instance field that an earlier export may have
        // set.
        writeFailed = false;
        // Write errors inside the header or a line item are logged and make the method return
        // false, as does failing to open the file or failing to write the separator line.
        try (FileWriter fw = new FileWriter(destination)) {
            writeHeader(fw);
            writeStorages(fw, storages, progressBar);
            // Blank separator line between stocked and empty storages; on import it has no filled
            // cells and is skipped.
            writeLineEnding(fw);
            // Empty storages come last, each group keeping the order in which the adapter returned
            // the storages.
            writeEmptyStorages(fw, storages, progressBar);
            rc = !writeFailed;
        } catch (IOException e) {
            Timber.e("can't write to CSV file: %s", e.getMessage());
        }
        return rc;
    }

    /**
     * Used for the header, for each row and for the separator, so every line ends with CRLF;
     * unlike the row writers it lets IOException propagate.
     */
    private void writeLineEnding(FileWriter fw) throws IOException {
        fw.append(EOLN);
    }

    /**
     * Writes only the storages whose isEmpty is true, in list order, and advances the progress
     * once for each.
     */
    private void writeEmptyStorages(FileWriter fw, List<CellarStorage> storages, ProgressDialog progressBar) {
        for (CellarStorage storage : storages) {
            if (storage.isEmpty()) {
                writeLineItem(fw, storage);
                progressBar.incrementProgressBy(1);
            }
        }
    }

    /**
     * Writes only the storages that are not empty, in list order, and advances the progress once
     * for each.
     */
    private void writeStorages(FileWriter fw, List<CellarStorage> storages, ProgressDialog progressBar) {
        for (CellarStorage storage : storages) {
            if (!storage.isEmpty()) {
                writeLineItem(fw, storage);
                progressBar.incrementProgressBy(1);
            }
        }
    }

    /**
     * The order of columns here must match writeLineItem one for one, because each header cell
     * labels the value at the same position. The labels come from the current app locale. An
     * import can map them back only if that locale is one of the languages tried in
     * initFieldNamesForObvolio.
     */
    private void writeHeader(FileWriter fw) {
        // Each prepRes call writes a quoted label followed by a comma, so the header ends with a
        // trailing comma and an empty last cell, just like the data rows.
        try {
            fw.append(prepRes(R.string.label_storage_name));
            fw.append(prepRes(R.string.label_storage_stored));
            fw.append(prepRes(R.string.label_storage_vintage));
            fw.append(prepRes(R.string.label_storage_country));
            fw.append(prepRes(R.string.label_storage_producer));
            fw.append(prepRes(R.string.label_storage_region));
            fw.append(prepRes(R.string.label_storage_type));
            fw.append(prepRes(R.string.label_storage_volume));
            fw.append(prepRes(R.string.label_storage_varietal));
            fw.append(prepRes(R.string.label_storage_location));
            fw.append(prepRes(R.string.label_storage_initial_count));
            fw.append(prepRes(R.string.label_storage_current_count));
            fw.append(prepRes(R.string.label_storage_price));
            fw.append(prepRes(R.string.label_storage_alcohol_strength));
            fw.append(prepRes(R.string.label_storage_sugar));
            fw.append(prepRes(R.string.label_storage_acidity));
            fw.append(prepRes(R.string.label_storage_rating));
            fw.append(prepRes(R.string.label_storage_note));
            fw.append(prepRes(R.string.label_storage_best_age));
            fw.append(prepRes(R.string.label_storage_min_age));
            fw.append(prepRes(R.string.label_storage_max_age));
            fw.append(prepRes(R.string.label_storage_scancode));
            fw.append(prepRes(R.string.label_storage_scancode_format));
            fw.append(prepRes(R.string.label_storage_favourite));
            fw.append(prepRes(R.string.label_storage_currency));
            fw.append(prepRes(R.string.label_storage_uuid));
            fw.append(prepRes(R.string.label_storage_modified));
            fw.append(prepRes(R.string.label_storage_appellation));
            fw.append(prepRes(R.string.label_cellar_name));
            fw.append(prepRes(R.string.label_cellar_uuid));
            fw.append(prepRes(R.string.label_cellar_type));
            fw.append(prepRes(R.string.label_cellar_geo_x));
            fw.append(prepRes(R.string.label_cellar_geo_y));
            fw.append(prepRes(R.string.label_cellar_created));
            fw.append(prepRes(R.string.label_cellar_modified));
            // Owner name comes before owner uuid here; import matches columns by label rather than
            // position, so only the pairing with writeLineItem matters.
            fw.append(prepRes(R.string.label_owner_name));
            fw.append(prepRes(R.string.label_owner_uuid));
            fw.append(prepRes(R.string.label_owner_ownerid));
            fw.append(prepRes(R.string.label_owner_email));
            fw.append(prepRes(R.string.label_owner_website));
            fw.append(prepRes(R.string.label_owner_phone));
            fw.append(prepRes(R.string.label_owner_comment));
            fw.append(prepRes(R.string.label_owner_street));
            fw.append(prepRes(R.string.label_owner_zip));
            fw.append(prepRes(R.string.label_owner_city));
            fw.append(prepRes(R.string.label_owner_country));
            fw.append(prepRes(R.string.label_owner_created));
            fw.append(prepRes(R.string.label_owner_modified));
            fw.append(prepRes(R.string.label_suppliercellar_name));
            fw.append(prepRes(R.string.label_suppliercellar_uuid));
            fw.append(prepRes(R.string.label_suppliercellar_type));
            fw.append(prepRes(R.string.label_suppliercellar_geo_x));
            fw.append(prepRes(R.string.label_suppliercellar_geo_y));
            fw.append(prepRes(R.string.label_suppliercellar_created));
            fw.append(prepRes(R.string.label_suppliercellar_modified));
            fw.append(prepRes(R.string.label_suppliercellar_owner_name));
            fw.append(prepRes(R.string.label_suppliercellar_owner_uuid));
            fw.append(prepRes(R.string.label_suppliercellar_owner_ownerid));
            fw.append(prepRes(R.string.label_suppliercellar_owner_email));
            fw.append(prepRes(R.string.label_suppliercellar_owner_website));
            fw.append(prepRes(R.string.label_suppliercellar_owner_phone));
            fw.append(prepRes(R.string.label_suppliercellar_owner_comment));
            fw.append(prepRes(R.string.label_suppliercellar_owner_street));
            fw.append(prepRes(R.string.label_suppliercellar_owner_zip));
            fw.append(prepRes(R.string.label_suppliercellar_owner_city));
            fw.append(prepRes(R.string.label_suppliercellar_owner_country));
            fw.append(prepRes(R.string.label_suppliercellar_owner_created));
            fw.append(prepRes(R.string.label_suppliercellar_owner_modified));
            writeLineEnding(fw);
        } catch (IOException e) {
            // A failure partway through leaves a truncated header in the file; the flag makes
            // exportAsCsv return false, but the rows are still written.
            writeFailed = true;
            Timber.e("cannot write header line item to CSV");
        }
    }

    /**
     * Writes one storage as a row in the header's column order. Both cellars, their owners and
     * their types are dereferenced without null checks, so every storage must carry both cellars
     * with owners and types.
     */
    private void writeLineItem(FileWriter fw, CellarStorage storage) {
        try {
            fw.append(prep(storage.getName()));
            fw.append(prep(storage.getStored()));
            fw.append(prep(storage.getVintage()));
            fw.append(prep(storage.getCountry()));
            fw.append(prep(storage.getProducer()));
            fw.append(prep(storage.getRegion()));
            fw.append(prep(storage.getType()));
            fw.append(prep(storage.getVolume()));
            fw.append(prep(storage.getVarietal()));
            fw.append(prep(storage.getLocation()));
            fw.append(prep(storage.getInitialStorageCount()));
            fw.append(prep(storage.getCurrentStorageCount()));
            fw.append(prep(storage.getPrice()));
            fw.append(prep(storage.getAlcoholStrength()));
            fw.append(prep(storage.getSugar()));
            fw.append(prep(storage.getAcidity()));
            fw.append(prep(storage.getRating()));
            fw.append(prep(storage.getNote()));
            fw.append(prep(storage.getBestAge()));
            fw.append(prep(storage.getMinAge()));
            fw.append(prep(storage.getMaxAge()));
            fw.append(prep(storage.getScancode()));
            fw.append(prep(storage.getScancodeFormat()));
            fw.append(prep(storage.getFavourite()));
            fw.append(prep(storage.getCurrency()));
            fw.append(prep(storage.getUuid()));
            fw.append(prep(storage.getModified()));
            fw.append(prep(storage.getAppellation()));
            fw.append(prep(storage.getCellar().getName()));
            fw.append(prep(storage.getCellar().getUuid()));
            // The cellar type is written as its toString text.
            fw.append(prep(storage.getCellar().getType().toString()));
            fw.append(prep(storage.getCellar().getGeo_x()));
            fw.append(prep(storage.getCellar().getGeo_y()));
            fw.append(prep(storage.getCellar().getCreated()));
            fw.append(prep(storage.getCellar().getModified()));
            fw.append(prep(storage.getCellar().getOwner().getName()));
            fw.append(prep(storage.getCellar().getOwner().getUuid()));
            fw.append(prep(storage.getCellar().getOwner().getOwnerId()));
            fw.append(prep(storage.getCellar().getOwner().getEmail()));
            fw.append(prep(storage.getCellar().getOwner().getWebsite()));
            fw.append(prep(storage.getCellar().getOwner().getPhone()));
            fw.append(prep(storage.getCellar().getOwner().getComment()));
            fw.append(prep(storage.getCellar().getOwner().getStreet()));
            fw.append(prep(storage.getCellar().getOwner().getZip()));
            fw.append(prep(storage.getCellar().getOwner().getCity()));
            fw.append(prep(storage.getCellar().getOwner().getCountry()));
            fw.append(prep(storage.getCellar().getOwner().getCreated()));
            fw.append(prep(storage.getCellar().getOwner().getModified()));
            fw.append(prep(storage.getSupplierCellar().getName()));
            fw.append(prep(storage.getSupplierCellar().getUuid()));
            fw.append(prep(storage.getSupplierCellar().getType().toString()));
            fw.append(prep(storage.getSupplierCellar().getGeo_x()));
            fw.append(prep(storage.getSupplierCellar().getGeo_y()));
            fw.append(prep(storage.getSupplierCellar().getCreated()));
            fw.append(prep(storage.getSupplierCellar().getModified()));
            fw.append(prep(storage.getSupplierCellar().getOwner().getName()));
            fw.append(prep(storage.getSupplierCellar().getOwner().getUuid()));
            fw.append(prep(storage.getSupplierCellar().getOwner().getOwnerId()));
            fw.append(prep(storage.getSupplierCellar().getOwner().getEmail()));
            fw.append(prep(storage.getSupplierCellar().getOwner().getWebsite()));
            fw.append(prep(storage.getSupplierCellar().getOwner().getPhone()));
            fw.append(prep(storage.getSupplierCellar().getOwner().getComment()));
            fw.append(prep(storage.getSupplierCellar().getOwner().getStreet()));
            fw.append(prep(storage.getSupplierCellar().getOwner().getZip()));
            fw.append(prep(storage.getSupplierCellar().getOwner().getCity()));
            fw.append(prep(storage.getSupplierCellar().getOwner().getCountry()));
            fw.append(prep(storage.getSupplierCellar().getOwner().getCreated()));
            fw.append(prep(storage.getSupplierCellar().getOwner().getModified()));
            writeLineEnding(fw);
        } catch (IOException e) {
            // Only this row is abandoned; the caller goes on with the next storage, and the export
            // will report false.
            writeFailed = true;
            Timber.e("cannot write line item to CSV: %s", storage);
        }
    }

    /**
     * Quotes a label taken from the app's current resources and appends the separating comma.
     */
    private CharSequence prepRes(int headerRes) {
        StringBuilder sb = new StringBuilder();
        encodeString(ctx.getResources().getText(headerRes).toString(), sb);
        return sb.append(',');
    }

    /**
     * Null or whitespace-only strings become an empty cell, so the next value directly follows the
     * comma.
     */
    private CharSequence prep(String value) {
        StringBuilder sb = new StringBuilder();
        encodeString(value, sb);
        return sb.append(',');
    }

    /**
     * Appends nothing for null or blank input; otherwise wraps the escaped value in double quotes,
     * so the text a"b,c is written as "a\"b\,c".
     */
    private void encodeString(String value, StringBuilder sb) {
        // Blankness is tested on the trimmed value, but the untrimmed value is written, so leading
        // and trailing spaces are kept.
        if (value != null && !value.trim().isEmpty()) {
            sb.append('"');
            sb.append(quoteString(value));
            sb.append('"');
        }
    }

    /**
     * Puts a backslash before every double quote and every comma; the replacement strings double
     * the backslash because replaceAll treats a single backslash as an escape.
     */
    private String quoteString(String value) {
        return value.replaceAll("\"","\\\\\"").replaceAll(",","\\\\,");
    }

    /**
     * Integers are written bare, without quotes, and zero or negative values are written too.
     */
    private CharSequence prep(int value) {
        return new StringBuilder().append(value).append(',');
    }

    /**
     * Only values above zero are written; zero and negatives give an empty cell. The formatted
     * number is quoted and escaped like text, so 12.5 under a German locale becomes "12\,5".
     */
    private CharSequence prep(double value) {
        StringBuilder sb = new StringBuilder();
        if (value > 0) {
            encodeString(numberFormat.format(value), sb);
        }
        return sb.append(',');
    }

    /**
     * Dates are written unquoted in DATE_FORMAT using the constructor's locale.
     */
    private CharSequence prep(Date date) {
        return new StringBuilder().append(dateFormat.format(date)).append(',');
    }

    /**
     * Converts the resource text to a String, so a label compares equal to a plain header cell.
     */
    private String getColumnRes(Resources res, int id) {
        return res.getText(id).toString();
    }

}
