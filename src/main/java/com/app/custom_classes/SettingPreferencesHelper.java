/*
 * Stores and reads app settings in a private SharedPreferences file and in shared strings written
 * through FunctionStack. A master settings JSON saved under master_pref supplies the category
 * catalogue, version migrations, per-version app preferences and remote display rules. Each reader
 * reparses that string on every call and falls back to null or a default when it is absent or
 * malformed. User subcategory selections are grouped by category against the catalogue, saved as a
 * preferences JSON, and later read back to count, test or list chosen items.
 */
package com.app.custom_classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.app.categories.PersonalCategoryEntity;
import com.app.storage.ConstantStack;
import com.app.storage.FunctionStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingPreferencesHelper {
	private static final String PREF_NAME = "Trendis_setting_pref";
	private static final String SEPARATOR = ",";

	/**
	 * One SharedPreferences handle and one editor are created per instance in the constructor;
	 * each setter commits synchronously through that shared editor.
	 */
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private Context mContext;

	public static SettingPreferencesHelper newInstance(Context c) {
		return new SettingPreferencesHelper(c);
	}

	private SettingPreferencesHelper(Context c) {
		mContext = c;
		pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		editor = pref.edit();
	}

	public boolean hasMigrationDone(Context c) {
		return pref.getBoolean("HAS_MIGRATION", false);
	}

	public void setMigrationDone(Context c, boolean value) {
		editor.putBoolean("HAS_MIGRATION", value);
		editor.commit();
	}
	
	/**
	 * Kept under its own key, apart from the migration flag.
	 */
	public boolean hasConfigurationDone(Context c) {
		return pref.getBoolean("HAS_CONFIGURATION", false);
	}

	public void setConfigurationDone(Context c, boolean value) {
		editor.putBoolean("HAS_CONFIGURATION", value);
		editor.commit();
	}

	public void saveAppSettingJSONFileString(
			String appSettingJSONFileString) {
		editor.putString("master_pref", appSettingJSONFileString);
		editor.commit();
	}

	public void saveUserSelectionString(String userSelectionJSONString) {
		// String.valueOf turns a null selection into the literal text "null", which
		// isThisCategoryPreSelected treats as no selection.
		FunctionStack.setSharedString(mContext,
				"SETTING_SUBCATEGORY_SELECTION_JSON",
				String.valueOf(userSelectionJSONString));
	}

	public String userSelectedPref() {
		return FunctionStack.getSharedString(mContext,
				"SETTING_SUBCATEGORY_SELECTION_JSON");
	}

	/**
	 * Rebuilds the stored selection from a flat array of subcategory ids, saving it as
	 * {"preferences":[{"category":C,"subCategories":[ids]}]}. For example, ids s1 and s2 both
	 * listed under master category News become one entry with category News. A null or empty array
	 * stores {"preferences":[]}, and group order follows HashMap iteration, not input order.
	 */
	public void createUserPreSelectionPref(JSONArray jsonArray) {
		JSONObject subCategoryJSON = null;
		JSONArray preferences = null;

		// Group the selected subcategory ids by their master category
		Map<String, ArrayList<String>> newMap = new HashMap<>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					String value = jsonArray.getString(i);
					// A subcategory id missing from the master JSON yields null here and is left
					// out, as an entry without a category breaks every later lookup.
					String categoryName = searchCategoryInMaster(value);
					if (categoryName == null) continue;
					// A repeated id is appended again, so duplicates stay in the group.
					if (newMap.containsKey(categoryName)) {
						ArrayList<String> list = newMap.get(categoryName);
						list.add(value);
						newMap.put(categoryName, list);
					} else {
						ArrayList<String> list = new ArrayList<>();
						list.add(value);
						newMap.put(categoryName, list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			subCategoryJSON = new JSONObject();
			preferences = new JSONArray();

			for (Map.Entry<String, ArrayList<String>> entry : newMap.entrySet()) {
				String key = entry.getKey();
				ArrayList<String> valueList = entry.getValue();

				JSONObject pref = new JSONObject();
				JSONArray subCat = new JSONArray();
				for (int j = 0; j < valueList.size(); j++) {
					subCat.put(valueList.get(j));
				}
				pref.put("category", key);
				pref.put("subCategories", subCat);
				preferences.put(pref);
			}
			subCategoryJSON.put("preferences", preferences);
			FunctionStack
					.setSharedString(mContext,
							"SETTING_SUBCATEGORY_SELECTION_JSON",
							String.valueOf(subCategoryJSON));
		} catch (JSONException je) {

		}
	}

	public JSONObject getMasterJSONOject() {
		// When nothing is stored, the default text "null" cannot be parsed as an object, so the
		// catch runs and null is returned; the other master_pref readers behave the same way.
		String json = pref.getString("master_pref", "null");
		JSONObject jsonObj = null;
		try {
			JSONObject settingJSON = new JSONObject(json);
			jsonObj = settingJSON.getJSONObject("master");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	private JSONObject getMigrationJSONOject(String versionName) {
		String json = pref.getString("master_pref", "null");
		JSONObject jsonObj = null;
		try {
			JSONObject settingJSON = new JSONObject(json);
			jsonObj = settingJSON.getJSONObject("preferenceMigration")
					.getJSONObject("trendis_a_v" + versionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Returns the array under trendis_a_v plus versionName, or the "default" array when that key
	 * is absent; null when appPreferences is missing or the JSON fails to parse.
	 */
	public JSONArray getUserAppPrefJSONArray(String versionName) {
		String json = pref.getString("master_pref", "null");
		JSONArray jsonObjArray = null;
		try {
			JSONObject settingJSON = new JSONObject(json);
			if (settingJSON.has("appPreferences")) {
				JSONObject appPrefObj = settingJSON
						.getJSONObject("appPreferences");
				if (appPrefObj.has("trendis_a_v" + versionName)) {
					jsonObjArray = appPrefObj.getJSONArray("trendis_a_v"
							+ versionName);
				} else {
					jsonObjArray = appPrefObj.getJSONArray("default");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObjArray;
	}

	/**
	 * Unlike getUserAppPrefJSONArray, this has no default fallback: a missing version key ends in
	 * the catch and returns null.
	 */
	public JSONArray getAppPreferenceJSONOject(String versionName) {
		String json = pref.getString("master_pref", "null");
		JSONArray jsonObjArray = null;
		try {
			JSONObject settingJSON = new JSONObject(json);
			jsonObjArray = settingJSON.getJSONObject("appPreferences")
					.getJSONArray("trendis_a_v" + versionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObjArray;
	}

	/**
	 * Scans each master category's array for an entry whose subCatId matches ignoring case, and
	 * returns the first category found in key iteration order. A category whose array or entries
	 * fail to parse is skipped and the scan goes on.
	 */
	private String searchCategoryInMaster(String searchString) {
		JSONObject masterJSON = getMasterJSONOject();
		// Without a master JSON (missing or unparsable) no category is found.
		if (masterJSON == null) return null;
		Iterator<String> iterator = masterJSON.keys();
		String categoryName = null;

		TOP: while (iterator.hasNext()) {
			String key = iterator.next();
			try {
				JSONArray jobjByCatName = masterJSON.getJSONArray(key);
				int length = jobjByCatName.length();
				for (int i = 0; i < length; i++) {
					JSONObject json = jobjByCatName.getJSONObject(i);
					String cateId = json.getString("subCatId");
					if (searchString.equalsIgnoreCase(cateId)) {
						categoryName = key;
						break;
					}
				}
                // The inner break only leaves the entry loop, so this labelled break stops the
                // category scan once a match is found.
                if (categoryName != null) break TOP;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return categoryName;
	}

	/**
	 * Counts top-level entries in the stored selection, accepting either the object form with a
	 * preferences array or a bare array. In object form this is the number of category groups, not
	 * of subcategories: two groups holding three ids in all give 2. Unparsable text gives 0.
	 */
	public int getSizeForSelectedCategorySize() {
		String userPref = userSelectedPref();
		Log.i("userPref", userPref);
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		int count = 0;
		if (userPref != null) {
			try {
				if (userPref.startsWith("{")) {
					jsonObject = new JSONObject(userPref);
					jsonArray = jsonObject
							.getJSONArray("preferences");
				} else {
					jsonArray = new JSONArray(userPref);
				}
				if (jsonArray.length() > 0) {
					count = jsonArray.length();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("count", String.valueOf(count));
		return count;
	}

	/**
	 * Walks the whole master catalogue and returns one map per subcategory that the stored
	 * selection marks as chosen. The display name is the entry's trendis_a_v plus versionName
	 * value when present, else subCatName.
	 */
	public ArrayList<Map<String, Object>> getPreselectedCategories(String versionName) {
		JSONObject jsonObj = null;
		JSONArray jArray = null;
		ArrayList<Map<String, Object>> list = new ArrayList<>();
		String userPref = userSelectedPref();

		try {
			jsonObj = getMasterJSONOject();
			// A null master JSON makes this call throw; the outer catch then returns the empty
			// list.
			Iterator<String> iterator = jsonObj.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				try {
					jArray = jsonObj.getJSONArray(key);
					int length = jArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject json = jArray.getJSONObject(i);
						String btnName = json.getString("subCatName");
						if (json.has("trendis_a_v" + versionName)) {
							btnName = json.getString("trendis_a_v"
									+ versionName);
						}
						String btnTag = json.getString("subCatId");
						String mediaType = json.getString("mediaType");

						boolean isPreCategory = isThisCategoryPreSelected(
								userPref, key, btnTag);
						if (isPreCategory) {
							Map<String, Object> map = new HashMap<>();
							map.put("btnName", btnName);
							map.put("btnTag", btnTag);
							map.put("mediaType", mediaType);
							map.put("btnMainCategoryName", key);
							list.add(map);
						}
					}
				} catch (JSONException innerException) {
					// A bad entry ends only the current category: items already added from it
					// stay, and the next category is still read.
					innerException.printStackTrace();
				}
			}
		} catch (Exception e) {
			Log.e("getPreselectedCateg...", e.toString());
		}

		return list;
	}

	/**
	 * Returns true only when the selection holds a group whose category equals category and whose
	 * subCategories contain subCategory, both compared ignoring case. A null or "null" selection,
	 * or one stored as a bare array, gives false.
	 */
	public boolean isThisCategoryPreSelected(String userPref, String category,
			String subCategory) {
		JSONObject selectionJSON = null;
		JSONArray preferencesArray = null;
		boolean selected = false;

		try {
			if (userPref != null && !userPref.equalsIgnoreCase("null")) {
				selectionJSON = new JSONObject(userPref);
				preferencesArray = selectionJSON
						.getJSONArray("preferences");

				OUTER: for (int i = 0, length = preferencesArray.length(); i < length; i++) {
					JSONObject pref = preferencesArray.getJSONObject(i);
					String categoryKey = pref.getString("category");
					JSONArray subCatArray = pref.getJSONArray("subCategories");
					for (int j = 0; j < subCatArray.length(); j++) {
						String subCategoryId = subCatArray.getString(j);
						if (category.equalsIgnoreCase(categoryKey)
								&& subCategoryId.equalsIgnoreCase(subCategory.toLowerCase())) {
							selected = true;
							break;
						}
					}
                    if (selected) {break OUTER;}
				}
			}
		} catch (JSONException je) {
			Log.e("isThisCategoryPreSel...", je.toString());
		}
		return selected;
	}

	/**
	 * Rewrites a selection string with the map at preferenceMigration, trendis_a_v plus aVersion:
	 * mapping {"sports":"sport_news"} turns "sports,music" into "sport_news,music". replaceAll
	 * reads each key as a regular expression, and keys apply in iteration order, so a later key
	 * can rewrite text an earlier one produced. With no migration entry the string comes back
	 * unchanged.
	 */
	public String getNewConfigueString(String aVersion, String arraySelectedStr) {
		JSONObject currentMigrationJSON = getMigrationJSONOject(aVersion);
		if (currentMigrationJSON != null) {
			Iterator<String> iterator = currentMigrationJSON.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				try {
					String value = currentMigrationJSON.getString(key);
                    arraySelectedStr = arraySelectedStr.replaceAll(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
    	}
    	return arraySelectedStr;
    }

	/**
	 * Joins the names with commas and trims the last separator: [a, b] is stored as "a,b", and an
	 * empty list as an empty string.
	 */
	public void savePersonalCategory(ArrayList<String> personalizeCategory) {
		StringBuilder builder = new StringBuilder();
		for (String item: personalizeCategory) {
			builder.append(item);
			builder.append(SEPARATOR);
		}

		String joinedString = builder.toString();
		if (!joinedString.isEmpty()) {
			joinedString = joinedString.substring(0, joinedString.length() - SEPARATOR.length());
		}
		FunctionStack.setSharedString(mContext,
				ConstantStack.personalCategoryKey, joinedString);
	}

	public String getSavedPersonalCategory() {
		return FunctionStack.getSharedString(mContext,
				ConstantStack.personalCategoryKey);
	}

	public ArrayList<PersonalCategoryEntity> getPersonalCategoryForMyTrender() {
		ArrayList<PersonalCategoryEntity> personalizeCategories = new ArrayList<>();
		String savePersonalCategories = getSavedPersonalCategory();
		// A stored "null" yields an empty list; empty pieces from the split are dropped, and every
		// entity gets the Personalise group, photo,video,link media types and a true flag.
		if (!savePersonalCategories.equalsIgnoreCase("null")) {
			String [] categories = savePersonalCategories.split(",");
			Boolean fromMandatory = true;
			for (String item: categories) {
                if (!item.isEmpty()) {
                    personalizeCategories.add(
                            new PersonalCategoryEntity("Personalise", item, "photo,video,link", fromMandatory)
                    );
                }
			}
		}
		return personalizeCategories;
	}

	/**
	 * Reads the remoteConfig object used by the three display checks below, or null when it is
	 * absent or unparsable.
	 */
	private JSONObject getRemoteConfigue() {
		String json = pref.getString("master_pref", "null");
		JSONObject jsonObj = null;
		try {
			JSONObject settingJSON = new JSONObject(json);
			jsonObj = settingJSON.getJSONObject("remoteConfig");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Returns false when the hide_for plus versionName object lists categoryName under feedTitle
	 * or starts that list with all_category; for example, versionName 3 reads hide_for3. Any
	 * missing piece or parse error leaves the default true.
	 */
	public boolean checkFeedTitleDisplayState(String categoryName, String versionName) {
		JSONObject remoteConfigJSON = getRemoteConfigue();
		if (remoteConfigJSON != null) {
			try {
				JSONObject lJson = remoteConfigJSON.getJSONObject("hide_for"+ versionName);
				if (lJson.has("feedTitle")) {
					JSONArray jArray = lJson.getJSONArray("feedTitle");
					// Only the first element is checked for all_category; an empty array makes
					// get(0) throw, and the catch then yields true.
					if (!jArray.get(0).toString().equalsIgnoreCase("all_category")) {
						for (int i = 0; i < jArray.length(); i++) {
							String category = jArray.getString(i);
							if (categoryName.equalsIgnoreCase(category)) {
								return false;
							}
						}
					} else {
						return false;
					}
                }
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
        return true;
	}

	/**
	 * Same rule as checkFeedTitleDisplayState, applied to the feedSocialIcon list.
	 */
	public boolean checkFeedSocialIconDisplayState(String categoryName, String versionName) {
		JSONObject remoteConfigJSON = getRemoteConfigue();
		if (remoteConfigJSON != null) {
			try {
				JSONObject srcJson = remoteConfigJSON.getJSONObject("hide_for"+ versionName);
				if (srcJson.has("feedSocialIcon")) {
					JSONArray jArray = srcJson.getJSONArray("feedSocialIcon");
					if(!jArray.get(0).toString().equalsIgnoreCase("all_category")){
						for (int i = 0; i < jArray.length(); i++) {
							String category = jArray.getString(i);
							if (categoryName.equalsIgnoreCase(category)) {
								return false;
							}
						}
					} else {
						return false;
					}
                }
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
        return true;
	}

	/**
	 * Same rule again, for the feedActionFooter list.
	 */
	public boolean checkFeedActionFooterIconDisplayState(String categoryName, String versionName) {
		JSONObject remoteConfigJSON = getRemoteConfigue();
		if (remoteConfigJSON != null) {
			try {
				JSONObject srcJson = remoteConfigJSON.getJSONObject("hide_for"+ versionName);
				if (srcJson.has("feedActionFooter")) {
					JSONArray jArray = srcJson.getJSONArray("feedActionFooter");
					if(!jArray.get(0).toString().equalsIgnoreCase("all_category")){
						for (int i = 0; i < jArray.length(); i++) {
							String category = jArray.getString(i);
							if (categoryName.equalsIgnoreCase(category)) {
								return false;
							}
						}
					} else {
						return false;
					}
                }
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
        return true;
	}

}
