/*
 * Stores one violation record as six strings. Each is written by its own setter and read back
 * unchanged by the matching getter.
 */
package org.syvotra.cls;

public class ViolationClass {
	/**
	 * All fields start null, so any getter whose setter was never called returns null.
	 */
	private String violHPHM=null;
	private String violHPZL=null;
	private String violWFSJ=null;
	private String violWFDZ=null;
	private String violKFFS=null;
	private String violKFJE=null;
	
	
	public void setViolHPZL(String hpzl){
		violHPZL=hpzl;
	}
	public String getViolHPZL(){
		return violHPZL;
	}
	public void setViolHPHM(String hphm){
		violHPHM=hphm;
	}
	public String getViolHPHM(){
		return violHPHM;
	}
	public void setViolWFSJ(String wfsj){
		violWFSJ=wfsj;
	}
	public String getViolWFSJ(){
		return violWFSJ;
	}
	public void setViolWFDZ(String wfdz){
		violWFDZ=wfdz;
	}
	public String getViolWFDZ(){
		return violWFDZ;
	}
	public void setViolKFFS(String kffs){
		violKFFS=kffs;
	}
	public String getViolKFFS(){
		return violKFFS;
	}
	/**
	 * The value is kept as text, with no numeric parsing.
	 */
	public void setViolKFJE(String kjes){
		violKFJE=kjes;
	}
	public String getViolKFJE(){
		return violKFJE;
	}
}
