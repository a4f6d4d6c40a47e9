/*
 * Describes one article in a list: id, title, created and changed times as text, summary, author
 * and taxonomy. It is built either from a JSON object, as SummaryList does, or empty and then
 * filled through setters, as the database helper does when reading a stored row.
 */
package org.renvonor.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleSummary extends Entity {

	private int nid;
	private String title;
	private String created;
	private String changed;
	private String summary;
	private int useruid;
	private String username;
	private String taxonomy;

	/**
	 * All eight keys are required; a missing or mistyped one throws JSONException, and no object
	 * is produced.
	 */
	public ArticleSummary(JSONObject jsonobj) throws JSONException {
		nid = jsonobj.getInt("nid");
		title = jsonobj.getString("title");
		created = jsonobj.getString("created");
		changed = jsonobj.getString("changed");
		summary = jsonobj.getString("summary");
		useruid = jsonobj.getInt("useruid");
		username = jsonobj.getString("username");
		taxonomy = jsonobj.getString("taxonomy");
	}
	
	
	

	/**
	 * Leaves nid and useruid at 0 and every string null until the setters run.
	 */
	public ArticleSummary() {
	}




	public int getNid() {
		return nid;
	}

	/**
	 * A summary is known by its nid.
	 */
	public int getId() {
		return nid;
	}

	public String getTitle() {
		return title;
	}

	public String getCreated() {
		return created;
	}

	public String getChanged() {
		return changed;
	}

	public String getSummary() {
		return summary;
	}

	public int getUseruid() {
		return useruid;
	}

	public String getUsername() {
		return username;
	}

	public String getTaxonomy() {
		return taxonomy;
	}




	public void setNid(int nid) {
		this.nid = nid;
	}




	public void setTitle(String title) {
		this.title = title;
	}




	public void setCreated(String created) {
		this.created = created;
	}




	public void setChanged(String changed) {
		this.changed = changed;
	}




	public void setSummary(String summary) {
		this.summary = summary;
	}




	public void setUseruid(int useruid) {
		this.useruid = useruid;
	}




	public void setUsername(String username) {
		this.username = username;
	}




	public void setTaxonomy(String taxonomy) {
		this.taxonomy = taxonomy;
	}
	
	
	

}
