/*
 * Runs one Bluetooth game link through worker threads that replace one another. start() keeps an
 * AcceptThread waiting for an incoming socket, and connect() runs a ConnectThread that dials out.
 * Whichever gets a socket calls connected(), which stops the others and hands the socket to a
 * ConnectedThread that reads frames until the link drops. A failed dial or a lost link goes
 * through failed(), which posts a toast and calls start() to listen again. The thread fields and
 * mState are changed only while the service's monitor is held.
 */
package com.priteren.reversi.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priteren.reversi.utils.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * The Bluetooth link between two devices: it listens for the other device or connects to it,
 * then reads and writes on the socket in background threads. Every write is framed by its
 * length, so each command arrives as one MESSAGE_READ. Everything it learns goes to its Handler
 * with the TwoPlayer.MESSAGE_* codes.
 */
public class BluetoothChatService {

	private static final String TAG = "BluetoothChatService";
	/**
	 * The name and UUID make up the service record that the listening side publishes and the
	 * dialing side looks up, so both devices must use the same UUID.
	 */
	private static final String NAME = "Reversi";
	private static final UUID MY_UUID = UUID.fromString("7a1c3f52-5b0e-4e8e-9d47-2f3c6b1e8a90");

	/**
	 * These values are what mState holds and what every MESSAGE_STATE_CHANGE carries as arg1.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final BluetoothAdapter mAdapter;
	/**
	 * Not final, because setHandler swaps it so that a running match receives the worker threads'
	 * messages.
	 */
	private Handler mHandler;
	private int mState;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	public BluetoothChatService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
		mState = STATE_NONE;
	}

	/** Board takes the messages while a match is live, and gives TwoPlayer.mHandler back after. */
	public synchronized void setHandler(Handler handler) {
		mHandler = handler;
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(TwoPlayer.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/** Listens for a device that connects to this one. */
	public synchronized void start() {
		// Drops any dial or live link but keeps an AcceptThread that is already running, so a
		// second start() opens no second server socket.
		cancelConnecting();
		if (mAcceptThread == null) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// Only the dial and the live link are cancelled. The AcceptThread keeps listening, and it
		// accepts while the state is STATE_CONNECTING, so an incoming socket can still win.
		cancelConnecting();
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Runs on whichever worker got the socket; the monitor keeps it from racing stop() or another
	 * connected().
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		cancelConnecting();
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		// The device name is posted before STATE_CONNECTED, so the handler knows the peer by the
		// time the state change arrives.
		Message msg = mHandler.obtainMessage(TwoPlayer.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelConnecting();
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		setState(STATE_NONE);
	}

	private void cancelConnecting() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/** Sends one command; nothing is sent while no device is connected. */
	public void write(byte[] out) {
		ConnectedThread r;
		// Only the reference is read under the lock. The socket write runs outside it, so a
		// blocked write never holds the service; ConnectedThread.write orders concurrent writes
		// itself.
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void failed(String toast) {
		Message msg = mHandler.obtainMessage(TwoPlayer.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString("toast", toast);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		// Runs on the failing worker, whose socket is already closed or lost; clearing the
		// references leaves the start() below nothing to cancel.
		synchronized (this) {
			mConnectThread = null;
			mConnectedThread = null;
		}
		start();
	}

	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mmServerSocket;

		AcceptThread() {
			BluetoothServerSocket tmp = null;
			try {
				// An insecure RFCOMM listener accepts unauthenticated connections, such as those
				// from a peer that dials with secure false.
				tmp = mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME, MY_UUID);
			} catch (Exception e) { // also a device with no Bluetooth adapter
				Logger.logException(TAG, e);
			}
			// When creation failed this stays null: run() exits at once, and cancel() only logs
			// the exception it gets from closing it.
			mmServerSocket = tmp;
		}

		public void run() {
			// accept() blocks; the loop ends when it throws, and closing the server socket in
			// cancel() makes it throw.
			while (mmServerSocket != null) {
				BluetoothSocket socket;
				try {
					socket = mmServerSocket.accept();
				} catch (IOException e) {
					break;
				}
				synchronized (BluetoothChatService.this) {
					// A socket is taken only while listening or dialing. One that arrives in
					// STATE_NONE or STATE_CONNECTED is closed, and the loop waits again.
					if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
						connected(socket, socket.getRemoteDevice());
						return;
					}
				}
				try {
					socket.close();
				} catch (IOException e) {
					Logger.logException(TAG, e);
				}
			}
		}

		void cancel() {
			try {
				mmServerSocket.close();
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			try {
				tmp = secure ? device.createRfcommSocketToServiceRecord(MY_UUID)
						: device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException e) {
				Logger.logException(TAG, e);
			}
			mmSocket = tmp;
		}

		public void run() {
			// Discovery is stopped first, because a running device scan slows a connection
			// attempt.
			mAdapter.cancelDiscovery();
			try {
				mmSocket.connect();
			} catch (Exception e) {
				cancel();
				failed("Unable to connect device");
				return;
			}
			synchronized (BluetoothChatService.this) {
				// Cleared before connected(), so the cancelConnecting() inside it does not close
				// the socket that has just connected.
				mConnectThread = null;
			}
			connected(mmSocket, mmDevice);
		}

		void cancel() {
			try {
				mmSocket.close();
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private DataInputStream mmIn;
		private DataOutputStream mmOut;
		/**
		 * Set by cancel() before the close, so the read loop can tell a deliberate close from a
		 * lost link.
		 */
		private volatile boolean cancelled;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			try {
				mmIn = new DataInputStream(socket.getInputStream());
				mmOut = new DataOutputStream(socket.getOutputStream());
			} catch (IOException e) {
				Logger.logException(TAG, e);
			}
		}

		public void run() {
			while (true) {
				try {
					// Each frame is the 4-byte big-endian length that writeInt produced, followed
					// by that many bytes, and readFully blocks until all of them arrive. For
					// example, "2,3" comes in as length 3 and then three bytes, so one command
					// makes one MESSAGE_READ however the radio splits it.
					byte[] buffer = new byte[mmIn.readInt()];
					mmIn.readFully(buffer);
					mHandler.obtainMessage(TwoPlayer.MESSAGE_READ, buffer.length, -1, buffer).sendToTarget();
				} catch (IOException e) {
					// Only an unexpected loss reports failure and restarts listening; after
					// cancel() the thread simply ends.
					if (!cancelled)
						failed("Device connection was lost");
					break;
				}
			}
		}

		/**
		 * Synchronized, so the length and payload of writes from two threads cannot interleave.
		 * The sent bytes are echoed to the handler as MESSAGE_WRITE.
		 */
		synchronized void write(byte[] buffer) {
			try {
				mmOut.writeInt(buffer.length);
				mmOut.write(buffer);
				mmOut.flush();
				mHandler.obtainMessage(TwoPlayer.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Logger.logException(TAG, e);
			}
		}

		void cancel() {
			cancelled = true;
			try {
				mmSocket.close();
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
	}
}
