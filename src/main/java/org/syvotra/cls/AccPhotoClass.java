/*
 * Holds one photo record as four strings, type, subtype, URL and index, which are set through the
 * constructor and can be changed through plain getters and setters.
 */
package org.syvotra.cls;

public class AccPhotoClass {
	private String PhotoType = null;
	private String SubType = null;
	private String PhotoUrl = null;
	private String PhotoIdx = null;
	
	/**
	 * Stores the arguments in the order type, subtype, URL, index with no parsing or checks, so
	 * nulls are accepted and the index stays text.
	 */
	public AccPhotoClass(String mPhotoType, String mSubType, String mPhotoUrl, String mPhotoIdx){
		this.PhotoType = mPhotoType;
		this.SubType = mSubType;
		this.PhotoUrl = mPhotoUrl;
		this.PhotoIdx = mPhotoIdx;
	}

	public String getPhotoType() {
		return PhotoType;
	}

	public void setPhotoType(String photoType) {
		PhotoType = photoType;
	}

	public String getSubType() {
		return SubType;
	}

	public void setSubType(String subType) {
		SubType = subType;
	}

	public String getPhotoUrl() {
		return PhotoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		PhotoUrl = photoUrl;
	}

	public String getPhotoIdx() {
		return PhotoIdx;
	}

	public void setPhotoIdx(String photoIdx) {
		PhotoIdx = photoIdx;
	}
	
	
}
