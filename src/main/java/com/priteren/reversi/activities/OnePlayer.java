/*
 * Lets a player pick disk color, board size, difficulty, sound and revolution mode before a game,
 * and saves most picks to the default SharedPreferences as soon as they are clicked. onCreate
 * reads the stored picks and looks up the views, then branches on the "multiplayer" intent extra.
 * In single-player mode it repaints the stored picks and hides the start button; in multiplayer
 * mode it hides the level row and relabels start. Each option click plays the selection sound when
 * sound is on, swaps the highlighted images and commits the choice through one shared editor. The
 * start listener turns the static color flags and the two RadioGroups' checked ids into extras for
 * a Board launch, while sendOpponentRequest writes a start message to TwoPlayer.mChat and fills
 * TwoPlayer.indexesArrayList with cell coordinates.
 */
package com.priteren.reversi.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.priteren.reversi.R;
import com.priteren.reversi.utils.AdViewController;
import com.priteren.reversi.utils.Logger;

import java.util.ArrayList;

/**
 *  main screen for player1 :- 
 * 				select disk color (black or white)
 *				select grid Size (6*6, 8*8 or 10*10)
 *				select level (easy, intermidiate or hard)
 *				select sound (on or off)
 *				select revolution mode (on or off)
 */

public class OnePlayer extends Activity {
	/**
	 * Prefix passed to Logger.logException by every catch block in this class, so all failures
	 * from this screen are logged under one tag.
	 */
	private static String EXCEPTION_TAG = "OnePlayer ";
	/**
	 * The color flags are static, so every instance shares them and they outlive a single screen.
	 * The disk click handlers leave at most one of selectBlack and selectWhite true, and the start
	 * listener reads them to pick the player's color. selectRandom is only ever reset to false
	 * here.
	 */
	static boolean selectBlack = false;
	static boolean selectWhite = false;
	static boolean selectRandom = false;
	/**
	 * Static, and overwritten on every onCreate from the intent's "multiplayer" extra, which
	 * defaults to false. It decides whether disk clicks save the color and whether onDestroy
	 * commits.
	 */
	static boolean multiplayer = false;
	/**
	 * Set to "black" or "white" by the disk clicks. sendOpponentRequest compares it with equals,
	 * so before any disk click that call ends in a caught, logged NullPointerException.
	 */
	String color = null;
	/**
	 * Board size read by sendOpponentRequest; it starts at 0.
	 */
	int gridSize = 0;
	ImageView blackDisk, whiteDisk, gridImage6, gridImage8, gridImage10;
	ImageView levelImageBeginner, levelImageNovice, levelImageExpert, soundOn,
			soundOff, revolutionOn, revolutionOff, questionButton;
	TextView gridImage6Text, gridImage8Text, gridImage10Text,
			levelImageBeginnerText, levelImageNoviceText, levelImageExpertText,
			soundOnText, soundOffText, revolutionOnText, revolutionOffText;
	Button start, back, okButton;
	/**
	 * Peer address taken from the TwoPlayer.EXTRA_DEVICE_ADDRESS extra in multiplayer mode; it
	 * stays null in single-player mode.
	 */
	String address;
	/**
	 * Drawable ids of the two coin images, filled in onCreate with black at index 0 and white at
	 * index 1.
	 */
	ArrayList<Integer> diskImages = new ArrayList<Integer>();
	/**
	 * Screen size bucket: the Configuration.screenLayout bits masked with SCREENLAYOUT_SIZE_MASK,
	 * so it holds one of the SCREENLAYOUT_SIZE_* constants.
	 */
	int layoutSize = 0;
	/**
	 * The start listener reads both groups through getCheckedRadioButtonId. Only the option click
	 * handlers call check on them, so the restore step in onCreate leaves their checked state as
	 * the layout set it.
	 */
	RadioGroup selectLevel, selectgrid;
	LinearLayout linear, linearLevel;

	/**
	 * One Ringtone for the bundled selection sound, reused by playSound on every click.
	 */
	Ringtone selectionSound;

	SharedPreferences preferences;
	/**
	 * One editor shared by every handler. Each put is committed right away, so the commits in the
	 * back button and onDestroy only flush whatever is still pending.
	 */
	SharedPreferences.Editor editor;

