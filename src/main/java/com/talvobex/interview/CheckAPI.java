package com.talvobex.interview;

import com.talvobex.interview.exception.CheckSystemException;
import com.talvobex.interview.exception.InvalidCheckException;

import java.util.Random;

public class CheckAPI {

	private static String EXCEPTION_MODE = "exception.mode";

	/**
	 * Submit a check for processing - The check MUST have the following characteristics:
	 * Pay to the order of must be filled.
	 * Mail To must be filled.
	 * There must be an amount.
	 * The amount must be greater than zero.
	 * The check must NOT have already been processed.  
	 * 
	 * @param checkToBeSubmittedForProcess - A check object containing all of its characteristics.
	 * 
	 * @return A reference to the check just submitted.
	 * 
	 * @throws CheckSystemException
	 */
	public String submitCheck(Check checkToBeSubmittedForProcess) throws CheckSystemException {

		if(System.getProperty(EXCEPTION_MODE) != null)
		{
			throw(new CheckSystemException("This is an exception thrown on purpose"));
		}
		
		String checkNum = null;
		
		if(isCheckValid(checkToBeSubmittedForProcess))
		{
			Random rand = new Random();
			int nextCheck = rand.nextInt();
		
			checkNum = String.valueOf(Math.abs(nextCheck));
		}
		else
		{
			throw(new InvalidCheckException("The check to be submitted does not contain the following characteristics : " +
					"\nNon Null Pay To\nNon Null Mail To\n" +
					"Not Processed\nAmount greater than zero"));
		}

		return(checkNum);
	}

	protected boolean isCheckValid(Check checkToBeSubmittedForProcess) {
		
		boolean valid = true;
		
		if(checkToBeSubmittedForProcess.getPayTo() == null)
		{
			valid = false;
		}
		else if(checkToBeSubmittedForProcess.getMailTo() == null)
		{
			valid = false;
		}
		else if(checkToBeSubmittedForProcess.getAmount() == null || checkToBeSubmittedForProcess.getAmount().doubleValue() <= 0)
		{
			valid = false;
		}
		else if(checkToBeSubmittedForProcess.isProcessed())
		{
			valid = false;
		}
		
		return(valid);
	}
}
