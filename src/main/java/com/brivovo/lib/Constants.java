/*
 * Holds one shared string constant, MYTAG, for use across the library.
 */
package com.brivovo.lib;

public class Constants {
	public static final String MYTAG = "Brivovo";	
}
