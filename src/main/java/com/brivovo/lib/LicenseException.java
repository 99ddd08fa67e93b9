package com.brivovo.lib;

/**
 * Describes errors that occur during license acceptance.
 *  
 */
public class LicenseException extends Exception
{

	private static final long serialVersionUID = 1L;

	/**
	 * Initializes a new instance of the LicenseException class.
	 */

	public LicenseException()
	{
		// With no message, toString() returns this default text.
		strError = "Unknown license error.";
	}
	/**
	 * Initializes a new instance of the LicenseException class
	 * with a specified error message.
	 * @param error a String containing error description.
	 */

	public LicenseException(String error)
	{
		strError = error;
	}

	/**
	 * Initializes a new instance of the LicenseException class
	 * with a reference to the inner exception that is the cause
	 * of this exception.
	 * @param innerException is the Exception that is the cause of the current exception, or null.
	 */
	public LicenseException(Exception innerException)
	{
		// strError stays null here, so toString() returns null.
		this.innerException = innerException;
	}

	/**
	 * Returns a String representation of the current exception.
	 */

	public String toString()
	{
		return this.strError;
	}

	String strError;
	public Exception innerException;
}
