/*
 * Turns one already-split CSV row into a CellarStorage through the StorageBuilder steps.
 * createNewStorage fills the inherited cs from the row, and buildCellar, buildSupplierCellar and
 * buildLabels then read and extend that same cs, so createNewStorage has to run before them. Every
 * cell is reached through the columnPositions map, and a field that is unmapped or points past the
 * row's end falls back to null, -1 or a per-call default instead of failing. Numbers are parsed
 * with a locale-bound DecimalFormat and dates against a fixed list of patterns. Cellars are looked
 * up in the database by UUID, then by name, before the row's values are written onto them.
 */
package de.obvolio.android.storage;

import android.content.Context;
import android.text.TextUtils;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Owner;
import de.obvolio.android.transport.CsvTransporter;
import de.obvolio.android.util.CellarUtil;

import java.util.TimeZone;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Each instance reads only the single row passed in as columns, and nothing in this class replaces
 * it. The column map and locale describe the file, so the same values can be passed to a builder
 * for each row.
 */
public class CsvStorageBuilder extends StorageBuilder {

    /**
     * Maps each field to a zero-based index into columns. A field that is not a key here is
     * treated as a column the file does not have, which is different from a column that exists but
     * is blank.
     */
    private EnumMap<de.obvolio.android.transport.CsvTransporter.Fields, Integer> columnPositions;
    private String[] columns;
    /**
     * Used only to fetch the default cellar when a row names no usable cellar.
     */
    private Context ctx;
    /**
     * Shared by the int, double and float readers, so decimal and grouping separators follow the
     * constructor's locale. With a German locale "1.234,5" reads as 1234.5, while with a US locale
     * the same text stops at the comma and gives 1.234.
     */
    private DecimalFormat numberFormat;
    /**
     * Together with the next constant, used by dequote to collapse each CSV doubled quote into one
     * quote.
     */
    private static final String STRING_QUOTE_CHAR = "\"";
    private static final String STRING_ESCAPE_QUOTE_CHAR = "\"\"";

    public CsvStorageBuilder(Context ctx,
                             EnumMap<CsvTransporter.Fields,
                                     Integer> columnPositions,
                             String[] columns,
                             Locale locale) {
        this.ctx = ctx;
        this.columnPositions = columnPositions;
        this.columns = columns;
        this.numberFormat = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
    }

    @Override
    public void createNewStorage() {
        // Assigns the inherited cs that every later build step reads, so calling buildCellar,
        // buildLabels or buildSupplierCellar first would work on whatever cs held before.
        cs = getStorageFromLine(columnPositions, columns);
    }

    @Override
    public void buildCellar() {
        // The cellar comes from the CELLAR_* columns and falls back to the device's default
        // cellar, so cs always gets a cellar here.
        Cellar cellar = getCellarFromLine(columnPositions, columns);
        cs.setCellar(cellar);
    }

    @Override
    public void buildLabels() {
        // Labels are not read from the CSV. They are copied from a storage already saved under the
        // same UUID, and only those the stored copy actually has are copied, so a UUID unknown to
        // the database leaves the labels as they are.
        CellarStorage dbStorage = DBAdapter.getInstance().getStorageByUuid(cs.getUuid(), false);
        if (dbStorage != null) {
            if (dbStorage.hasLabel()) {
                cs.setLabel(dbStorage.getLabel());
            }
            if (dbStorage.hasLabelBack()) {
                cs.setLabelBack(dbStorage.getLabelBack());
            }
        }
    }

    @Override
    public void buildAuditTrail() {
    }

    @Override
    public void buildSupplierCellar() {
        // Unlike buildCellar, this uses the SUPPLIERCELLAR_* columns and has no default-cellar
        // fallback, so a row without supplier data still gets a cellar built from Cellar.NONE.
        Cellar cellar = getSupplierCellarFromLine(columnPositions, columns);
        cs.setSupplierCellar(cellar);
    }

