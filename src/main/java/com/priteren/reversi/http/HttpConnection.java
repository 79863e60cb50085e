/*
 * Sends API calls to the game server as form POSTs and turns the replies into Response objects.
 * Each public method passes its parameter map and an endpoint path to sendRequest. sendRequest
 * converts the map to JSON through JSONParser.getJSONObject, Base64-encodes it, and posts it as
 * the form field "jsondata" to the server URL plus that path. It then reads the reply body into a
 * Response. When that Response has success 1, the public method replaces it with a Response that
 * Gson parses from the body text.
 */
package com.priteren.reversi.http;

import android.util.Base64;

import com.priteren.reversi.pojo.Response;
import com.priteren.reversi.utils.Logger;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class HttpConnection {

	public static final String CONNECTION_INTERNAL_SERVER_ERROR		 = "Internal server error";
	private static final String TAG 	= "HttpConnection";
	/**
	 * Read from the system property "reversi.server.url", or the default if the property is unset.
	 * Endpoint paths are appended with no separator, so the base must end in "/": "user/register"
	 * gives ".../api/user/register".
	 */
	private static final String CONNECTION_URL = System.getProperty("reversi.server.url", "http://game-server.example/game/index.php/api/");
	
	private static final String METHOD_REGISTER = "user/register";
	private static final String METHOD_REGISTER_FBID = "user/registerFBID";
	private static final String METHOD_GAME_REQUEST = "game/gameRequest";
	private static final String METHOD_GAME_REQUEST_STATUS = "game/gameRequestStatus";
	private static final String METHOD_GAME_MOVE = "game/gameMove";
	private static final String METHOD_GAME_MOVE_STATUS = "game/gameMoveStatus";
	private static final String METHOD_GAME_SCORE = "game/gameScore";
	private static final String METHOD_GAME_TERMINATE = "game/gameTerminate";
	private static final String METHOD_NOTIFICATION_UPDATE = "notification/notificationUpdate";
	
	public static String UDID_VALUE 			= null;
	public static String FACEBOOK_ID_VALUE 		= null;

	
	/**
	 * A new client is assigned on each sendRequest call, so this field only ever holds the client
	 * of the latest request.
	 */
	private HttpClient httpclient;

	/**
	 * Never throws: any exception is logged and the Response built so far is returned. Success is
	 * set to 1 only for HTTP 200 with a readable body. Any other status sets success 0 and the
	 * internal server error reason, and keeps the body in responseString.
	 */
	private Response sendRequest(HashMap<String, String> parameter,String methodName) {
		Response response = new Response();
		StringBuffer stb = new StringBuffer();
		try {

			httpclient = new DefaultHttpClient();
			// With an empty map nothing is sent, and the returned Response is the fresh one with
			// no fields set.
			if (parameter.size() > 0) {
				Logger.logData(TAG, CONNECTION_URL + methodName);
				Logger.logData(TAG, parameter.toString());
				JSONObject jsonobj 		= JSONParser.getJSONObject(parameter);
				StringBuffer encodedData 	= encodeData(jsonobj);
				HttpPost post 				= getPostObject(methodName,encodedData);
				HttpParams params 			= httpclient.getParams();
				// Both limits are 30000 ms (30 seconds), one for connecting and one for waiting on
				// data. They are set on the client params before execute, so this request uses
				// them.
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				HttpResponse httpResponse 	= httpclient.execute(post);
				if (httpResponse != null) {
					// Only exactly 200 counts as success; other 2xx codes such as 201 go to the
					// failure branch.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

						InputStream inputStream = httpResponse.getEntity()
								.getContent();

						if (inputStream != null) {
							BufferedReader br = new BufferedReader(
									new InputStreamReader(inputStream));
							String readedString = null;
							// readLine drops line breaks, so a body "{\n\"a\":1\n}" is stored as
							// "{\"a\":1}"; JSON still parses the same.
							while ((readedString = br.readLine()) != null) {
								stb.append(readedString);
							}
							Logger.logData(TAG, stb.toString());
							response.setSuccess(1);
							response.setResponseString(stb.toString());
						}

					} else {
						// Failure and reason are set before the body is read, so the Response
						// already marks the failure even if reading the error body throws.
						response.setSuccess(0);
						response.setReason(CONNECTION_INTERNAL_SERVER_ERROR);
						InputStream inputStream = httpResponse.getEntity().getContent();
						if (inputStream != null) {
							BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
							String readedString = null;
							while ((readedString = br.readLine()) != null) {
								stb.append(readedString);
							}
							Logger.logData(TAG, stb.toString());
							response.setResponseString(stb.toString());
						}
					}
				}

			}
			// This client is used once, so its connections are released here
			httpclient.getConnectionManager().shutdown();

		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return response;
	}
	
	/**
	 * Convert JSON object into an Base64 String
	 * @param json : JSONObject of data which is to be converted
	 *             into  Base64 String 
	 * @return : encoded string
	 */
	private static StringBuffer encodeData(JSONObject json)
	{
		StringBuffer encodedData = new StringBuffer();
		// The JSON text becomes bytes in the platform default charset. Android's Base64.DEFAULT
		// wraps the output with newlines, which the form encoding later escapes.
		encodedData.append(new String(Base64.encode(json.toString().getBytes(),Base64.DEFAULT)));
		return encodedData;
	}
	
	
	/**
	 * Prepare the httpPost object to be served.
	 * @param functionName : API method appended to the server URL
	 * @param encodedData : data which is to be sent on the server.
	 * @return HttpPost object, or null if the entity could not be built
	 */
	private static HttpPost getPostObject(String functionName,StringBuffer encodedData)
	{
		// The path is concatenated onto CONNECTION_URL, so a path like "game/gameMove" must not
		// start with "/".
		HttpPost post = new HttpPost(CONNECTION_URL + functionName);
		post.setHeader("Accept", "application/json");
		post.setHeader("User-Agent", "Apache-HttpClient/4.1 (java 1.5)");
		try
		{
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("jsondata", encodedData.toString()));
			// The form body becomes "jsondata=" plus the Base64 text, with '+', '/', '=' and
			// newlines percent-escaped as UTF-8.
			AbstractHttpEntity ent = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
			ent.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			ent.setContentEncoding("UTF-8");
			post.setEntity(ent);

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// Null signals that the entity could not be built.
			post = null;
		}
		return post;
	}
	
	/**
	 * Register Facebook ID.
	 * @param parameter HashMap containing request parameters
	 */
	public Response registerFacebookID(HashMap<String, String> parameter) {
		// Stays null only if sendRequest itself could not be reached, since sendRequest returns a
		// Response rather than throwing.
		Response response = null;
		try {
			response = sendRequest(parameter, METHOD_REGISTER_FBID);
			// On success the wrapper is replaced by the server's own JSON, so the returned success
			// flag comes from the server's JSON, not the HTTP status. If Gson throws, the wrapper
			// with success 1 and the raw body is returned instead.
			if (response.isSuccess() == 1) {
				Gson gson = new Gson();
				response = gson.fromJson(response.getResponseString(),Response.class);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return response;
	}

	/**
	 * Register the device on GCM.
	 * @param parameter HashMap containing request parameters
	 */
	public Response registerOnGCM(HashMap<String, String> parameter) {
		Response response = null;
		try {
			// Same flow as registerFacebookID, against the user/register endpoint.
			response = sendRequest(parameter, METHOD_REGISTER);
			if (response.isSuccess() == 1) {
				Gson gson = new Gson();
				response = gson.fromJson(response.getResponseString(), Response.class);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return response;
	}
	
	/**
	 * Same send-then-parse flow, posting to game/gameRequest.
	 */
	public Response sendGameRequest(HashMap<String, String> parameter) {
		Response response = null;
		try {
			response = sendRequest(parameter, METHOD_GAME_REQUEST);
			if (response.isSuccess() == 1) {
				Gson gson = new Gson();
				response = gson.fromJson(response.getResponseString(), Response.class);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return response;
	}
	
	/**
	 * Same flow against game/gameRequestStatus; a non-200 reply returns the wrapper with success
	 * 0.
	 */
	public Response sendGameRequestStatus(HashMap<String, String> parameter) {
		Response response = null;
		try {
			response = sendRequest(parameter, METHOD_GAME_REQUEST_STATUS);
			if (response.isSuccess() == 1) {
				Gson gson = new Gson();
				response = gson.fromJson(response.getResponseString(), Response.class);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return response;
	}
	/**
	 * Same flow against game/gameMove.
	 */
	public Response sendGameMove(HashMap<String, String> parameter) {
		Response response = null;
		try {
			response = sendRequest(parameter, METHOD_GAME_MOVE);
			if (response.isSuccess() == 1) {
				Gson gson = new Gson();
				response = gson.fromJson(response.getResponseString(), Response.class);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return response;
	}
	/**
	 * Same flow against game/gameMoveStatus.
	 */
	public Response sendGameMoveStatus(HashMap<String, String> parameter) {
		Response response = null;
		try {
			response = sendRequest(parameter, METHOD_GAME_MOVE_STATUS);
			if (response.isSuccess() == 1) {
				Gson gson = new Gson();
				response = gson.fromJson(response.getResponseString(), Response.class);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return response;
	}
	
	/**
	 * Same flow against game/gameScore.
	 */
	public Response sendGameScore(HashMap<String, String> parameter) {
		Response response = null;
		try {
			response = sendRequest(parameter, METHOD_GAME_SCORE);
			if (response.isSuccess() == 1) {
				Gson gson = new Gson();
				response = gson.fromJson(response.getResponseString(), Response.class);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return response;
	}
	
	/**
	 * Same flow against game/gameTerminate.
	 */
	public Response sendGameTerminate(HashMap<String, String> parameter) {
		Response response = null;
		try {
			response = sendRequest(parameter, METHOD_GAME_TERMINATE);
			if (response.isSuccess() == 1) {
				Gson gson = new Gson();
				response = gson.fromJson(response.getResponseString(), Response.class);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return response;
	}
	/**
	 * Same flow against notification/notificationUpdate; the body is Gson-parsed only when success
	 * is 1.
	 */
	public Response sendNotificationUpdate(HashMap<String, String> parameter) {
		Response response = null;
		try {
			response = sendRequest(parameter, METHOD_NOTIFICATION_UPDATE);
			if (response.isSuccess() == 1) {
				Gson gson = new Gson();
				response = gson.fromJson(response.getResponseString(), Response.class);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return response;
	}
}
