/*
 * Builds currency NumberFormat instances from a language-country code or an ISO country code, or
 * by swapping the currency symbol for one looked up by a numeric currency ID. A static initializer
 * fills a country-to-Locale table from the platform's locales and builds the ID-to-symbol table
 * once; the static lookup methods then only read both. getFormatter chains the steps: it picks a
 * locale-based formatter and then, for a positive ID, replaces only the symbol. The locale's
 * grouping, decimals and pattern stay as they were.
 */
package com.weldaza.fma.util;

import android.util.SparseArray;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * A utility class to help format currency
 */
public class CurrencyHelper {

	/**
	 * Maps a country code to the Locale chosen for it; it is filled once in the static block and
	 * only read afterwards.
	 */
	private static final Map<String, Locale> COUNTRY_TO_LOCALE_MAP;
	/**
	 * Maps a currency ID to the literal text that replaces a formatter's currency symbol.
	 */
	private static final SparseArray<String> MBO_USE_REGION_CURRENCY_LOCALE_MAP;
	
	static{
		COUNTRY_TO_LOCALE_MAP = new HashMap<String, Locale>();
		MBO_USE_REGION_CURRENCY_LOCALE_MAP = createRegionLocaleMap();
		Locale[] locales = Locale.getAvailableLocales();
		final String currentLanguage = Locale.getDefault().getLanguage();
		Timber.d("Current Language: %s", currentLanguage);
		for (Locale l : locales) {
			Locale mLocale = COUNTRY_TO_LOCALE_MAP.get(l.getCountry());

			// A locale is stored when its country has no entry yet, or when its language equals
			// the default language, in which case it overwrites an earlier pick. Example: with
			// default language fr, en_CA followed by fr_CA leaves CA mapped to fr_CA, and fr_CA
			// followed by en_CA also keeps fr_CA.
			if (mLocale == null || currentLanguage.equals(l.getLanguage())) {
				COUNTRY_TO_LOCALE_MAP.put(l.getCountry(), l);
			}
		}
	}
	
	
	/**
	 * Symbols are inserted verbatim, so any trailing space becomes the gap between symbol and
	 * amount in formatted output. Several IDs share one symbol, and unlisted IDs such as 35 to 37
	 * return null from get; the caller handles that case.
	 */
	private static SparseArray<String> createRegionLocaleMap() {
		SparseArray<String> sLocaleMap = new SparseArray<String>();	
		sLocaleMap.put(1, '\u20ac'+"");
		sLocaleMap.put(2, "AED ");
		sLocaleMap.put(3, "L.L ");
		sLocaleMap.put(4, "RM ");
		sLocaleMap.put(5, "RMB ");
		sLocaleMap.put(6, "U");
		sLocaleMap.put(7, "AWG ");
		sLocaleMap.put(8, '\u20aa'+"");
		sLocaleMap.put(9, '\u00a5'+"");
		sLocaleMap.put(10, "QR ");
		sLocaleMap.put(11, '\u20A9'+"");
		sLocaleMap.put(12, "$Bs. ");
		sLocaleMap.put(13, "\u0e3f");
		sLocaleMap.put(14, "L.E ");
		sLocaleMap.put(15, "kr ");
		sLocaleMap.put(16, '\u20B1'+"");
		sLocaleMap.put(17, "$");
		sLocaleMap.put(18, "Rs. ");
		sLocaleMap.put(19, "$");
		sLocaleMap.put(20, "BD ");
		sLocaleMap.put(21, "JD ");
		sLocaleMap.put(22, "KD ");
		sLocaleMap.put(23, "$b ");
		sLocaleMap.put(24, "TWD ");
		sLocaleMap.put(25, "E ");
		sLocaleMap.put(26, "BAM ");
		sLocaleMap.put(27, "K" + "\u010D "); // Czech Koruna
		sLocaleMap.put(28, "TestC"); // Test C
		sLocaleMap.put(29, "TestC"); // Test CC
		sLocaleMap.put(30, "TestB");
		sLocaleMap.put(31, "TestA");
		sLocaleMap.put(32, "\u004d\u0042 ");
		sLocaleMap.put(33, '\u0050'+"."+" ");
		sLocaleMap.put(34, "\u0070\u0079\u0036 ");
		sLocaleMap.put(38, "\u0052\u0055\u0042 ");
		sLocaleMap.put(40, "$ ");
		sLocaleMap.put(41, "$");
		sLocaleMap.put(42, "$");
		sLocaleMap.put(43, "$");
		sLocaleMap.put(44, '\u20A6'+"");
		sLocaleMap.put(46, '\u20A6'+" ");
		sLocaleMap.put(47, '\u20A6'+" ");
		sLocaleMap.put(48, "AWG");
		sLocaleMap.put(49, "");
		sLocaleMap.put(51, "CHF ");
		sLocaleMap.put(52, "R ");
		sLocaleMap.put(53, "NOK ");
		sLocaleMap.put(54, "\u062f\u002e\u0645\u002e ");
		sLocaleMap.put(55, "MAD ");
		sLocaleMap.put(56, "");
		sLocaleMap.put(57, "USD $");
		sLocaleMap.put(59, "US$");
		sLocaleMap.put(60, "Q ");
		sLocaleMap.put(61, "Rp. ");
		sLocaleMap.put(62, "");
		sLocaleMap.put(63, "");
		sLocaleMap.put(64, "");
		sLocaleMap.put(65, "");
		sLocaleMap.put(66, "KSh "); 
		sLocaleMap.put(67, "IDR "); 
		sLocaleMap.put(68, "IDR "); 
		sLocaleMap.put(69, "KSh "); 
		sLocaleMap.put(70, "KES "); 
		sLocaleMap.put(71, "\u0433\u0440\u043d "); 
		sLocaleMap.put(72, "\u0433\u0440\u043d "); 
		sLocaleMap.put(73, "$"); 
		sLocaleMap.put(74, "$"); 
		sLocaleMap.put(75, "P ");
		sLocaleMap.put(76, "P ");
		sLocaleMap.put(77, "S/ ");
		sLocaleMap.put(78, "S/.");
		sLocaleMap.put(79, "S/.");
		sLocaleMap.put(80, "Mex $");
		sLocaleMap.put(81, "S$");
		sLocaleMap.put(82, "S$");
		sLocaleMap.put(83, "S");
		sLocaleMap.put(84, '\u20A1'+"");
		sLocaleMap.put(85, "AED ");
		sLocaleMap.put(86, "CHF ");
		sLocaleMap.put(87, "CHF ");
		sLocaleMap.put(88, "\u0442\u0433\u002E");
		sLocaleMap.put(89, "CHF ");
		sLocaleMap.put(90, "$");
		sLocaleMap.put(91, '\u20BA'+"");
		sLocaleMap.put(92, '\u20A4'+"");
		sLocaleMap.put(93, '\u20AC'+"");
		sLocaleMap.put(94, "SGD");
		sLocaleMap.put(95, "SR ");
		sLocaleMap.put(96, "SR ");
		sLocaleMap.put(97, '\u20AB'+"");
		sLocaleMap.put(98, '\u20AB'+"");
		sLocaleMap.put(99, '\u20AB'+" ");
		sLocaleMap.put(100, '\u20AB'+" ");
		sLocaleMap.put(101, "Rs. ");
		sLocaleMap.put(102, "HK$ ");
		sLocaleMap.put(103, "HK ");
		sLocaleMap.put(104, "HK ");
		sLocaleMap.put(105, "HK ");
		sLocaleMap.put(106, "US ");
		sLocaleMap.put(107, "US$");
		sLocaleMap.put(108, "NT$");
		sLocaleMap.put(109, "HK$");
		sLocaleMap.put(110, "SG$");
		sLocaleMap.put(111, "SG$");
		sLocaleMap.put(112, "CHF ");
		sLocaleMap.put(113, '\u00A3'+"");
		sLocaleMap.put(114, "TL ");
		sLocaleMap.put(115, "KSh ");
		sLocaleMap.put(116, '\u20A6'+"");
		sLocaleMap.put(117, "Bs. ");
		sLocaleMap.put(118, "Bs. ");
		sLocaleMap.put(119, "Bs. ");
		sLocaleMap.put(120, "Bs. ");
		sLocaleMap.put(121, "Bs. ");
		sLocaleMap.put(122, "\u0631\u002e\u0639\u002e");
		sLocaleMap.put(123, "F. ");
		sLocaleMap.put(124, "F. ");
		sLocaleMap.put(125, "F. ");
		sLocaleMap.put(126, "HK$ ");
		sLocaleMap.put(127, '\u2588'+" "); 
		sLocaleMap.put(128, "\u0564\u0580 "); 
		sLocaleMap.put(129, "\u0564\u0580 "); 
		sLocaleMap.put(130, "\u0564\u0580 "); 
		sLocaleMap.put(131, "GH"+'\u20B5'+" ");
		sLocaleMap.put(132, "RM ");
		sLocaleMap.put(133, "RM ");
		sLocaleMap.put(134, "RM ");
		sLocaleMap.put(135, "din ");
		sLocaleMap.put(136, "RWF ");
		sLocaleMap.put(137, "GH"+'\u20B5'+" ");
		sLocaleMap.put(138, "EGP ");
		sLocaleMap.put(139, "LBP ");
		sLocaleMap.put(140, "NOK ");
		sLocaleMap.put(141, "Rp ");
		sLocaleMap.put(142, "Kz ");
		sLocaleMap.put(143, "Kz ");
		sLocaleMap.put(144, "BD ");
		sLocaleMap.put(145, "Col$ ");
		sLocaleMap.put(146, "NOK ");  
		return sLocaleMap;
	}

