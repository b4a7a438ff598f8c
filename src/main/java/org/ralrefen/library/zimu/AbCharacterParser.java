package org.ralrefen.library.zimu;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Turns Chinese text into its pinyin spelling, e.g. "北京" into "beijing"; letters and other
 * characters pass through.
 */
public class AbCharacterParser {

	private static AbCharacterParser instance;

	private final Transliterator transliterator;

	private AbCharacterParser() {
		transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
	}

	public static synchronized AbCharacterParser getInstance() {
		if (instance == null) {
			instance = new AbCharacterParser();
		}
		return instance;
	}

	/**
	 * The spelling in lower case with the spaces between syllables removed.
	 */
	public String getSelling(String chs) {
		return transliterator.transliterate(chs).replace(" ", "").toLowerCase(Locale.ROOT);
	}
}
