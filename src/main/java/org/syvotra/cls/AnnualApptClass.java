/*
 * Describes one bookable time slot: batch, inspection address, date, time ID and time description,
 * plus the slot's maximum and current booking counts, all set through the constructor and
 * changeable through setters.
 */
package org.syvotra.cls;

public class AnnualApptClass {
	private String ApptBatch = null;
	private String DetectAddr = null;
	private String ApptDate = null;
	private String TimeId= null;
	private String TimeDesc = null;
	/**
	 * Both counts default to 0 and are stored as given without comparing them; remaining capacity,
	 * where a caller needs it, is MaxAppt minus CurrAppt, e.g. 20 - 15 = 5.
	 */
	private int MaxAppt = 0;
	private int CurrAppt = 0;
	
	/**
	 * The seven arguments are positional and the five strings share one type, so swapping ApptDate
	 * and TimeId would still compile.
	 */
	public AnnualApptClass(String mApptBatch, String mDetectAddr, String mApptDate, String mTimeId, String mTimeDesc, int mMaxAppt, int mCurrAppt){
		this.ApptBatch = mApptBatch;
		this.DetectAddr = mDetectAddr;
		this.ApptDate = mApptDate;
		this.TimeId = mTimeId;
		this.TimeDesc = mTimeDesc;
		this.MaxAppt = mMaxAppt;
		this.CurrAppt = mCurrAppt;
	}

	public String getApptBatch() {
		return ApptBatch;
	}

	public void setApptBatch(String apptBatch) {
		ApptBatch = apptBatch;
	}

	public String getDetectAddr() {
		return DetectAddr;
	}

	public void setDetectAddr(String detectAddr) {
		DetectAddr = detectAddr;
	}

	public String getApptDate() {
		return ApptDate;
	}

	public void setApptDate(String apptDate) {
		ApptDate = apptDate;
	}

	public String getTimeId() {
		return TimeId;
	}

	public void setTimeId(String timeId) {
		TimeId = timeId;
	}

	public String getTimeDesc() {
		return TimeDesc;
	}

	public void setTimeDesc(String timeDesc) {
		TimeDesc = timeDesc;
	}

	public int getMaxAppt() {
		return MaxAppt;
	}

	public void setMaxAppt(int maxAppt) {
		MaxAppt = maxAppt;
	}

	public int getCurrAppt() {
		return CurrAppt;
	}

	public void setCurrAppt(int currAppt) {
		CurrAppt = currAppt;
	}
	
}
