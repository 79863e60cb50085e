/*
 * Shows the user's Facebook friends, fetched through the Facebook SDK with a token kept in shared
 * preferences, merges new ones into a local database, sorts them and hands them to a list adapter.
 * From the list, the invite button either sends a game request to one chosen friend who has the
 * app and opens the board on success, or posts an invitation photo to every friend marked as
 * selected. Three AsyncTasks do the network work off the UI thread, each behind a progress dialog.
 * They share the activity's preferences, adapter and the static checkedInt row position. Logout
 * clears the session and the stored token, then closes the screen.
 */
package com.priteren.reversi.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.priteren.reversi.R;
import com.priteren.reversi.activities.adapters.FriendsAdapter;
import com.priteren.reversi.db.TwoPlayerHelper;
import com.priteren.reversi.http.HttpConnection;
import com.priteren.reversi.pojo.MyGraphUser;
import com.priteren.reversi.utils.Logger;
import com.priteren.reversi.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class FriendsListActivity extends Activity {

	public final String TAG = "FriendsListActivity";
	private Button logoutButton;
	private ListView friendsListView;
	private FriendsAdapter adapter;
	/**
	 * Filled by GetFriendsList on its background thread, with one entry per friend in reply order
	 * before sorting.
	 */
	private MyGraphUser[] facebookFriendsArray = null;
	private SharedPreferences preferences;
	/**
	 * Keys are row positions in the built layout and values the friend shown at that row;
	 * positions held by a 0 in friendsInstalledApps have no key.
	 */
	private HashMap<Integer, MyGraphUser> friendsDetails;
	/**
	 * One entry per row: a 0 opens each installed or not-installed group, then a 1 follows for
	 * each friend in that group.
	 */
	private LinkedList<Integer> friendsInstalledApps;
	private Button inviteButton;
	/**
	 * Position of the single chosen row in friendsListView, or -1 when there is none. It is
	 * static, so it outlives one instance; onDestroy resets it so the next screen starts with no
	 * choice.
	 */
	public static int checkedInt = -1;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		checkedInt = -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The platform requires window features to be requested before setContentView; calling it
		// later throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.friends_list_layout);
		
		try {
			friendsListView = (ListView)findViewById(R.id.friends_list);
			inviteButton = (Button)findViewById(R.id.invite_button);
			logoutButton = (Button)findViewById(R.id.logout_button);
			preferences = PreferenceManager
					.getDefaultSharedPreferences(this);

			// The friends load starts only when a connection is found; otherwise a message is
			// shown and the screen closes itself.
			if (Utils.checkInternetConnection(this)) {
				new GetFriendsList().execute();
			} else {
				Toast toast = Toast.makeText(this, "No Internet Connection",
						1500);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				try {
					// The Handler is created on the UI thread, so finish runs there; the 1600 ms
					// delay lets the toast appear before the screen closes.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								finish();
							} catch (Exception e) {
								Logger.logException(TAG, e);
							}

						}
					}, 1600);

				} catch (Exception e) {
					Logger.logException(TAG, e);
				}
			}

			logoutButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Logout work runs off the UI thread. finish is in the finally block, so
						// the screen closes even if clearing the session throws.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								try {
									Session.getActiveSession()
											.closeAndClearTokenInformation();
									Session.setActiveSession(null);
									// access_token is the key GetFriendsList reads to rebuild the
									// session, so once it is removed the next load starts with no
									// stored token.
									preferences.edit().remove("access_token").commit();
									preferences.edit().remove("access_expires").commit();
								} catch (Exception e) {
									Logger.logException(TAG, e);
								} finally {
									finish();
								}
								return null;
							}

							protected void onPostExecute(Void result) {
								super.onPostExecute(result);

							}
						}.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			inviteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						MyGraphUser selectedUser = null;
						// A chosen row takes priority: when checkedInt yields a user, only that
						// friend is handled and the multi-select invitation is skipped.
						if (checkedInt != -1) {
							selectedUser = (MyGraphUser) friendsListView
									.getItemAtPosition(checkedInt);
						}

						if (selectedUser != null) {

							try {
								// A chosen friend without the app gets no action at all; only
								// installed friends can receive a game request.
								if (selectedUser.isInstalled()) {
									if (Utils
											.checkInternetConnection(FriendsListActivity.this)) {
										try {
											// Request fields for the game server: the sender id
											// from preferences (empty text if never stored), this
											// device's id, the receiver id and three game
											// settings. Their defaults are black disc, revolution
											// false and grid 8; revolution turned on is sent as
											// the text true.
											HashMap<String, String> parameter = new HashMap<String, String>();
											parameter.put("sender_fb_id",
													preferences.getString(
															"user_fb_id", ""));
											parameter.put("sender_udid_id",
													HttpConnection.UDID_VALUE);
											parameter.put("receiver_fb_id",
													selectedUser.getId());
											parameter.put("game_disk_type",
													preferences.getString(
															"prefDiskColor",
															"black"));

											parameter
													.put("game_revolution_mode",
															String.valueOf(preferences
																	.getBoolean(
																			"prefRevolution",
																			false)));
											parameter.put("game_grid",
													preferences.getString(
															"prefGridSize", "8"));

											new SendGameRequest(parameter)
													.execute();
										} catch (Exception e) {
											Logger.logException(TAG, e);
										}
									} else {

										Toast toast = Toast
												.makeText(
														FriendsListActivity.this,
														"You need Internet connection to play Reversi with your friends",
														Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								}
							} catch (Exception e) {
								Logger.logException(TAG, e);
							}

						} else {
							// With no chosen row, every adapter item marked selected is collected,
							// and all of them get the wall invitation in one batch.
							try {
								ArrayList<MyGraphUser> selectedUsersList = new ArrayList<MyGraphUser>();
								for (int index = 0; index < adapter.getCount(); index++) {
									MyGraphUser tempUser = (MyGraphUser) adapter
											.getItem(index);
									if (tempUser != null) {
										if (tempUser.isSelected()) {
											selectedUsersList.add(tempUser);
										}
									}
								}
								// An empty selection sends nothing and only prompts the user.
								if (selectedUsersList.size() > 0) {
									if (Utils
											.checkInternetConnection(FriendsListActivity.this)) {
										new PostToFacebook(selectedUsersList)
												.execute();
									} else {
										Toast toast = Toast.makeText(
												FriendsListActivity.this,
												"No Internet Connection", Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								} else {
									Toast toast = Toast.makeText(
											FriendsListActivity.this,
											"Please select friends to invite",
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							} catch (Exception e) {
								Logger.logException(TAG, e);
							}
						}
					} catch (Exception e) {
						Logger.logException(TAG, e);
					}

				}
			});
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Passed to session.open in GetFriendsList; it only logs whether the session ended up opened
	 * or closed.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		try {
			if (state.isOpened()) {
				Logger.logData(TAG, "Logged in...");
			} else if (state.isClosed()) {
				Logger.logData(TAG, "Logged out...");
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}
	
	/**
	 * Started once from onCreate. The dialog shows first, the fetch and the database update run in
	 * the background, and onPostExecute attaches the adapter built there. Cancelling the dialog
	 * closes the whole screen.
	 */
	public class GetFriendsList extends AsyncTask<Void, Void, Void> {

		Request friendsRequest;
		Response response;
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(FriendsListActivity.this);
			progress.setTitle("");
			progress.setMessage("Requesting...");
			progress.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The saved token, or null if none is stored, is wrapped with three publish
				// permissions. The session is opened with it only when it is neither open nor
				// opening, so an existing session is reused as is.
				String access_token = preferences.getString("access_token",
						null);
				Session session = Session.getActiveSession();
				if (session == null) {
					session = new Session(getApplicationContext());
				}
				AccessToken accessToken = AccessToken
						.createFromExistingAccessToken(
								access_token,
								null,
								null,
								null,
								Arrays.asList("publish_checkins",
										"publish_actions", "publish_stream"));

				if (!session.isOpened() && !(session.getState() == SessionState.OPENING)) {
					session.open(accessToken, statusCallback);
				}

				friendsRequest = createRequest(session);
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}

			try {
				try {
					// executeAndWait blocks this background thread until the Graph reply arrives.
					response = Request.executeAndWait(friendsRequest);
				} catch (Exception e1) {
					Logger.logException(TAG, e1);
				}
				try {
					// A reply carrying an error skips all list building, so adapter is never
					// assigned and onPostExecute attaches nothing new.
					if (response.getError() == null) {
						List<GraphUser> friends = getResults(response);

						facebookFriendsArray = new MyGraphUser[friends.size()];
						TwoPlayerHelper twoPlayerHelper = new TwoPlayerHelper(
								FriendsListActivity.this);
						twoPlayerHelper.open();
						// IDs already saved in the local friends table, read from column 0, decide
						// below which friends are new.
						Cursor friendsCursor = twoPlayerHelper.getFriendsList();
						ArrayList<String> friendsID = new ArrayList<String>();
						if (friendsCursor != null) {
							while (!(friendsCursor.isAfterLast())) {
								friendsID.add(friendsCursor.getString(0));
								friendsCursor.moveToNext();
							}
							friendsCursor.close();
						}

						try {
							for (int i = 0; i < friends.size(); i++) {
								GraphUser tempGraphUser = friends.get(i);
								facebookFriendsArray[i] = new MyGraphUser();
								// The picture property is read as an object holding data.url; that
								// one URL is both shown in the list and stored in the database.
								JSONObject picture = (JSONObject) tempGraphUser
										.getProperty("picture");
								facebookFriendsArray[i].setName(tempGraphUser
										.getName());
								facebookFriendsArray[i].setId(String
										.valueOf(tempGraphUser.getId()));

								facebookFriendsArray[i]
										.setUrl(picture.getJSONObject("data")
												.getString("url"));

								// A missing installed property counts as not installed.
								facebookFriendsArray[i]
										.setInstalled(tempGraphUser
												.getProperty("installed") != null ? (Boolean) tempGraphUser
												.getProperty("installed")
												: false);

								// String.valueOf turns a missing username into the text null, and
								// that same text is what gets stored in the database below.
								facebookFriendsArray[i].setUsername(String.valueOf(tempGraphUser.getProperty("username")));
								
								facebookFriendsArray[i].setFirstName(tempGraphUser.getFirstName());
								
								facebookFriendsArray[i].setLastName(tempGraphUser.getLastName());
								
								// store friends not yet known to the local database
								if (!friendsID.contains(String.valueOf(tempGraphUser
										.getId()))) {
									
									// Only ids not already in the table are inserted, so reopening
									// the screen adds no second row for a known friend.
									twoPlayerHelper.addFriend(String.valueOf(tempGraphUser
											.getId()), String.valueOf(tempGraphUser.getProperty("username")), tempGraphUser.getFirstName(), tempGraphUser.getLastName(), picture.getJSONObject("data")
											.getString("url"));
								}
							}
						} catch (Exception e) {
							Logger.logException(TAG, e);
						}
						// The helper is closed after the loop even when the loop throws, because
						// that exception is caught inside.
						twoPlayerHelper.close();

						ArrayList<MyGraphUser> facebookFriendsArrayList = new ArrayList<MyGraphUser>();

						for (int index = 0; index < facebookFriendsArray.length; index++) {
							facebookFriendsArrayList
									.add(facebookFriendsArray[index]);
						}
						// Name order is set first, ignoring case, so the next sort, which is
						// stable, keeps it inside each group.
						Collections.sort(facebookFriendsArrayList,
								new Comparator<MyGraphUser>() {

									@Override
									public int compare(MyGraphUser lhs,
											MyGraphUser rhs) {

										return lhs
												.getName()
												.compareToIgnoreCase(
														rhs.getName());
									}
								});

						// friends who have the app installed come first
						Collections.sort(facebookFriendsArrayList,
								new Comparator<MyGraphUser>() {

									@Override
									public int compare(MyGraphUser lhs,
											MyGraphUser rhs) {
										// Compares the texts true and false. true against false
										// gives a positive number, which -1 turns negative, so
										// installed friends come first. Collections.sort is
										// stable, so each group keeps the name order from the sort
										// above.
										return String
												.valueOf(lhs.isInstalled())
												.compareToIgnoreCase(
														String.valueOf(rhs
																.isInstalled()))
												* (-1);
									}
								});

						friendsInstalledApps = new LinkedList<Integer>();
						friendsDetails = new HashMap<Integer, MyGraphUser>();
						
						int count = 0;
						// A 0 is added before the first friend and wherever installed changes, and
						// each friend takes the next position as its key. Example with A and B
						// installed and C not: A adds 0,1 and gets key 1; B adds 1 and gets key 2;
						// C adds 0,1 and gets key 4. That gives [0,1,1,0,1] and keys 1, 2 and 4.
						for (int index = 0; index < facebookFriendsArrayList
								.size(); index++) {
							if (index == 0) {
								friendsInstalledApps.add(0);
								friendsInstalledApps.add(1);
								count++;
								friendsDetails
										.put(count, facebookFriendsArrayList
												.get(index));
								count++;
							} else if (facebookFriendsArrayList.get(index)
									.isInstalled() == facebookFriendsArrayList
									.get(index - 1).isInstalled()) {
								friendsInstalledApps.add(1);
								friendsDetails
										.put(count, facebookFriendsArrayList
												.get(index));
								count++;
							} else {
								friendsInstalledApps.add(0);
								friendsInstalledApps.add(1);
								count++;
								friendsDetails
										.put(count, facebookFriendsArrayList
												.get(index));
								count++;
							}
						}
						
						try {
							// The adapter is only built here; it is attached to the list in
							// onPostExecute, which runs on the UI thread.
							adapter = new FriendsAdapter(
									FriendsListActivity.this,
									R.layout.friends_list_layout,
									facebookFriendsArrayList, friendsListView,
									friendsDetails, friendsInstalledApps);
						} catch (Exception e) {
							Logger.logException(TAG, e);
						}

					} else {
						System.err.println(response.getError());
					}
				} catch (Exception e) {
					Logger.logException(TAG, e);
				}

			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				// The adapter is attached before the dialog is dismissed, so the list is in place
				// when the dialog goes away.
				friendsListView.setAdapter(adapter);
				if (progress.isShowing()) {
					progress.dismiss();
				}
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
	}

	/**
	 * Views the reply as a multi-result, takes its data array and presents each entry as a
	 * GraphUser, one per friend in the reply.
	 */
	private List<GraphUser> getResults(Response response) {
		GraphObjectList<GraphObject> data = null;
		try {
			GraphMultiResult multiResult = response
					.getGraphObjectAs(GraphMultiResult.class);
			data = multiResult.getData();
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return data.castToListOf(GraphUser.class);
	}

	/**
	 * The Graph path is the stored user id, or me when none is stored, plus /friends, for example
	 * me/friends?fields=installed. The fields parameter then lists eight names joined by commas,
	 * in HashSet order, which is unspecified. If anything throws, the failure is logged and the
	 * request returned may be null.
	 */
	private Request createRequest(Session session) {
		Request request = null;
		try {
			request = Request.newGraphPathRequest(session,
					preferences.getString("user_fb_id", "me")
							+ "/friends?fields=installed", null);
			Set<String> fields = new HashSet<String>();
			String[] requiredFields = new String[] { "id", "name", "installed",
					"picture", "username", "email", "first_name", "last_name" };
			fields.addAll(Arrays.asList(requiredFields));

			Bundle parameters = request.getParameters();
			parameters.putString("fields", TextUtils.join(",", fields));
			request.setParameters(parameters);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return request;
	}

	/**
	 * Posts an invitation photo to each selected friend as one request batch. The list comes from
	 * the invite handler. The image is read and the batch is sent in doInBackground, and
	 * onPostExecute reports the outcome and clears the selections.
	 */
	public class PostToFacebook extends AsyncTask<Void, Void, Void> {

		RequestAsyncTask req = null;
		ArrayList<MyGraphUser> mSelectedUsersList = new ArrayList<MyGraphUser>();
		RequestBatch requestBatch = new RequestBatch();
		List<Response> responses;
		ProgressDialog progress;

		public PostToFacebook(ArrayList<MyGraphUser> selectedUsersList) {
			this.mSelectedUsersList = selectedUsersList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(FriendsListActivity.this);
			progress.setTitle("");
			progress.setMessage("Posting to Facebook...");
			progress.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Once the task is cancelled, onPostExecute is not called, and a batch that
					// doInBackground has not started sending is not sent.
					cancel(true);
				}
			});
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				byte[] imageData = null;
				// Reads the bundled reversi_image drawable through an android.resource URI, in
				// chunks of up to 1 MiB. If reading fails, imageData stays null.
				Uri uri = Uri.parse("android.resource://com.priteren.reversi/drawable/reversi_image");
				InputStream is = getContentResolver().openInputStream(uri);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				try {
					byte[] buffer = new byte[1024 * 1024];
					int length;
					while ((length = is.read(buffer, 0, 1024 * 1024)) != -1) {
						baos.write(buffer, 0, length);
					}
					buffer = baos.toByteArray();
					baos.close();
					is.close();
					imageData = buffer;
				} catch (Exception e) {
					Logger.logException(TAG, e);
				}

				try {
					Session session = Session.getActiveSession();
					// When no session is active, a new session is created and used in its place.
					if (session == null) {
						session = new Session(getApplicationContext());
					}

					// One POST to the friend's id plus /photos for each selected friend. Each
					// carries a message addressed by first and last name, plus the same image
					// bytes as source; the callback only prints.
					for (int index = 0; index < mSelectedUsersList.size(); index++) {
						Bundle bundle = new Bundle();
						bundle.putString(
								"message",
								"Hey "
										+ mSelectedUsersList.get(index)
												.getFirstName()
										+ " "
										+ mSelectedUsersList.get(index)
												.getLastName()
										+ ", I have been playing eReversi game. I invite you to play the the game with me & challenge you to beat me. You can download the game from http://app.example/download");
						bundle.putByteArray("source", imageData);

						requestBatch
								.add(new Request(
										session,
										mSelectedUsersList.get(index).getId()
												+ "/photos",
										bundle,
										HttpMethod.POST,
										new Request.Callback() {
											@Override
											public void onCompleted(
													Response response) {
												System.err.println("Shared");
											}
										}));
					}
					// Sent here, off the UI thread, and waited for
					if (!requestBatch.isEmpty() && !isCancelled())
						responses = requestBatch.executeAndWait();
				} catch (Exception e) {
					Logger.logException(TAG, e);
				}
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				// An empty batch means no requests were built, so no toast is shown and only the
				// finally block acts.
				if (!(requestBatch.isEmpty())) {

					Toast toast = null;
					// Any request whose result text carries the service error marks the entire
					// batch as failed, and so does a batch that was not sent.
					String tempString = String.valueOf(responses);
					if (responses == null || tempString
							.contains("FacebookServiceErrorException: ")) {
						toast = Toast
								.makeText(
										FriendsListActivity.this,
										"Oops there was a problem posting.Please try again",
										Toast.LENGTH_LONG);
					} else {
						toast = Toast.makeText(FriendsListActivity.this,
								"Posted on Friends' Wall", Toast.LENGTH_LONG);
					}

					toast.setGravity(Gravity.CENTER, 0, 0);
					if (progress.isShowing()) {
						progress.dismiss();
					}
					toast.show();
					adapter.removeChecks();
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				Logger.logException(TAG, e);
			} finally {
				// This runs even when the batch is empty or posting threw, so the progress is
				// always dismissed and checks are always cleared. On success they are cleared twice.
				if (progress.isShowing()) {
					progress.dismiss();
				}
				adapter.removeChecks();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sends one game request to the game server for the chosen friend. On success the board opens
	 * for that match. Cancelling the dialog cancels the task, which skips onPostExecute and runs
	 * onCancelled instead.
	 */
	public class SendGameRequest extends AsyncTask<Void, Void, Void> {

		com.priteren.reversi.pojo.Response response;
		ProgressDialog progress;
		HashMap<String, String> mParameters = new HashMap<String, String>();

		public SendGameRequest(HashMap<String, String> parameter) {
			this.mParameters = parameter;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(FriendsListActivity.this);
			progress.setTitle("");
			progress.setMessage("Sending request...");
			progress.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					 // cancel(true) also interrupts the background thread if the request is still
					 // in progress.
					 cancel(true);
				}
			});

			progress.show();
		}

		// waits up to 30 seconds for the pending request's reply, then reports it as rejected
		@Override
		protected void onCancelled() {
			super.onCancelled();
			try {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							long startingTime = System.currentTimeMillis();
							while (response.isSuccess() == 0
									&& System.currentTimeMillis() - startingTime <= 30000)
								;

							// The game id comes from the first element of the reply's game request
							// data. The rejection is sent with this device's id as sender and
							// rejected set to 1, with the receiver's device id left null.
							String gameID = response.getGame_request_data()[0]
									.getGame_req_id();

							response = new com.priteren.reversi.pojo.Response();
							HttpConnection httpConnection = new HttpConnection();

							HashMap<String, String> parameter = new HashMap<String, String>();

							parameter.put("game_req_id", gameID);
							parameter.put("receiver_fb_id",
									mParameters.get("receiver_fb_id"));

							parameter.put("sender_fb_id", preferences
									.getString("user_fb_id", null));

							parameter.put("sender_udid_id",
									HttpConnection.UDID_VALUE);

							// The receiver's device id is not known here, so it is sent as null.
							parameter.put("receiver_udid_id", null);
							parameter.put("rejected", "1");
							
							httpConnection.sendGameRequestStatus(parameter);

						} catch (Exception e) {
							Logger.logException(TAG, e);
						}
						return null;
					}

				}.execute();
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Replaces the response field set earlier; onCancelled polls this same field from
				// another task.
				response = new com.priteren.reversi.pojo.Response();
				HttpConnection httpConnection = new HttpConnection();
				response = httpConnection.sendGameRequest(mParameters);
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A getSuccess of 1 means the request was accepted. The Board gets colour -1, the
			// receiver id and the new game request id, and this screen finishes. Any other value
			// only closes the dialog.
			if (response.getSuccess() == 1) {
				try {
					Intent intent = new Intent(FriendsListActivity.this,
							Board.class);
					intent.putExtra("color", -1);
					intent.putExtra("receiver_fb_id",
							mParameters.get("receiver_fb_id"));
					intent.putExtra("game_req_id", response
							.getGame_request_data()[0].getGame_req_id());
					startActivity(intent);
					finish();
				} catch (Exception e) {
					Logger.logException(TAG, e);
				}
			}
			
			// The dialog is dismissed in both cases, after the board has been started on success.
			if(progress.isShowing()){
				progress.dismiss();
			}
		}
	}
}
