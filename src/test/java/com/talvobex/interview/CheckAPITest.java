/*
 * Exercises CheckAPI.submitCheck in three ways: a filled-in check must get back a reference made
 * only of digits, and checks lacking a field, with a zero or negative amount, or already marked
 * processed must be refused with InvalidCheckException. Setting the exception.mode system property
 * must make the same call throw CheckSystemException. validCheck builds a fresh valid check for
 * each case to alter.
 */
package com.talvobex.interview;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Test;

import com.talvobex.interview.exception.CheckSystemException;
import com.talvobex.interview.exception.InvalidCheckException;

public class CheckAPITest {

	private CheckAPI _api = new CheckAPI();

	private Check validCheck()
	{
		Check check = new Check();
		check.setPayTo("Alice");
		check.setMailTo("1 Main Street");
		check.setAmount(new BigDecimal("10.50"));
		return(check);
	}

	/**
	 * Clears the property after every test so exception mode set by one test cannot change the
	 * outcome of any test that runs after it.
	 */
	@After
	public void clearExceptionMode()
	{
		System.clearProperty("exception.mode");
	}

	@Test
	public void validCheckGetsNumericReference() throws CheckSystemException
	{
		assertTrue(_api.submitCheck(validCheck()).matches("[0-9]+"));
	}

	@Test
	public void invalidChecksAreRefused() throws CheckSystemException
	{
		Check noPayTo = validCheck();
		noPayTo.setPayTo(null);
		Check noMailTo = validCheck();
		noMailTo.setMailTo(null);
		Check noAmount = validCheck();
		noAmount.setAmount(null);
		Check zeroAmount = validCheck();
		zeroAmount.setAmount(BigDecimal.ZERO);
		Check negativeAmount = validCheck();
		negativeAmount.setAmount(new BigDecimal("-1"));
		Check processed = validCheck();
		processed.setProcessed(true);

		// Each variant differs from a valid check in a single field, so each refusal can be tied
		// to that field; any other exception escapes and fails the test.
		for(Check check : new Check[] { noPayTo, noMailTo, noAmount, zeroAmount, negativeAmount, processed })
		{
			try
			{
				_api.submitCheck(check);
				fail("accepted an invalid check");
			}
			catch(InvalidCheckException expected)
			{
			}
		}
	}

	@Test(expected = CheckSystemException.class)
	public void exceptionModeThrows() throws CheckSystemException
	{
		// The check itself is valid, so the exception can only come from this property.
		System.setProperty("exception.mode", "true");
		_api.submitCheck(validCheck());
	}
}
