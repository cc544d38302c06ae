/*
 * Collects fixed string keys and integer codes for the app: filter type codes, preference key
 * names with a few defaults, intent extra and action strings, and dialog ids. The class holds no
 * state or methods, only public static final values. As compile-time constants they are copied
 * into each class that uses them, so a changed value only takes effect in code recompiled against
 * it. The string values work as lookup keys, so editing one breaks the match with any data already
 * stored or sent under the old text.
 */
package de.obvolio.android;

/**
 * Has no instance members; it only holds the static values below.
 */
public class Constants {
	/**
	 * FILTER to FILTER_VALUE_2 are bare lowercase names without the package prefix that most keys
	 * further down carry.
	 */
	public static final String FILTER = "filter";
	public static final String FILTER_TITLE = "filter_title";
	public static final String FILTER_VALUE = "filter_value";
	/**
	 * A key separate from FILTER_VALUE, so two values can sit side by side in one key-value map.
	 */
	public static final String FILTER_VALUE_2 = "filter_value_2";

	// filter types
	public static final int FILTER_NONEMPTY = 0;
	/**
	 * FILTER_NONEMPTY (0) and FILTER_EMPTY (1) take the lowest codes, and the attribute codes
	 * start at 2, so none of them repeats these two.
	 */
	public static final int FILTER_EMPTY = 1;

	/**
	 * Attribute filter codes run without gaps from 2 to 12. A new one needs an unused value, for
	 * example 13, because two codes with one value could not be told apart.
	 */
	public static final int FILTER_PRODUCER = 2;
	public static final int FILTER_VINTAGE = 3;
	public static final int FILTER_TYPE = 4;
	public static final int FILTER_COUNTRY = 5;
	public static final int FILTER_REGION = 6;
	public static final int FILTER_VARIETAL = 7;
	public static final int FILTER_LOCATION = 8;
	public static final int FILTER_FAVOURITE = 9;
	public static final int FILTER_MATURITY = 10;
	public static final int FILTER_WINE = 11;
	public static final int FILTER_SUPPLIER_CELLAR = 12;


	/**
	 * 256 lies far above the 0 to 12 range, so it can't equal any code above, even if more codes
	 * are added up to 255.
	 */
	public static final int FILTER_GLOBAL = 256;

	/**
	 * From here to PREF_SORT_MODE every key is the package name plus a lowercase suffix, and keys
	 * match only on that whole text. Renaming one leaves any value saved under the old text
	 * behind.
	 */
	public static final String PREF_DEFAULT_CURRENCY = "de.obvolio.android.default_currency";
	/**
	 * The PREF_SHOW_STORAGE_ keys share the show_storage_ stem and differ only in the field
	 * suffix, for example show_storage_price or show_storage_note.
	 */
	public static final String PREF_SHOW_STORAGE_ALCOHOLSTRENGTH = "de.obvolio.android.show_storage_alcoholstrength";
	public static final String PREF_SHOW_STORAGE_PRICE = "de.obvolio.android.show_storage_price";
	public static final String PREF_SHOW_STORAGE_NOTE = "de.obvolio.android.show_storage_note";
	public static final String PREF_SHOW_STORAGE_VOLUME = "de.obvolio.android.show_storage_volume";
	public static final String PREF_SHOW_STORAGE_TYPE = "de.obvolio.android.show_storage_type";
	public static final String PREF_SHOW_STORAGE_SUPPLIER = "de.obvolio.android.show_storage_supplier";
	public static final String PREF_SHOW_STORAGE_PRODUCER = "de.obvolio.android.show_storage_producer";
	public static final String PREF_SHOW_STORAGE_REGION = "de.obvolio.android.show_storage_region";
	public static final String PREF_SHOW_STORAGE_VARIETAL = "de.obvolio.android.show_storage_varietal";
	public static final String PREF_SHOW_STORAGE_LABEL_BACK = "de.obvolio.android.show_storage_label_back";
	public static final String PREF_SHOW_STORAGE_LOCATION = "de.obvolio.android.show_storage_location";
	public static final String PREF_USE_EXTERNAL_STORE = "de.obvolio.android.use_external_store";

