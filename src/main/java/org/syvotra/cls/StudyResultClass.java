/*
 * Carries one appointment and study record as six strings, all set at once by the constructor and
 * later read or replaced through plain getters and setters.
 */
package org.syvotra.cls;

public class StudyResultClass {
	private String ApptId=null;
	private String StudyTime=null;
	private String ApptTime=null;
	private String Name=null;
	private String IDCardNum=null;
	private String TelNum=null;
	/**
	 * Parameters are positional: the study time comes second and the appointment time third. A
	 * caller that swaps them stores each value in the other field, and nothing here detects it.
	 */
	public StudyResultClass(String ApptId,String StudyTime,String ApptTime,String Name,String IDCardNum,String TelNum){
		this.ApptId =ApptId;
		this.ApptTime=ApptTime;
		this.StudyTime=StudyTime;
		this.Name=Name;
		this.IDCardNum=IDCardNum;
		this.TelNum=TelNum;
	}
	public String getStudyTime() {
		return StudyTime;
	}
	public void setStudyTime(String studyTime) {
		StudyTime = studyTime;
	}
	public String getApptId() {
		return ApptId;
	}
	public void setApptId(String apptId) {
		ApptId = apptId;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getIDCardNum() {
		return IDCardNum;
	}
	public void setIDCardNum(String iDCardNum) {
		IDCardNum = iDCardNum;
	}
	public String getTelNum() {
		return TelNum;
	}
	public void setTelNum(String telNum) {
		TelNum = telNum;
	}
	public String getApptTime() {
		return ApptTime;
	}
	public void setApptTime(String apptTime) {
		ApptTime = apptTime;
	}
	
}
