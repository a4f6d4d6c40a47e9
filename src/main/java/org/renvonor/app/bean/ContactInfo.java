/*
 * Plain holder of a contact text and its numeric type, kept in public fields.
 */
package org.renvonor.app.bean;

public class ContactInfo extends Entity {

	public String ContactTxt;
	public int ContactType;
}
