/*
 * Base for response parsers. A subclass is built with the raw JSON and then parser() is called.
 * That call decodes the JSON into a Map with Gson, reads the status code and message, and reads an
 * optional error code from "data". Only when the status code is 200 does it call the hooks for
 * content, metadata and data, in that order. The static helpers read typed values from Gson trees,
 * where numbers arrive as Double and objects as LinkedTreeMap, and from Android Cursor columns.
 */
package com.valreren.app.parser;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Date;
import java.util.Map;

public class BaseParser{
	public class Data {
		public Integer code = null;
	}
	
	/**
	 * Filled by parser(), and subclasses see parsed content only when its code is 200.
	 */
	public Status status = new Status();
	public Data statusData = new Data();
	
	protected String json = null;
	protected Map map = null;
	protected static Gson gson = new Gson();
	
	public BaseParser(String json){
		this.json = json;
	}
	
	public void parser(){
		map = gson.fromJson(json, Map.class);
		Object objStatus = map.get("status");
		// Gson decodes every JSON number as a Double, so the code is rounded to an int. A missing
		// status object or code throws.
		status.code = (int)Math.round((Double)BaseParser.getValue(objStatus, "code"));
		status.message = (String)BaseParser.getValue(objStatus, "message");

		Object objData = map.get("data");
		if(objData != null){
			//buscamos código de error en data
			try {
				// Only a NullPointerException is caught, so a data value without a code leaves
				// statusData.code null. A data value that is not an object still throws.
				statusData.code = (int)Math.round((Double)BaseParser.getValue(objData, "code"));
			} catch (NullPointerException e) {
				statusData.code = null;
			}
		}
		
		if(status.code == 200){
			parseContent(map.get("content"));
			parseMetadata(map.get("metadata"));
			parseData(map.get("data"));
		}
		
	}
	
	/**
	 * These hooks do nothing by default, and subclasses override only the parts their reply
	 * contains.
	 */
	protected void parseContent(Object content){
		
	}
	
	protected void parseMetadata(Object metadata){
		
	}
	
	protected void parseData(Object data){

	}
	

	
	public static Integer getIntValue(Object object, String key){

		Object value = getValue(object, key);

		if(value == null){
			return null;
		}

		if(value instanceof String){
			String valueString = (String)value;
			// Numeric strings are accepted, so "42" gives 42, and a non-numeric string throws
			// NumberFormatException.
			return new Integer(valueString);
		}

		// Doubles are rounded, so 3.6 gives 4.
		return (int)Math.round((Double)value);
	}
	
	public static Date getDateValue(LinkedTreeMap<String, Object> object, String key){

		Object value = getValue(object, key);
		
		if(value == null){
			return null;
		}
		
		Double valueDouble = (Double)value;

		// The value is read as seconds and converted to milliseconds, so 1.5 gives 1500 ms.
		valueDouble = valueDouble * 1000;  
		  
		Long tempLong = Long.valueOf(Math.round(valueDouble));  
		  
			return new Date(tempLong);
		
	}
	
	public static Double getDoubleValue(Object object, String key){
		return (Double)getValue(object, key);
	}
	
	public static Object getValue(Object object, String key){
		return ((LinkedTreeMap<String, Object>)object).get(key);
	}

	public static Boolean getBoolean(LinkedTreeMap<String, Object> object, String key) {
		Boolean value =  (Boolean)getValue(object, key);

		// A missing key reads as false, and a non-Boolean value throws ClassCastException.
		return value != null ? value.booleanValue() : false;
	}

	public static Boolean normalizeData(Boolean objectData) {

		if (objectData == null ) {
			return Boolean.valueOf("false");

		}

		return objectData;

	}


	public static Integer getIntValue(Cursor cursor, String key) {
		String value = getString(cursor, key);

		if(value == null){
			return null;
		}

		return new Integer(value);
	}

	public static Boolean getBoolean(Cursor cursor, String key) {
		String value = getString(cursor, key);
		// Only the text "true", in any case, gives true, and a null column gives false.
		return Boolean.parseBoolean(value);
	}

	public static String getString(Cursor cursor, String key) {
		return cursor.getString(cursor.getColumnIndex(key));
	}


	public static String getValueJson(Cursor cursor, String key) {
		return cursor.getString(cursor.getColumnIndex(key));
	}

	public static String getValueJson(Map objectMap, String key) {
		// Re-serializes a nested value to a JSON string, and a missing key gives the text "null".
		return gson.toJson(getValue(objectMap, key));
	}

	public static Date getDateValue(Cursor cursor, String key) {
		// Here the column already holds milliseconds, unlike the map version, which converts
		// seconds.
		return new Date(cursor.getLong(cursor.getColumnIndex(key)));
	}

}