	/**
	 * The PREF_FIELD_ names leave out the use_editfield_ part that their values contain, so a
	 * search by value text needs that longer stem.
	 */
	public static final String PREF_FIELD_ACIDITY = "de.obvolio.android.use_editfield_acidity";
	public static final String PREF_FIELD_APPELLATION = "de.obvolio.android.use_editfield_appellation";
	/**
	 * BESTAGE maps to best_age, with an underscore the constant name lacks.
	 */
	public static final String PREF_FIELD_BESTAGE = "de.obvolio.android.use_editfield_best_age";
	public static final String PREF_FIELD_NOTE = "de.obvolio.android.use_editfield_note";
	public static final String PREF_FIELD_RATING = "de.obvolio.android.use_editfield_rating";
	public static final String PREF_FIELD_REGION = "de.obvolio.android.use_editfield_region";
	public static final String PREF_FIELD_SUGAR = "de.obvolio.android.use_editfield_sugar";

	public static final String PREF_SHOW_EMPTY_TAB_REMINDER = "de.obvolio.android.show_empty_tab_reminder";
	public static final String PREF_SHOW_LIST_NUMCOLUMNS = "de.obvolio.android.show_list_numcolumns";
	public static final String PREF_SHOW_COMMERCIAL_CELLARS = "de.obvolio.android.show_commercial_cellars";

	/**
	 * The PREF_SHOW_TAB_ keys all share the show_tab_ stem. Only a blank line sets the first five
	 * apart from the rest.
	 */
	public static final String PREF_SHOW_TAB_OVERVIEW = "de.obvolio.android.show_tab_overview";
	public static final String PREF_SHOW_TAB_ALL = "de.obvolio.android.show_tab_all";
	public static final String PREF_SHOW_TAB_PRODUCER = "de.obvolio.android.show_tab_producer";
	public static final String PREF_SHOW_TAB_VINTAGE = "de.obvolio.android.show_tab_vintage";
	public static final String PREF_SHOW_TAB_TYPE = "de.obvolio.android.show_tab_type";

	public static final String PREF_SHOW_TAB_COUNTRY = "de.obvolio.android.show_tab_country";
	public static final String PREF_SHOW_TAB_REGION = "de.obvolio.android.show_tab_region";
	public static final String PREF_SHOW_TAB_VARIETAL = "de.obvolio.android.show_tab_varietal";
	public static final String PREF_SHOW_TAB_LOCATION = "de.obvolio.android.show_tab_location";
	public static final String PREF_SHOW_TAB_FAVOURITE = "de.obvolio.android.show_tab_favourite";
	/**
	 * The value ends in show_tab_maturity, while ACTION_SHOW_MATURITY below uses show.overdue: the
	 * names match but the texts don't.
	 */
	public static final String PREF_SHOW_TAB_MATURITY = "de.obvolio.android.show_tab_maturity";
	public static final String PREF_SHOW_TAB_EMPTY = "de.obvolio.android.show_tab_empty";
	public static final String PREF_SHOW_TAB_HISTORY = "de.obvolio.android.show_tab_history";
	public static final String PREF_SHOW_TAB_WINE = "de.obvolio.android.show_tab_wine";
	public static final String PREF_SHOW_TAB_SUPPLIER_CELLAR = "de.obvolio.android.show_tab_supplier_cellar";

	public static final String PREF_DEFAULT_CELLAR = "de.obvolio.android.default_cellar";
	public static final String PREF_DEFAULT_CELLAR_TYPE = "de.obvolio.android.default_cellar_type";
	public static final String PREF_USE_OLDSCHOOL_YESNO = "de.obvolio.android.use_oldschool_yesno";
	/**
	 * Pairs by name with DEFAULT_SORT_MODE below, which is also a String.
	 */
	public static final String PREF_SORT_MODE = "de.obvolio.android.sort_mode";

