package com.priteren.reversi.activities.adapters;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priteren.reversi.R;
import com.priteren.reversi.activities.FriendsListActivity;
import com.priteren.reversi.pojo.MyGraphUser;
import com.priteren.reversi.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Lists Reversi users, who can be challenged one at a time, and other friends, who can be selected
 * together for invites, with section headers between them.
 */
public class FriendsAdapter extends BaseAdapter{
	private HashMap<Integer, MyGraphUser> mFriendsDetails = new HashMap<Integer, MyGraphUser>();
	private LinkedList<Integer> mFriendsInstalledApps = new LinkedList<Integer>();
	ListView mParentListView;
	MyGraphUser checkedGraphUser;
	private LruCache<String, Bitmap> mMemoryCache;
	ImageLoader imageLoader;
	Context mContext;
	LayoutInflater inflater;
	public final String TAG = "FriendsAdapter";
	
	
	public FriendsAdapter(Context context, int textViewResourceId,
			ArrayList<MyGraphUser> friendsArray, ListView parentListView, HashMap<Integer, MyGraphUser> friendsDetails,
			LinkedList<Integer> friendsInstalledApps) {

		// Storing the Context
		mContext = context;

		// Getting the inflater
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Storing the hashmap and linkedlist reference to local variable
		mParentListView = parentListView;
		mFriendsDetails = friendsDetails;
		mFriendsInstalledApps = friendsInstalledApps;
		
		// Creating instance of loader
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		}
		// Getting the memory class and using an eighth of it for the cache
		final int memClass = ((ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// memClass is the per-app heap limit in megabytes, so an eighth of it is taken as the
		// cache size; a 64 MB class gives 1024 * 1024 * 64 / 8 = 8,388,608.
		final int cacheSize = 1024 * 1024 * memClass / 8;

		// Creating new cache, which counts each bitmap by its bytes
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public int getCount() {
		return mFriendsInstalledApps.size();
	}

	@Override
	public Object getItem(int position) {
		// Details are keyed by list position, so header positions with no entry return null.
		return mFriendsDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {

		// This stays null if an exception occurs before a view is chosen.
		View viewToReturn = null;

		ImageView profilePicImage; 
		CheckBox friendsCheck;
		CheckedTextView friendNameText;
		MyGraphUser tempFriendsDetail;
		TextView separatorText;

		try{
			if(convertView == null){
				if(mFriendsInstalledApps.get(position) == 0){
					viewToReturn = inflater.inflate(R.layout.list_header, null);
				}else{
					viewToReturn = inflater.inflate(R.layout.friends_list_single_row, null);
				}
			}else{
				viewToReturn = convertView;
			}

			// An entry of 0 in mFriendsInstalledApps marks a section header row; any other value
			// is a friend row.
			if(mFriendsInstalledApps.get(position) == 0){
				separatorText = (TextView) viewToReturn.findViewById(R.id.separator_text);
				// Recycled views can come from either layout, so a header row that was handed a
				// friend row is inflated again as a header.
				if(separatorText == null){
					viewToReturn = inflater.inflate(R.layout.list_header, null);
					separatorText = (TextView) viewToReturn.findViewById(R.id.separator_text);
				}
				// The header's label comes from the friend just below it, so every header position
				// must have a details entry at position + 1.
				if(mFriendsDetails.get(position + 1).isInstalled()){
					separatorText.setText("Reversi Users");
				}else{
					separatorText.setText("Invite Friends");
				}
			}else{
				profilePicImage = (ImageView) viewToReturn.findViewById(R.id.friend_profile_picture_image);
				// The same check in reverse: a header view handed to a friend row is replaced by a
				// fresh friend row.
				if(profilePicImage == null){
					viewToReturn = inflater.inflate(R.layout.friends_list_single_row, null);
					profilePicImage = (ImageView) viewToReturn.findViewById(R.id.friend_profile_picture_image);
				}
				friendNameText = (CheckedTextView)viewToReturn.findViewById(R.id.friend_name_text);
				friendsCheck = (CheckBox)viewToReturn.findViewById(R.id.friends_check);

				// The listener is detached before setChecked runs, so restoring a recycled
				// checkbox never fires checkedChangeListener for the wrong user.
				friendsCheck.setOnCheckedChangeListener(null);
				if(mFriendsDetails.containsKey(position)){

					tempFriendsDetail = mFriendsDetails.get(position);

					if(tempFriendsDetail.isInstalled()){
						/**For the Reversi installed users**/
						friendsCheck.setVisibility(View.GONE);
						friendsCheck.setOnCheckedChangeListener(null);
						viewToReturn.setClickable(false);
						viewToReturn.setOnClickListener(viewClickListener);
						viewToReturn.setTag(tempFriendsDetail);
						if(tempFriendsDetail.isChecked()){
							friendNameText.setTextColor(Color.BLACK);
						}else{
							friendNameText.setTextColor(Color.GRAY);
						}
					}else{
						/**For the users who do yet not using reversi app**/
						viewToReturn.setClickable(true);
						viewToReturn.setOnClickListener(viewClickListener);
						friendsCheck.setVisibility(View.VISIBLE);
						friendsCheck.setTag(tempFriendsDetail);
						viewToReturn.setTag(tempFriendsDetail);

						if(tempFriendsDetail.isSelected()){
							friendsCheck.setChecked(true);
							friendNameText.setTextColor(Color.BLACK);
						}else{
							friendsCheck.setChecked(false);
							friendNameText.setTextColor(Color.GRAY);
						}
						// The listener is attached only after the box shows this user's state, so
						// later changes come from real taps.
						friendsCheck.setOnCheckedChangeListener(checkedChangeListener);
					}
					friendNameText.setText(tempFriendsDetail.getName());
					// The position tag is read by the click listener to mark the list item and
					// store FriendsListActivity.checkedInt.
					friendNameText.setTag(position);

					// Here we check if the profile picture is in the cache, if yes
					// fetch it from there and set the image in imageview
					if(mMemoryCache.get(tempFriendsDetail.getUrl()) != null){
						profilePicImage.setImageBitmap(mMemoryCache.get(tempFriendsDetail.getUrl()));
					}else{
						String imageURL  = tempFriendsDetail.getUrl();
						// The URL is held in imageURL so the callback caches the bitmap under the
						// key this row asked for.
						imageLoader.displayImage(tempFriendsDetail.getUrl(), profilePicImage, new ImageLoadingListener(){
							@Override
							public void onLoadingStarted(String imageUri,View view) {}
							@Override
							public void onLoadingFailed(String imageUri, View view,FailReason failReason) {}

							@Override
							public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
								mMemoryCache.put(imageURL, loadedImage);
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {}
						});
					}
				}
			}
		}catch(Exception e){
			Logger.logException(TAG, e);
		}
		return viewToReturn;
	}

	/**This function is used to remove all the
	 * previous checks and set the list again.
	 * 
	 */
	public void removeChecks(){
		try{
			// Positions without a details entry, such as headers, are skipped.
			FriendsAdapter tempAdapter = (FriendsAdapter)mParentListView.getAdapter();
			for(int index = 0; index < tempAdapter.getCount(); index ++){
				if(mFriendsDetails.containsKey(index)){
					MyGraphUser tempGraphUser = mFriendsDetails.get(index);
					tempGraphUser.setSelected(false);
				}
			}
		}catch(Exception e){
			Logger.logException(TAG, e);
		}
	}

	/* View click listener that checks a Reversi user
	 * or toggles the selection of a friend to invite
	 */
	View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			try{
				MyGraphUser tempGraphUser = (MyGraphUser) view.getTag();

				if(tempGraphUser != null){
					try{
						// A checkedInt of -1 means no Reversi user is checked; otherwise that
						// earlier choice is cleared first.
						if(FriendsListActivity.checkedInt != -1){
							((MyGraphUser)mParentListView.getItemAtPosition(FriendsListActivity.checkedInt)).setChecked(false);		


							mParentListView.setItemChecked(FriendsListActivity.checkedInt, false);
						}
					}catch(Exception ex){
						Logger.logException(TAG, ex);
					}
					if(tempGraphUser.isInstalled()){

						// Invite selections are cleared so that a challenge and invites are never
						// pending together.
						removeChecks();
						CheckedTextView name = (CheckedTextView) view.findViewById(R.id.friend_name_text);
						tempGraphUser.setChecked(true);
						name.setTextColor(Color.BLACK);
						mParentListView.setItemChecked((int)name.getTag(), true);
						Button challengeButton = (Button) ((Activity)mContext).findViewById(R.id.invite_button);
						challengeButton.setText("Challenge");

						FriendsListActivity.checkedInt =  (int)name.getTag();
					}else{
						/**If the checkbox is selected we 
						 * will set the flag false if not than select it
						 */
						if(tempGraphUser.isSelected()){
							tempGraphUser.setSelected(false);
						}else{
							tempGraphUser.setSelected(true);
						}
						// Choosing a friend to invite drops any pending challenge.
						FriendsListActivity.checkedInt = -1;
						Button inviteButton = (Button) ((Activity)mContext).findViewById(R.id.invite_button);
						inviteButton.setText("Invite");
					}
					// Redraws the rows so text colours and checkboxes match the new state.
					notifyDataSetChanged();
				}

			}catch(Exception e){
				Logger.logException(TAG, e);
			}
		}
	};

	//Listener for the User Check list
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

			/**
			 * When user tap the check button.
			 * User can select the multiple 
			 * user to send the invitation */

			try{
				MyGraphUser tempGraphUser = (MyGraphUser) buttonView.getTag();
				if(isChecked){
					tempGraphUser.setSelected(true);
				}else{
					tempGraphUser.setSelected(false);
				}
				Button inviteButton = (Button) ((Activity)mContext).findViewById(R.id.invite_button);
				inviteButton.setText("Invite");

				// Ticking an invite checkbox also cancels any pending challenge and resets the
				// index to -1.
				if(FriendsListActivity.checkedInt != -1){
					((MyGraphUser)mParentListView.getItemAtPosition(FriendsListActivity.checkedInt)).setChecked(false);	

					/*If user check or uncheck the users 
					 * and then tap the rsvr User, the checked reservi 
					 * User(if user has checked earlier) must be uncheck.
					 * And change the text of invite button to invite 
					 * instead of challenge.
					 */
					mParentListView.setItemChecked(FriendsListActivity.checkedInt, false);
					FriendsListActivity.checkedInt = -1;

				}
				notifyDataSetChanged();

			}catch(Exception e){
				Logger.logException(TAG, e);
			}
		}
	};

	/**This class downloads the image and storing it to the cache
	 * @param imageURL This is URL of image to be downloaded
	 */
	public class DownloadImage extends AsyncTask<Void, Void, Void>{
		String mImageURL = null;
		public DownloadImage(String imageURL){
			mImageURL = imageURL;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Creating the url 
				URL url = new URL(mImageURL);

				// Getting the bit map from the url
				InputStream imageStream = url.openConnection().getInputStream();
				Bitmap image = BitmapFactory.decodeStream(imageStream);
				imageStream.close();

				// Setting the bitmap in the cache
				mMemoryCache.put(mImageURL, image);
			}catch(Exception e){
				Logger.logException(TAG, e);
			}
			return null;
		}
	}
}