	/**
	 * @param country ISO code for country
	 * @return Locale for the supplied country
	 */
	public static Locale getLocaleFromCountry(String country) {
		// Returns null for a country that is not in the table, including a null argument.
		return COUNTRY_TO_LOCALE_MAP.get(country);
	}

    /**
     * Example: ("en-US", 5) yields a US-locale currency format whose symbol is replaced by the
     * entry stored under 5. ("en-US", 0) or a null ID keeps the locale's own symbol; the null
     * check runs before unboxing, so a null ID is allowed here.
     */
    public static NumberFormat getFormatter(String studioLocale, Integer mboCurrencyID) {
        NumberFormat formatter = getFormatterFromLocaleCode(studioLocale);
        if (mboCurrencyID != null && mboCurrencyID > 0) {
            formatter = getFormatterFromMBOCurrencyID(formatter, mboCurrencyID);
        }
        return formatter;
    }

	public static NumberFormat getFormatterFromLocaleCode(String localeCode) {
		Timber.d("localeCode: %s", localeCode);
		// Only a code with at least two hyphen-separated parts, such as "en-US", builds a Locale
		// from its first two parts. "en", an empty code or null falls back to the device's default
		// locale.
		String[] localeRepresentation = (localeCode != null) ? localeCode.split("-") : null;
		Locale loc = null;
		if (localeRepresentation != null && localeRepresentation.length > 1) {
			loc = new Locale(localeRepresentation[0], localeRepresentation[1]);
		}
		NumberFormat format = (loc == null) ? NumberFormat.getCurrencyInstance() : NumberFormat.getCurrencyInstance(loc);
		return format;
	}

