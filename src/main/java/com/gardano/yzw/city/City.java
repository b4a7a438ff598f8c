package com.gardano.yzw.city;

/**
 * A city of the chooser, sorted by the first letter of its pinyin; "#" (no letter) comes last.
 */
public class City implements Comparable<City> {

	private String name;
	private String firstLetter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	@Override
	public int compareTo(City another) {
		if (firstLetter.equals(another.firstLetter)) {
			return 0;
		}
		if ("#".equals(firstLetter)) {
			return 1;
		}
		if ("#".equals(another.firstLetter)) {
			return -1;
		}
		return firstLetter.compareTo(another.firstLetter);
	}
}
