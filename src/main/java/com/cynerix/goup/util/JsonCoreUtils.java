/*
 * Converts between JSON and model objects chosen by their runtime type. jsonToObject reads a whole
 * stream and fills a User from three keys. objectToJson turns a NewFitnessActivity into JSON and
 * writes it to the given stream. getResultString reads the "result" string from JSON object text.
 * Other types come back unchanged from jsonToObject and as an empty string from objectToJson;
 * errors are printed and not rethrown.
 */
package com.cynerix.goup.util;

import com.isobar.isohealth.models.FitnessActivity;
import com.isobar.isohealth.models.NewFitnessActivity;
import com.isobar.isohealth.models.User;
import com.cynerix.goup.friend.ImageFileCache;
import com.cynerix.goup.friend.ImageMemoryCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class JsonCoreUtils {
	private static ImageMemoryCache memoryCache;
	private static ImageFileCache fileCache;
	public Object jsonToObject(InputStream inputStream,Object object){
		
		if(object instanceof NewFitnessActivity){
			
		}else if(object instanceof FitnessActivity){
			
		}else if(object instanceof User){
			User user = (User)object;
			// readLine drops line breaks, so the whole stream is parsed as one joined line. On a
			// read or parse failure the same User is returned, possibly with only some setters
			// applied.
			BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
			String result=""; 
			String line="";
				try {
					while((line=bf.readLine())!=null){
						result +=line;
						System.out.println(result);
					}
					JSONObject jsonObject=new JSONObject(result);
					user.setFitness_activities(jsonObject.getString("fitness_activities"));
					user.setUserID(jsonObject.getInt("userID"));
					user.setWeight(jsonObject.getString("weight"));
					return user;
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} 
		}
		return object;
	}
	
	public String objectToJson(OutputStream out ,Object object){
		String str = "";
		if(object instanceof NewFitnessActivity){
			NewFitnessActivity activity=(NewFitnessActivity)object;
			JSONObject payLoad = new JSONObject();
			try {
				// str is assigned only after every put succeeds. If any put throws, nothing is
				// written and "" is returned.
				payLoad.put("type", activity.getType());
				payLoad.put("start_time", activity.getStart_time());
				payLoad.put("duration", activity.getDuration());
				payLoad.put("average_heart_rate", activity.getAverage_heart_rate());
				payLoad.put("total_calories", activity.getTotal_calories());
				payLoad.put("notes", activity.getNotes());
				
				str=payLoad.toString();
				// getBytes uses the platform default charset. The stream is closed here, so the
				// caller cannot write to it afterwards.
				byte[] buffer=str.getBytes();
				try {
					out.write(buffer);
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(object instanceof FitnessActivity){
			FitnessActivity fitnessActivity=(FitnessActivity)object;
		}else if(object instanceof User){
			User  user = (User)object;
		}
		return str;
	}
	
	public static String getResultString(String json) {
        // Stays null when the text does not parse as a JSON object or has no "result" key.
        String result = null;
        try {
            JSONObject jResult = new JSONObject(json);
            result = jResult.getString("result");
        }  catch (JSONException e) {
        	e.printStackTrace();
        }
        return result;    
	}
}
