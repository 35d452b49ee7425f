/*
 * Shared string constants: a root path, a keyword, and the field separator "|".
 */
package com.jalletec.portal.android.utils;

/**
 * The Interface Commons.
 */
public interface Commons {

	public static final String PATH_ROOT = "/messagingplus";

	public static final String MAGIC_KEYWORD = "indoona";

	/**
	 * Separatore campi
	 */
	public static final String SEPARATOR = "|";
}