    /**
     * Create a new cellar storage item from this line.
     *
     * @param columnPositions column assignment of fields
     * @param line data from current line
     * @return new cellar storage with data from line
     */
    private CellarStorage getStorageFromLine(EnumMap<CsvTransporter.Fields, Integer> columnPositions,
                                             final String[] line) {
        CellarStorage cs = new CellarStorage();
        // Any exception from a step below ends the filling at that step. The catch only logs it,
        // and the storage is returned holding only the fields set before the failure.
        try {
            cs.setUuid(getColumnAsString(columnPositions, line, CsvTransporter.Fields.UUID));
            cs.setParentUuid(getColumnAsString(columnPositions, line, CsvTransporter.Fields.PARENTUUID));
            cs.setName(getColumnAsString(columnPositions, line, CsvTransporter.Fields.NAME));
            cs.setStored(getColumnAsDate(columnPositions, line, CsvTransporter.Fields.STORED));
            cs.setModified(getColumnAsDate(columnPositions, line, CsvTransporter.Fields.MODIFIED));
            // A missing or unparsable vintage is stored as -1, because that is the integer
            // reader's sentinel.
            cs.setVintage(getColumnAsInteger(columnPositions, line, CsvTransporter.Fields.VINTAGE));
            cs.setCountry(getColumnAsString(columnPositions, line, CsvTransporter.Fields.COUNTRY));
            cs.setProducer(getColumnAsString(columnPositions, line, CsvTransporter.Fields.PRODUCER));
            cs.setRegion(getColumnAsString(columnPositions, line, CsvTransporter.Fields.REGION));
            cs.setAppellation(getColumnAsString(columnPositions, line, CsvTransporter.Fields.APPELLATION));
            String typeString = getColumnAsString(columnPositions, line, CsvTransporter.Fields.TYPE);
            // The values PRIVATE and COMMERCIAL are not copied into the storage type, so a row
            // carrying either keeps the type a new CellarStorage starts with.
            if (!"PRIVATE".equals(typeString) && !"COMMERCIAL".equals(typeString)) {
                cs.setType(typeString);
            }
            cs.setVarietal(getColumnAsString(columnPositions, line, CsvTransporter.Fields.VARIETAL));
            cs.setLocation(getColumnAsString(columnPositions, line, CsvTransporter.Fields.LOCATION));
            cs.setInitialStorageCount(getColumnAsInteger(columnPositions, line, CsvTransporter.Fields.INITIALSTORAGECOUNT));
            cs.setCurrentStorageCount(getColumnAsInteger(columnPositions, line, CsvTransporter.Fields.CURRENTSTORAGECOUNT));
            // Keeps the initial count at least as high as the current count. For example, initial
            // 6 and current 12 becomes initial 12. A missing initial column reads as -1, so any
            // current count of 0 or more replaces it.
            if (cs.getCurrentStorageCount() > cs.getInitialStorageCount()) {
                cs.setInitialStorageCount(cs.getCurrentStorageCount());
            }
            // The two-argument double reader defaults to 0, so a missing price becomes 0.0,
            // whereas alcohol, sugar and acidity below default to -1 and rating to 0.
            cs.setPrice(getColumnAsDouble(columnPositions, line, CsvTransporter.Fields.PRICE));
            float volume = getVolumeAsFloat(columnPositions, line);
            cs.setVolume(volume);
            cs.setAlcoholStrength(getColumnAsDouble(columnPositions, line, CsvTransporter.Fields.ALCOHOLSTRENGTH, -1));
            cs.setSugar(getColumnAsDouble(columnPositions, line, CsvTransporter.Fields.SUGAR, -1));
            cs.setAcidity(getColumnAsDouble(columnPositions, line, CsvTransporter.Fields.ACIDITY, -1));
            cs.setRating(getColumnAsFloat(columnPositions, line, CsvTransporter.Fields.RATING, 0f));
            // The note is the only field passed through dequote, so doubled quotes in it become
            // single quotes.
            cs.setNote(dequote(getColumnAsString(columnPositions, line, CsvTransporter.Fields.NOTE)));
            cs.setBestAge(getColumnAsInteger(columnPositions, line, CsvTransporter.Fields.BESTAGE));
            cs.setMinAge(getColumnAsInteger(columnPositions, line, CsvTransporter.Fields.MINAGE));
            // if field is saved as absolute year, subtract vintage first to get
            // relative age
            if (getColumnAsInteger(columnPositions, line, CsvTransporter.Fields.MAXAGE) > 100) {
                int maxAge = getColumnAsInteger(columnPositions, line, CsvTransporter.Fields.MAXAGE)
                                - cs.getVintage();
                if (maxAge >= 0) {
                    cs.setMaxAge(maxAge);
                }
            } else {
                cs.setMaxAge(getColumnAsInteger(columnPositions, line, CsvTransporter.Fields.MAXAGE));
            }
            cs.setScancode(getColumnAsString(columnPositions, line, CsvTransporter.Fields.SCANCODE));
            cs.setScancodeFormat(getColumnAsString(columnPositions, line, CsvTransporter.Fields.SCANCODE_FORMAT));
            // This inference only runs when the format column exists but is blank, because an
            // unmapped column yields null, not "". The format is chosen from the code's length: 13
            // characters gives EAN_13, 8 gives EAN_8, and any other length leaves the format
            // blank.
            if ("".equals(cs.getScancodeFormat()) && cs.getScancode() != null) {
                final int length = cs.getScancode().length();
                switch (length) {
                    case 13:
                        cs.setScancodeFormat("EAN_13");
                        break;
                    case 8:
                        cs.setScancodeFormat("EAN_8");
                        break;
                    default:
                }
            }
            // Passed as an integer, so a missing favourite column arrives as -1.
            cs.setFavouriteAsBoolean(getColumnAsInteger(columnPositions, line, CsvTransporter.Fields.FAVOURITE));
            String currId = getColumnAsString(columnPositions, line, CsvTransporter.Fields.CURRENCY);
            // Null only when the currency column is unmapped or beyond the row, and the storage's
            // currency is then left untouched.
            if (currId != null) {
                cs.setCurrency(checkCurrency(currId));
            }
        } catch (Exception ex) {
            Timber.e("failed to make storage from CSV data: %s", cs);
        }
        return cs;
    }

