/*
 * Parses server JSON into models and friend-feed entries, loads images, and fetches text over
 * HTTP. jsonToArrayListOfFriendInfo builds one FriendInfo per array element and loads each picture
 * through getBitmap. Depending on update_type, an entry also gets run map data, a daily medal or a
 * lifetime medal image. getBitmap tries the static memory cache, then the file cache, then a
 * download, and fills both caches. Those caches are created only in jsonToArrayListOfFriendInfo,
 * so that method must run before getBitmap is called directly. returnHttpResult performs a GET on
 * the calling thread and returns the body, or "" on failure.
 */
package com.cynerix.goup.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.isobar.isohealth.models.FitnessActivity;
import com.isobar.isohealth.models.NewFitnessActivity;
import com.isobar.isohealth.models.User;
import com.cynerix.goup.friend.ImageFileCache;
import com.cynerix.goup.friend.ImageGetFromHttp;
import com.cynerix.goup.friend.ImageMemoryCache;
import com.cynerix.goup.model.FriendInfo;
import com.cynerix.smarttemperature.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class JsonUtils {
	/**
	 * Static, so the caches set by the latest jsonToArrayListOfFriendInfo call are the ones every
	 * getBitmap caller uses.
	 */
	private static ImageMemoryCache memoryCache;
	private static ImageFileCache fileCache;
	public Object jsonToObject(InputStream inputStream,Object object){
		if(object instanceof NewFitnessActivity){
			
		}else if(object instanceof FitnessActivity){
			
		}else if(object instanceof User){
			User user = (User)object;
			// Stream lines are joined without line breaks before parsing. On failure the passed
			// User is returned, possibly partly filled.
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
				payLoad.put("type", activity.getType());
				payLoad.put("start_time", activity.getStart_time());
				payLoad.put("duration", activity.getDuration());
				payLoad.put("average_heart_rate", activity.getAverage_heart_rate());
				payLoad.put("total_calories", activity.getTotal_calories());
				payLoad.put("notes", activity.getNotes());
				
				// Only written to the stream once all six keys are set; a JSONException leaves the
				// stream untouched and returns "".
				str=payLoad.toString();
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
        // Stays null when parsing fails or the "result" key is absent.
        String result = null;
        try {
            JSONObject jResult = new JSONObject(json);
            result = jResult.getString("result");
        }  catch (JSONException e) {
        	e.printStackTrace();
        }
        return result;    
	}
	@SuppressWarnings("deprecation")
	public static List<FriendInfo> jsonToArrayListOfFriendInfo(String jsonString,Context context){
		// Both caches are assigned before the loop, because getBitmap below reads them.
		memoryCache = new ImageMemoryCache(context);
		fileCache = new ImageFileCache();
		List<FriendInfo> friendInfos = new ArrayList<FriendInfo>();
		try {
			// An empty string yields a list with one placeholder entry and a null drawable, not an
			// empty list.
			if(!jsonString.equals("")&&!jsonString.equals(null)){
				JSONArray jsonArray = new JSONArray(jsonString);
					// A missing key or a wrong type throws JSONException and ends the loop.
					// Entries added before it are kept and returned.
					for(int i = 0;i<jsonArray.length();i++){
						FriendInfo friendInfo = new FriendInfo();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// Each of these keys must be present, because getInt, getString and
						// getDouble throw when a key is missing.
						int update_id = jsonObject.getInt("update_id");
						String update_info = jsonObject.getString("update_info");
						String create_on = jsonObject.getString("create_on");
						String ip = jsonObject.getString("ip");
						int user_id = jsonObject.getInt("user_id");
						String update_on = jsonObject.getString("update_on");
						String first_name = jsonObject.getString("first_name");
						String last_name = jsonObject.getString("last_name");
						String esn = jsonObject.getString("esn");
						String picture_url = jsonObject.getString("picture_url");
						double height_cm = jsonObject.getDouble("height_cm");
						double weight_kg = jsonObject.getDouble("weight_kg");
						double height_in = jsonObject.getDouble("height_in");
						double weight_lb = jsonObject.getDouble("weight_lb");
						String date_of_birth = jsonObject.getString("date_of_birth");
						String password = jsonObject.getString("password");
						String email = jsonObject.getString("email");
						String phone = jsonObject.getString("phone");
						String gender = jsonObject.getString("gender");
						// Example: first_name Ann and last_name Lee give the display name "Ann
						// Lee".
						friendInfo.setName(first_name+" "+last_name);
						friendInfo.setTime(create_on);
						friendInfo.setMessage(update_info);
						friendInfo.setPhotoImageURL(picture_url);
						int activityType = jsonObject.getInt("update_type");
						friendInfo.setUpdateType(activityType);
						// The picture is fetched synchronously while parsing; a failed download
						// falls back to the launcher icon.
						friendInfo.setDrawable(new BitmapDrawable(JsonUtils.getBitmap(picture_url, context)));
						// Types other than 1, 2 and 3 keep only the common fields set above.
						switch(activityType){
						case 1:				//run
							// A run needs a map object with distance_mile, distance_m and path.
							// Only distance_m feeds the displayed distance.
							JSONObject map = jsonObject.getJSONObject("map");
							String distance_mile = map.getString("distance_mile");
							String distance_m = map.getString("distance_m");
							String path = map.getString("path");
							// The path text is wrapped as {"path": ...} so it parses as an array;
							// each element must itself be an array whose first two values fill one
							// row of pathPoints.
							String body = "{\"path\":"+path+"}";
							JSONObject pathObject = new JSONObject(body);
							JSONArray pathJsonArray = pathObject.getJSONArray("path");
							// Example: path [[1.5,2.5],[3.0,4.0]] gives {{1.5,2.5},{3.0,4.0}}.
							// Values after the second in an element are ignored.
							double[][] pathPoints =new double[pathJsonArray.length()][2];
							
							for(int j = 0;j<pathJsonArray.length();j++){
								
								double value = pathJsonArray.getJSONArray(j).getDouble(0);
								double value1 = pathJsonArray.getJSONArray(j).getDouble(1);
								pathPoints[j][0] = value;
								pathPoints[j][1] = value1;
								DLog.e("path1>>>>>>>>>>>>>>>>>>>>", value+"");
								DLog.e("path11>>>>>>>>>>>>>>>>>>>>", value1+"");
							}
							friendInfo.setMapData(pathPoints);
							// Meters become kilometers with no rounding: "5230" gives 5.23, shown
							// as "5.23". distance_m must be numeric text, or Double.valueOf throws
							// NumberFormatException, which the JSONException handler does not
							// catch.
							double distance = (Double.valueOf(distance_m))/1000;
							friendInfo.setDistanceTextViewValues(distance+"");
							break;
						case 2:				//daily
							JSONObject daily_medal = jsonObject.getJSONObject("daily_medal");
							int dailyValue = daily_medal.getInt("medal_type");
							// medal_type 0 to 8 selects a daily image; any other value leaves the
							// daily image unset.
							switch(dailyValue){
							case 0:
								friendInfo.setDailyImageId(R.drawable.medals_daily_1k);
								break;
							case 1:
								friendInfo.setDailyImageId(R.drawable.medals_daily_3k);
								break;
							case 2:
								friendInfo.setDailyImageId(R.drawable.medals_daily_5k);
								break;
							case 3:
								friendInfo.setDailyImageId(R.drawable.medals_daily_7k);
								break;
							case 4:
								friendInfo.setDailyImageId(R.drawable.medals_daily_9k);
								break;
							case 5:
								friendInfo.setDailyImageId(R.drawable.medals_daily_11k);
								break;
							case 6:
								friendInfo.setDailyImageId(R.drawable.medals_daily_14k);
								break;
							case 7:
								friendInfo.setDailyImageId(R.drawable.medals_daily_17k);
								break;
							case 8:
								friendInfo.setDailyImageId(R.drawable.medals_daily_20k);
								break;
							}
							break;
						case 3:			//lifetime
							JSONObject life_medal = jsonObject.getJSONObject("life_medal");
							int lifetimeValue = life_medal.getInt("medal_type");
							// medal_type 0 to 17 selects a lifetime image; any other value leaves
							// the lifetime image unset.
							switch(lifetimeValue){
							case 0:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_10k);
								break;
							case 1:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_20k);
								break;
							case 2:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_30k);
								break;
							case 3:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_50k);
								break;
							case 4:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_70k);
								break;
							case 5:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_90k);
								break;
							case 6:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_100k);
								break;
							case 7:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_150k);
								break;
							case 8:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_200k);
								break;
							case 9:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_300k);
								break;
							case 10:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_500k);
								break;
							case 11:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_800k);
								break;
							case 12:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_1000k);
								break;
							case 13:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_2000k);
								break;
							case 14:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_3000k);
								break;
							case 15:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_5000k);
								break;
							case 16:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_7000k);
								break;
							case 17:
								friendInfo.setLifeTimeImageId(R.drawable.medals_lifetime_10000k);
								break;
							}
							break;
						}
						friendInfos.add(friendInfo);
					}
			}else{
				FriendInfo friendInfo = new FriendInfo();
				friendInfo.setName("Sample Person");
				friendInfo.setMessage("Sample Person");
				friendInfo.setTime("Sample Person");
				friendInfo.setDrawable(null);
				friendInfos.add(friendInfo);
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return friendInfos;
	}
	
	public static Bitmap getBitmap(String url,Context context){
		// Looks in memory first, then on disk, then over the network, and stops at the first hit.
		Bitmap bitmap=memoryCache.getBitmapFromCache(url);
		if (bitmap == null) {
			bitmap = fileCache.getImage(url);
			if (bitmap == null) {
				bitmap = ImageGetFromHttp.downloadBitmap(url);
				if (bitmap != null) {
					// Saved to disk and then to memory, so the next call for this URL hits memory.
					// A failed download is cached nowhere, so the same URL is tried again next
					// time.
					fileCache.saveBitmap(bitmap, url);
					memoryCache.addBitmapToCache(url, bitmap);
				} else {
					// Fallback image from the core module's resources.
					bitmap = BitmapFactory.decodeResource(context.getResources(),com.cynerix.newco.core.R.drawable.ic_launcher);
				}
			} else {
				// A disk hit is copied into memory so later lookups skip the file cache.
				memoryCache.addBitmapToCache(url, bitmap);
			}
		}
		return bitmap;
	}
	
	public static String returnHttpResult(String url,Context context){
		StringBuilder  result= new StringBuilder();
		try {
			URL url1 = new URL(url);
			HttpURLConnection  conn = (HttpURLConnection)url1.openConnection();
			conn.setRequestMethod("GET");
			// Any status other than 200 disconnects, shows the httptitle/httpmessage alert on the
			// given context and returns "". Example: a 404 gives that alert and "".
			if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK){
				conn.disconnect();
				UIUtils.showAlert(R.string.httptitle, R.string.httpmessage, context);
				return "";
			}
			// Body lines are joined without line breaks. An IOException returns "" without an
			// alert.
			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
			String output ;
			while((output=br.readLine())!=null){
				result.append(output);				
			}
			br.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return result.toString();
	}
}
