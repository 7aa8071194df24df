/*
 * Keeps process-wide state in public static fields that any class can read or overwrite. A value
 * written by one class is seen by every other class in the same process until it is replaced.
 */
package org.syvotra.enity;

import java.util.ArrayList;

import org.syvotra.cls.AccPhotoClass;
import org.syvotra.cls.AccVehicleInfo;
import org.syvotra.cls.FillPlateClass;

public class GlobalParam {
	public static String ViolResults=null;
	public static String NoticeResults=null;
	public static String PoliceNewsResult=null;
	public static String AccidentResults=null;
	public static String TrafficStatus=null;
	
	public static String TraffId=null;
	public static String AccTime=null;
	public static String AccAddress=null;
	public static String AccHandleResult=null;
	public static String AccFromType=null;  //事故来源字段

	/**
	 * These lists are created once, when the class loads, and shared by every user. Clearing or
	 * adding to one affects every reader.
	 */
	public static ArrayList<AccVehicleInfo> AccVehicleList = new ArrayList<AccVehicleInfo>();
	public static ArrayList<AccPhotoClass> AccPhotosList = new ArrayList<AccPhotoClass>();
	public static ArrayList<String> InsurersList = new ArrayList<String>();

	public static int UserAuth=0;

	public static FillPlateClass FillPlate = null;
}