    /**
     * Reads VOLUME in one of two ways. Text made of a non-digit prefix, digits and an "ml" suffix
     * in any case is converted from millilitres. Anything else is parsed as a locale number, with
     * 0 when it is missing or unreadable.
     */
    @SuppressWarnings("MagicNumber")
    private float getVolumeAsFloat(EnumMap<CsvTransporter.Fields, Integer> columnPositions,
                                   final String[] line) {
        String volume = getColumnAsString(columnPositions, line, CsvTransporter.Fields.VOLUME);
        // matches() needs the whole cell to fit the pattern, so "750ml" and "Magnum 1500ML"
        // qualify, but "750 ml", with a space, does not and takes the plain-number path.
        if (volume != null && volume.matches("[^\\d]*(\\d+)[mM][lL]")) {
            // volume given as text with a millilitre suffix
            Pattern pattern = Pattern.compile("[^\\d]*(\\d+)[mM][lL]");
            Matcher matcher = pattern.matcher(volume);
            float vol = 0f;
            if (matcher.matches()) {
                try {
                    // Divides by 1000, so "750ml" gives 0.75 and "1500ML" gives 1.5.
                    vol = Float.parseFloat(matcher.group(1)) / 1000f;
                } catch (NumberFormatException ex) {
                    // unparsable number leaves volume at 0
                }
            }
            return vol;
        } else {
            // A plain number such as "0,75" under a German locale is parsed as 0.75 and stored as
            // given, with no unit conversion.
            return getColumnAsFloat(columnPositions, line, CsvTransporter.Fields.VOLUME, 0f);
        }
    }

    /**
     * Maps a few currency prefixes to codes and returns anything else unchanged. "US$ 12" gives
     * USD and "Euro" gives EUR. The match is case-sensitive, so "EUR" does not start with "Eur"
     * and is returned as it was.
     */
    private String checkCurrency(String currId) {
        if (currId.startsWith("US$")) {
            return "USD";
        }
        if (currId.startsWith("AU$")) {
            return "AUD";
        }
        if (currId.startsWith("NT$")) {
            return "TWD";
        }
        if (currId.startsWith("Eur")) {
            return "EUR";
        }
        return currId;
    }

    /**
     * Both constants are used as plain text here, since neither contains a regex metacharacter.
     * Each pair of quotes collapses to one, so He said ""hi"" becomes He said "hi". A null value
     * stays null.
     */
    private String dequote(String value) {
        if (value != null) {
            return value.replaceAll(STRING_ESCAPE_QUOTE_CHAR, STRING_QUOTE_CHAR);
        }
        return null;
    }

    /**
     * Points the shared cellar logic at the CELLAR_* columns. If the result equals Cellar.NONE,
     * the device's default cellar is used instead, so the storage always gets a real cellar.
     */
    private Cellar getCellarFromLine(EnumMap<CsvTransporter.Fields, Integer> columnPositions,
                                     final String[] line) {
        FieldHolder fields = new FieldHolder();
        fields.setFieldCellarUuid(CsvTransporter.Fields.CELLAR_UUID);
        fields.setFieldCellarName(CsvTransporter.Fields.CELLAR_NAME);
        fields.setFieldCellarType(CsvTransporter.Fields.CELLAR_TYPE);
        fields.setFieldCellarGeoX(CsvTransporter.Fields.CELLAR_GEO_X);
        fields.setFieldCellarGeoY(CsvTransporter.Fields.CELLAR_GEO_Y);
        fields.setFieldCellarCreated(CsvTransporter.Fields.CELLAR_CREATED);
        fields.setFieldCellarModified(CsvTransporter.Fields.CELLAR_MODIFIED);
        fields.setFieldCellarOwnerUuid(CsvTransporter.Fields.CELLAR_OWNER_UUID);
        fields.setFieldCellarOwnerOwnerId(CsvTransporter.Fields.CELLAR_OWNER_OWNERID);
        fields.setFieldCellarOwnerName(CsvTransporter.Fields.CELLAR_OWNER_NAME);
        fields.setFieldCellarOwnerEmail(CsvTransporter.Fields.CELLAR_OWNER_EMAIL);
        fields.setFieldCellarOwnerWebsite(CsvTransporter.Fields.CELLAR_OWNER_WEBSITE);
        fields.setFieldCellarOwnerPhone(CsvTransporter.Fields.CELLAR_OWNER_PHONE);
        fields.setFieldCellarOwnerComment(CsvTransporter.Fields.CELLAR_OWNER_COMMENT);
        fields.setFieldCellarOwnerStreet(CsvTransporter.Fields.CELLAR_OWNER_STREET);
        fields.setFieldCellarOwnerCity(CsvTransporter.Fields.CELLAR_OWNER_CITY);
        fields.setFieldCellarOwnerZip(CsvTransporter.Fields.CELLAR_OWNER_ZIP);
        fields.setFieldCellarOwnerCountry(CsvTransporter.Fields.CELLAR_OWNER_COUNTRY);
        fields.setFieldCellarOwnerCreated(CsvTransporter.Fields.CELLAR_OWNER_CREATED);
        fields.setFieldCellarOwnerModified(CsvTransporter.Fields.CELLAR_OWNER_MODIFIED);
        Cellar cellar = getCellarFromLine(columnPositions, line, fields);
        if (cellar.equals(Cellar.NONE)) {
            cellar = CellarUtil.getDefaultCellar(ctx);
        }
        return cellar;
    }

