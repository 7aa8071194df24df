/*
 * Holds two process-wide statics: a Boolean flag starting true and the constant 30.
 */
package org.syvotra;

public class Global {
public  static Boolean isUpdate=true;

public  static final	int Code=30;
}
