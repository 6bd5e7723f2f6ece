/*
 * Wraps a HashMap as a key/value message, with typed getters that turn failures into defaults.
 */
package com.telrolia.sdk.callback;

import android.util.Log;

import java.util.HashMap;

public class MsgBundle {
	public HashMap<String, Object> map = new HashMap<String, Object>();
	
	public Object get(String key){
		return map.get(key);
	}
	
	public int getInt(String key){
		try{
			// Parses the value's text, so Integer 5 and "5" both give 5; a missing key or
			// non-numeric text gives 0.
			return Integer.parseInt(map.get(key).toString());
		}catch (Exception e) {
			return 0;
		}
	}
	
	public HashMap<String, Object> getMap(){
		return map;
	}
	
	public String getString(String key){
		try{
			// A value of another type fails the cast and gives null.
			return (String) map.get(key);
		}catch (Exception e) {
			return null;
		}
	}

	public void put(String key, Object value){
		map.put(key, value);
	}
	
	public void putAll(MsgBundle bundle){
		if(bundle!=null){
			map.putAll(bundle.getMap());
		}
	}
	
	@Override
	public String toString() {
		for (String key : map.keySet()) {  
			// Logs each entry with an empty tag before returning the map's text.
			Log.i("", key + "=" + map.get(key));  
		}	
		return map.toString();
	}
	
}
