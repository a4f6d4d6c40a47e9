/*
 * Holds one full article with its body, related text, annotation and author profile, filled from a
 * JSON reply by parseJSON. Parsing reads only the first object of the array. websrc is not in the
 * JSON and is set separately through its setter.
 */
package org.renvonor.app.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article extends Entity {

	private int nid;
	private String body;
	private String related;
	private String annotation;
	private int useruid;
	private String username;
	private String usersignature;
	private String userpicture;
	private String email;
	private String weibo;
	private String userweixin;
	private String share;

	private int secondaryAuthor;
	private String secondaryAuthorName;

	private String websrc;

	/**
	 * Every key read with getInt or getString must be present; otherwise a JSONException stops
	 * parsing partway, leaving the fields read before it already set.
	 */
	public void parseJSON(String jsonStr) throws JSONException {
		JSONArray jsonra = new JSONArray(jsonStr);
		JSONObject jsonobj = jsonra.getJSONObject(0);
		nid = jsonobj.getInt("nid");
		body = jsonobj.getString("body");
		related = jsonobj.getString("related");
		annotation = jsonobj.getString("annotation");

		useruid = jsonobj.getInt("useruid");
		username = jsonobj.getString("username");
		usersignature = jsonobj.getString("usersignature");
		userpicture = jsonobj.getString("userpictuer");
		email = jsonobj.getString("email");
		weibo = jsonobj.getString("weibo");
		userweixin = jsonobj.getString("userweixin");

		// A JSON null for authorid reads back as the string "null", which is mapped to -1 instead
		// of being parsed as an int.
		if (jsonobj.getString("authorid").equals("null")) {
			secondaryAuthor = -1;
		} else {
			secondaryAuthor = jsonobj.getInt("authorid");
		}

		secondaryAuthorName = jsonobj.getString("authorname");

		// mainimage is the only optional key: when it is missing, share becomes an empty string,
		// not null.
		try {
			share = jsonobj.getString("mainimage");
		} catch (JSONException e) {
			share = "";
		}
	}

	public int getNid() {
		return nid;
	}

	public String getBody() {
		return body;
	}

	public String getRelated() {
		return related;
	}

	public String getAnnotation() {
		return annotation;
	}

	public int getUseruid() {
		return useruid;
	}

	public String getUsername() {
		return username;
	}

	public String getUsersignature() {
		return usersignature;
	}

	public String getUserpicture() {
		return userpicture;
	}

	public String getEmail() {
		return email;
	}

	public String getWeibo() {
		return weibo;
	}

	public String getUserweixin() {
		return userweixin;
	}

	public String getShare() {
		return share;
	}

	public int getSecondaryAuthor() {
		return secondaryAuthor;
	}

	public String getSecondaryAuthorName() {
		return secondaryAuthorName;
	}

	public String getWebsrc() {
		return websrc;
	}

	public void setWebsrc(String websrc) {
		this.websrc = websrc;
	}

}
