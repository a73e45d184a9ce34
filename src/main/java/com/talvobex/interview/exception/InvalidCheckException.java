/*
 * Checked exception for a check that fails the submission rules.
 */
package com.talvobex.interview.exception;

public class InvalidCheckException extends CheckSystemException {

	public InvalidCheckException(String message){
		
		super(message);
	}
}
