/*
 * Builds an org.json JSONObject through chained put calls, each of which returns the same builder,
 * and separately turns JSON text into a bean or a list with Jackson. A failed put is printed and
 * skipped, so the chain goes on without that key. getJson returns the builder's own object, so
 * later puts still change it.
 */
package com.example.lghdialog.utils;

import android.util.Log;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder<T> {

	private JSONObject json = new JSONObject();

	public JsonBuilder putInt(String k, int v) {
		try {
			json.put(k, v);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public JsonBuilder put(String k, Object v) {
		try {
			json.put(k, v);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public JsonBuilder putString(String k, String v) {
		try {
			json.put(k, v);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("aaaaa", "put str exception " + e.toString());
		}
		return this;
	}

	public JsonBuilder putJson(String k, JSONObject v) {
		try {
			json.put(k, v);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public JSONObject getJson() {
		return json;
	}

	/**
	 * When Jackson throws an IOException, the error is logged under two tags and null is returned.
	 */
	public T parseBean(Class clazz, String json) {

		ObjectMapper mapper = new ObjectMapper();
		Object obj = null;

		try {
			obj = mapper.readValue(json, clazz);
		} catch (IOException e) {
			Log.e("zzzzz","json2bean error "+e.toString());
			Log.e("aaaaa","json2bean error "+e.toString());
		}
		return (T) obj;
	}

	/**
	 * json2list
	 */
	public List<T> parseList(Class clazz,String json) {

		ObjectMapper mapper = new ObjectMapper();
		// Describes the type ArrayList of clazz, so Jackson builds each element as clazz instead
		// of as a generic map.
		JavaType javaType = mapper.getTypeFactory().constructParametricType(ArrayList.class, clazz);
		// This empty list is what the caller gets back if parsing fails, because it is replaced
		// only on success.
		List<T> list = new ArrayList<>();

		try {
			list = mapper.readValue(json, javaType);
		} catch (IOException e) {
			Log.e("aaaaa","json2arr error "+e.toString()+" --- "+clazz.getSimpleName());
		}
		return list;
	}

	public String toJsonString() {
		return json.toString();
	}

}
