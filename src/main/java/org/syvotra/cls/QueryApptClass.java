/*
 * Holds one appointment record: batch, booker name and phone, plate type and number, vehicle frame
 * number, date, inspection address and remark. All fields are set by the constructor and exposed
 * through getters and setters.
 */
package org.syvotra.cls;

public class QueryApptClass {
	private String ApptBatch = null;		//预约批次
	private String ApptName = null;			//预约人
	private String ApptTel = null;			//预约人手机号
	/**
	 * A primitive int, so it defaults to 0 and cannot signal absence the way the String fields can
	 * with null.
	 */
	private int PlateType = 0;				//预约车辆类型
	private String PlateNum = null;			//预约车牌号码
	private String VehicleNum = null;		//预约车辆车架号码
	private String ApptDate = null;			//预约日期
	private String DetectAddr = null;		//预约检测点
	private String Remark = null;			//预约备注
	
	/**
	 * The nine arguments are positional, with the int plate type fourth, between the phone and the
	 * plate number; the eight Strings can be swapped with each other without a compile error.
	 */
	public QueryApptClass(String mApptBatch, String mApptName, String mApptTel, int mPlateType, String mPlateNum, String mVehicleNum,
			String mApptDate, String mDetectAddr, String mRemark){
		this.ApptBatch = mApptBatch;
		this.ApptName = mApptName;
		this.ApptTel = mApptTel;
		this.PlateType = mPlateType;
		this.PlateNum = mPlateNum;
		this.VehicleNum = mVehicleNum;
		this.ApptDate = mApptDate;
		this.DetectAddr = mDetectAddr;
		this.Remark = mRemark;
		
	}

	public String getApptBatch() {
		return ApptBatch;
	}

	public void setApptBatch(String apptBatch) {
		ApptBatch = apptBatch;
	}

	public String getApptName() {
		return ApptName;
	}

	public void setApptName(String apptName) {
		ApptName = apptName;
	}

	public String getApptTel() {
		return ApptTel;
	}

	public void setApptTel(String apptTel) {
		ApptTel = apptTel;
	}

	public int getPlateType() {
		return PlateType;
	}

	public void setPlateType(int plateType) {
		PlateType = plateType;
	}

	public String getPlateNum() {
		return PlateNum;
	}

	public void setPlateNum(String plateNum) {
		PlateNum = plateNum;
	}

	public String getVehicleNum() {
		return VehicleNum;
	}

	public void setVehicleNum(String vehicleNum) {
		VehicleNum = vehicleNum;
	}

	public String getApptDate() {
		return ApptDate;
	}

	public void setApptDate(String apptDate) {
		ApptDate = apptDate;
	}

	public String getDetectAddr() {
		return DetectAddr;
	}

	public void setDetectAddr(String detectAddr) {
		DetectAddr = detectAddr;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}
	
	
}
