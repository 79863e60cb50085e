package com.priteren.reversi.pojo;

/**
 * A game server answer, as Gson maps it: success 1 or 0, the reason of a failure, and the games or
 * requests the call created. responseString holds the raw body until it is mapped.
 */
public class Response {

	private int success;
	private String reason;
	private String responseString;
	private GameData[] game_data;
	private GameRequestData[] game_request_data;

	public int isSuccess() {
		return success;
	}

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getResponseString() {
		return responseString;
	}

	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}

	public GameData[] getGame_data() {
		return game_data;
	}

	public GameRequestData[] getGame_request_data() {
		return game_request_data;
	}

	public static class GameData {
		private String token;

		public String getToken() {
			return token;
		}
	}

	public static class GameRequestData {
		private String game_req_id;

		public String getGame_req_id() {
			return game_req_id;
		}
	}
}