	/**
	 * Unlike the locale-code variant, this returns null instead of a default formatter when the
	 * code is null or not in the country table.
	 */
	public static NumberFormat getFormatterFromCountryCode(String countryCode) {
		NumberFormat format = null;
		Timber.d("Country Code: %s", countryCode);
		Timber.d("Locale: %s", getLocaleFromCountry(countryCode));
        if (countryCode != null) {
            Locale loc = getLocaleFromCountry(countryCode);
            if (loc != null)
                format = NumberFormat.getCurrencyInstance(loc);
        }
        return format;
	}

    public static NumberFormat getFormatterFromMBOCurrencyID(NumberFormat currentFormatter,
                                                             Integer mboCurrencyID) {
        // The Integer is unboxed for SparseArray.get, so this method needs a non-null ID.
        String mboCurrencySymbol = MBO_USE_REGION_CURRENCY_LOCALE_MAP.get(mboCurrencyID);
        if (currentFormatter == null) {
            currentFormatter = NumberFormat.getCurrencyInstance();
        }
        // An unlisted ID gets an empty symbol, so the amount is formatted with no currency symbol.
        if (mboCurrencySymbol == null) {
            mboCurrencySymbol = "";
        }
        // The cast requires a DecimalFormat, and the returned object is the same instance that was
        // passed in, now changed.
        DecimalFormat df = (DecimalFormat) currentFormatter;
        // getDecimalFormatSymbols returns a copy, so the edited symbols take effect only after
        // setDecimalFormatSymbols writes them back.
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        dfs.setCurrencySymbol(mboCurrencySymbol);
        df.setDecimalFormatSymbols(dfs);
        return df;
    }
}