    /**
     * Uses the same lookup and update path as the main cellar, but with the SUPPLIERCELLAR_*
     * columns and without the default-cellar fallback.
     */
    private Cellar getSupplierCellarFromLine(EnumMap<CsvTransporter.Fields, Integer> columnPositions,
                                             final String[] line) {
        FieldHolder fields = new FieldHolder();
        fields.setFieldCellarUuid(CsvTransporter.Fields.SUPPLIERCELLAR_UUID);
        fields.setFieldCellarName(CsvTransporter.Fields.SUPPLIERCELLAR_NAME);
        fields.setFieldCellarType(CsvTransporter.Fields.SUPPLIERCELLAR_TYPE);
        fields.setFieldCellarGeoX(CsvTransporter.Fields.SUPPLIERCELLAR_GEO_X);
        fields.setFieldCellarGeoY(CsvTransporter.Fields.SUPPLIERCELLAR_GEO_Y);
        fields.setFieldCellarCreated(CsvTransporter.Fields.SUPPLIERCELLAR_CREATED);
        fields.setFieldCellarModified(CsvTransporter.Fields.SUPPLIERCELLAR_MODIFIED);
        fields.setFieldCellarOwnerUuid(CsvTransporter.Fields.SUPPLIERCELLAR_OWNER_UUID);
        fields.setFieldCellarOwnerOwnerId(CsvTransporter.Fields.SUPPLIERCELLAR_OWNER_OWNERID);
        fields.setFieldCellarOwnerName(CsvTransporter.Fields.SUPPLIERCELLAR_OWNER_NAME);
        fields.setFieldCellarOwnerEmail(CsvTransporter.Fields.SUPPLIERCELLAR_OWNER_EMAIL);
        fields.setFieldCellarOwnerWebsite(CsvTransporter.Fields.SUPPLIERCELLAR_OWNER_WEBSITE);
        fields.setFieldCellarOwnerPhone(CsvTransporter.Fields.SUPPLIERCELLAR_OWNER_PHONE);
        fields.setFieldCellarOwnerComment(CsvTransporter.Fields.SUPPLIERCELLAR_OWNER_COMMENT);
        fields.setFieldCellarOwnerStreet(CsvTransporter.Fields.SUPPLIERCELLAR_OWNER_STREET);
        fields.setFieldCellarOwnerCity(CsvTransporter.Fields.SUPPLIERCELLAR_OWNER_CITY);
        fields.setFieldCellarOwnerZip(CsvTransporter.Fields.SUPPLIERCELLAR_OWNER_ZIP);
        fields.setFieldCellarOwnerCountry(CsvTransporter.Fields.SUPPLIERCELLAR_OWNER_COUNTRY);
        fields.setFieldCellarOwnerCreated(CsvTransporter.Fields.SUPPLIERCELLAR_OWNER_CREATED);
        fields.setFieldCellarOwnerModified(CsvTransporter.Fields.SUPPLIERCELLAR_OWNER_MODIFIED);
        return getCellarFromLine(columnPositions, line, fields);
    }

    /**
     * Lookup order is UUID first, then name only when the UUID gave no match or was blank, then a
     * new cellar. Whatever is found, updateCellarFromLine then writes the values the row holds
     * over it, and a cellar from the database keeps the ones the row leaves out or blank.
     */
    private Cellar getCellarFromLine(EnumMap<CsvTransporter.Fields, Integer> columnPositions,
                                     final String[] line, final FieldHolder fields) {
        Cellar cellar = null;
        DBAdapter db;
        String uuid;

        // Because of short-circuit evaluation, uuid is only assigned when the column is mapped. A
        // blank or whitespace-only cell trims to "" and skips the database lookup.
        if (hasColumn(columnPositions, fields.getFieldCellarUuid())
                && !TextUtils.isEmpty(uuid = getColumnAsString(columnPositions,
                line, fields.getFieldCellarUuid()))) {
            // UUID is set and not empty
            db = DBAdapter.getInstance();
            // The adapter is opened and closed around this single query, and the label passed to
            // open is repeated in close.
            db.open("CsvStorageBuilder getCellarFromLine");
            cellar = db.getCellarByUuid(uuid);
            db.close("CsvStorageBuilder getCellarFromLine");
        }

        // When the UUID found a cellar, the name cell is written onto it even if it is blank. A
        // lookup by name only runs when no cellar was found by UUID and the trimmed name is
        // non-empty.
        if (hasColumn(columnPositions, fields.getFieldCellarName())) {
            // Name column is present
            String name = getColumnAsString(columnPositions, line, fields.getFieldCellarName());

            if (cellar != null) {
                // cellar with UUID was found in DB --> overwrite name
                cellar.setName(name);
            } else {
                // no cellar with supplied UUID was found in DB --> try to find it
                // by name
                if (!TextUtils.isEmpty(name)) {
                    db = DBAdapter.getInstance();
                    db.open("CsvStorageBuilder getCellarFromLine.A");
                    cellar = db.getCellarByName(name);
                    db.close("CsvStorageBuilder getCellarFromLine.A");
                }
            }
        }
        // still no cellar found in CSV data --> create a new one
        if (cellar == null) {
            // Reached when neither lookup found a cellar or neither column is mapped. A cellar
            // built from Cellar.NONE is what buildCellar later swaps for the default cellar.
            cellar = new Cellar(Cellar.NONE);
        }

        // Set CSV fields to cellar
        cellar = updateCellarFromLine(cellar, columnPositions, line, fields);

        // This is the same instance that updateCellarFromLine filled in, whether it came from the
        // database or was newly built.
        return cellar;
    }

