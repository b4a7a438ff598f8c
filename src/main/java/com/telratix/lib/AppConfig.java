package com.telratix.lib;

/**
 * Where the app keeps its files: the root is the application's cache directory, under which the
 * photo screens keep myPhoto/temp.jpg and myPhoto/croptemp.jpg.
 */
public class AppConfig {

	private static final AppConfig instance = new AppConfig();

	public static AppConfig getInstance() {
		return instance;
	}

	public String getRootPath() {
		return YiziApplication.getInstance().getCacheDirPath();
	}
}