	/**
	 * EUR is the ISO 4217 three-letter code for the euro.
	 */
	public static final String DEFAULT_CURRENCY = "EUR";

	/**
	 * This is the String "1", not an int. It equals other text values, and turning it into a
	 * number needs Integer.parseInt, which throws NumberFormatException on non-numeric text.
	 */
	public static final String DEFAULT_SORT_MODE = "1";

	public static final String INTENT_PRODUCT = "de.obvolio.android.product";
	public static final String INTENT_ID = "de.obvolio.android.id";
	/**
	 * INTENT_STORAGES and INTENT_AUDITENTRY put an extra intent. segment into their value, which
	 * INTENT_PRODUCT and INTENT_ID don't have.
	 */
	public static final String INTENT_STORAGES = "de.obvolio.android.intent.storages";
	public static final String INTENT_AUDITENTRY = "de.obvolio.android.intent.auditentry";

	// Intents for Action Dialog
	public static final String ACTION_DELETE = "de.obvolio.android.DELETE";
	/**
	 * These action values end in uppercase words, unlike the lowercase show. values further down.
	 */
	public static final String ACTION_EDIT = "de.obvolio.android.EDIT";
	public static final String ACTION_CREATE = "de.obvolio.android.CREATE";
	public static final String ACTION_IMPORT = "de.obvolio.android.IMPORT";
	public static final String ACTION_EXPORT = "de.obvolio.android.EXPORT";
	public static final String ACTION_SHARE_EXPORT = "de.obvolio.android.SHARE_EXPORT";
	public static final String ACTION_SWITCH = "de.obvolio.android.SWITCH";

	// Intents for sorted list
	public static final String ACTION_SHOW_WINE = "de.obvolio.android.show.wine";
	public static final String ACTION_SHOW_PRODUCER = "de.obvolio.android.show.producer";

	public static final String ACTION_SHOW_VINTAGE = "de.obvolio.android.show.vintage";
	public static final String ACTION_SHOW_TYPE = "de.obvolio.android.show.type";
	public static final String ACTION_SHOW_COUNTRY = "de.obvolio.android.show.country";
	public static final String ACTION_SHOW_REGION = "de.obvolio.android.show.region";
	public static final String ACTION_SHOW_VARIETAL = "de.obvolio.android.show.varietal";
	public static final String ACTION_SHOW_LOCATION = "de.obvolio.android.show.location";
	public static final String ACTION_SHOW_FAVOURITE = "de.obvolio.android.show.favourite";
	/**
	 * The value ends in show.overdue, not show.maturity, so anything that compares action strings
	 * must use this exact text.
	 */
	public static final String ACTION_SHOW_MATURITY = "de.obvolio.android.show.overdue";
	public static final String ACTION_SHOW_HISTORY = "de.obvolio.android.show.history";
	/**
	 * SUPPLIER and SUPPLIER_CELLAR differ only by the _cellar suffix, which keeps the two values
	 * distinct.
	 */
	public static final String ACTION_SHOW_SUPPLIER = "de.obvolio.android.show.supplier";
	public static final String ACTION_SHOW_SUPPLIER_CELLAR = "de.obvolio.android.show.supplier_cellar";


	// Intents for filter dialog
	public static final String ACTION_FILTER = "de.obvolio.android.filter";

	// Intents for edit history dialog
	public static final String ACTION_EDIT_HISTORY = "de.obvolio.android.edit.history";

	// constants for dialogs
	public static final int DIALOG_DELETE_STORAGE = 0;
	/**
	 * Dialog ids go 0, then 3 to 11. Values 1 and 2 are not taken here, and each of the ten values
	 * is unique.
	 */
	public static final int DIALOG_WITHDRAW_STORAGE = 3;
	public static final int DIALOG_RELOCATE_STORAGE = 4;
	public static final int DIALOG_NEW_STORAGE_FROM_SCAN = 5;
	public static final int DIALOG_SELECT_PRODUCT = 6;
	public static final int DIALOG_EMPTY_TAB_REMINDER = 7;
	public static final int DIALOG_STOCKUP_WINE = 8;
	public static final int DIALOG_SWITCH_CELLAR = 9;
	public static final int DIALOG_SELECT_SUPPLIER_CELLAR = 10;
	public static final int DIALOG_SELECT_SUPPLIER = 11;

