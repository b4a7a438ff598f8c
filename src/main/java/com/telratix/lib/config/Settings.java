/*
 * One global, mutable flag; it stays false unless other code sets it.
 */
package com.telratix.lib.config;

/**
 * 
 * @Description: 参数默认
 *
 */
public class Settings {
	
	public static boolean debugMode = false;
}
