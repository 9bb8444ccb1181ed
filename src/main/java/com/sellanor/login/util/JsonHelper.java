/*
 * Turns a JSON object's text into a map of its top-level keys. It then fills a bean from such a
 * map by calling the bean's public one-argument setters, so a parsed answer can become a typed
 * object.
 */
package com.sellanor.login.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * Throws JSONException when the text is not a JSON object, for example an HTML page.
     */
    public static Map toMap(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values stay as org.json gives them, so nested objects and arrays stay JSONObject and
            // JSONArray rather than Java maps and lists.
            map.put(key, jsonObject.get(key));
        }
        return map;
    }

    // each key of the map goes through the bean's setter of that name, as text where it takes a String
    public static Object toJavaBean(Object javabean, Map map) {
        for (Method method : javabean.getClass().getMethods()) {
            String name = method.getName();
            if (!name.startsWith("set") || method.getParameterTypes().length != 1) {
                continue;
            }
            Object value = map.get(Character.toLowerCase(name.charAt(3)) + name.substring(4));
            if (value == null) {
                continue;
            }
            try {
                // A non-String parameter gets the value as parsed, so a type that does not fit
                // makes invoke throw. That setter is then skipped after the stack trace, and the
                // others still run.
                method.invoke(javabean, method.getParameterTypes()[0] == String.class ? value.toString() : value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return javabean;
    }
}
