/*
 * Decides whether a file is a PNG from the name suffix alone, matching only all-lower or all-upper
 * 'png'.
 */
package com.gardano.yzw.util;

import java.io.File;

public class ImageUtils {

	public static boolean isPngFile(String fileName){
		File file = new File(fileName);
		if(file.getName().endsWith("png") || file.getName().endsWith("PNG"))
			return true;
		else
			return false;
	}

}
