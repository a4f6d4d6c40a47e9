/*
 * Wraps a list of ArticleSummary parsed from a JSON array, one object per element; a single bad
 * element aborts parsing with JSONException.
 */
package org.renvonor.app.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryList extends Entity {

	private List<ArticleSummary> summaryList = new ArrayList<ArticleSummary>();

	public SummaryList() {

	}

	public SummaryList(String jsonStr) throws JSONException {
		JSONArray jsonarr = new JSONArray(jsonStr);
		for (int i = 0; i < jsonarr.length(); i++) {
			JSONObject tmp = jsonarr.getJSONObject(i);
			ArticleSummary as = new ArticleSummary(tmp);
			summaryList.add(as);
		}
	}

	/**
	 * Returns the live list itself, so changes made by callers and by AddSummary all affect this
	 * object.
	 */
	public List<ArticleSummary> getSummaryList() {

		return summaryList;
	}

	public void AddSummary(ArticleSummary as) {
		summaryList.add(as);
	}

}
