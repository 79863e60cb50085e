package com.priteren.reversi.http;

import com.priteren.reversi.pojo.Response;
import com.priteren.reversi.utils.Logger;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Parser JSON Data into JAVA object<br>
 * 
 */
/**
 * @desc This class is used to handle all JSON parsing related operations.
 */

public class JSONParser {
	
	private static final String TAG 	= "JSONParser";
	
	/**
	 * Parse http response for network request.We need to check the status whether the request is done successfully or not.
	 * @param response : HttpResponse object which is responded on to the client after getting
	 *                    the server request. 
	 * @return Response which contains the status of the request from the server.
	 */
 	public static Response parseLoginResponse(HttpResponse response)
	{
		InputStream instream = null;
		BufferedReader br    = null;
		Response loginResponse = null;
		try 
		{
			if (response != null) 
			{
				instream = response.getEntity().getContent();
				br = new BufferedReader(new InputStreamReader(instream));
				String readedString = null;
				StringBuffer responseBuffer = new StringBuffer();
				while ((readedString = br.readLine()) != null) {
					responseBuffer.append(readedString);
				}
				try 
				{
					JSONObject json = new JSONObject(responseBuffer.toString());
					// Now parsing the json object
					Gson gson = new Gson();
					loginResponse = gson.fromJson(json.toString(),Response.class);
				}
				catch (Exception e) 
				{
					Logger.logException(TAG, e);
				}
				
				// Streams are closed before a parsed response is returned
				instream.close();
				br.close();
				if (loginResponse != null) 
				{
					return loginResponse;
				}
			}
		} 
		catch (Exception e) 
		{
			Logger.logException(TAG, e);
		}
		return loginResponse;
	}

	/**
	 * Parse http response for network request.We need to check the status whether the request is done successfully or not.
	 * @param response : HttpResponse object which is responded on to the client after getting
	 *                    the server request. 
	 * @return Response which contains the status of the request from the server.
	 */
 	public static Response parseResponse(HttpResponse response)
	{
		InputStream instream = null;
		BufferedReader br    = null;
		Response commonResponse = null;
		try 
		{
			if (response != null) 
			{
				instream = response.getEntity().getContent();
				br = new BufferedReader(new InputStreamReader(instream));
				String readedString = null;
				StringBuffer responseBuffer = new StringBuffer();
				while ((readedString = br.readLine()) != null) {
					responseBuffer.append(readedString);
				}
				try 
				{
					JSONObject json = new JSONObject(responseBuffer.toString());
					// Now parsing the json object
					Gson gson = new Gson();
					commonResponse = gson.fromJson(json.toString(),Response.class);
				}
				catch (Exception e) 
				{
					Logger.logException(TAG, e);
				}
				
				// Streams are closed before a parsed response is returned
				instream.close();
				br.close();
				if (commonResponse != null) 
				{
					return commonResponse;
				}
			}
		} 
		catch (Exception e) 
		{
			Logger.logException(TAG, e);
		}
		return commonResponse;
	}
	
	/**
	 * Prepare JSONObject from Map.
	 * @param data : Map contains key value pair to be converted into JSONObject
	 * @return : JSONObject containing all data.
	 */
	public static JSONObject getJSONObject(Map<String, String> data)
	{
		JSONObject jdata;
		 try
		 {
			 jdata = new JSONObject();
			 Set<String> set = data.keySet();
			 for (String str : set)
			 {
				 jdata.put(str, data.get(str));
			 }
			 return jdata;
		 }
		 catch(Exception e)
		 {
			 Logger.logException(TAG, e);
			 return null;
		 }		
	}
	
}