    /**
     * Writes the row's values onto the given cellar and returns that same cellar. The owner is
     * only replaced when the row's owner columns produce something other than Owner.NONE.
     */
    private Cellar updateCellarFromLine(Cellar cellar,
                                        EnumMap<CsvTransporter.Fields, Integer> columnPositions,
                                        final String[] line,
                                        FieldHolder fields) {
        // A column absent from the file, or a blank cell, yields null here, which the setters
        // ignore. The geo values then default to the cellar's own, and an owner row equal to
        // Owner.NONE keeps the cellar's owner, so a cellar loaded from the database keeps its values.
        cellar.setUuid(getColumnAsString(columnPositions, line, fields.getFieldCellarUuid()));
        cellar.setName(getColumnAsString(columnPositions, line, fields.getFieldCellarName()));
        cellar.setTypeByString(getColumnAsString(columnPositions, line, fields.getFieldCellarType()));
        // The cellar's current coordinate is passed as the default, so an unmapped, blank or
        // unparsable geo cell leaves it unchanged.
        cellar.setGeo_x(getColumnAsFloat(columnPositions, line, fields.getFieldCellarGeoX(), cellar.getGeo_x()));
        cellar.setGeo_y(getColumnAsFloat(columnPositions, line, fields.getFieldCellarGeoY(), cellar.getGeo_y()));
        // The date reader returns null for a missing, blank or unparsable cell.
        cellar.setCreated(getColumnAsDate(columnPositions, line, fields.getFieldCellarCreated()));
        cellar.setModified(getColumnAsDate(columnPositions, line, fields.getFieldCellarModified()));

        Owner owner = getOwnerFromLine(columnPositions, line, fields);
        if (!Owner.NONE.equals(owner)) {
            cellar.setOwner(owner);
        }

        return cellar;
    }

    /**
     * Builds an owner solely from the owner columns that the FieldHolder selects, so the same code
     * serves both the main cellar and the supplier cellar.
     */
    private Owner getOwnerFromLine(EnumMap<CsvTransporter.Fields,
            Integer> columnPositions,
                                   final String[] line,
                                   FieldHolder fields) {
        // The owner is always built from the row alone and never looked up. Unless it equals
        // Owner.NONE, it replaces the owner of a cellar found in the database.
        Owner owner = new Owner(Owner.NONE);
        // Each setter receives a value from getColumnAsString, which is null for an unmapped
        // column and "" for a blank cell.
        owner.setUuid(getColumnAsString(columnPositions, line, fields.getFieldCellarOwnerUuid()));
        owner.setOwnerId(getColumnAsString(columnPositions, line, fields.getFieldCellarOwnerOwnerId()));
        owner.setName(getColumnAsString(columnPositions, line, fields.getFieldCellarOwnerName()));
        owner.setEmail(getColumnAsString(columnPositions, line, fields.getFieldCellarOwnerEmail()));
        owner.setWebsite(getColumnAsString(columnPositions, line, fields.getFieldCellarOwnerWebsite()));
        owner.setPhone(getColumnAsString(columnPositions, line, fields.getFieldCellarOwnerPhone()));
        owner.setComment(getColumnAsString(columnPositions, line, fields.getFieldCellarOwnerComment()));
        owner.setStreet(getColumnAsString(columnPositions, line, fields.getFieldCellarOwnerStreet()));
        owner.setCity(getColumnAsString(columnPositions, line, fields.getFieldCellarOwnerCity()));
        owner.setZip(getColumnAsString(columnPositions, line, fields.getFieldCellarOwnerZip()));
        owner.setCountry(getColumnAsString(columnPositions, line, fields.getFieldCellarOwnerCountry()));
        owner.setCreated(getColumnAsDate(columnPositions, line, fields.getFieldCellarOwnerCreated()));
        owner.setModified(getColumnAsDate(columnPositions, line, fields.getFieldCellarOwnerModified()));
        return owner;
    }

