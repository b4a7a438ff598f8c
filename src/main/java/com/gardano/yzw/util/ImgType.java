/*
 * Returns true only when the file name at path ends in "png" or "PNG". Other casings return false.
 */
package com.gardano.yzw.util;

import java.io.File;

public class ImgType {
	public static boolean IsPngType(String path){
		File file = new File(path);
		if(file.getName().endsWith("png")||file.getName().endsWith("PNG")){
		     return true; 
		}else{
		    return false;     
		}
	}
}
