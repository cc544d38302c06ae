/*
 * Base for product lookups: subclasses implement doLookup, receive the activity and adapter
 * through setters, and can use the helpers to pull fields out of a free-text result and a product
 * name. Each guess*From method reads the result text first and falls back to the name. Numbers are
 * found with regular expressions, and the largest match, or the supplied default if it is larger,
 * wins. Type and region take the first string-array resource entry that the text contains, while
 * varietals join every such entry with commas.
 */
package de.obvolio.android.product;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import de.obvolio.android.R;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.ProductInformation;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ProductDataResolver {

	/**
	 * Checked with List.contains, i.e. exact Double equality, so a parsed volume is kept only if
	 * it equals one of these literals; "750 ml" becomes 750 / 1000.0 = 0.75, which matches.
	 */
	private static final List<Double> allowedVolumes =  new LinkedList<Double>() {{
		add(0.187);
		add(0.2);
		add(0.25);
		add(0.375);
		add(0.5);
		add(0.62);
		add(0.7);
		add(0.75);
		add(0.757);
		add(0.8);
		add(1.0);
		add(1.5);
		add(2.0);
	}};

	private Activity activity;
	private ArrayAdapter<ProductInformation> adapter;

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public ArrayAdapter<ProductInformation> getAdapter() {
		return adapter;
	}

	public void setAdapter(ArrayAdapter<ProductInformation> adapter) {
		this.adapter = adapter;
	}

	/**
	 * Returns how many results were found; LookupProductDataTask treats 0 as nothing found and
	 * then retries with the name.
	 */
	abstract public int doLookup(String scanCodeOrName);

	/**
	 * Keeps only the text before the first "...", e.g. "Red wine... 0.75l" becomes "Red wine ";
	 * null or empty input is returned as is.
	 */
	public String formatTitle(String result) {
		if (!TextUtils.isEmpty(result)) {
			int i = result.indexOf("...");
			if (i != -1) {
				result = result.substring(0, i);
			}
		}
		return result;
	}

	/**
	 * 0.0 means no allowed volume was found in either text.
	 */
	public double guessVolumeFrom(String result, String name) {
		double v = guessVolumeFromText(result, 0.0);
		if (v == 0.0) {
			v = guessVolumeFromText(name, 0.0);
		}
		return v;
	}

	public double guessVolumeFromText(String text, double result) {
		// Matches a digit 0–2, an optional dot or comma and up to three digits, followed by l,
		// liter or Liter; "0,75 l" captures "0,75", which parses after the comma is replaced,
		// giving 0.75.
		double volumefromText = guessNumberFromText(text, "([012][\\.,]?\\d{0,3})\\s*(l|liter|Liter)", result);

		// might have ml instead of liter
		if (volumefromText == result) {
			// Tried only when the litre pattern found nothing above the default; "1500ml" gives
			// 1500, divided to 1.5.
			volumefromText = guessNumberFromText(text, "(\\d{3,4})\\s*ml", result);
			if (volumefromText != result) {
				volumefromText /= 1000.0;
			}
		}

		// A volume outside the list, such as 0.33, leaves the caller's default in place.
		if (allowedVolumes.contains(volumefromText)) {
			result = volumefromText;
		}

		return result;
	}

	public double guessAlcoholStrengthFrom(String result, String name) {
		double v = guessAlcoholStrengthFromText(result, -1.0);
		// -1.0 marks no percentage found; anything outside 0 to 30 is also reset to -1.0.
		if (v == -1.0) {
			v = guessAlcoholStrengthFromText(name, -1.0);
		}
		if (v < 0.0 || v > 30.0) {
			v = -1.0;
		}
		return v;
	}

	public double guessAlcoholStrengthFromText(String text, double result) {
		// The number must be preceded by a character other than a digit, comma or dot, so a value
		// at the very start of the text is not matched. Example: "Rotwein 12,5 %" captures "12,5",
		// which parses to 12.5.
		return guessNumberFromText(text, "[^0-9,\\.](1[0-8]|[1-9]|\\d{1,2}[\\.,]\\d{1,2})\\s*%", result);
	}

	public String guessTypeFrom(String result, String name) {
		String typeFromText = guessTypeFromText(result, "");
		if (TextUtils.isEmpty(typeFromText)) {
			typeFromText = guessTypeFromText(name, "");
		}
		return typeFromText;
	}

	/**
	 * The first match follows the array order, not the position in the text, and contains is
	 * case-sensitive.
	 */
	public String guessTypeFromText(String text, String result) {
		if (!TextUtils.isEmpty(text)) {
			String[] types = getActivity().getResources().getStringArray(R.array.categories_array);
			List<String> allTypesFound = new LinkedList<>();
			for (int i = 0; i < types.length; i++) {
				if (text.contains(types[i])) {
					allTypesFound.add(types[i]);
				}
			}
			if (!allTypesFound.isEmpty()) {
				result = allTypesFound.get(0);
			}
		}
		return result;
	}

	public String guessRegionFrom(String result, String name) {
		String regionFromText = guessRegionFromText(result, "");
		if (TextUtils.isEmpty(regionFromText)) {
			regionFromText = guessRegionFromText(name, "");
		}
		return regionFromText;
	}

	/**
	 * Same rules as guessTypeFromText, using the regions array.
	 */
	public String guessRegionFromText(String text, String result) {
		if (!TextUtils.isEmpty(text)) {
			String[] regions = getActivity().getResources().getStringArray(R.array.regions_array);
			List<String> allRegionsFound = new LinkedList<>();
			for (int i = 0; i < regions.length; i++) {
				if (text.contains(regions[i])) {
					allRegionsFound.add(regions[i]);
				}
			}
			if (!allRegionsFound.isEmpty()) {
				result = allRegionsFound.get(0);
			}
		}
		return result;
	}

	public String guessVarietalFrom(String result, String name) {
		String varietalFromText = guessVarietalFromText(result, "");
		if (TextUtils.isEmpty(varietalFromText)) {
			varietalFromText = guessVarietalFromText(name, "");
		}
		return varietalFromText;
	}

	/**
	 * Every contained entry is kept in array order; a text containing two varietals from the array
	 * yields both names joined by a comma, with no space.
	 */
	public String guessVarietalFromText(String text, String result) {
		if (!TextUtils.isEmpty(text)) {
			String[] varietals = getActivity().getResources().getStringArray(R.array.varietals_array);
			int count = 0;
			StringBuilder allVarietalsFound = new StringBuilder();
			for (int i = 0; i < varietals.length; i++) {
				if (text.contains(varietals[i])) {
					if (count > 0) {
						allVarietalsFound.append(",");
					}
					allVarietalsFound.append(varietals[i]);
					count++;
				}
			}
			if (!TextUtils.isEmpty(allVarietalsFound)) {
				result = allVarietalsFound.toString();
			}
		}
		return result;
	}

	public int guessVintageFrom(String result, String name) {
		int vintageFromText = guessVintageFromText(result, CellarStorage.UNKNOWN_VINTAGE);
		// The name is tried when the result text gave no year or a year outside the CellarStorage
		// bounds.
		if (vintageFromText == CellarStorage.UNKNOWN_VINTAGE || vintageFromText < CellarStorage.MIN_VINTAGE_YEAR || vintageFromText > CellarStorage.MAX_VINTAGE_YEAR) {
			vintageFromText = guessVintageFromText(name, CellarStorage.UNKNOWN_VINTAGE);
		}
		// The range check is applied again because the value taken from the name is not yet
		// checked.
		if (vintageFromText < CellarStorage.MIN_VINTAGE_YEAR || vintageFromText > CellarStorage.MAX_VINTAGE_YEAR) {
			vintageFromText = CellarStorage.UNKNOWN_VINTAGE;
		}
		return vintageFromText;
	}

	public int guessVintageFromText(String text, int result) {
		// Matches any four-digit year from 1900 to 2099, with no word boundaries. If the largest
		// match is after the current year, the default is returned even when smaller valid years
		// were also present.
		int vintageFromText = guessNumberFromText(text, "(19[0-9][0-9]|20[0-9][0-9])", result);
		if (vintageFromText != result && vintageFromText > Calendar.getInstance().get(Calendar.YEAR)) {
			vintageFromText = result;
		}
		return vintageFromText;
	}

	/**
	 * The pattern must have a capturing group 1, because that group is the text parsed; matches
	 * that fail to parse as int are skipped.
	 */
	private int guessNumberFromText(String text, String numberPattern, int result) {
		if (!TextUtils.isEmpty(text)) {
			Pattern pattern = Pattern.compile(numberPattern);
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				String number = matcher.group(1);
				try {
					int i = Integer.parseInt(number);
					result = Math.max(i, result);
				} catch (NumberFormatException nfe) {
					// Ignore when not parsable
				}
			}
		}
		return result;
	}

	/**
	 * The starting result acts as a floor, since every match is combined with Math.max; matches
	 * "0,5" and "1.5" give 1.5.
	 */
	private double guessNumberFromText(String text, String numberPattern, double result) {
		if (!TextUtils.isEmpty(text)) {
			Pattern pattern = Pattern.compile(numberPattern);
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				String number = matcher.group(1);
				try {
					double d = Double.parseDouble(number);
					result = Math.max(d, result);
				} catch (NumberFormatException nfed) {
					// Ignore but try again with , or . replaced
					try {
						// Retried with a comma turned into a dot, so decimals written with a comma
						// such as "0,7" still parse.
						double d = Double.parseDouble(number.replace(',', '.'));
						result = Math.max(d, result);
					} catch (NumberFormatException nfe2) {
						// Ignore when not parsable
					}
				}
			}
		}
		return result;
	}
}