    /**
     * Check if CSV file contains that specific column.
     *
     * @param columnPositions   enum map with position of fields
     * @param field             field to check for
     * @return true if column is in enum map, otherwise false
     */
    private boolean hasColumn(EnumMap<CsvTransporter.Fields, Integer> columnPositions,
                              CsvTransporter.Fields field) {
        // True as soon as the field has a mapping, even when its index lies beyond the end of this
        // row.
        return columnPositions.containsKey(field);
    }

    /**
     * Get the field from the specified line (of type String).
     *
     * @param columnPositions   enum map with position of fields
     * @param line              current line to import from
     * @param field             field to retrieve
     * @return value as String
     */
    private String getColumnAsString(EnumMap<CsvTransporter.Fields, Integer> columnPositions,
                                     final String[] line, CsvTransporter.Fields field) {
        // Null means unmapped. A mapped column always gives a trimmed string, which is "" when the
        // cell is blank or holds only whitespace.
        if (!columnPositions.containsKey(field)) {
            return null;
        }
        // Unboxed from the map's Integer. A negative index, or one past the end of a short row,
        // falls through to null below.
        int fieldPosition = columnPositions.get(field);
        if ((fieldPosition >= 0) && (fieldPosition < line.length)) {
            return line[fieldPosition].trim();
        }
        return null;
    }

    /**
     * Get the field from the specified line (of type Date).
     *
     * @param columnPositions   enum map with position of fields
     * @param line              current line to import from
     * @param field             field to retrieve
     * @return value as Date
     */
    private Date getColumnAsDate(EnumMap<CsvTransporter.Fields, Integer> columnPositions,
                                 final String[] line, CsvTransporter.Fields field) {
        // Returns the first pattern that parses the cell and null otherwise. Nothing is thrown,
        // and an empty cell is skipped before any parsing.
        if (!columnPositions.containsKey(field)) {
            return null;
        }
        int fieldPosition = columnPositions.get(field);
        SimpleDateFormat sdf;
        if ((fieldPosition >= 0) && (fieldPosition < line.length)) {
            // Checked before trimming, so a cell holding only spaces goes on to parsing and ends
            // up as null after every pattern fails.
            if (!TextUtils.isEmpty(line[fieldPosition])) {
                try {
                    // A new formatter is created on each call, so no SimpleDateFormat state is
                    // shared between cells.
                    sdf = new SimpleDateFormat("yyyyMMddHHmmssSSSZ");
                    // compact format is parsed as UTC
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date = sdf.parse(line[fieldPosition]);
                    return date;
                } catch (ParseException pex) {
                    // Might be using a different date format, then try the other
                    // known formats
                    String[] knownDateFormats = {
                            "dd.MM.yyyy",
                            "MM/dd/yyyy",
                            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                            "yyyy-MM-dd HH:mm:ss.SSSZ",
                            "yyyy-MM-dd HH:mmZ",
                            "yyyy-MM-dd HH:mm",
                            "yyyy-MM-dd"
                    };
                    // The order decides the result. parse(String) accepts a match on a leading
                    // part of the text, so the ISO patterns with a time are tried before the
                    // date-only "yyyy-MM-dd" to keep the time. Slash dates are always read month
                    // first, and every failed pattern is logged.
                    for (String format : knownDateFormats) {
                        sdf = new SimpleDateFormat(format);
                        try {
                            // These fallback formatters have no time zone set, so values without
                            // an offset are read in the device's default zone.
                            return sdf.parse(line[fieldPosition]);
                        } catch (ParseException pe) {
                            Timber.e("Date could not be parsed from value: "
                                    + line[fieldPosition] + " using " + format);
                        }
                    }
                }
            }
        }
        return null;
    }



    /**
     * Get the field from the specified line (of type int).
     *
     * @param columnPositions   enum map with position of fields
     * @param line              current line to import from
     * @param field             field to retrieve
     * @return value as int
     */
    private int getColumnAsInteger(EnumMap<CsvTransporter.Fields, Integer> columnPositions,
                                   final String[] line, CsvTransporter.Fields field) {
        //Check if field is actually present
        if (!columnPositions.containsKey(field)) {
            // -1 is the sentinel for both a missing and an unparsable value, so a real -1 in the
            // file cannot be told apart from either.
            return -1;
        }
        int fieldPosition = columnPositions.get(field);

        // Checking all constraints, return value
        if ((fieldPosition >= 0) && (fieldPosition < line.length) && !line[fieldPosition].isEmpty()) {
            try {
                // parse reads a leading number and ignores the rest, and intValue drops the
                // fraction. Under a German locale "12,7" gives 12, and "5 bottles" gives 5 rather
                // than an error.
                return numberFormat.parse(line[fieldPosition]).intValue();
            } catch (ParseException e) {
                Timber.e(e, "cannot parse int from %s", line[fieldPosition]);
            }
        }
        return -1;
    }


    /**
     * Get the field from the specified line (of type double).
     *
     * @param columnPositions   enum map with position of fields
     * @param line              current line to import from
     * @param field             field to retrieve
     * @return value as double
     */
    private double getColumnAsDouble(EnumMap<CsvTransporter.Fields, Integer> columnPositions,
                              final String[] line, CsvTransporter.Fields field) {
        // Uses 0 as the default, which is why a missing price becomes 0.0.
        return getColumnAsDouble(columnPositions, line, field, 0);
    }

