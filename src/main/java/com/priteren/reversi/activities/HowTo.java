/*
 * Shows a how-to screen of five stacked sections, numbered 1 to 5 in the code, each a title image
 * that can expand to show a full picture and text. Taps on a title, its spare text view or its
 * arrow go to click listeners that store the open section in clicked and the former one in
 * previousClicked, swap title and arrow drawables, then slide the sections below with
 * TranslateAnimations. Closing the former section starts first, and opening sections 1 to 4 is
 * posted 750 ms later. Animation listeners then re-anchor the next section in the RelativeLayout
 * so the moved position sticks, and clear isAnimating, which blocks taps meanwhile. onResume and
 * onPause add and remove an AdView and size the scroll content to the rest of the screen.
 */
package com.priteren.reversi.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priteren.reversi.R;
import com.priteren.reversi.utils.AdViewController;
import com.priteren.reversi.utils.Logger;
import com.google.ads.AdView;

import java.util.HashMap;

/**
 * Every listener below is a field so the same instance can be shared by several views and can read
 * the shared state fields when its callbacks fire.
 */
public class HowTo extends Activity {

	/**
	 * Log tag passed to Logger.logException by every catch block in this class.
	 */
	public static final String TAG = "How To";
	Activity context;

	/**
	 * Filled from the default display in onCreate; onResume reads heightPixels from it to size the
	 * scroll content.
	 */
	DisplayMetrics dp;
	/**
	 * Holder for the ad: onResume adds the ad view to it and onPause removes it again.
	 */
	LinearLayout linear;

	ScrollView howToScrollView;

	/**
	 * Full picture of each section; its height minus its title's height is how far the sections
	 * below it slide when it opens or closes.
	 */
	ImageView startingPositionLayout;
	ImageView darksPlayLayout;
	ImageView lightsPlayLayout;
	ImageView afterLightLayout;
	ImageView endGameLayout;
	/**
	 * Titles stay visible when a section is closed; each is a tap target and gets a "_select"
	 * background while its section is chosen.
	 */
	ImageView startingPositionTitle;
	ImageView darksPlayTitle;
	ImageView lightsPlayTitle;
	ImageView afterLightTitle;
	ImageView endGameTitle;

	/**
	 * Section texts that are hidden while the sections they belong to slide, and shown again when
	 * the move ends.
	 */
	ImageView startingPositionText;
	ImageView darksPlayText;
	ImageView lightsPlayText;
	ImageView afterLightText;
	ImageView endGameText;

	/**
	 * Extra tap targets, wired in onCreate to the same listener as the title of their section.
	 */
	TextView startingPositionEmptyText;
	TextView darksPlayEmptyText;
	TextView lightsPlayEmptyText;
	TextView afterLightEmptyText;
	TextView endGameEmptyText;
	/**
	 * Arrows show up_arrow_selector on the open section and down_arrow_selector on the rest; the
	 * first four share arrowClickListener.
	 */
	ImageView startingPositionArrow;
	ImageView darksPlayArrow;
	ImageView lightsPlayArrow;
	ImageView afterLightArrow;
	ImageView endGameArrow;

	LinearLayout scrollViewChild;
	RelativeLayout rootLayout;

	boolean startingPositionClicked = false;
	boolean darksPlayClicked = false;
	boolean lightsPlayClicked = false;
	boolean afterLightClicked = false;
	boolean endGameClicked = false;
	/**
	 * Number of the chosen section: 1 starting position, 2 dark's play, 3 light's play, 4 after
	 * light, 5 end game, -1 none. The animation listeners read it when they fire, so it must not
	 * change while a move runs.
	 */
	int clicked = -1;
	/**
	 * Section that was chosen before the latest accepted tap, or -1; hidingAnimationListener and
	 * getHidingPreviousAnimation use it to pick which stack to move back up.
	 */
	int previousClicked = -1;
	/**
	 * Key k maps to the title id of section k - 1, so key 2 gives the starting position title and
	 * key 5 the after-light title.
	 */
	HashMap<Integer, Integer> hidingHashMap = new HashMap<Integer, Integer>(4);
	/**
	 * Key k maps to the full-picture id of section k, for k from 1 to 4.
	 */
	HashMap<Integer, Integer> showingHashMap = new HashMap<Integer, Integer>(4);
	int[] movingPositions;
	float xPosition;
	float yPosition;
	/**
	 * Gate for all taps: set when a tap is accepted and cleared only by an animation end callback,
	 * so a second tap during a move is ignored.
	 */
	boolean isAnimating = false;
	/**
	 * Kept in a field because the delayed Runnable started after 750 ms reads it; each opening tap
	 * replaces it with a fresh instance.
	 */
	TranslateAnimation showingTranslateAnimation;
	/**
	 * Shared by the arrow collapse path and getHidingPreviousAnimation; whichever ran last leaves
	 * its listener on this object.
	 */
	TranslateAnimation hidingTranslateAnimation;

