/*
 * Builds a request signature by collecting a fixed appkey pair plus every key of params and the
 * optional etc, sorting them by key and joining them as key=value&… before passing the text to
 * AnswerLoadCallback.sign. For example, params {b:2, a:1} gives "a=1&appkey=…&b=2" before signing.
 */
package com.welvaNex.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ApiSigner {
	
	private static class Param{
		public String key;
		public String value;
		
		/**
		 * Empty defaults keep the joined text from showing "null".
		 */
		public Param(){
			key = "";
			value = "";
		}
	}
	
	/**
	 * Raw Comparator that casts to Param, so it must only sort lists of Param.
	 */
	public static class KeyComparator implements Comparator 
	{   
        public int compare(Object arg0, Object arg1) {   
            Param p1 = (Param)arg0;   
            Param p2 = (Param)arg1;   
            return compareByKey(p1, p2);
        }   
       
        public int compareByKey(Param p1, Param p2) {   
            return p1.key.compareTo(p2.key);//从小到大排序
        }   
    }  
 
	//按参数名排序后拼接成key=value&...的形式再签名
	public static String signParams(JSONObject params, JSONObject etc){
	 	List<Param> list = new ArrayList<Param>();
	 	
	 	//需要加上的参数
	 	Param app = new Param();
    	app.key = "appkey";
    	app.value = "YOUR_APP_KEY";
    	list.add(app);
		
		Iterator<?> iterator = params.keys();
	    while(iterator.hasNext()){
	    	Param param = new Param();
	    	param.key = iterator.next().toString();
	    	param.value = params.optString(param.key);
	    	list.add(param);
	    }
	    
	    if(etc != null){
	    	iterator = etc.keys();
	    	while(iterator.hasNext()){
	    		Param param = new Param();
	    		param.key = iterator.next().toString();
	    		param.value = etc.optString(param.key);
	    		list.add(param);
	    	}
	    }
	    // Collections.sort is stable, so duplicate keys stay in insertion order: appkey, then
	    // params, then etc.
	    Collections.sort(list, new KeyComparator());
	    String string = "";
	    for(int i = 0, n = list.size(); i < n; i ++){
	    	Param param = list.get(i);
	    	if(i == 0){
	    		string = param.key + "=" + param.value;
	    	}
	    	else{
	    		string = string + "&" + param.key + "=" + param.value;
	    	}
	    }
	    // If signing throws, the unsigned joined text is returned.
	    try {
			string =  AnswerLoadCallback.sign(string);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return string;
	}
}