    /**
     * Get the field from the specified line (of type double).
     *
     * @param columnPositions   enum map with position of fields
     * @param line              current line to import from
     * @param field             field to retrieve
     * @param defaultValue      value returned if the field is missing or unparsable
     * @return value as double
     */
    private double getColumnAsDouble(EnumMap<CsvTransporter.Fields, Integer> columnPositions,
                              final String[] line, CsvTransporter.Fields field, double defaultValue) {
        //Check if field is actually present
        if (!columnPositions.containsKey(field)) {
            // The caller's default is returned both here, for an unmapped field, and at the end,
            // for an out-of-range index, an empty cell or a parse failure.
            return defaultValue;
        }
        int fieldPosition = columnPositions.get(field);

        // Checking all constraints, return value
        if ((fieldPosition >= 0) && (fieldPosition < line.length) && !line[fieldPosition].isEmpty()) {
            try {
                // As with the integer reader, only the leading numeric part of the cell counts,
                // and it is read with the constructor's locale.
                return numberFormat.parse(line[fieldPosition]).doubleValue();
            } catch (ParseException e) {
                Timber.e(e, "cannot parse double from %s", line[fieldPosition]);
            }
        }
        return defaultValue;
    }

    /**
     * Get the field from the specified line (of type float).
     *
     * @param columnPositions   enum map with position of fields
     * @param line              current line to import from
     * @param field             field to retrieve
     * @param defaultValue      value returned if the field is missing or unparsable
     * @return value as float
     */
    private float getColumnAsFloat(EnumMap<CsvTransporter.Fields, Integer> columnPositions,
                                   final String[] line, CsvTransporter.Fields field, float defaultValue) {
        //Check if field is actually present
        if (!columnPositions.containsKey(field)) {
            // updateCellarFromLine passes the cellar's own coordinate as this default, so a
            // missing cell keeps the existing value.
            return defaultValue;
        }
        int fieldPosition = columnPositions.get(field);

        // Checking all constraints, return value
        if ((fieldPosition >= 0) && (fieldPosition < line.length) && !line[fieldPosition].isEmpty()) {
            try {
                // Converting the parsed Number to float can lose precision on values that need
                // more digits than a float holds.
                return numberFormat.parse(line[fieldPosition]).floatValue();
            } catch (ParseException e) {
                Timber.e(e, "cannot parse float from %s", line[fieldPosition]);
            }
        }
        return defaultValue;
    }

    /**
     * Holds one set of field keys so that the cellar and owner parsing code can read either the
     * CELLAR_* or the SUPPLIERCELLAR_* columns. Both callers set all twenty keys before use, and a
     * key left unset would read as a missing column.
     */
    private class FieldHolder {
        private CsvTransporter.Fields fieldCellarUuid;
        private CsvTransporter.Fields fieldCellarName;
        private CsvTransporter.Fields fieldCellarType;
        private CsvTransporter.Fields fieldCellarGeoX;
        private CsvTransporter.Fields fieldCellarGeoY;
        private CsvTransporter.Fields fieldCellarOwnerUuid;
        private CsvTransporter.Fields fieldCellarOwnerOwnerId;
        private CsvTransporter.Fields fieldCellarOwnerName;
        private CsvTransporter.Fields fieldCellarOwnerEmail;
        private CsvTransporter.Fields fieldCellarOwnerWebsite;
        private CsvTransporter.Fields fieldCellarOwnerPhone;
        private CsvTransporter.Fields fieldCellarOwnerComment;
        private CsvTransporter.Fields fieldCellarOwnerStreet;
        private CsvTransporter.Fields fieldCellarOwnerCity;
        private CsvTransporter.Fields fieldCellarOwnerZip;
        private CsvTransporter.Fields fieldCellarOwnerCountry;
        private CsvTransporter.Fields fieldCellarOwnerCreated;
        private CsvTransporter.Fields fieldCellarOwnerModified;
        private CsvTransporter.Fields fieldCellarCreated;
        private CsvTransporter.Fields fieldCellarModified;

        public CsvTransporter.Fields getFieldCellarUuid() {
            return fieldCellarUuid;
        }

        public void setFieldCellarUuid(CsvTransporter.Fields fieldCellarUuid) {
            this.fieldCellarUuid = fieldCellarUuid;
        }

        public CsvTransporter.Fields getFieldCellarName() {
            return fieldCellarName;
        }

        public void setFieldCellarName(CsvTransporter.Fields fieldCellarName) {
            this.fieldCellarName = fieldCellarName;
        }

        public CsvTransporter.Fields getFieldCellarType() {
            return fieldCellarType;
        }

        public void setFieldCellarType(CsvTransporter.Fields fieldCellarType) {
            this.fieldCellarType = fieldCellarType;
        }

        public CsvTransporter.Fields getFieldCellarGeoX() {
            return fieldCellarGeoX;
        }

        public void setFieldCellarGeoX(CsvTransporter.Fields fieldCellarGeoX) {
            this.fieldCellarGeoX = fieldCellarGeoX;
        }

