/*
 * Bluetooth lobby for two-player games: it lists paired and newly discovered devices, connects to
 * the one tapped, and runs a text handshake over the shared static chat service before a Board
 * opens. The side that taps a device sets listenIncoming, so when mHandler sees the connected
 * state it sends the match request after 500 ms. The peer answers through a Yes/No dialog, and an
 * accepted request makes the challenger pick a colour, which starts its board and sends
 * "startmatch". All incoming messages pass through mHandler, which reads static fields shared with
 * the listener classes (gridsize, player, opponentName, localActivity), so onCreate must set
 * localActivity and fill boardRequirements before messages are handled. The broadcast receiver
 * registered in onCreate is unregistered, and the chat service stopped, in onDestroy.
 */
package com.priteren.reversi.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priteren.reversi.R;
import com.priteren.reversi.utils.AdViewController;
import com.priteren.reversi.utils.Logger;

import java.util.ArrayList;
import java.util.Set;

public class TwoPlayer extends Activity {
	
    // Debugging
    private static final String TAG = "DeviceListActivity";
    /**
     * Gates the Log.i calls for state changes and read messages in mHandler.
     */
    private static final boolean D = true;
    /**
     * Board size announced by the peer, assigned in mHandler from a board-requirement message and
     * read when "startmatch" arrives to choose the Start listener. Any value other than 6, 8, 10,
     * 12 or 14 makes "startmatch" open nothing.
     */
    public static int gridsize;
    /**
     * Colour for this side, derived from the same message: a message starting with "white" gives
     * -1, and any other listed message gives 1.
     */
    public static int player;
    /**
     * True on the side that tapped a device to connect, which makes the connected state send the
     * match request. It is cleared on the listen and none states and in onRestart.
     */
    public static boolean listenIncoming;
    /**
     * MAC address cut from the tapped list row; cleared in onRestart.
     */
    static String address;
    /**
     * Peer name shown in toasts and dialogs. It is first taken from the tapped row, then replaced
     * by the name delivered with MESSAGE_DEVICE_NAME.
     */
    static String opponentName;
    /**
     * Local adapter name, recorded when this side starts a connection.
     */
    static String deviceName;
    static String EXCEPTION_TAG = "TwoPlayer";
    
    /**
     * Context for toasts, dialogs and Board launches in the static handler and the listener
     * classes. It is set in onCreate, and onDestroy does not clear it.
     */
    public static Activity localActivity;
    
