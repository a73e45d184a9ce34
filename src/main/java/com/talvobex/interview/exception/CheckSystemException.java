/*
 * Checked base exception for failures when a check is submitted.
 */
package com.talvobex.interview.exception;

public class CheckSystemException extends Exception {

	public CheckSystemException(String message)
	{
		super(message);
	}
}
