/*
 * Builds small org.json objects. makeRoot puts the integer 1 under MIPushConstant.primaryKey and a
 * nested {"entity": 1} from makeBean under secondaryKey, then returns the JSON text. Every builder
 * catches JSONException and prints it, so on failure it returns whatever was filled in so far.
 */
package com.velberia.pushserver.beans;

import com.velberia.pushserver.constant.MIPushConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class BeanCreater {
	private static JSONObject makeBean(int i) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("entity", i);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	private static JSONObject makeConcrete(int top) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("entity", "aaaaaaaaaa");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	private static JSONObject makeEntity(int i) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("entity", i);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	private static String makeRoot() {
		JSONObject obj = new JSONObject();

		try {
			obj.put(MIPushConstant.primaryKey, 1);
			obj.put(MIPushConstant.secondaryKey, makeBean(1));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

}
