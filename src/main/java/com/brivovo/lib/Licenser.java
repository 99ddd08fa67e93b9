package com.brivovo.lib;

/**
 * This interface defines properties needed to display
 * the license acceptance dialog.
 */

public interface Licenser 
{
	/**
	 * Returns the magic number that represents unlocked state.
	 */
	String getMagicNumber();

	/**
	 * Title caption of user licence accepting dialog.
	 */
	final String strTitle = null;

	/**
	 * User licence accepting dialog message.
	 */
	final String strLicenseText = null;

	/**
	 * Caption of Accept button.
	 */
	final String strAccept = null;

	/**
	 * Caption of Reject button.
	 */
	final String strReject = null;

	/**
	 * Test string to be displayed in Licenser.
	 */
	final String strMagic = null;
}