    /**
     * Static, so one connection outlives activity instances. It is created in setupChat with
     * mHandler, and every listener class here writes its protocol word to it.
     */
    static BluetoothChatService mChat = null;
    /**
     * Receives the chat service's events keyed by msg.what. The whole body sits in one try, so a
     * failure such as a null localActivity is logged and not thrown.
     */
    public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	try{		
                byte[] readBuf;
                String readBufSubstring;
                switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    if(D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    // arg1 carries the service's new state.
                    switch (msg.arg1) {
                    case BluetoothChatService.STATE_CONNECTED:
                        Toast.makeText(localActivity, "Connected to " + opponentName, Toast.LENGTH_SHORT).show();
                        if(listenIncoming == true) {			// the side that picked the device requests the match
                        	// Posting with a 500 ms delay means InitialMatchRequestRunnable writes
                        	// the request half a second after the connected state is reported, not
                        	// inside this callback.
                        	mHandler.postDelayed(new InitialMatchRequestRunnable(), 500);
                        }              	

                        break;
                    case BluetoothChatService.STATE_CONNECTING:
                    	Toast.makeText(localActivity, "Connecting", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothChatService.STATE_LISTEN:
                    case BluetoothChatService.STATE_NONE:
                    	// Dropping back to listen or none clears the challenger flag. A later
                    	// connection started by the peer therefore does not make this side send a
                    	// request.
                    	listenIncoming=false;
                    	break;
                    }
                    break;     
                case MESSAGE_READ:						// I receive a message from an opponent
                	readBuf = (byte[]) msg.obj;
                    // Only the first arg1 bytes were read, so the string is cut to that length and
                    // decoded with the platform default charset. Each protocol word is then
                    // compared with the whole string.
                    readBufSubstring = new String(readBuf, 0, msg.arg1);
                    if(D) Log.i(TAG, "MESSAGE_READ: " + readBufSubstring);
                	
                    // The peer has opened its board, so this side opens its own with the stored
                    // gridsize and player. Each Start listener is called directly with a null
                    // dialog, which those listeners never touch.
                    if(readBufSubstring.contentEquals("startmatch")) {
                		switch(gridsize){
                		case 6:
                			// A player value of 1 selects the Pos listener (colour 1); any other
                			// value selects Neg (colour -1).
                			if(player == 1)
                				new StartMatchPos6().onClick(null, 1);		
                			else
                				new StartMatchNeg6().onClick(null, 1);
                			break;
                		case 8:
                			if(player == 1)
                				new StartMatchPos8().onClick(null, 1);		
                			else
                				new StartMatchNeg8().onClick(null, 1);
                			break;
                		case 10:
                			if(player == 1)
                				new StartMatchPos10().onClick(null, 1);		
                			else
                				new StartMatchNeg10().onClick(null, 1);
                			break;
                		case 12:
                			if(player == 1)
                				new StartMatchPos12().onClick(null, 1);		
                			else
                				new StartMatchNeg12().onClick(null, 1);
                			break;
                		case 14:
                			if(player == 1)
                				new StartMatchPos14().onClick(null, 1);		
                			else
                				new StartMatchNeg14().onClick(null, 1);
                			break;
                		}
                	}
                    else if(boardRequirements.contains(readBufSubstring)) {	// the other side chose: its size, and the other colour for me
                    	// Example: "white10start" loses every non-digit and becomes "10", so
                    	// gridsize is 10 and player is -1, while "black6start" gives 6 and 1.
                    	// contains compares with equals, so only the ten exact strings added in
                    	// onCreate reach this branch.
                    	gridsize = Integer.parseInt(readBufSubstring.replaceAll("[^0-9]", ""));
                    	player = readBufSubstring.startsWith("white") ? -1 : 1;
                    }
                    else if(readBufSubstring.contentEquals("undoyes")) {
                		new UndoYesListener().onClick(null, 1);
                    }
                    else if(readBufSubstring.contentEquals("undono")) {
                		new UndoNoListener().onClick(null, 1);
                    }
                    else if(readBufSubstring.contentEquals("nomatch")) {
                    	new NoMatchListener().onClick(null, 1);
                    }
                    else if(readBufSubstring.contentEquals("initialMatchRequest")){	
                    	// A match request: Yes sends the acceptance, and No sends the refusal and
                    	// cancels the dialog.
                    	AlertDialog.Builder builder = new AlertDialog.Builder(localActivity); 	
                        builder.setMessage("Would you like to play a match with "+ opponentName + "?");						
                        builder.setCancelable(true);
                        builder.setPositiveButton("Yes", new MatchAcceptedListener());
                        builder.setNegativeButton("No", new MatchDeniedListener());	
                        AlertDialog alert = builder.create();
                        alert.show();	
                    }
                    else if(readBufSubstring.contentEquals("initialMatchRequestAccepted")){
                        // The peer accepted, so this side picks a colour. Both buttons start a
                        // board of grid size 8, White with colour 1 and Black with -1, and each
                        // then sends "startmatch".
                        AlertDialog.Builder builder = new AlertDialog.Builder(localActivity);
                        builder.setMessage("Select your piece color.");						
                        builder.setCancelable(true);
                        builder.setPositiveButton("White", new StartMatchPos8());
                        builder.setNeutralButton("Black", new StartMatchNeg8());	
                        AlertDialog alert = builder.create();
                        alert.show();	
                    }
                    else if(readBufSubstring.contentEquals("initialMatchRequestDenied")){		
                    	// Refused request: the Ok button is UndoNoListener, which dismisses the
                    	// dialog and writes "undono".
                    	AlertDialog.Builder builder = new AlertDialog.Builder(localActivity);
                        builder.setMessage(opponentName+" denied your play request.");		
                        builder.setCancelable(true);
                        builder.setPositiveButton("Ok", new UndoNoListener());
                        AlertDialog alert = builder.create();
                        alert.show();	
                    }
                    else if(readBufSubstring.contentEquals("requestUndo")) {
                        // The peer asks to undo; the answer goes back through the two Undo
                        // listeners as "undoyes" or "undono".
                        AlertDialog.Builder builder = new AlertDialog.Builder(localActivity);   		
       					String color;															
       					// The dialog names White when Board.player equals Board.WHITE, and Black
       					// for any other value.
       					if(Board.player == Board.WHITE)
       						color = "White";
       					else
       						color = "Black";
       					
           				builder.setMessage(
           			       			   "Would you like to allow "+color+" to undo a move?"
           			);						
           				builder.setCancelable(true);
           				builder.setPositiveButton("Yes", new UndoYesListener());
           				builder.setNegativeButton("No", new UndoNoListener());	
           			
           				AlertDialog alert = builder.create();
           				alert.show();				
                    }           	
                    break;
                // Outgoing writes need no handling.
                case MESSAGE_WRITE:
                	
                	break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    opponentName = msg.getData().getString("device_name");
                    // The name read under the "device_name" key replaces the one parsed from the
                    // tapped row.
                    Toast.makeText(localActivity, "Connected to " 
                                   + opponentName, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_TOAST:
                    // Text the service supplies under the "toast" key is shown as is.
                    Toast.makeText(localActivity, msg.getData().getString("toast"), 
                                   Toast.LENGTH_SHORT).show();
                    break;
                }
        	} catch(Exception e){
            	Logger.logException(EXCEPTION_TAG, e);
        	}
        }
	};
	/**
	 * The ten exact board-announcement strings, each made of a colour, a size and "start". It is
	 * refilled in onCreate, and a read message must equal one of them.
	 */
	static ArrayList<String> boardRequirements = new ArrayList<String>();
	static ArrayList<String> indexesArrayList = new ArrayList<String>();
    Button scanButton;
    Button discoverableButton;
    ListView newDevicesListView;
    ListView pairedListView;
    LinearLayout linear;
    
