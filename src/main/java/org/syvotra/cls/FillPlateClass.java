/*
 * Bundles every field of one plate application: an int fill type, plate type and number, plate and
 * file IDs, applicant name, phone and ID number, postcode, address, remark and three image
 * strings. All values come from one fourteen-argument constructor and can be replaced one at a
 * time through the setters.
 */
package org.syvotra.cls;

public class FillPlateClass {
	/**
	 * The only primitive field, so it can never be null, while every String field below may be.
	 */
	private int FillType = 0;
	private String PlateType = null;
	private String PlateNum = null;
	private String PlateId = null;
	private String FileId = null;
	private String ApplName = null;
	private String ApplTel = null;
	private String ApplIdNum = null;
	private String ZipCode = null;
	private String DetailAddr = null;
	private String Remark = null;
	/**
	 * The three image fields are independent strings with no check between them, so any of them
	 * may stay null.
	 */
	private String Image1 = null;
	private String Image2 = null;
	private String Image3 = null;
	
	/**
	 * Arguments are positional: plate_id_six and file_id_six land in PlateId and FileId unchanged,
	 * with no length or format check, and addr lands in DetailAddr.
	 */
	public FillPlateClass(int fill_type, String plate_type, String plate_num, String plate_id_six, String file_id_six, String appl_name, String appl_tel, String appl_id_num, String zip_code, String addr, String remark, String image1, String image2, String image3){
		FillType = fill_type;
		PlateType = plate_type;
		PlateNum = plate_num;
		PlateId = plate_id_six;
		FileId = file_id_six;
		ApplName = appl_name;
		ApplTel = appl_tel;
		ApplIdNum = appl_id_num;
		ZipCode = zip_code;
		DetailAddr = addr;
		Remark = remark;
		Image1 = image1;
		Image2 = image2;
		Image3 = image3;
	}

	public int getFillType() {
		return FillType;
	}

	public void setFillType(int fillType) {
		FillType = fillType;
	}

	public String getPlateType() {
		return PlateType;
	}

	public void setPlateType(String plateType) {
		PlateType = plateType;
	}

	public String getPlateNum() {
		return PlateNum;
	}

	public void setPlateNum(String plateNum) {
		PlateNum = plateNum;
	}

	public String getPlateId() {
		return PlateId;
	}

	public void setPlateId(String plateId) {
		PlateId = plateId;
	}

	public String getFileId() {
		return FileId;
	}

	public void setFileId(String fileId) {
		FileId = fileId;
	}

	public String getApplName() {
		return ApplName;
	}

	public void setApplName(String applName) {
		ApplName = applName;
	}

	public String getApplTel() {
		return ApplTel;
	}

	public void setApplTel(String applTel) {
		ApplTel = applTel;
	}

	public String getApplIdNum() {
		return ApplIdNum;
	}

	public void setApplIdNum(String applIdNum) {
		ApplIdNum = applIdNum;
	}

	public String getZipCode() {
		return ZipCode;
	}

	public void setZipCode(String zipCode) {
		ZipCode = zipCode;
	}

	public String getDetailAddr() {
		return DetailAddr;
	}

	public void setDetailAddr(String detailAddr) {
		DetailAddr = detailAddr;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public String getImage1() {
		return Image1;
	}

	public void setImage1(String image1) {
		Image1 = image1;
	}

	public String getImage2() {
		return Image2;
	}

	public void setImage2(String image2) {
		Image2 = image2;
	}

	public String getImage3() {
		return Image3;
	}

	public void setImage3(String image3) {
		Image3 = image3;
	}
	
}