	/**
	 * Stored picks, read once in onCreate. The sound on/off clicks also update prefSound, so later
	 * clicks follow the new setting at once. The revolution clicks write only to the preferences,
	 * not to prefRevolution.
	 */
	String prefColor, prefGridSize, prefLevel;
	boolean prefSound, prefRevolution;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content; Android throws if
		// this order is reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player1_screen);
		// All the view and preference lookups share one try. If a step throws, the fields after it
		// stay null, and the later blocks log NullPointerExceptions instead of crashing.
		try {
			preferences = PreferenceManager
					.getDefaultSharedPreferences(OnePlayer.this);
			editor = PreferenceManager.getDefaultSharedPreferences(
					OnePlayer.this).edit();

			// These defaults apply on first launch: black disks, 8x8 board, beginner level, sound
			// on and revolution off.
			prefColor = preferences.getString("prefDiskColor", "black");
			prefGridSize = preferences.getString("prefGridSize", "8");
			prefLevel = preferences.getString("prefLevel", "beginner");
			prefSound = preferences.getBoolean("prefSound", true);
			prefRevolution = preferences.getBoolean("prefRevolution",
					false);

			// Container for the banner ad; onResume fills it and onPause empties it.
			linear = (LinearLayout) findViewById(R.id.main_screen_adview);

			layoutSize = getResources().getConfiguration().screenLayout;
			layoutSize = layoutSize & Configuration.SCREENLAYOUT_SIZE_MASK;

			selectionSound = RingtoneManager.getRingtone(OnePlayer.this, Uri
					.parse("android.resource://" + getPackageName() + "/" + R.raw.selection_sound));
			blackDisk = (ImageView) findViewById(R.id.img_black_disk);
			whiteDisk = (ImageView) findViewById(R.id.img_white_disk);
			start = (Button) findViewById(R.id.btn_start_temp);
			back = (Button) findViewById(R.id.btn_back_settings);

			// linearLevel and selectLevel are the same view. The RadioGroup cast works because
			// RadioGroup extends LinearLayout. The LinearLayout handle is used only to hide the
			// row in multiplayer mode.
			linearLevel = (LinearLayout) findViewById(R.id.linear_select_level);
			// The level and grid rows are RadioGroups; their clicks check the chosen image's id
			selectLevel = (RadioGroup) findViewById(R.id.linear_select_level);
			selectgrid = (RadioGroup) findViewById(R.id.radio_grid);
			levelImageBeginner = (ImageView) findViewById(R.id.radio_btn_easy_temp);
			levelImageNovice = (ImageView) findViewById(R.id.radio_btn_intermediate_temp);
			levelImageExpert = (ImageView) findViewById(R.id.radio_btn_hard_temp);
			levelImageBeginnerText = (TextView) findViewById(R.id.radio_btn_easy_temp_text);
			levelImageNoviceText = (TextView) findViewById(R.id.radio_btn_intermediate_temp_text);
			levelImageExpertText = (TextView) findViewById(R.id.radio_btn_hard_temp_text);

			gridImage6 = (ImageView) findViewById(R.id.radio_grid6_temp);
			gridImage8 = (ImageView) findViewById(R.id.radio_grid8_temp);
			gridImage10 = (ImageView) findViewById(R.id.radio_grid10_temp);
			gridImage6Text = (TextView) findViewById(R.id.radio_grid6_temp_text);
			gridImage8Text = (TextView) findViewById(R.id.radio_grid8_temp_text);
			gridImage10Text = (TextView) findViewById(R.id.radio_grid10_temp_text);

			soundOn = (ImageView) findViewById(R.id.radio_sound_on);
			soundOff = (ImageView) findViewById(R.id.radio_sound_off);
			soundOnText = (TextView) findViewById(R.id.radio_sound_on_text);
			soundOffText = (TextView) findViewById(R.id.radio_sound_off_text);

			revolutionOn = (ImageView) findViewById(R.id.radio_revolution_on);
			revolutionOff = (ImageView) findViewById(R.id.radio_revolution_off);
			revolutionOnText = (TextView) findViewById(R.id.radio_revolution_on_text);
			revolutionOffText = (TextView) findViewById(R.id.radio_revolution_off_text);

			questionButton = (ImageView) findViewById(R.id.question_btn);

			// Help dialog for revolution mode. It is built once here and reused on every
			// question-button press. Because it is not cancelable, back presses are ignored and OK
			// is the only way to close it.
			final Dialog dialog = new Dialog(OnePlayer.this,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.revolution_dialog_layout);
			dialog.setCancelable(false);

			okButton = (Button) dialog.findViewById(R.id.revolution_ok_button);
			// OK starts disabled. It is enabled when the question button opens the dialog, and
			// again when the zoom animation ends.
			okButton.setEnabled(false);
			okButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			questionButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {

						okButton.setEnabled(true);
						LinearLayout revolutionModeBackgroundLayout = (LinearLayout) dialog
								.findViewById(R.id.cancel_main_background);

						// The zoom-in animation runs on the dialog's content layout, and the
						// dialog is shown right after, so the animation plays as the dialog
						// appears.
						Animation zAnimation = AnimationUtils.loadAnimation(
								OnePlayer.this, R.anim.z_in_animation);
						zAnimation
								.setAnimationListener(new AnimationListener() {

									public void onAnimationStart(
											Animation animation) {
									}

									public void onAnimationRepeat(
											Animation animation) {
									}

									public void onAnimationEnd(
											Animation animation) {
										try {
											// Enables OK again once the animation finishes. The
											// enable at click time already lets the user dismiss
											// during the animation.
											okButton.setEnabled(true);
										} catch (Exception e) {
											Logger.logException(EXCEPTION_TAG,e);
										}
									}
								});
						revolutionModeBackgroundLayout
								.startAnimation(zAnimation);
						dialog.show();
					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}
				}
			});

			// add disk images in the array
			diskImages.add(R.drawable.imgblackcoins);
			diskImages.add(R.drawable.imgwhcoins);

		} catch (Exception e) {
			Logger.logException(EXCEPTION_TAG,e);
		}

		// make disks clickable and read whether this is a multiplayer game
		try {
			blackDisk.setClickable(true);
			whiteDisk.setClickable(true); 
			// A launch without the extra gets false, so it is treated as single-player.
			multiplayer = getIntent().getBooleanExtra("multiplayer", false);

		} catch (Exception e) {
			Logger.logException(EXCEPTION_TAG,e);
		}

		// In multiplayer the stored picks are not repainted, and the start button stays visible
		// with the invite label.
		if (multiplayer) { // for multiple players

			try {

				// Hides the level row; sendOpponentRequest sends only color and grid size.
				linearLevel.setVisibility(View.GONE);

				address = getIntent().getStringExtra(
						TwoPlayer.EXTRA_DEVICE_ADDRESS); //get the address of second player
				start.setText("Send Invite");

			} catch (Exception e) {
				Logger.logException(EXCEPTION_TAG,e);
			}

		} else {
			try {
				// Resets black to its plain image first, then marks the stored color. A stored
				// value other than "black" or "white" leaves both disks unselected. The white disk
				// is not reset here, so it keeps whatever image the layout gave it.
				blackDisk.setImageResource(R.drawable.black);

				//set image selected according to previous selection
				if (prefColor.equals("black"))
					blackDisk.setImageResource(R.drawable.black_selected);

				else if (prefColor.equals("white"))
					whiteDisk.setImageResource(R.drawable.white_selected);

				// The stored size is a string. Integer.parseInt throws on a non-numeric value; the
				// surrounding catch logs it, which skips the level, sound and revolution repaint
				// and leaves the start button visible. A number other than 6, 8 or 10 falls to
				// default and highlights no size.
				switch (Integer.parseInt(prefGridSize)) {
				case 6:

					gridImage6.setImageResource(R.drawable.imgbtnslectgreen);
					gridImage6Text
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.img_6_by_6_selected));
					gridImage8Text.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.img_8_by_8_not_selected));
					gridImage10Text.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.img_10_by_10_not_selected));

					break;
				case 8:

					gridImage8.setImageResource(R.drawable.imgbtnslectgreen);
					gridImage6Text.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.img_6_by_6_not_selected));
					gridImage8Text
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.img_8_by_8_selected));
					gridImage10Text.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.img_10_by_10_not_selected));

					break;
				case 10:

					gridImage10.setImageResource(R.drawable.imgbtnslectgreen);
					gridImage6Text.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.img_6_by_6_not_selected));
					gridImage8Text.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.img_8_by_8_not_selected));
					gridImage10Text.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.img_10_by_10_selected));

					break;
				default:
					break;

				}

				// Same strings as the level clicks store. An unknown value leaves all three levels
				// unhighlighted and their labels unchanged.
				if (prefLevel.equals("beginner")) {

					levelImageBeginner.setImageResource(R.drawable.imgbtnslectgreen);
					levelImageBeginnerText.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.imgselectamateur));
					levelImageNoviceText.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.imgnoviceselect));
					levelImageExpertText.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.imgexpertselect));

				} else if (prefLevel.equals("novice")) {

					levelImageNovice.setImageResource(R.drawable.imgbtnslectgreen);
					levelImageBeginnerText.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.imgamateurselect));
					levelImageNoviceText.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.imgselectnovice));
					levelImageExpertText.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.imgexpertselect));

				} else if (prefLevel.equals("expert")) {

					levelImageExpert.setImageResource(R.drawable.imgbtnslectgreen);
					levelImageBeginnerText.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.imgamateurselect));
					levelImageNoviceText.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.imgnoviceselect));
					levelImageExpertText.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.imgselectexpert));
				}

				// Repaints only from the stored flag. The green marker goes on the chosen image,
				// and the on/off labels get their selected or plain drawables to match.
				if (prefSound) {
					soundOn.setImageResource(R.drawable.imgbtnslectgreen);
					soundOnText.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.imgonselect));
					soundOffText
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.imgbtnoff_not_selected));
				} else {

					soundOff.setImageResource(R.drawable.imgbtnslectgreen);
					soundOnText
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.imgbtnon_not_selected));
					soundOffText.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.imgoffselect));
				}

				if (prefRevolution) {
					revolutionOn.setImageResource(R.drawable.imgbtnslectgreen);
					revolutionOnText
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.imgonselect));
					revolutionOffText
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.imgbtnoff_not_selected));

				} else {

					revolutionOff.setImageResource(R.drawable.imgbtnslectgreen);
					revolutionOnText
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.imgbtnon_not_selected));
					revolutionOffText
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.imgoffselect));
				}
				// Single-player mode hides start, which leaves the back button as the way forward.
				// Back commits and opens Board without any extras.
				start.setVisibility(View.GONE);
			} catch (Exception e) {
				Logger.logException(EXCEPTION_TAG,e);
			}
		}

		// Listener setup has its own try. A failure at any view stops the remaining listeners from
		// being attached.
		try {
			back.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {

						// Flushes the shared editor before Board starts.
						editor.commit();

						Intent intent = new Intent(OnePlayer.this,
								Board.class);
						startActivity(intent);
					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}

				}
			});

			blackDisk.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {

						// Reads the prefSound field, which the sound toggles keep current.
						if (prefSound)
							playSound();

						// Sets exactly one color flag, so the start listener's if/else-if takes
						// the black branch.
						selectBlack = true;
						selectWhite = false;
						selectRandom = false;
						color = "black";
						blackDisk.setImageResource(R.drawable.black_selected);
						whiteDisk.setImageResource(R.drawable.white);

						// In multiplayer the color is kept only in the color field for
						// sendOpponentRequest and is not saved. An invite choice therefore never
						// overwrites the single-player default.
						if (!multiplayer) { // for single player
							editor.putString("prefDiskColor", "black");
							editor.commit();
						}

					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}

				}
			});

			whiteDisk.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {

						if (prefSound)
							playSound();

						selectBlack = false;
						selectWhite = true;
						selectRandom = false;
						color = "white";
						blackDisk.setImageResource(R.drawable.black);
						whiteDisk.setImageResource(R.drawable.white_selected);

						if (!multiplayer) { // for single player
							editor.putString("prefDiskColor", "white");
							editor.commit();
						}

					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}
				}
			});

			// startClickListener is a field initialized when the object is constructed, so it
			// already exists when onCreate reaches this line.
			start.setOnClickListener(startClickListener);	//set click listener to start button 

			gridImage6.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					try {
						if (prefSound)
							playSound();

						// Each size click highlights its own image and clears the other two. It
						// then swaps all three label backgrounds so only one shows as selected.
						gridImage6.setImageResource(R.drawable.imgbtnslectgreen);
						gridImage8.setImageResource(R.drawable.imgbtntransparent);
						gridImage10
								.setImageResource(R.drawable.imgbtntransparent);

						// setBackground exists only from API 16 (Jelly Bean). Older devices take
						// the deprecated setBackgroundDrawable path, which draws the same images.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							gridImage6Text.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.img_6_by_6_selected));
							gridImage8Text
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.img_8_by_8_not_selected));
							gridImage10Text
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.img_10_by_10_not_selected));

						} else {
							gridImage6Text.setBackground(getResources()
									.getDrawable(R.drawable.img_6_by_6_selected));
							gridImage8Text
									.setBackground(getResources()
											.getDrawable(
													R.drawable.img_8_by_8_not_selected));
							gridImage10Text
									.setBackground(getResources()
											.getDrawable(
													R.drawable.img_10_by_10_not_selected));
						}

						// Records this image's id as the group's checked id, which the start
						// listener maps back to size 6.
						selectgrid.check(R.id.radio_grid6_temp);
						// Stored as a string, matching the Integer.parseInt restore in onCreate.
						editor.putString("prefGridSize", "6");
						editor.commit();

					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}
				}
			});

			gridImage8.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					try {
						if (prefSound)
							playSound();

						gridImage6
								.setImageResource(R.drawable.imgbtntransparent);
						gridImage8.setImageResource(R.drawable.imgbtnslectgreen);
						gridImage10
								.setImageResource(R.drawable.imgbtntransparent);

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							gridImage6Text
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.img_6_by_6_not_selected));
							gridImage8Text.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.img_8_by_8_selected));
							gridImage10Text
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.img_10_by_10_not_selected));
						} else {
							gridImage6Text.setBackground(getResources()
									.getDrawable(R.drawable.img_6_by_6_not_selected));
							gridImage8Text.setBackground(getResources()
									.getDrawable(R.drawable.img_8_by_8_selected));
							gridImage10Text
									.setBackground(getResources()
											.getDrawable(
													R.drawable.img_10_by_10_not_selected));
						}

						// The start listener maps this checked id to gridsize 8.
						selectgrid.check(R.id.radio_grid8_temp);
						editor.putString("prefGridSize", "8");
						editor.commit();

					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}
				}
			});

			gridImage10.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					try {
						if (prefSound)
							playSound();

						gridImage6
								.setImageResource(R.drawable.imgbtntransparent);
						gridImage8
								.setImageResource(R.drawable.imgbtntransparent);
						gridImage10
								.setImageResource(R.drawable.imgbtnslectgreen);

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							gridImage6Text
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.img_6_by_6_not_selected));
							gridImage8Text
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.img_8_by_8_not_selected));
							gridImage10Text.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.img_10_by_10_selected));
						} else {
							gridImage6Text.setBackground(getResources()
									.getDrawable(R.drawable.img_6_by_6_not_selected));
							gridImage8Text.setBackground(getResources()
									.getDrawable(R.drawable.img_8_by_8_not_selected));
							gridImage10Text.setBackground(getResources()
									.getDrawable(R.drawable.img_10_by_10_selected));
						}

						selectgrid.check(R.id.radio_grid10_temp);
						// This screen offers up to size 10, although sendOpponentRequest also
						// handles 12 and 14.
						editor.putString("prefGridSize", "10");
						editor.commit();

					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}
				}
			});

			levelImageBeginner.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					try {
						if (prefSound)
							playSound();

						// Level clicks follow the size-click pattern. They highlight one image,
						// repaint the three labels, check the matching id in selectLevel, and
						// store "beginner", "novice" or "expert".
						levelImageBeginner.setImageResource(R.drawable.imgbtnslectgreen);
						levelImageNovice.setImageResource(R.drawable.imgbtntransparent);
						levelImageExpert.setImageResource(R.drawable.imgbtntransparent);

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							levelImageBeginnerText
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.imgselectamateur));
							levelImageNoviceText
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.imgnoviceselect));
							levelImageExpertText
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.imgexpertselect));
						} else {
							levelImageBeginnerText.setBackground(getResources()
									.getDrawable(R.drawable.imgselectamateur));
							levelImageNoviceText.setBackground(getResources()
									.getDrawable(R.drawable.imgnoviceselect));
							levelImageExpertText.setBackground(getResources()
									.getDrawable(R.drawable.imgexpertselect));
						}
						// The start listener maps this id to the "beginner" level extra.
						selectLevel.check(R.id.radio_btn_easy_temp);
						editor.putString("prefLevel", "beginner");
						editor.commit();

					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}
				}
			});

			levelImageNovice.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {
						if (prefSound)
							playSound();

						levelImageBeginner
								.setImageResource(R.drawable.imgbtntransparent);
						levelImageNovice.setImageResource(R.drawable.imgbtnslectgreen);
						levelImageExpert
								.setImageResource(R.drawable.imgbtntransparent);

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							levelImageBeginnerText
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.imgamateurselect));
							levelImageNoviceText.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.imgselectnovice));
							levelImageExpertText
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.imgexpertselect));
						} else {
							levelImageBeginnerText.setBackground(getResources()
									.getDrawable(R.drawable.imgamateurselect));
							levelImageNoviceText.setBackground(getResources()
									.getDrawable(R.drawable.imgselectnovice));
							levelImageExpertText.setBackground(getResources()
									.getDrawable(R.drawable.imgexpertselect));
						}

						selectLevel.check(R.id.radio_btn_intermediate_temp);
						// Matches the "novice" string that onCreate compares when restoring.
						editor.putString("prefLevel", "novice");
						editor.commit();
					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}
				}
			});

			levelImageExpert.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					try {
						if (prefSound)
							playSound();

						levelImageBeginner
								.setImageResource(R.drawable.imgbtntransparent);
						levelImageNovice
								.setImageResource(R.drawable.imgbtntransparent);
						levelImageExpert
								.setImageResource(R.drawable.imgbtnslectgreen);

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							levelImageBeginnerText
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.imgamateurselect));
							levelImageNoviceText
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.imgnoviceselect));
							levelImageExpertText.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.imgselectexpert));
						} else {
							levelImageBeginnerText.setBackground(getResources()
									.getDrawable(R.drawable.imgamateurselect));
							levelImageNoviceText.setBackground(getResources()
									.getDrawable(R.drawable.imgnoviceselect));
							levelImageExpertText.setBackground(getResources()
									.getDrawable(R.drawable.imgselectexpert));
						}
						selectLevel.check(R.id.radio_btn_hard_temp);
						editor.putString("prefLevel", "expert");
						editor.commit();
					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}
				}
			});

			soundOn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {
						// The field is set before the check, so turning sound on plays the click
						// sound at once, and every later handler plays it too.
						prefSound = true;

						if (prefSound)
							playSound();


						soundOn.setImageResource(R.drawable.imgbtnslectgreen);
						soundOff.setImageResource(R.drawable.imgbtntransparent);

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							soundOnText
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.imgonselect));
							soundOffText
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.imgbtnoff_not_selected));
						} else {
							soundOnText.setBackground(getResources()
									.getDrawable(R.drawable.imgonselect));
							soundOffText
									.setBackground(getResources().getDrawable(
											R.drawable.imgbtnoff_not_selected));
						}

						// Stored as a boolean and read back with getBoolean in onCreate.
						editor.putBoolean("prefSound", true);
						editor.commit();
					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}
				}
			});

			soundOff.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {
						// Set to false first, so this click itself is silent.
						prefSound = false;

						if (prefSound)
							playSound();

						soundOn.setImageResource(R.drawable.imgbtntransparent);
						soundOff.setImageResource(R.drawable.imgbtnslectgreen);

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							soundOnText.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.imgbtnon_not_selected));
							soundOffText
									.setBackgroundDrawable(getResources()
											.getDrawable(R.drawable.imgoffselect));
						} else {
							soundOnText
									.setBackground(getResources().getDrawable(
											R.drawable.imgbtnon_not_selected));
							soundOffText.setBackground(getResources()
									.getDrawable(R.drawable.imgoffselect));
						}

						editor.putBoolean("prefSound", false);
						editor.commit();
					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}
				}
			});

			revolutionOn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {
						// Revolution clicks only repaint and save. They leave prefRevolution
						// unchanged, so it keeps its onCreate value until the screen is created
						// again.
						if (prefSound)
							playSound();

						revolutionOn.setImageResource(R.drawable.imgbtnslectgreen);
						revolutionOff
								.setImageResource(R.drawable.imgbtntransparent);

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							revolutionOnText
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.imgonselect));
							revolutionOffText
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.imgbtnoff_not_selected));
						} else {
							revolutionOnText.setBackground(getResources()
									.getDrawable(R.drawable.imgonselect));
							revolutionOffText.setBackground(getResources()
									.getDrawable(R.drawable.imgbtnoff_not_selected));
						}

						// Committed at once, so the choice survives even if the screen is killed
						// without onDestroy.
						editor.putBoolean("prefRevolution", true);
						editor.commit();
					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}
				}
			});

			revolutionOff.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {
						if (prefSound)
							playSound();

						revolutionOn
								.setImageResource(R.drawable.imgbtntransparent);
						revolutionOff.setImageResource(R.drawable.imgbtnslectgreen);

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							revolutionOnText
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.imgbtnon_not_selected));
							revolutionOffText
									.setBackgroundDrawable(getResources()
											.getDrawable(R.drawable.imgoffselect));
						} else {
							revolutionOnText
									.setBackground(getResources().getDrawable(
											R.drawable.imgbtnon_not_selected));
							revolutionOffText.setBackground(getResources().getDrawable(
									R.drawable.imgoffselect));
						}

						editor.putBoolean("prefRevolution", false);
						editor.commit();

					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}
				}
			});
		} catch (Exception e) {
			Logger.logException(EXCEPTION_TAG,e);
		}
	}

	/**
	 * Launches Board with the chosen setup, and the color flags pick the branch. Black sends color
	 * -1 with the black coin as the player image. White sends 1 with the images swapped. If
	 * neither flag is set, a toast asks for a color. Level and size extras come from the groups'
	 * checked ids; when no case matches, that extra is simply left out.
	 */
	OnClickListener startClickListener = new OnClickListener() {

		public void onClick(View v) {
			try {
				if (selectBlack == true) {
					try {
						
						Intent intent = new Intent(OnePlayer.this, Board.class);
						// If a Board is already in this task, CLEAR_TOP closes the activities
						// above it instead of stacking a new Board on top.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("color", -1);
						intent.putExtra("imagePlayer", R.drawable.imgblackcoins);
						intent.putExtra("imageCpu", R.drawable.imgwhcoins);

						// Example: after the expert click, getCheckedRadioButtonId returns
						// R.id.radio_btn_hard_temp, so the extra is "expert".
						switch (selectLevel.getCheckedRadioButtonId()) {
						case R.id.radio_btn_easy_temp:
							intent.putExtra("level", "beginner");
							break;

						case R.id.radio_btn_intermediate_temp:
							intent.putExtra("level", "novice");
							break;

						case R.id.radio_btn_hard_temp:
							intent.putExtra("level", "expert");
							break;

						}

						// Example: after the 6x6 click, the checked id is R.id.radio_grid6_temp,
						// which gives gridsize 6.
						switch (selectgrid.getCheckedRadioButtonId()) {

						case R.id.radio_grid6_temp:
							intent.putExtra("gridsize", 6);
							break;

						case R.id.radio_grid8_temp:
							intent.putExtra("gridsize", 8);
							break;

						case R.id.radio_grid10_temp:
							intent.putExtra("gridsize", 10);
							break;

						}
						startActivity(intent);
					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}

				} else if (selectWhite == true) {
					try {
						
						Intent intent = new Intent(OnePlayer.this, Board.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// White is 1, the opposite sign of black's -1. The player and computer
						// coin images are swapped to match.
						intent.putExtra("color", 1);
						intent.putExtra("imagePlayer", R.drawable.imgwhcoins);
						intent.putExtra("imageCpu", R.drawable.imgblackcoins);

						switch (selectLevel.getCheckedRadioButtonId()) {
						case R.id.radio_btn_easy_temp:
							intent.putExtra("level", "beginner");
							break;

						case R.id.radio_btn_intermediate_temp:
							intent.putExtra("level", "novice");
							break;

						case R.id.radio_btn_hard_temp:
							intent.putExtra("level", "expert");
							break;

						}

						switch (selectgrid.getCheckedRadioButtonId()) {

						case R.id.radio_grid6_temp:
							intent.putExtra("gridsize", 6);
							break;

						case R.id.radio_grid8_temp:
							intent.putExtra("gridsize", 8);
							break;

						case R.id.radio_grid10_temp:
							intent.putExtra("gridsize", 10);
							break;

						}
						startActivity(intent);
					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}

				} else {
					try {
						// Reached when neither color flag is set, for example on a fresh process
						// before any disk click.
						Toast.makeText(OnePlayer.this,
								"Please select a disk color", Toast.LENGTH_LONG)
								.show();
					} catch (Exception e) {
						Logger.logException(EXCEPTION_TAG,e);
					}
				}
			} catch (Exception e) {
				Logger.logException(EXCEPTION_TAG,e);
			}
		}
	};

	/**
	 * Sends the invite over TwoPlayer.mChat as the bytes of color + size + "start"; for example,
	 * color "white" with gridSize 10 sends "white10start". It then lists every board cell in
	 * TwoPlayer.indexesArrayList.
	 */
	public void sendOpponentRequest() { // method to send request to opponent player

		try {
			int grid = 0;

			// color must be set by a disk click first. If it is still null, equals throws, and the
			// catch logs it without sending anything.
			if (color.equals("black")) { // if black

				// Only sizes 6, 8, 10, 12 and 14 are handled. Any other gridSize, including the
				// initial 0, sends nothing and leaves grid at 0, so no cells are added.
				if (gridSize == 8) {

					grid = 8;
					TwoPlayer.mChat.write(("black8start").getBytes());
				} else if (gridSize == 6) {

					grid = 6;
					TwoPlayer.mChat.write(("black6start").getBytes());

				} else if (gridSize == 10) {

					grid = 10;
					TwoPlayer.mChat.write(("black10start").getBytes());

				} else if (gridSize == 12) {

					grid = 12;

					TwoPlayer.mChat.write(("black12start").getBytes());

				} else if (gridSize == 14) {

					grid = 14;

					TwoPlayer.mChat.write(("black14start").getBytes());
				}
			} // end of black if

			else if (color.equals("white")) { // if white
				if (gridSize == 8) {

					grid = 8;
					TwoPlayer.mChat.write(("white8start").getBytes());

				} else if (gridSize == 6) {

					grid = 6;
					TwoPlayer.mChat.write(("white6start").getBytes());

				} else if (gridSize == 10) {

					grid = 10;
					TwoPlayer.mChat.write(("white10start").getBytes());

				} else if (gridSize == 12) {

					grid = 12;
					TwoPlayer.mChat.write(("white12start").getBytes());

				} else if (gridSize == 14) {
					grid = 14;
					TwoPlayer.mChat.write(("white14start").getBytes());

				}
			}// end of white if

			// Appends one "row,column" string per cell in row-major order. For grid 6 that is 36
			// entries, "0,0", "0,1" up to "5,5". This method only appends and never clears the
			// list.
			for (int i = 0; i < grid; i++) {

				for (int j = 0; j < grid; j++)

					TwoPlayer.indexesArrayList.add(String.valueOf(i) + ","
							+ String.valueOf(j));

			}// end of for loop

		} catch (Exception e) {
			Logger.logException(EXCEPTION_TAG,e);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		try {
			// The ad is attached each time the screen comes to the front and detached in onPause,
			// so the two calls pair up across the lifecycle.
			AdViewController.addAdview(OnePlayer.this, linear);
		} catch (Exception e) {
			Logger.logException(EXCEPTION_TAG,e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			AdViewController.removeView(linear);
		} catch (Exception e) {
			Logger.logException(EXCEPTION_TAG,e);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// Only single-player mode flushes here. Every put is already followed by its own
			// commit, so this call writes anything still pending.
			if (!multiplayer) // do in single player
				editor.commit();
		} catch (Exception e) {
			Logger.logException(EXCEPTION_TAG,e);
		}
	}

	/**
	 * Stops the sound if it is still playing and starts it again, so quick repeated clicks restart
	 * it from the beginning. A failure, such as a ringtone that could not be loaded, is logged and
	 * the click goes on.
	 */
	public void playSound() {
		try {
			if (selectionSound.isPlaying())
				selectionSound.stop();
			selectionSound.play();
		} catch (Exception e) {
			Logger.logException(EXCEPTION_TAG,e);
		}
	}
}