    // Member fields
    private BluetoothAdapter mBtAdapter;
    /**
     * Rows read "name", a newline, then the address, which is the format the item click listener
     * splits. Either list may hold a placeholder text instead.
     */
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    
    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    
    public static String EXTRA_DEVICE_ADDRESS = "address";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup the window
       requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        // setContentView comes after requestWindowFeature because Android requires window features
        // to be requested before content is added. That feature supplies the title-bar spinner
        // that doDiscovery shows.
        setContentView(R.layout.player2_screen);
        try{
            linear = (LinearLayout)findViewById(R.id.main_screen_adview);
        	newDevicesListView = (ListView)findViewById(R.id.new_devices_temp);
        	pairedListView = (ListView)findViewById(R.id.paired_devices_temp);
        	
        	// Set before the chat service starts, so handler toasts and dialogs have a context.
        	localActivity = this;
        	
        	// The list is static, so it is cleared first; otherwise each new activity instance
        	// would add the ten strings again.
        	boardRequirements.clear();
        	boardRequirements.add("black6start");
        	boardRequirements.add("black8start");
        	boardRequirements.add("black10start");
        	boardRequirements.add("black12start");
        	boardRequirements.add("black14start");
        	boardRequirements.add("white6start");
        	boardRequirements.add("white8start");
        	boardRequirements.add("white10start");
        	boardRequirements.add("white12start");
        	boardRequirements.add("white14start");
			
		} catch(Exception e){
			Logger.logException(TAG, e);
		}
		
	    // mChat outlives activity instances, so it is built the first time, or again if an earlier
	    // construction failed.
	    if (mChat == null) {
	        setupChat();
	    }
        