	/**
	 * LAST_SYNC has no PREF_ in its constant name, but its value uses the same package prefix as
	 * the preference keys.
	 */
	public static final String LAST_SYNC = "de.obvolio.android.last_sync";
	public static final String PREF_SYNCHRONIZE = "de.obvolio.android.synchronize";
	public static final String PREF_SYNCHRONIZE_DISABLED = "de.obvolio.android.synchronize_disabled";
	public static final String PREF_SUPPORT_EXTENDED_LOGGING = "de.obvolio.android.support_extended_logging";
	/**
	 * Being negative, -1 can't equal a count of milliseconds since the epoch for any moment after
	 * the start of 1970.
	 */
	public static final long SYNC_NEVER_DONE = -1;
	public static final String SIGNEDIN = "de.obvolio.android.signedin";

	/**
	 * These two keys have no package prefix, unlike the other preference keys here, so their text
	 * must be matched exactly as written.
	 */
	public static final String PREF_REMIND_TO_COMMENT_ON_WITHDRAWAL_ENABLED = "pref_remind_to_comment_on_withdrawal_enabled";
	public static final String PREF_REMIND_TO_COMMENT_ON_WITHDRAWAL_DELAY = "pref_remind_to_comment_on_withdrawal_delay";
	public static final String NOTIFICATION_CHANNEL = "de.obvolio.android.channel";

	/**
	 * CH_REMINDERS is a short id separate from NOTIFICATION_CHANNEL above; the two values differ.
	 */
	public static final String CH_REMINDERS = "reminders";

	public static final String IMAGELABEL = "imagelabel";
	/**
	 * FRONT and BACK extend the IMAGELABEL value with a dot-separated suffix.
	 */
	public static final String IMAGELABEL_FRONT = "imagelabel.front";
	public static final String IMAGELABEL_BACK = "imagelabel.back";
	/**
	 * NAME to STORAGE_TEMPLATE all use the package prefix followed by a lowercase field name.
	 */
	public static final String NAME = "de.obvolio.android.name";
	public static final String NOTE = "de.obvolio.android.note";
	public static final String VINTAGE = "de.obvolio.android.vintage";
	public static final String SUPPLIER = "de.obvolio.android.supplier";
	public static final String SUPPLIER_CELLAR = "de.obvolio.android.supplier_cellar";
	public static final String LOCATION = "de.obvolio.android.location";
	public static final String STORAGE_TEMPLATE = "de.obvolio.android.storage_template";

	public static final String COUNT = "de.obvolio.android.count";
	/**
	 * SCANCODE_FORMAT adds _format to the SCANCODE value, so the code and its format are kept
	 * under separate keys.
	 */
	public static final String SCANCODE = "de.obvolio.android.scancode";
	public static final String SCANCODE_FORMAT = "de.obvolio.android.scancode_format";

	/**
	 * The three rationale keys share the dialog. segment in their values.
	 */
	public static final String RATIONALE_TITLE = "de.obvolio.android.dialog.rationale.title";
	public static final String RATIONALE_TEXT = "de.obvolio.android.dialog.rationale.text";
	public static final String REQUEST_CODE = "de.obvolio.android.dialog.request_code";

	/**
	 * -1 is below every filter code above (0 to 12 and 256), so it can't be confused with any of
	 * them.
	 */
	public static final int FILTER_VALUE_UNDEFINED = -1;
	/**
	 * A result comes back with its request code, which tells which request it answers. This value
	 * must therefore differ from the other request codes used by the same screen.
	 */
	public static final int GMS_SCANNER_REQUEST_CODE = 4712;
}