        public CsvTransporter.Fields getFieldCellarGeoY() {
            return fieldCellarGeoY;
        }

        public void setFieldCellarGeoY(CsvTransporter.Fields fieldCellarGeoY) {
            this.fieldCellarGeoY = fieldCellarGeoY;
        }

        public CsvTransporter.Fields getFieldCellarOwnerUuid() {
            return fieldCellarOwnerUuid;
        }

        public void setFieldCellarOwnerUuid(CsvTransporter.Fields fieldCellarOwnerUuid) {
            this.fieldCellarOwnerUuid = fieldCellarOwnerUuid;
        }

        public CsvTransporter.Fields getFieldCellarOwnerOwnerId() {
            return fieldCellarOwnerOwnerId;
        }

        public void setFieldCellarOwnerOwnerId(CsvTransporter.Fields fieldCellarOwnerOwnerId) {
            this.fieldCellarOwnerOwnerId = fieldCellarOwnerOwnerId;
        }

        public CsvTransporter.Fields getFieldCellarOwnerName() {
            return fieldCellarOwnerName;
        }

        public void setFieldCellarOwnerName(CsvTransporter.Fields fieldCellarOwnerName) {
            this.fieldCellarOwnerName = fieldCellarOwnerName;
        }

        public CsvTransporter.Fields getFieldCellarOwnerEmail() {
            return fieldCellarOwnerEmail;
        }

        public void setFieldCellarOwnerEmail(CsvTransporter.Fields fieldCellarOwnerEmail) {
            this.fieldCellarOwnerEmail = fieldCellarOwnerEmail;
        }

        public CsvTransporter.Fields getFieldCellarOwnerWebsite() {
            return fieldCellarOwnerWebsite;
        }

        public void setFieldCellarOwnerWebsite(CsvTransporter.Fields fieldCellarOwnerWebsite) {
            this.fieldCellarOwnerWebsite = fieldCellarOwnerWebsite;
        }

        public CsvTransporter.Fields getFieldCellarOwnerPhone() {
            return fieldCellarOwnerPhone;
        }

        public void setFieldCellarOwnerPhone(CsvTransporter.Fields fieldCellarOwnerPhone) {
            this.fieldCellarOwnerPhone = fieldCellarOwnerPhone;
        }

        public CsvTransporter.Fields getFieldCellarOwnerComment() {
            return fieldCellarOwnerComment;
        }

        public void setFieldCellarOwnerComment(CsvTransporter.Fields fieldCellarOwnerComment) {
            this.fieldCellarOwnerComment = fieldCellarOwnerComment;
        }

        public CsvTransporter.Fields getFieldCellarOwnerStreet() {
            return fieldCellarOwnerStreet;
        }

        public void setFieldCellarOwnerStreet(CsvTransporter.Fields fieldCellarOwnerStreet) {
            this.fieldCellarOwnerStreet = fieldCellarOwnerStreet;
        }

        public CsvTransporter.Fields getFieldCellarOwnerCity() {
            return fieldCellarOwnerCity;
        }

        public void setFieldCellarOwnerCity(CsvTransporter.Fields fieldCellarOwnerCity) {
            this.fieldCellarOwnerCity = fieldCellarOwnerCity;
        }

        public CsvTransporter.Fields getFieldCellarOwnerZip() {
            return fieldCellarOwnerZip;
        }

        public void setFieldCellarOwnerZip(CsvTransporter.Fields fieldCellarOwnerZip) {
            this.fieldCellarOwnerZip = fieldCellarOwnerZip;
        }

        public CsvTransporter.Fields getFieldCellarOwnerCountry() {
            return fieldCellarOwnerCountry;
        }

        public void setFieldCellarOwnerCountry(CsvTransporter.Fields fieldCellarOwnerCountry) {
            this.fieldCellarOwnerCountry = fieldCellarOwnerCountry;
        }

        public CsvTransporter.Fields getFieldCellarCreated() {
            return fieldCellarCreated;
        }

        public void setFieldCellarCreated(CsvTransporter.Fields fieldCellarCreated) {
            this.fieldCellarCreated = fieldCellarCreated;
        }

        public CsvTransporter.Fields getFieldCellarModified() {
            return fieldCellarModified;
        }

        public void setFieldCellarModified(CsvTransporter.Fields fieldCellarModified) {
            this.fieldCellarModified = fieldCellarModified;
        }

        public CsvTransporter.Fields getFieldCellarOwnerCreated() {
            return fieldCellarOwnerCreated;
        }

        public void setFieldCellarOwnerCreated(CsvTransporter.Fields fieldCellarOwnerCreated) {
            this.fieldCellarOwnerCreated = fieldCellarOwnerCreated;
        }

        public CsvTransporter.Fields getFieldCellarOwnerModified() {
            return fieldCellarOwnerModified;
        }

        public void setFieldCellarOwnerModified(CsvTransporter.Fields fieldCellarOwnerModified) {
            this.fieldCellarOwnerModified = fieldCellarOwnerModified;
        }
    }
}
