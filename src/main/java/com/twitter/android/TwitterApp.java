/*
 * Wraps a twitter4j client built from the caller's consumer key and secret, with endpoints made
 * from two system properties that have defaults. Sign-in uses two background threads. authorize
 * fetches a request token and hands the login page to the UI thread. The WebView callback then
 * trades the verifier for an access token and stores it in the private preferences file "twitter".
 * The constructor reloads a stored token, so a client built after a successful sign-in can post
 * through updateStatus without logging in again. Outcomes reach the caller only through the
 * listener, so setListener has to come before authorize.
 */
package com.twitter.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priteren.reversi.utils.Logger;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs in to Twitter with OAuth (a request token, the login page in a dialog's WebView, the
 * verifier its callback carries, then the access token, kept in preferences) and posts statuses.
 * The addresses are the system properties "twitter.oauth.url" and "twitter.rest.url".
 */
public class TwitterApp {

	/**
	 * Receives the sign-in outcome on the UI thread: onComplete with an empty string on success,
	 * onError with the exception message on failure.
	 */
	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	/**
	 * The callback passed when asking for the request token; the login page's redirect to this
	 * address is what ends the login in showLoginDialog.
	 */
	static final String CALLBACK_URL = "twitterapp://connect";
	private static final String TAG = "TwitterApp";

	private final Activity mContext;
	private final Twitter mTwitter;
	private final SharedPreferences mPreferences;
	private TwDialogListener mListener;
	private RequestToken mRequestToken;
	/**
	 * The authorization page prefix; the request token is appended to it to form the page the
	 * dialog loads.
	 */
	private final String mAuthorizeUrl;

	public TwitterApp(Activity context, String consumerKey, String secretKey) {
		mContext = context;
		String oauth = System.getProperty("twitter.oauth.url", "https://api.twitter.com/oauth/");
		// Each endpoint is the OAuth base plus a fixed suffix, so a base given through the
		// property must end with a slash, as the default does.
		ConfigurationBuilder builder = new ConfigurationBuilder().setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(secretKey).setOAuthRequestTokenURL(oauth + "request_token")
				.setOAuthAuthorizationURL(oauth + "authorize").setOAuthAccessTokenURL(oauth + "access_token")
				.setRestBaseURL(System.getProperty("twitter.rest.url", "https://api.twitter.com/1.1/"));
		mTwitter = new TwitterFactory(builder.build()).getInstance();
		mAuthorizeUrl = oauth + "authorize?oauth_token=";
		mPreferences = context.getSharedPreferences("twitter", Context.MODE_PRIVATE);
		// A token saved by an earlier sign-in is reattached here, so hasAccessToken and
		// updateStatus work without a new login.
		String token = mPreferences.getString("access_token", null);
		if (token != null) {
			mTwitter.setOAuthAccessToken(new AccessToken(token, mPreferences.getString("access_token_secret", null)));
		}
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	/**
	 * Reads the saved preference rather than the client, so the answer matches what a newly built
	 * TwitterApp would load.
	 */
	public boolean hasAccessToken() {
		return mPreferences.getString("access_token", null) != null;
	}

	public void resetAccessToken() {
		// Clearing the whole file removes both the token and its secret. The client is reset as
		// well, so later posts are not signed with the old token.
		mPreferences.edit().clear().commit();
		mTwitter.setOAuthAccessToken(null);
	}

	/** Gets a request token in the background, then opens the login page in a dialog. */
	public void authorize() {
		new Thread() {
			public void run() {
				try {
					// A network call, hence the worker thread. The token is kept in a field
					// because the callback thread needs it to get the access token.
					mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					mContext.runOnUiThread(new Runnable() {
						public void run() {
							showLoginDialog(mAuthorizeUrl + mRequestToken.getToken());
						}
					});
				} catch (Exception e) {
					failed(e);
				}
			}
		}.start();
	}

	private void showLoginDialog(String url) {
		final Dialog dialog = new Dialog(mContext);
		WebView webView = new WebView(mContext);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String address) {
				// Any other address, such as the login form's own pages, loads in the WebView as
				// usual; only the callback redirect is taken over.
				if (!address.startsWith(CALLBACK_URL))
					return false;
				dialog.dismiss();
				// The verifier from the redirect's query, together with the request token, is
				// exchanged for the access token.
				final String verifier = Uri.parse(address).getQueryParameter("oauth_verifier");
				new Thread() {
					public void run() {
						try {
							AccessToken token = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
							// commit writes synchronously on this worker thread and finishes
							// before onComplete is posted, so hasAccessToken is already true when
							// the listener runs.
							mPreferences.edit().putString("access_token", token.getToken())
									.putString("access_token_secret", token.getTokenSecret()).commit();
							mContext.runOnUiThread(new Runnable() {
								public void run() {
									mListener.onComplete("");
								}
							});
						} catch (Exception e) {
							failed(e);
						}
					}
				}.start();
				return true;
			}
		});
		webView.loadUrl(url);
		dialog.setContentView(webView);
		dialog.show();
	}

	/**
	 * Logs the exception, then reports it on the UI thread; String.valueOf turns a null message
	 * into "null" rather than passing null to onError.
	 */
	private void failed(final Exception e) {
		Logger.logException(TAG, e);
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				mListener.onError(String.valueOf(e.getMessage()));
			}
		});
	}

	public Status updateStatus(StatusUpdate status) throws TwitterException {
		return mTwitter.updateStatus(status);
	}
}
