/*
 * Turns request parameters into one sorted query string: names are sorted, values are cleaned by
 * fliter, and pairs are joined as name=value with '&'.
 */
package com.loopj.android.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

//按参数名排序后拼接请求参数
public class KeyUtil {

	public static String getKey(RequestParams params) {
		String ret = "";
		List<BasicNameValuePair> paramsList = params.getParamsList();
		if (paramsList != null && paramsList.size() > 0) {
			List<String> keyList = new ArrayList<String>();
			Map<String, String> map = new HashMap<String, String>();
			for (BasicNameValuePair basicNameValuePair : paramsList) {
				map.put(basicNameValuePair.getName(), fliter(basicNameValuePair.getValue()));
				// A repeated name is listed twice but maps to its last value, so it yields two
				// identical pairs.
				keyList.add(basicNameValuePair.getName());
			}
			Collections.sort(keyList);
			int i = 0;
			for (String key : keyList) {
				String part = "";
				if (i == 0) {
					part = key + "=" + map.get(key);
				} else {
					part = "&" + key + "=" + map.get(key);
				}
				ret += part;
				i++;
			}
		}
		// Example: b=' 2\n' and a='1' give a=1&b=2, while no parameters give an empty string.
		return ret;
	}
	
	public static String fliter(String value) {
		return value.trim().replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "");
	}
}
