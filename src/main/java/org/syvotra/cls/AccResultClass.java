/*
 * Carries one result record of user ID, date, address and result text, all as unparsed strings
 * held in mutable fields.
 */
package org.syvotra.cls;

public class AccResultClass {
	private String UserId = null;
	private String AccDate = null;
	private String AccAddr = null;
	private String AccResult = null;
	
	/**
	 * Stores the four values in argument order without validation, so the date keeps whatever
	 * format the caller supplied and nulls pass through.
	 */
	public AccResultClass(String mUserId, String mAccDate, String mAccAddr, String mAccResult){
		this.UserId = mUserId;
		this.AccDate = mAccDate;
		this.AccAddr = mAccAddr;
		this.AccResult = mAccResult;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getAccDate() {
		return AccDate;
	}

	public void setAccDate(String accDate) {
		AccDate = accDate;
	}

	public String getAccAddr() {
		return AccAddr;
	}

	public void setAccAddr(String accAddr) {
		AccAddr = accAddr;
	}

	public String getAccResult() {
		return AccResult;
	}

	public void setAccResult(String accResult) {
		AccResult = accResult;
	}
	
	
}
