/*
 * Binder interface through which a player reports audio session, progress, track and state changes
 * to a listener that may live in another process. Stub is the receiving side: onTransact reads
 * each call's arguments from the parcel and invokes the matching method. Proxy is the sending
 * side: each method writes the interface token and arguments, makes a blocking transact with a
 * fixed code, and rethrows any exception from the reply. Codes 1 to 4 and the argument order must
 * match on both sides.
 */
package com.elribex.music.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elribex.music.player.bean.Music;

public interface IMusicPlayListener extends IInterface {
	void onAudioSessionChanged(int sessionId) throws RemoteException;

	void onProgressChanged(int progress, int duration) throws RemoteException;

	void onMusicChanged(Music music) throws RemoteException;

	void onStateChanged(String state) throws RemoteException;


	public static abstract class Stub extends Binder implements IMusicPlayListener {
		public Stub() {
			attachInterface(this, "com.elribex.music.player.IMusicPlayListener");
		}

		/**
		 * Returns the local object directly when the binder lives in this process, so calls skip
		 * parceling; otherwise callers get a Proxy. A null binder yields null.
		 */
		public static IMusicPlayListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface localInterface = obj.queryLocalInterface("com.elribex.music.player.IMusicPlayListener");
			if ((localInterface != null) && ((localInterface instanceof IMusicPlayListener))) {
				return (IMusicPlayListener) localInterface;
			}
			return new Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// The interface-query transaction replies with just the descriptor. Every handled code
			// first checks the caller's token with enforceInterface.
			if (code != INTERFACE_TRANSACTION) {
				switch (code) {
					case 1:
						data.enforceInterface("com.elribex.music.player.IMusicPlayListener");
						onProgressChanged(data.readInt(), data.readInt());
						reply.writeNoException();
						return true;
					case 2:
						data.enforceInterface("com.elribex.music.player.IMusicPlayListener");
						onStateChanged(data.readString());
						reply.writeNoException();
						return true;
					case 3:
						data.enforceInterface("com.elribex.music.player.IMusicPlayListener");
						// A leading int of 1 means a Music follows in the parcel, and 0 means the
						// listener receives null. Proxy.onMusicChanged writes the same flag.
						onMusicChanged(data.readInt() != 0 ?
								Music.CREATOR.createFromParcel(data) : null);
						reply.writeNoException();
						return true;
					case 4:
						data.enforceInterface("com.elribex.music.player.IMusicPlayListener");
						onAudioSessionChanged(data.readInt());
						reply.writeNoException();
						return true;
				}

				// Codes outside 1 to 4 fall back to the default Binder handling.
				return super.onTransact(code, data, reply, flags);
			}

			reply.writeString("com.elribex.music.player.IMusicPlayListener");
			return true;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		static final class Proxy implements IMusicPlayListener {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return remote;
			}

			@Override
			public final void onProgressChanged(int progress, int duration) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elribex.music.player.IMusicPlayListener");
					data.writeInt(progress);
					data.writeInt(duration);
					// Flags 0 make this a two-way call, so the caller waits until the listener
					// returns. readException then rethrows a failure reported in the reply.
					remote.transact(1, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void onStateChanged(String state) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elribex.music.player.IMusicPlayListener");
					data.writeString(state);
					remote.transact(2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void onMusicChanged(Music music) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elribex.music.player.IMusicPlayListener");
					if (music != null) {
						data.writeInt(1);
						music.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(3, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void onAudioSessionChanged(int sessionId) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elribex.music.player.IMusicPlayListener");
					data.writeInt(sessionId);
					remote.transact(4, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
