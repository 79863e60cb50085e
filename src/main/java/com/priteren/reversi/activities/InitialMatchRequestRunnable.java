package com.priteren.reversi.activities;

	/**
	 * Sent by the challenger after connecting. The opponent answers with
	 * initialMatchRequestAccepted or initialMatchRequestDenied.
	 */
	class InitialMatchRequestRunnable implements Runnable { 		// I am making an initial match request
	  		@Override
	  		public void run() {
	  			TwoPlayer.mChat.write("initialMatchRequest".getBytes()); 		
	  		}
	  	}