	/**
	 * Handles the arrows of sections 1 to 4: an arrow on the open section collapses it, any other
	 * arrow opens its section the same way as the title listeners do.
	 */
	View.OnClickListener arrowClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each branch tests both the arrow id and isAnimating, so a tap during a move falls
			// through every branch and does nothing.
			if (v.getId() == R.id.how_to_starting_position_arrow
					&& !isAnimating) {
				isAnimating = true;
				// Section 1 is already open, so collapse it: sections 2 to 5 slide up by the
				// picture height minus the title height. With a 600 px picture and a 100 px title
				// they move 500 px up over 700 ms.
				if (clicked == 1) {
					hidingTranslateAnimation = new TranslateAnimation(0, 0, 0,
							-(startingPositionLayout.getHeight() - startingPositionTitle
									.getHeight()));

					hidingTranslateAnimation.setRepeatCount(0);
					hidingTranslateAnimation
							.setInterpolator(new LinearInterpolator());

					hidingTranslateAnimation.setDuration(700);
					// hidingArrowAnimationListener, unlike hidingAnimationListener, also resets
					// clicked, previousClicked, titles and arrows when the move ends.
					hidingTranslateAnimation
							.setAnimationListener(hidingArrowAnimationListener);

					// With fillAfter off the views jump back to their layout place when the move
					// ends; the end listener re-anchors section 2 so the new place sticks.
					hidingTranslateAnimation.setFillAfter(false);

					// One Animation instance is started on all four views of each lower section so
					// they move as one block.
					darksPlayLayout.startAnimation(hidingTranslateAnimation);
					darksPlayText.startAnimation(hidingTranslateAnimation);
					darksPlayTitle.startAnimation(hidingTranslateAnimation);
					darksPlayArrow.startAnimation(hidingTranslateAnimation);

					lightsPlayLayout.startAnimation(hidingTranslateAnimation);
					lightsPlayText.startAnimation(hidingTranslateAnimation);
					lightsPlayTitle.startAnimation(hidingTranslateAnimation);
					lightsPlayArrow.startAnimation(hidingTranslateAnimation);

					afterLightLayout.startAnimation(hidingTranslateAnimation);
					afterLightText.startAnimation(hidingTranslateAnimation);
					afterLightTitle.startAnimation(hidingTranslateAnimation);
					afterLightArrow.startAnimation(hidingTranslateAnimation);

					endGameLayout.startAnimation(hidingTranslateAnimation);
					endGameText.startAnimation(hidingTranslateAnimation);
					endGameTitle.startAnimation(hidingTranslateAnimation);
					endGameArrow.startAnimation(hidingTranslateAnimation);

				} else {
					// Opening path: remember the old section for the collapse, then mark section 1
					// chosen and give it the selected title and the up arrow while every other
					// section gets its plain title and a down arrow.
					previousClicked = clicked;
					clicked = 1;
					startingPositionTitle
							.setBackgroundResource(R.drawable.img_starting_position_select);
					darksPlayTitle
							.setBackgroundResource(R.drawable.img_dark_play);
					lightsPlayTitle
							.setBackgroundResource(R.drawable.img_light_turn);
					afterLightTitle
							.setBackgroundResource(R.drawable.img_after_light);
					endGameTitle
							.setBackgroundResource(R.drawable.img_end_game);
					startingPositionArrow
							.setImageResource(R.drawable.up_arrow_selector);
					darksPlayArrow
							.setImageResource(R.drawable.down_arrow_selector);
					lightsPlayArrow
							.setImageResource(R.drawable.down_arrow_selector);
					afterLightArrow
							.setImageResource(R.drawable.down_arrow_selector);
					endGameArrow
							.setImageResource(R.drawable.down_arrow_selector);

					// Only a real earlier section needs collapsing; -1 means nothing is open, so
					// the lower sections already sit under the titles.
					if (previousClicked > 0) {
						// The collapse is built from previousClicked, so it must be read after
						// previousClicked is set above and before the opening move starts.
						TranslateAnimation tempAnimation = getHidingPreviousAnimation();

						try {
							hidePreviousSelectedAnimation(previousClicked,
									tempAnimation);
						} catch (Exception e) {
							Logger.logException(TAG, e);
						}

					}

					// Positive y distance, the mirror of the collapse: the same
					// picture-minus-title height, now downward.
					showingTranslateAnimation = new TranslateAnimation(0, 0, 0,
							startingPositionLayout.getHeight()
									- startingPositionTitle.getHeight());

					showingTranslateAnimation.setRepeatCount(0);
					showingTranslateAnimation
							.setInterpolator(new LinearInterpolator());

					showingTranslateAnimation.setDuration(700);
					showingTranslateAnimation
							.setAnimationListener(showingAnimationListener);

					showingTranslateAnimation.setFillAfter(false);

					// The 750 ms delay is longer than the 700 ms collapse, so the opening move
					// starts about 50 ms after the old section has closed and the two moves never
					// overlap on the same views.
					darksPlayText.postDelayed(new Runnable() {
						@Override
						public void run() {
							darksPlayLayout
									.startAnimation(showingTranslateAnimation);
							darksPlayText
									.startAnimation(showingTranslateAnimation);
							darksPlayTitle
									.startAnimation(showingTranslateAnimation);
							darksPlayArrow
									.startAnimation(showingTranslateAnimation);

							lightsPlayLayout
									.startAnimation(showingTranslateAnimation);
							lightsPlayText
									.startAnimation(showingTranslateAnimation);
							lightsPlayTitle
									.startAnimation(showingTranslateAnimation);
							lightsPlayArrow
									.startAnimation(showingTranslateAnimation);

							afterLightLayout
									.startAnimation(showingTranslateAnimation);
							afterLightText
									.startAnimation(showingTranslateAnimation);
							afterLightTitle
									.startAnimation(showingTranslateAnimation);
							afterLightArrow
									.startAnimation(showingTranslateAnimation);

							endGameLayout
									.startAnimation(showingTranslateAnimation);
							endGameText
									.startAnimation(showingTranslateAnimation);
							endGameTitle
									.startAnimation(showingTranslateAnimation);
							endGameArrow
									.startAnimation(showingTranslateAnimation);
						}
					}, 750);

				}

			} else if (v.getId() == R.id.how_to_where_dark_arrow
					&& !isAnimating) {
				// Same flow as section 1, but only sections 3 to 5 lie below section 2 and move.
				isAnimating = true;
				if (clicked == 2) {
					hidingTranslateAnimation = new TranslateAnimation(0, 0, 0,
							-(darksPlayLayout.getHeight() - darksPlayTitle
									.getHeight()));
					hidingTranslateAnimation.setRepeatCount(0);
					hidingTranslateAnimation
							.setInterpolator(new LinearInterpolator());

					hidingTranslateAnimation.setDuration(700);
					hidingTranslateAnimation
							.setAnimationListener(hidingArrowAnimationListener);

					hidingTranslateAnimation.setFillAfter(false);

					lightsPlayLayout.startAnimation(hidingTranslateAnimation);
					lightsPlayText.startAnimation(hidingTranslateAnimation);
					lightsPlayTitle.startAnimation(hidingTranslateAnimation);
					lightsPlayArrow.startAnimation(hidingTranslateAnimation);

					afterLightLayout.startAnimation(hidingTranslateAnimation);
					afterLightText.startAnimation(hidingTranslateAnimation);
					afterLightTitle.startAnimation(hidingTranslateAnimation);
					afterLightArrow.startAnimation(hidingTranslateAnimation);

					endGameLayout.startAnimation(hidingTranslateAnimation);
					endGameText.startAnimation(hidingTranslateAnimation);
					endGameTitle.startAnimation(hidingTranslateAnimation);
					endGameArrow.startAnimation(hidingTranslateAnimation);

				} else {
					previousClicked = clicked;
					clicked = 2;
					startingPositionTitle
							.setBackgroundResource(R.drawable.img_starting_position);
					darksPlayTitle
							.setBackgroundResource(R.drawable.img_dark_play_select);
					lightsPlayTitle
							.setBackgroundResource(R.drawable.img_light_turn);
					afterLightTitle
							.setBackgroundResource(R.drawable.img_after_light);
					endGameTitle
							.setBackgroundResource(R.drawable.img_end_game);
					startingPositionArrow
							.setImageResource(R.drawable.down_arrow_selector);
					darksPlayArrow
							.setImageResource(R.drawable.up_arrow_selector);
					lightsPlayArrow
							.setImageResource(R.drawable.down_arrow_selector);
					afterLightArrow
							.setImageResource(R.drawable.down_arrow_selector);
					endGameArrow
							.setImageResource(R.drawable.down_arrow_selector);

					if (previousClicked > 0) {
						TranslateAnimation tempAnimation = getHidingPreviousAnimation();

						try {
							hidePreviousSelectedAnimation(previousClicked,
									tempAnimation);
						} catch (Exception e) {
							Logger.logException(TAG, e);
						}
					}

					showingTranslateAnimation = new TranslateAnimation(0, 0, 0,
							darksPlayLayout.getHeight()
									- darksPlayTitle.getHeight());

					showingTranslateAnimation.setRepeatCount(0);
					showingTranslateAnimation
							.setInterpolator(new LinearInterpolator());

					showingTranslateAnimation.setDuration(700);
					showingTranslateAnimation
							.setAnimationListener(showingAnimationListener);

					showingTranslateAnimation.setFillAfter(false);

					// darksPlayText only supplies the message queue for the delayed Runnable; the
					// views moved are those of sections 3 to 5.
					darksPlayText.postDelayed(new Runnable() {
						@Override
						public void run() {

							lightsPlayLayout
									.startAnimation(showingTranslateAnimation);
							lightsPlayText
									.startAnimation(showingTranslateAnimation);
							lightsPlayTitle
									.startAnimation(showingTranslateAnimation);
							lightsPlayArrow
									.startAnimation(showingTranslateAnimation);

							afterLightLayout
									.startAnimation(showingTranslateAnimation);
							afterLightText
									.startAnimation(showingTranslateAnimation);
							afterLightTitle
									.startAnimation(showingTranslateAnimation);
							afterLightArrow
									.startAnimation(showingTranslateAnimation);

							endGameLayout
									.startAnimation(showingTranslateAnimation);
							endGameText
									.startAnimation(showingTranslateAnimation);
							endGameTitle
									.startAnimation(showingTranslateAnimation);
							endGameArrow
									.startAnimation(showingTranslateAnimation);

						}
					}, 750);

				}
			} else if (v.getId() == R.id.how_to_lights_turn_arrow
					&& !isAnimating) {
				// Same flow for section 3; only sections 4 and 5 move.
				isAnimating = true;
				if (clicked == 3) {
					hidingTranslateAnimation = new TranslateAnimation(0, 0, 0,
							-(lightsPlayLayout.getHeight() - lightsPlayTitle
									.getHeight()));
					hidingTranslateAnimation.setRepeatCount(0);
					hidingTranslateAnimation
							.setInterpolator(new LinearInterpolator());

					hidingTranslateAnimation.setDuration(700);
					hidingTranslateAnimation
							.setAnimationListener(hidingArrowAnimationListener);

					hidingTranslateAnimation.setFillAfter(false);

					afterLightLayout.startAnimation(hidingTranslateAnimation);
					afterLightText.startAnimation(hidingTranslateAnimation);
					afterLightTitle.startAnimation(hidingTranslateAnimation);
					afterLightArrow.startAnimation(hidingTranslateAnimation);

					endGameLayout.startAnimation(hidingTranslateAnimation);
					endGameText.startAnimation(hidingTranslateAnimation);
					endGameTitle.startAnimation(hidingTranslateAnimation);
					endGameArrow.startAnimation(hidingTranslateAnimation);

				} else {
					previousClicked = clicked;
					clicked = 3;
					startingPositionTitle
							.setBackgroundResource(R.drawable.img_starting_position);
					darksPlayTitle
							.setBackgroundResource(R.drawable.img_dark_play);
					lightsPlayTitle
							.setBackgroundResource(R.drawable.img_light_turn_select);
					afterLightTitle
							.setBackgroundResource(R.drawable.img_after_light);
					endGameTitle
							.setBackgroundResource(R.drawable.img_end_game);
					startingPositionArrow
							.setImageResource(R.drawable.down_arrow_selector);
					darksPlayArrow
							.setImageResource(R.drawable.down_arrow_selector);
					lightsPlayArrow
							.setImageResource(R.drawable.up_arrow_selector);
					afterLightArrow
							.setImageResource(R.drawable.down_arrow_selector);
					endGameArrow
							.setImageResource(R.drawable.down_arrow_selector);

					if (previousClicked > 0) {
						TranslateAnimation tempAnimation = getHidingPreviousAnimation();

						try {
							hidePreviousSelectedAnimation(previousClicked,
									tempAnimation);
						} catch (Exception e) {
							Logger.logException(TAG, e);
						}
					}

					showingTranslateAnimation = new TranslateAnimation(0, 0, 0,
							lightsPlayLayout.getHeight()
									- lightsPlayTitle.getHeight());

					showingTranslateAnimation.setRepeatCount(0);
					showingTranslateAnimation
							.setInterpolator(new LinearInterpolator());

					showingTranslateAnimation.setDuration(700);
					showingTranslateAnimation
							.setAnimationListener(showingAnimationListener);

					showingTranslateAnimation.setFillAfter(false);

					// The delayed Runnable moves sections 4 and 5 down after the collapse of the
					// old section has ended.
					afterLightText.postDelayed(new Runnable() {
						@Override
						public void run() {

							afterLightLayout
									.startAnimation(showingTranslateAnimation);
							afterLightText
									.startAnimation(showingTranslateAnimation);
							afterLightTitle
									.startAnimation(showingTranslateAnimation);
							afterLightArrow
									.startAnimation(showingTranslateAnimation);

							endGameLayout
									.startAnimation(showingTranslateAnimation);
							endGameText
									.startAnimation(showingTranslateAnimation);
							endGameTitle
									.startAnimation(showingTranslateAnimation);
							endGameArrow
									.startAnimation(showingTranslateAnimation);

						}
					}, 750);

				}
			} else if (v.getId() == R.id.how_to_after_lights_turn_arrow
					&& !isAnimating) {
				// Same flow for section 4; only the end-game section lies below it and moves.
				isAnimating = true;
				if (clicked == 4) {
					hidingTranslateAnimation = new TranslateAnimation(0, 0, 0,
							-(afterLightLayout.getHeight() - afterLightTitle
									.getHeight()));
					hidingTranslateAnimation.setRepeatCount(0);
					hidingTranslateAnimation
							.setInterpolator(new LinearInterpolator());

					hidingTranslateAnimation.setDuration(700);
					hidingTranslateAnimation
							.setAnimationListener(hidingArrowAnimationListener);

					hidingTranslateAnimation.setFillAfter(false);

					endGameLayout.startAnimation(hidingTranslateAnimation);
					endGameText.startAnimation(hidingTranslateAnimation);
					endGameTitle.startAnimation(hidingTranslateAnimation);
					endGameArrow.startAnimation(hidingTranslateAnimation);

				} else {
					previousClicked = clicked;
					clicked = 4;
					startingPositionTitle
							.setBackgroundResource(R.drawable.img_starting_position);
					darksPlayTitle
							.setBackgroundResource(R.drawable.img_dark_play);
					lightsPlayTitle
							.setBackgroundResource(R.drawable.img_light_turn);
					afterLightTitle
							.setBackgroundResource(R.drawable.img_after_light_select);
					endGameTitle
							.setBackgroundResource(R.drawable.img_end_game);
					startingPositionArrow
							.setImageResource(R.drawable.down_arrow_selector);
					darksPlayArrow
							.setImageResource(R.drawable.down_arrow_selector);
					lightsPlayArrow
							.setImageResource(R.drawable.down_arrow_selector);
					afterLightArrow
							.setImageResource(R.drawable.up_arrow_selector);
					endGameArrow
							.setImageResource(R.drawable.down_arrow_selector);

					if (previousClicked > 0) {
						TranslateAnimation tempAnimation = getHidingPreviousAnimation();

						try {
							hidePreviousSelectedAnimation(previousClicked,
									tempAnimation);
						} catch (Exception e) {
							Logger.logException(TAG, e);
						}
					}

					showingTranslateAnimation = new TranslateAnimation(0, 0, 0,
							afterLightLayout.getHeight()
									- afterLightTitle.getHeight());

					showingTranslateAnimation.setRepeatCount(0);
					showingTranslateAnimation
							.setInterpolator(new LinearInterpolator());

					showingTranslateAnimation.setDuration(700);
					showingTranslateAnimation
							.setAnimationListener(showingAnimationListener);

					showingTranslateAnimation.setFillAfter(false);

					// Only the end-game views slide down, 750 ms after the tap.
					endGameText.postDelayed(new Runnable() {
						@Override
						public void run() {
							endGameLayout
									.startAnimation(showingTranslateAnimation);
							endGameText
									.startAnimation(showingTranslateAnimation);
							endGameTitle
									.startAnimation(showingTranslateAnimation);
							endGameArrow
									.startAnimation(showingTranslateAnimation);
						}
					}, 750);

				}
			}

		}
	};

	/**
	 * Finishes an opening move: reads clicked at the end to know which section opened, and makes
	 * the move stick by anchoring the next section below the open picture.
	 */
	Animation.AnimationListener showingAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {

			// Section 1 opened: clear the leftover transformation on sections 2 to 5, show the
			// hidden texts again and re-anchor section 2.
			if (clicked == 1) {
				darksPlayLayout.clearAnimation();
				lightsPlayLayout.clearAnimation();
				afterLightLayout.clearAnimation();
				endGameLayout.clearAnimation();

				darksPlayText.setVisibility(View.VISIBLE);
				lightsPlayText.setVisibility(View.VISIBLE);
				afterLightText.setVisibility(View.VISIBLE);

				// The new params keep section 2's current size and carry just one BELOW rule, now
				// pointing at the full picture of section 1 instead of its title.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						darksPlayLayout.getWidth(),
						darksPlayLayout.getHeight());
				params.addRule(RelativeLayout.BELOW,
						R.id.how_to_starting_position_full);
				darksPlayLayout.setLayoutParams(params);
			} else if (clicked == 2) {
				lightsPlayLayout.clearAnimation();
				afterLightLayout.clearAnimation();
				endGameLayout.clearAnimation();

				lightsPlayText.setVisibility(View.VISIBLE);
				afterLightText.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						lightsPlayLayout.getWidth(),
						lightsPlayLayout.getHeight());
				params.addRule(RelativeLayout.BELOW,
						R.id.how_to_where_dark_full);
				lightsPlayLayout.setLayoutParams(params);
			} else if (clicked == 3) {
				afterLightLayout.clearAnimation();
				endGameLayout.clearAnimation();

				afterLightText.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						afterLightLayout.getWidth(),
						afterLightLayout.getHeight());
				params.addRule(RelativeLayout.BELOW,
						R.id.how_to_lights_turn_full);
				afterLightLayout.setLayoutParams(params);
			} else if (clicked == 4) {
				endGameLayout.clearAnimation();

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						endGameLayout.getWidth(), endGameLayout.getHeight());
				params.addRule(RelativeLayout.BELOW,
						R.id.how_to_after_lights_turn_full);
				endGameLayout.setLayoutParams(params);
			} else if (clicked == 5) {
				isAnimating = false;
			}
			// Cleared for every clicked value, so taps are accepted again once the opening move
			// ends.
			isAnimating = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// Hides the texts of the middle sections for the length of the move; they are shown again
		// in onAnimationEnd.
		@Override
		public void onAnimationStart(Animation animation) {
			if (clicked == 1) {
				darksPlayText.setVisibility(ImageView.INVISIBLE);
				lightsPlayText.setVisibility(ImageView.INVISIBLE);
				afterLightText.setVisibility(ImageView.INVISIBLE);

			} else if (clicked == 2) {
				afterLightText.setVisibility(ImageView.INVISIBLE);
				lightsPlayText.setVisibility(ImageView.INVISIBLE);

			} else if (clicked == 3) {
				afterLightText.setVisibility(ImageView.INVISIBLE);
			}

		}

	};

	/**
	 * Finishes the collapse of the section left by a tap on another section, using previousClicked
	 * to find which stack moved and anchoring the next section back below the old section's title.
	 */
	Animation.AnimationListener hidingAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {

			// Section 1 closed: section 2 goes back under the starting position title and all
			// lower texts are shown again.
			if (previousClicked == 1) {
				darksPlayLayout.clearAnimation();
				lightsPlayLayout.clearAnimation();
				afterLightLayout.clearAnimation();
				endGameLayout.clearAnimation();

				// Current width and height with a single BELOW rule, the reverse of what
				// showingAnimationListener set when the section opened.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						darksPlayLayout.getWidth(),
						darksPlayLayout.getHeight());
				params.addRule(RelativeLayout.BELOW,
						R.id.how_to_starting_position_title);
				darksPlayLayout.setLayoutParams(params);

				darksPlayText.setVisibility(View.VISIBLE);
				lightsPlayText.setVisibility(View.VISIBLE);
				afterLightText.setVisibility(View.VISIBLE);
				endGameText.setVisibility(View.VISIBLE);

			} else if (previousClicked == 2) {
				lightsPlayLayout.clearAnimation();
				afterLightLayout.clearAnimation();
				endGameLayout.clearAnimation();

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						lightsPlayLayout.getWidth(),
						lightsPlayLayout.getHeight());
				params.addRule(RelativeLayout.BELOW,
						R.id.how_to_where_dark_title);
				lightsPlayLayout.setLayoutParams(params);

				lightsPlayText.setVisibility(View.VISIBLE);
				afterLightText.setVisibility(View.VISIBLE);
				endGameText.setVisibility(View.VISIBLE);

			} else if (previousClicked == 3) {
				afterLightLayout.clearAnimation();
				endGameLayout.clearAnimation();

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						afterLightLayout.getWidth(),
						afterLightLayout.getHeight());
				params.addRule(RelativeLayout.BELOW,
						R.id.how_to_lights_turn_title);
				afterLightLayout.setLayoutParams(params);

				afterLightText.setVisibility(View.VISIBLE);
				endGameText.setVisibility(View.VISIBLE);

			} else if (previousClicked == 4) {
				endGameLayout.clearAnimation();

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						endGameLayout.getWidth(), endGameLayout.getHeight());
				params.addRule(RelativeLayout.BELOW,
						R.id.how_to_after_lights_turn_title);
				endGameLayout.setLayoutParams(params);

				endGameText.setVisibility(View.VISIBLE);

			}
			// For sections 1 to 4 an opening move follows and its listener clears the flag; a tap
			// on end game starts no opening move, so the flag is cleared here.
			if (clicked == 5) {
				isAnimating = false;
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// Hides the texts of the sections that slide up with the old section, including the
		// end-game text.
		@Override
		public void onAnimationStart(Animation animation) {

			if (previousClicked == 1) {
				darksPlayText.setVisibility(ImageView.INVISIBLE);
				lightsPlayText.setVisibility(ImageView.INVISIBLE);
				afterLightText.setVisibility(ImageView.INVISIBLE);
				endGameText.setVisibility(ImageView.INVISIBLE);

			} else if (previousClicked == 2) {
				lightsPlayText.setVisibility(ImageView.INVISIBLE);
				afterLightText.setVisibility(ImageView.INVISIBLE);
				endGameText.setVisibility(ImageView.INVISIBLE);
			} else if (previousClicked == 3) {
				afterLightText.setVisibility(ImageView.INVISIBLE);
				endGameText.setVisibility(ImageView.INVISIBLE);

			} else if (previousClicked == 4) {
				endGameText.setVisibility(ImageView.INVISIBLE);

			} else if (previousClicked == 5) {
				isAnimating = false;
			}

		}

	};

	/**
	 * Finishes a collapse started by tapping the arrow of the open section: anchors the next
	 * section back under the title, then resets the screen to nothing chosen.
	 */
	Animation.AnimationListener hidingArrowAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {

			// clicked still holds the section that was collapsed, because the arrow path does not
			// change it before the move.
			if (clicked == 1) {
				darksPlayLayout.clearAnimation();
				lightsPlayLayout.clearAnimation();
				afterLightLayout.clearAnimation();
				endGameLayout.clearAnimation();

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						darksPlayLayout.getWidth(),
						darksPlayLayout.getHeight());
				params.addRule(RelativeLayout.BELOW,
						R.id.how_to_starting_position_title);
				darksPlayLayout.setLayoutParams(params);

				darksPlayText.setVisibility(View.VISIBLE);
				lightsPlayText.setVisibility(View.VISIBLE);
				afterLightText.setVisibility(View.VISIBLE);
				endGameText.setVisibility(View.VISIBLE);

			} else if (clicked == 2) {
				lightsPlayLayout.clearAnimation();
				afterLightLayout.clearAnimation();
				endGameLayout.clearAnimation();

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						lightsPlayLayout.getWidth(),
						lightsPlayLayout.getHeight());
				params.addRule(RelativeLayout.BELOW,
						R.id.how_to_where_dark_title);
				lightsPlayLayout.setLayoutParams(params);

				lightsPlayText.setVisibility(View.VISIBLE);
				afterLightText.setVisibility(View.VISIBLE);
				endGameText.setVisibility(View.VISIBLE);

			} else if (clicked == 3) {
				afterLightLayout.clearAnimation();
				endGameLayout.clearAnimation();

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						afterLightLayout.getWidth(),
						afterLightLayout.getHeight());
				params.addRule(RelativeLayout.BELOW,
						R.id.how_to_lights_turn_title);
				afterLightLayout.setLayoutParams(params);

				afterLightText.setVisibility(View.VISIBLE);
				endGameText.setVisibility(View.VISIBLE);
			} else if (clicked == 4) {
				endGameLayout.clearAnimation();

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						endGameLayout.getWidth(), endGameLayout.getHeight());
				params.addRule(RelativeLayout.BELOW,
						R.id.how_to_after_lights_turn_title);
				endGameLayout.setLayoutParams(params);

				endGameText.setVisibility(View.VISIBLE);
			} else if (clicked == 5) {
				isAnimating = false;
			}

			// Back to the starting state: no section chosen, no earlier section, every title plain
			// and every arrow pointing down.
			isAnimating = false;
			previousClicked = -1;
			clicked = -1;
			startingPositionTitle
					.setBackgroundResource(R.drawable.img_starting_position);
			darksPlayTitle.setBackgroundResource(R.drawable.img_dark_play);
			lightsPlayTitle
					.setBackgroundResource(R.drawable.img_light_turn);
			afterLightTitle.setBackgroundResource(R.drawable.img_after_light);
			endGameTitle.setBackgroundResource(R.drawable.img_end_game);
			startingPositionArrow
					.setImageResource(R.drawable.down_arrow_selector);
			darksPlayArrow.setImageResource(R.drawable.down_arrow_selector);
			lightsPlayArrow
					.setImageResource(R.drawable.down_arrow_selector);
			afterLightArrow.setImageResource(R.drawable.down_arrow_selector);
			endGameArrow.setImageResource(R.drawable.down_arrow_selector);

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// Hides every lower text, the end-game text included, while the stack slides up.
		@Override
		public void onAnimationStart(Animation animation) {

			if (clicked == 1) {
				darksPlayText.setVisibility(ImageView.INVISIBLE);
				lightsPlayText.setVisibility(ImageView.INVISIBLE);
				afterLightText.setVisibility(ImageView.INVISIBLE);
				endGameText.setVisibility(ImageView.INVISIBLE);

			} else if (clicked == 2) {
				lightsPlayText.setVisibility(ImageView.INVISIBLE);
				afterLightText.setVisibility(ImageView.INVISIBLE);
				endGameText.setVisibility(ImageView.INVISIBLE);
			} else if (clicked == 3) {
				afterLightText.setVisibility(ImageView.INVISIBLE);
				endGameText.setVisibility(ImageView.INVISIBLE);

			} else if (clicked == 4) {
				endGameText.setVisibility(ImageView.INVISIBLE);

			}

		}

	};

	/**
	 * Title and spare-text taps for section 1; it ignores taps while section 1 is open, so only
	 * its arrow closes it.
	 */
	View.OnClickListener startPositionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			try {
				// Any failure in the body is logged by the outer catch; isAnimating may then stay
				// set if no animation was started.
				if (clicked != 1 && !isAnimating) {
					isAnimating = true;
					previousClicked = clicked;
					clicked = 1;
					startingPositionTitle
							.setBackgroundResource(R.drawable.img_starting_position_select);
					darksPlayTitle
							.setBackgroundResource(R.drawable.img_dark_play);
					lightsPlayTitle
							.setBackgroundResource(R.drawable.img_light_turn);
					afterLightTitle
							.setBackgroundResource(R.drawable.img_after_light);
					endGameTitle
							.setBackgroundResource(R.drawable.img_end_game);
					startingPositionArrow
							.setImageResource(R.drawable.up_arrow_selector);
					darksPlayArrow
							.setImageResource(R.drawable.down_arrow_selector);
					lightsPlayArrow
							.setImageResource(R.drawable.down_arrow_selector);
					afterLightArrow
							.setImageResource(R.drawable.down_arrow_selector);
					endGameArrow
							.setImageResource(R.drawable.down_arrow_selector);

					if (previousClicked > 0) {
						TranslateAnimation tempAnimation = getHidingPreviousAnimation();

						try {
							hidePreviousSelectedAnimation(previousClicked,
									tempAnimation);
						} catch (Exception e) {
							Logger.logException(TAG, e);
						}
					}

					// Slides sections 2 to 5 down by the section 1 picture height minus its title
					// height, after the collapse has had its 700 ms.
					showingTranslateAnimation = new TranslateAnimation(0, 0, 0,
							startingPositionLayout.getHeight()
									- startingPositionTitle.getHeight());

					showingTranslateAnimation.setRepeatCount(0);
					showingTranslateAnimation
							.setInterpolator(new LinearInterpolator());

					showingTranslateAnimation.setDuration(700);
					showingTranslateAnimation
							.setAnimationListener(showingAnimationListener);

					showingTranslateAnimation.setFillAfter(false);

					darksPlayText.postDelayed(new Runnable() {
						@Override
						public void run() {
							darksPlayLayout
									.startAnimation(showingTranslateAnimation);
							darksPlayText
									.startAnimation(showingTranslateAnimation);
							darksPlayTitle
									.startAnimation(showingTranslateAnimation);
							darksPlayArrow
									.startAnimation(showingTranslateAnimation);

							lightsPlayLayout
									.startAnimation(showingTranslateAnimation);
							lightsPlayText
									.startAnimation(showingTranslateAnimation);
							lightsPlayTitle
									.startAnimation(showingTranslateAnimation);
							lightsPlayArrow
									.startAnimation(showingTranslateAnimation);

							afterLightLayout
									.startAnimation(showingTranslateAnimation);
							afterLightText
									.startAnimation(showingTranslateAnimation);
							afterLightTitle
									.startAnimation(showingTranslateAnimation);
							afterLightArrow
									.startAnimation(showingTranslateAnimation);

							endGameLayout
									.startAnimation(showingTranslateAnimation);
							endGameText
									.startAnimation(showingTranslateAnimation);
							endGameTitle
									.startAnimation(showingTranslateAnimation);
							endGameArrow
									.startAnimation(showingTranslateAnimation);
						}
					}, 750);
				}
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
	};

	/**
	 * Title and spare-text taps for section 2, the same flow as section 1 with sections 3 to 5
	 * moving.
	 */
	View.OnClickListener darksTurnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			try {
				// Tapping section 2 while it is open does nothing here; its arrow handles closing.
				if (clicked != 2 && !isAnimating) {

					isAnimating = true;
					previousClicked = clicked;
					clicked = 2;
					startingPositionTitle
							.setBackgroundResource(R.drawable.img_starting_position);
					darksPlayTitle
							.setBackgroundResource(R.drawable.img_dark_play_select);
					lightsPlayTitle
							.setBackgroundResource(R.drawable.img_light_turn);
					afterLightTitle
							.setBackgroundResource(R.drawable.img_after_light);
					endGameTitle
							.setBackgroundResource(R.drawable.img_end_game);
					startingPositionArrow
							.setImageResource(R.drawable.down_arrow_selector);
					darksPlayArrow
							.setImageResource(R.drawable.up_arrow_selector);
					lightsPlayArrow
							.setImageResource(R.drawable.down_arrow_selector);
					afterLightArrow
							.setImageResource(R.drawable.down_arrow_selector);
					endGameArrow
							.setImageResource(R.drawable.down_arrow_selector);

					// Whichever section was open, above or below this one, is collapsed before
					// section 2 opens.
					if (previousClicked > 0) {
						TranslateAnimation tempAnimation = getHidingPreviousAnimation();

						try {
							hidePreviousSelectedAnimation(previousClicked,
									tempAnimation);
						} catch (Exception e) {
							Logger.logException(TAG, e);
						}
					}

					showingTranslateAnimation = new TranslateAnimation(0, 0, 0,
							darksPlayLayout.getHeight()
									- darksPlayTitle.getHeight());

					showingTranslateAnimation.setRepeatCount(0);
					showingTranslateAnimation
							.setInterpolator(new LinearInterpolator());

					showingTranslateAnimation.setDuration(700);
					showingTranslateAnimation
							.setAnimationListener(showingAnimationListener);

					showingTranslateAnimation.setFillAfter(false);

					// Posted on darksPlayText though the views moved are those of sections 3 to 5;
					// the view only schedules the Runnable.
					darksPlayText.postDelayed(new Runnable() {
						@Override
						public void run() {

							lightsPlayLayout
									.startAnimation(showingTranslateAnimation);
							lightsPlayText
									.startAnimation(showingTranslateAnimation);
							lightsPlayTitle
									.startAnimation(showingTranslateAnimation);
							lightsPlayArrow
									.startAnimation(showingTranslateAnimation);

							afterLightLayout
									.startAnimation(showingTranslateAnimation);
							afterLightText
									.startAnimation(showingTranslateAnimation);
							afterLightTitle
									.startAnimation(showingTranslateAnimation);
							afterLightArrow
									.startAnimation(showingTranslateAnimation);

							endGameLayout
									.startAnimation(showingTranslateAnimation);
							endGameText
									.startAnimation(showingTranslateAnimation);
							endGameTitle
									.startAnimation(showingTranslateAnimation);
							endGameArrow
									.startAnimation(showingTranslateAnimation);

						}
					}, 750);

				}
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
	};

	/**
	 * Title and spare-text taps for section 3; sections 4 and 5 move when it opens.
	 */
	View.OnClickListener lightsTurnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			try {
				if (clicked != 3 && !isAnimating) {

					isAnimating = true;
					previousClicked = clicked;
					clicked = 3;
					startingPositionTitle
							.setBackgroundResource(R.drawable.img_starting_position);
					darksPlayTitle
							.setBackgroundResource(R.drawable.img_dark_play);
					lightsPlayTitle
							.setBackgroundResource(R.drawable.img_light_turn_select);
					afterLightTitle
							.setBackgroundResource(R.drawable.img_after_light);
					endGameTitle
							.setBackgroundResource(R.drawable.img_end_game);
					startingPositionArrow
							.setImageResource(R.drawable.down_arrow_selector);
					darksPlayArrow
							.setImageResource(R.drawable.down_arrow_selector);
					lightsPlayArrow
							.setImageResource(R.drawable.up_arrow_selector);
					afterLightArrow
							.setImageResource(R.drawable.down_arrow_selector);
					endGameArrow
							.setImageResource(R.drawable.down_arrow_selector);

					if (previousClicked > 0) {
						TranslateAnimation tempAnimation = getHidingPreviousAnimation();

						try {
							hidePreviousSelectedAnimation(previousClicked,
									tempAnimation);
						} catch (Exception e) {
							Logger.logException(TAG, e);
						}
					}

					// Distance is section 3's picture height minus its title height, so the lower
					// sections land just below the open picture.
					showingTranslateAnimation = new TranslateAnimation(0, 0, 0,
							lightsPlayLayout.getHeight()
									- lightsPlayTitle.getHeight());

					showingTranslateAnimation.setRepeatCount(0);
					showingTranslateAnimation
							.setInterpolator(new LinearInterpolator());

					showingTranslateAnimation.setDuration(700);
					showingTranslateAnimation
							.setAnimationListener(showingAnimationListener);

					showingTranslateAnimation.setFillAfter(false);

					afterLightText.postDelayed(new Runnable() {
						@Override
						public void run() {

							afterLightLayout
									.startAnimation(showingTranslateAnimation);
							afterLightText
									.startAnimation(showingTranslateAnimation);
							afterLightTitle
									.startAnimation(showingTranslateAnimation);
							afterLightArrow
									.startAnimation(showingTranslateAnimation);

							endGameLayout
									.startAnimation(showingTranslateAnimation);
							endGameText
									.startAnimation(showingTranslateAnimation);
							endGameTitle
									.startAnimation(showingTranslateAnimation);
							endGameArrow
									.startAnimation(showingTranslateAnimation);

						}
					}, 750);

				}
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
	};

	/**
	 * Title and spare-text taps for section 4; only the end-game views move when it opens.
	 */
	View.OnClickListener afterLightsTurnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			try {
				if (clicked != 4 && !isAnimating) {

					isAnimating = true;
					previousClicked = clicked;
					clicked = 4;
					startingPositionTitle
							.setBackgroundResource(R.drawable.img_starting_position);
					darksPlayTitle
							.setBackgroundResource(R.drawable.img_dark_play);
					lightsPlayTitle
							.setBackgroundResource(R.drawable.img_light_turn);
					afterLightTitle
							.setBackgroundResource(R.drawable.img_after_light_select);
					endGameTitle
							.setBackgroundResource(R.drawable.img_end_game);
					startingPositionArrow
							.setImageResource(R.drawable.down_arrow_selector);
					darksPlayArrow
							.setImageResource(R.drawable.down_arrow_selector);
					lightsPlayArrow
							.setImageResource(R.drawable.down_arrow_selector);
					afterLightArrow
							.setImageResource(R.drawable.up_arrow_selector);
					endGameArrow
							.setImageResource(R.drawable.down_arrow_selector);

					if (previousClicked > 0) {
						TranslateAnimation tempAnimation = getHidingPreviousAnimation();

						try {
							hidePreviousSelectedAnimation(previousClicked,
									tempAnimation);
						} catch (Exception e) {
							Logger.logException(TAG, e);
						}
					}

					showingTranslateAnimation = new TranslateAnimation(0, 0, 0,
							afterLightLayout.getHeight()
									- afterLightTitle.getHeight());

					showingTranslateAnimation.setRepeatCount(0);
					showingTranslateAnimation
							.setInterpolator(new LinearInterpolator());

					showingTranslateAnimation.setDuration(700);
					showingTranslateAnimation
							.setAnimationListener(showingAnimationListener);

					showingTranslateAnimation.setFillAfter(false);

					endGameText.postDelayed(new Runnable() {
						@Override
						public void run() {
							endGameLayout
									.startAnimation(showingTranslateAnimation);
							endGameText
									.startAnimation(showingTranslateAnimation);
							endGameTitle
									.startAnimation(showingTranslateAnimation);
							endGameArrow
									.startAnimation(showingTranslateAnimation);
						}
					}, 750);

				}
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
	};

	/**
	 * Handles every end-game tap target, its arrow included; it never opens a picture, it
	 * collapses the open section and marks end game chosen.
	 */
	View.OnClickListener endGameListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			try {
				// Accepted only while one of sections 1 to 4 is open: with nothing open (-1) or
				// end game already chosen (5) the tap does nothing.
				if (clicked != 5 && !isAnimating && clicked != -1) {
					isAnimating = true;
					previousClicked = clicked;
					clicked = 5;
					startingPositionTitle
							.setBackgroundResource(R.drawable.img_starting_position);
					darksPlayTitle
							.setBackgroundResource(R.drawable.img_dark_play);
					lightsPlayTitle
							.setBackgroundResource(R.drawable.img_light_turn);
					afterLightTitle
							.setBackgroundResource(R.drawable.img_after_light);
					endGameTitle
							.setBackgroundResource(R.drawable.img_end_game_select);

					// previousClicked is 1 to 4 here, because the guard above allows no other
					// value, so this branch runs each time the tap is accepted.
					if (previousClicked > 0) {
						TranslateAnimation tempAnimation = getHidingPreviousAnimation();

						try {
							hidePreviousSelectedAnimation(previousClicked,
									tempAnimation);
						} catch (Exception e) {
							Logger.logException(TAG, e);
						}
					}

					// Only a tap taken above resets the arrows, so a tap rejected while a
					// section is opening leaves that section's up arrow.
					startingPositionArrow
							.setImageResource(R.drawable.down_arrow_selector);
					darksPlayArrow.setImageResource(R.drawable.down_arrow_selector);
					lightsPlayArrow
							.setImageResource(R.drawable.down_arrow_selector);
					afterLightArrow.setImageResource(R.drawable.down_arrow_selector);
					endGameArrow.setImageResource(R.drawable.down_arrow_selector);
				}

			} catch (Exception e) {
				Logger.logException(TAG, e);
			}

		}
	};

	/**
	 * Looks up every section view, fills the two id maps and wires the tap listeners; all lookups
	 * sit in one try, so a failure logs and leaves later fields null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, which the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.how_to);
		context = this;

		try {
			dp = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dp);

			// The ad container is looked up here so onResume and onPause can reach it.
			linear = (LinearLayout) findViewById(R.id.main_screen_adview);
			howToScrollView = (ScrollView) findViewById(R.id.how_to_scrollview);

			// Keys 2 to 5 point at the title of the section above each one.
			hidingHashMap.put(2, R.id.how_to_starting_position_title);
			hidingHashMap.put(3, R.id.how_to_where_dark_title);
			hidingHashMap.put(4, R.id.how_to_lights_turn_title);
			hidingHashMap.put(5, R.id.how_to_after_lights_turn_title);

			// Keys 1 to 4 point at each section's full picture.
			showingHashMap.put(1, R.id.how_to_starting_position_full);
			showingHashMap.put(2, R.id.how_to_where_dark_full);
			showingHashMap.put(3, R.id.how_to_lights_turn_full);
			showingHashMap.put(4, R.id.how_to_after_lights_turn_full);

			startingPositionLayout = (ImageView) findViewById(R.id.how_to_starting_position_full);
			darksPlayLayout = (ImageView) findViewById(R.id.how_to_where_dark_full);
			lightsPlayLayout = (ImageView) findViewById(R.id.how_to_lights_turn_full);
			afterLightLayout = (ImageView) findViewById(R.id.how_to_after_lights_turn_full);
			endGameLayout = (ImageView) findViewById(R.id.how_to_end_game_full);

			startingPositionTitle = (ImageView) findViewById(R.id.how_to_starting_position_title);
			darksPlayTitle = (ImageView) findViewById(R.id.how_to_where_dark_title);
			lightsPlayTitle = (ImageView) findViewById(R.id.how_to_lights_turn_title);
			afterLightTitle = (ImageView) findViewById(R.id.how_to_after_lights_turn_title);
			endGameTitle = (ImageView) findViewById(R.id.how_to_end_game_title);

			startingPositionText = (ImageView) findViewById(R.id.how_to_starting_position_text);
			darksPlayText = (ImageView) findViewById(R.id.how_to_where_dark_text);
			lightsPlayText = (ImageView) findViewById(R.id.how_to_lights_turn_text);
			afterLightText = (ImageView) findViewById(R.id.how_to_after_lights_turn_text);
			endGameText = (ImageView) findViewById(R.id.how_to_end_game_text);

			startingPositionEmptyText = (TextView) findViewById(R.id.how_to_starting_position_empty_text);
			darksPlayEmptyText = (TextView) findViewById(R.id.how_to_where_dark_empty_text);
			lightsPlayEmptyText = (TextView) findViewById(R.id.how_to_lights_turn_empty_text);
			afterLightEmptyText = (TextView) findViewById(R.id.how_to_after_lights_turn_empty_text);
			endGameEmptyText = (TextView) findViewById(R.id.how_to_end_game_empty_text);

			startingPositionArrow = (ImageView) findViewById(R.id.how_to_starting_position_arrow);
			darksPlayArrow = (ImageView) findViewById(R.id.how_to_where_dark_arrow);
			lightsPlayArrow = (ImageView) findViewById(R.id.how_to_lights_turn_arrow);
			afterLightArrow = (ImageView) findViewById(R.id.how_to_after_lights_turn_arrow);
			endGameArrow = (ImageView) findViewById(R.id.how_to_end_game_arrow);

			scrollViewChild = (LinearLayout) findViewById(R.id.scrollview_child);
			rootLayout = (RelativeLayout) findViewById(R.id.scrollview_relative_layout);

			// Each of sections 1 to 4 gets its own listener on the title and spare text and the
			// shared arrowClickListener on the arrow.
			startingPositionTitle.setOnClickListener(startPositionListener);
			startingPositionArrow.setOnClickListener(arrowClickListener);
			startingPositionEmptyText.setOnClickListener(startPositionListener);

			darksPlayTitle.setOnClickListener(darksTurnListener);
			darksPlayArrow.setOnClickListener(arrowClickListener);
			darksPlayEmptyText.setOnClickListener(darksTurnListener);

			lightsPlayTitle.setOnClickListener(lightsTurnListener);
			lightsPlayArrow.setOnClickListener(arrowClickListener);
			lightsPlayEmptyText.setOnClickListener(lightsTurnListener);

			afterLightTitle.setOnClickListener(afterLightsTurnListener);
			afterLightArrow.setOnClickListener(arrowClickListener);
			afterLightEmptyText.setOnClickListener(afterLightsTurnListener);

			// All three end-game views share endGameListener, so the end-game arrow never goes
			// through arrowClickListener.
			endGameTitle.setOnClickListener(endGameListener);
			endGameArrow.setOnClickListener(endGameListener);
			endGameEmptyText.setOnClickListener(endGameListener);

		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

	}

	/**
	 * Adds the ad on each resume, then shrinks the scroll content so it fits above the ad.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			AdViewController.addAdview(this, linear);

			// Found inside linear, so it must come after addAdview has put the ad there.
			AdView adv = (AdView) linear.findViewById(R.id.advertisement);

			// Height is the screen height minus the ad height: on a 1920 px screen with a 150 px
			// ad the content gets 1770 px. The params type is LinearLayout.LayoutParams, matching
			// rootLayout's parent.
			rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, dp.heightPixels
							- adv.getHeight()));
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

	}

	/**
	 * Removes the ad view added in onResume, so each resume starts with an empty holder.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			AdViewController.removeView(linear);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

	}

	/**
	 * Builds the upward move for the section in previousClicked, a negative y of picture height
	 * minus title height, and sets it to end in hidingAnimationListener.
	 */
	public TranslateAnimation getHidingPreviousAnimation() {
		try {
			// For 1 to 4 a fresh animation is made. For 5 no branch matches, so the instance
			// already in the field is set up again and returned; if none was ever built, the
			// NullPointerException is logged and null is returned.
			if (previousClicked == 1) {
				hidingTranslateAnimation = new TranslateAnimation(0, 0, 0,
						-(startingPositionLayout.getHeight() - startingPositionTitle
								.getHeight()));
			} else if (previousClicked == 2) {
				hidingTranslateAnimation = new TranslateAnimation(0, 0, 0,
						-(darksPlayLayout.getHeight() - darksPlayTitle
								.getHeight()));
			} else if (previousClicked == 3) {
				hidingTranslateAnimation = new TranslateAnimation(0, 0, 0,
						-(lightsPlayLayout.getHeight() - lightsPlayTitle
								.getHeight()));
			} else if (previousClicked == 4) {
				hidingTranslateAnimation = new TranslateAnimation(0, 0, 0,
						-(afterLightLayout.getHeight() - afterLightTitle
								.getHeight()));
			}

			hidingTranslateAnimation.setRepeatCount(0);
			hidingTranslateAnimation.setInterpolator(new LinearInterpolator());
			// Same 700 ms as the opening move; the 750 ms delay before opening relies on this
			// value.
			hidingTranslateAnimation.setDuration(700);
			hidingTranslateAnimation
					.setAnimationListener(hidingAnimationListener);
			hidingTranslateAnimation.setFillAfter(false);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return hidingTranslateAnimation;
	}

	/**
	 * The parameter shadows the field of the same name; callers pass the field itself. Starts the
	 * given animation on the four views of every section below the given one.
	 */
	public void hidePreviousSelectedAnimation(int previousClicked,
			TranslateAnimation tempAnimation) {
		// Section 1 moves sections 2 to 5, section 2 moves 3 to 5, section 3 moves 4 and 5,
		// section 4 moves only end game; any other value starts nothing.
		if (previousClicked == 1) {
			darksPlayLayout.startAnimation(tempAnimation);
			darksPlayText.startAnimation(tempAnimation);
			darksPlayTitle.startAnimation(tempAnimation);
			darksPlayArrow.startAnimation(tempAnimation);

			lightsPlayLayout.startAnimation(tempAnimation);
			lightsPlayText.startAnimation(tempAnimation);
			lightsPlayTitle.startAnimation(tempAnimation);
			lightsPlayArrow.startAnimation(tempAnimation);

			afterLightLayout.startAnimation(tempAnimation);
			afterLightText.startAnimation(tempAnimation);
			afterLightTitle.startAnimation(tempAnimation);
			afterLightArrow.startAnimation(tempAnimation);

			endGameLayout.startAnimation(tempAnimation);
			endGameText.startAnimation(tempAnimation);
			endGameTitle.startAnimation(tempAnimation);
			endGameArrow.startAnimation(tempAnimation);

		} else if (previousClicked == 2) {
			lightsPlayLayout.startAnimation(tempAnimation);
			lightsPlayText.startAnimation(tempAnimation);
			lightsPlayTitle.startAnimation(tempAnimation);
			lightsPlayArrow.startAnimation(tempAnimation);

			afterLightLayout.startAnimation(tempAnimation);
			afterLightText.startAnimation(tempAnimation);
			afterLightTitle.startAnimation(tempAnimation);
			afterLightArrow.startAnimation(tempAnimation);

			endGameLayout.startAnimation(tempAnimation);
			endGameText.startAnimation(tempAnimation);
			endGameTitle.startAnimation(tempAnimation);
			endGameArrow.startAnimation(tempAnimation);

		} else if (previousClicked == 3) {
			afterLightLayout.startAnimation(tempAnimation);
			afterLightText.startAnimation(tempAnimation);
			afterLightTitle.startAnimation(tempAnimation);
			afterLightArrow.startAnimation(tempAnimation);

			endGameLayout.startAnimation(tempAnimation);
			endGameText.startAnimation(tempAnimation);
			endGameTitle.startAnimation(tempAnimation);
			endGameArrow.startAnimation(tempAnimation);
		} else if (previousClicked == 4) {
			endGameLayout.startAnimation(tempAnimation);
			endGameText.startAnimation(tempAnimation);
			endGameTitle.startAnimation(tempAnimation);
			endGameArrow.startAnimation(tempAnimation);
		}
	}

}
