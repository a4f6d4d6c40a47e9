/*
 * Holds string constants shared by serializable beans: an encoding name and a root node name.
 */
package org.renvonor.app.bean;

import java.io.Serializable;

public class Base implements Serializable {

	public static final String UTF8 = "UTF-8";
	public static final String NODE_ROOT = "renvonor";

}
