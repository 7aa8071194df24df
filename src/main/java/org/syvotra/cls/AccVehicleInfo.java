/*
 * Mutable holder for one vehicle's details: passage mode, plate type and number, driver name, ID
 * and phone, insurer ID and two responsibility strings. Values enter through the nine-argument
 * constructor or the setters and are returned unchanged by the getters.
 */
package org.syvotra.cls;

public class AccVehicleInfo {

	/**
	 * The three numeric fields are boxed Integers, so they can be null, and a caller that unboxes
	 * a null one would throw NullPointerException.
	 */
	private Integer Transp = null;			//车辆通行方式
	private Integer PlateType = null;
	private String PlateNum = null;			//车牌号码
	private String Driver = null;			//驾驶员
	private String DriverId = null;			//驾驶员身份证
	private String DriverPhone = null;		//驾驶员电话
	private Integer InsurerId = null;				//保险公司ID
	private String MainResp = null;
	private String Resp = null;
	
	/**
	 * The last two parameters arrive as resp then main_resp, the reverse of the field declaration
	 * order, so positional callers must pass the plain value before the main one.
	 */
	public AccVehicleInfo(Integer transp, Integer plate_type, String plate_num, String driver, String driver_id, String driver_phone, Integer insurer_id, String resp, String main_resp){
		this.Transp = transp;
		this.PlateType = plate_type;
		this.PlateNum = plate_num;
		this.Driver = driver;
		this.DriverId = driver_id;
		this.DriverPhone = driver_phone;
		this.InsurerId = insurer_id;
		this.Resp = resp;
		this.MainResp = main_resp;		
	}
	
	public void setTransp(Integer transp){
		this.Transp = transp;
	}
	
	public Integer getTransp(){
		return this.Transp;
	}
	
	public void setPlateType(Integer plate_type){
		this.PlateType = plate_type;
	}
	
	public Integer getPlateType(){
		return this.PlateType;
	}
	
	public void setInsurerId(Integer insurer_id){
		this.InsurerId = insurer_id;
	}
	
	public Integer getInsurerId(){
		return this.InsurerId;
	}
	
	public void setPlateNum(String plate_nm){
		this.PlateNum = plate_nm;
	}
	public String getPlateNum(){
		return this.PlateNum;
	}
	public void setDriver(String driver){
		this.Driver = driver;
	}
	public String getDriver(){
		return this.Driver;
	}
	public void setDriverId(String driver_id){
		this.DriverId = driver_id;
	}
	public String getDriverId(){
		return this.DriverId;
	}
	public void setDriverPhone(String driver_phone){
		this.DriverPhone = driver_phone;
	}
	public String getDriverPhone(){
		return this.DriverPhone;
	}
	public void setMainResp(String main_resp){
		this.MainResp = main_resp;
	}
	public String getMainResp(){
		return this.MainResp;
	}
	public void setResp(String resp){
		this.Resp = resp;
	}
	public String getResp(){
		return this.Resp;
	}
	
}