	    // Starting only while the state is STATE_NONE avoids restarting a service that is already
	    // listening or connected.
	    if (mChat != null) {
	        // Start the Bluetooth chat service while it is still in its initial state
	        if (mChat.getState() == BluetoothChatService.STATE_NONE) {
	        	mChat.start();
	        }
	    }
        
      	try{
        	scanButton = (Button) findViewById(R.id.button_scan_temp);
        	scanButton.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			try{
        				// Clearing first also drops the none-found placeholder left by a previous
        				// scan.
        				mNewDevicesArrayAdapter.clear();
        				doDiscovery();
        			} catch(Exception e){
        				Logger.logException(EXCEPTION_TAG, e);
        			}
        		}
        	}); 	
        	
        	discoverableButton = (Button) findViewById(R.id.button_discoverable_temp);
        	discoverableButton.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			// Asks for discoverability only when there is an adapter and it is not already
        			// connectable and discoverable.
        			if(mBtAdapter != null && mBtAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
        				try{
        					// Shows the new-devices list, then asks the system to make this device
        					// discoverable for 300 seconds.
        					newDevicesListView.setVisibility(View.VISIBLE);
        					Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
							discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
							startActivity(discoverableIntent);
        				} catch(Exception e){
        					Logger.logException(EXCEPTION_TAG, e);
        				}
        			}	
        		}
        	}); 	
      	}	catch(Exception e){
    		Logger.logException("DeviceListActivity", e);
		}
        
        // Initialize array adapters. One for already paired devices and
        // one for newly discovered devices
      	try{
        	mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        	mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        	
        	// Find and set up the ListView for paired devices
        	pairedListView.setAdapter(mPairedDevicesArrayAdapter);
        	// Both lists share mDeviceClickListener, so a tap on either one starts a connection.
        	pairedListView.setOnItemClickListener(mDeviceClickListener);
        	
        	// Find and set up the ListView for newly discovered devices
        	newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        	newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        	// Register for broadcasts when a device is discovered
        	IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        	// One receiver handles both actions, and onReceive branches on the action string.
        	this.registerReceiver(mReceiver, filter);

        	// Register for broadcasts when discovery has finished
        	filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        	this.registerReceiver(mReceiver, filter);

        	// Get the local Bluetooth adapter
        	mBtAdapter = BluetoothAdapter.getDefaultAdapter();
      	} catch(Exception e){
        	Logger.logException(EXCEPTION_TAG, e);
      	}

        // Get a set of currently paired devices
      	try{
        	// On a device with no Bluetooth adapter, getDefaultAdapter returned null and this line
        	// throws. The catch logs it, and the paired list stays empty.
        	Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

        	// If there are paired devices, add each one to the ArrayAdapter
        	if (pairedDevices.size() > 0) {
        		findViewById(R.id.title_paired_devices_temp).setVisibility(View.VISIBLE);
        		for (BluetoothDevice device : pairedDevices) {
        			// This row format, a name, a newline, then the address, is what the click
        			// listener relies on to split the row.
        			mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
        		}
        	} else {
        		// With no bonded devices, the paired list shows the none-paired text instead.
        		String noDevices = getResources().getText(R.string.none_paired).toString();
        		mPairedDevicesArrayAdapter.add(noDevices);
        	}
      	} catch(Exception e){
        	Logger.logException(EXCEPTION_TAG, e);
      	}
    
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        try{
        	if (mBtAdapter != null) {
        		// Stops discovery and the chat service. mChat stays non-null, so the next onCreate
        		// skips setupChat and starts the service only if its state is STATE_NONE.
        		mBtAdapter.cancelDiscovery();
        	}
        	if (mChat != null) mChat.stop();
	        // Unregister broadcast listeners
	        this.unregisterReceiver(mReceiver);
        } catch(Exception e){
        	Logger.logException(EXCEPTION_TAG, e);
        }
    }
    
    /**
     * Shows the title spinner and scanning title, which mReceiver resets when discovery finishes,
     * then starts a scan whose results arrive as ACTION_FOUND broadcasts.
     */
    private void doDiscovery() {
        Log.d(TAG, "doDiscovery()");
    	try{
    		// Indicate scanning in the title
    		setProgressBarIndeterminateVisibility(true);
    		setTitle(R.string.scanning);

    		// Turn on sub-title for new devices
    		findViewById(R.id.title_new_devices_temp).setVisibility(View.VISIBLE);

    		// If we're already discovering, stop it
    		if (mBtAdapter.isDiscovering()) {
    			// Cancelling a scan already running makes startDiscovery begin a fresh one.
    			mBtAdapter.cancelDiscovery();
    		}
    		// Request discover from BluetoothAdapter
    		mBtAdapter.startDiscovery();
    	} catch(Exception e){
    		Logger.logException(EXCEPTION_TAG, e);
    	}
    }

    // The on-click listener for all devices in the ListViews
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
        	try{
                // Cancel discovery because it's costly and we're about to connect
        		mBtAdapter.cancelDiscovery();

        		// Get the device MAC address, which is the last 17 chars in the View
        		String info = ((TextView) v).getText().toString();
        		// Example: "Phone\nAA:BB:CC:DD:EE:FF" is 23 characters long, so the address starts
        		// at index 6, and the extra -1 drops the newline, leaving the name "Phone". A row
        		// shorter than 18 characters makes substring throw; the catch logs it and no
        		// connection is tried.
        		address = info.substring(info.length() - 17);
        		opponentName = info.substring(0, info.length() - 17 - 1);

        		// This device acts as the challenger and initiates the match
                deviceName = mBtAdapter.getName();
                // mHandler reads this flag on STATE_CONNECTED to decide whether this side sends
                // the match request.
                listenIncoming = true; 
        		// Get the BluetoothDevice object
                BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
        		// Attempt to connect to the device
                mChat.connect(device,false);
        	} catch(Exception e){
              	Logger.logException(EXCEPTION_TAG, e);
        	}
        }
    };
    
    // The BroadcastReceiver that listens for discovered devices and
    // changes the title when discovery is finished
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
		public void onReceive(Context context, Intent intent) {
        	try{
                String action = intent.getAction();

                // When discovery finds a device
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // If it's already paired, skip it, because it's been listed already
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        String noDevices = getResources().getText(R.string.none_found).toString();
                        // Drops the none-found placeholder, if it is present, before a real device
                        // is added.
                        mNewDevicesArrayAdapter.remove(noDevices);
                        mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                    }

                // When discovery is finished, change the Activity title
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                	setProgressBarIndeterminateVisibility(false);
                	setTitle(R.string.select_device);
                	// A list still empty after a scan gets the none-found placeholder, which a
                	// later find removes, or a new scan clears.
                	if (mNewDevicesArrayAdapter.getCount() == 0) {
                		String noDevices = getResources().getText(R.string.none_found).toString();
                		mNewDevicesArrayAdapter.add(noDevices);
                	}
                }	
        	} catch(Exception e){
              	Logger.logException(EXCEPTION_TAG, e);
        	}
        }
    };
    
    /**
     * If the constructor throws, mChat stays null, and onCreate then skips starting the service.
     */
    private void setupChat() {
        try{        	
            // Initialize the BluetoothChatService to perform bluetooth connections
            mChat = new BluetoothChatService(this, mHandler);
        } catch(Exception e){
          	Logger.logException(EXCEPTION_TAG, e);
        }
    }
    
    @Override
    protected void onRestart() {
       super.onRestart();
		try{
			// Returning to this activity resets the challenger flag and the tapped address, so
			// only a new tap makes this side send the request.
			listenIncoming = false;
			address = null;
		} catch(Exception e){
	    	Logger.logException(EXCEPTION_TAG, e);
		}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

    	try{

	        // The ad view is added here on resume, and onPause removes it from the same layout.
	        AdViewController.addAdview(this, linear);
    	} catch(Exception e){
          	Logger.logException("DeviceListActivity", e);
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();

    	try{

    		AdViewController.removeView(linear);
    	} catch(Exception e){
          	Logger.logException("DeviceListActivity", e);
    	}
    }
 
}
