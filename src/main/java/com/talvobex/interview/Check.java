/*
 * Holds one check's data: payee, mailing address, check number, comments, id, amount and whether
 * it has been processed. Every field is a plain property with a getter and setter and no
 * validation. The amount is a BigDecimal and may stay null, and the processed flag starts false
 * until set. toString reports only the id and the check number.
 */
package com.talvobex.interview;

import java.math.BigDecimal;

public class Check {

	private boolean _processed;
	private String _checkNumber;
	private String _payTo;
	private String _mailTo;
	private String _comments;
	
	private BigDecimal _amount;
	private long _id;
	
	public BigDecimal getAmount() {
		return _amount;
	}
	public void setAmount(BigDecimal amount) {
		_amount = amount;
	}
	
	public String getCheckNumber() {
		return _checkNumber;
	}
	public void setCheckNumber(String number) {
		this._checkNumber = number;
	}
	
	public String getComments() {
		return _comments;
	}
	public void setComments(String comments) {
		this._comments = comments;
	}
	
	public String getMailTo() {
		return _mailTo;
	}
	public void setMailTo(String to) {
		this._mailTo = to;
	}
	
	public String getPayTo() {
		return _payTo;
	}
	public void setPayTo(String to) {
		this._payTo = to;
	}
	
	public boolean isProcessed() {
		return _processed;
	}
	public void setProcessed(boolean processed) {
		this._processed = processed;
	}
	
	public long getId() {
		return _id;
	}
	public void setId(long id) {
		this._id = id;
	}
	
	@Override
	public String toString()
	{
		// For id 7 and number "123" this yields "***************Check id: 7", a newline, then
		// "Check number: 123"; an unset number prints as "null".
		StringBuilder builder = new StringBuilder();
		builder.append("***************");
		builder.append("Check id: " + _id);
		builder.append("\n");
		builder.append("Check number: " + _checkNumber);

		return(builder.toString());
	}
	
}
