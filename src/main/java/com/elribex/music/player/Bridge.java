/*
 * Defines the remote command set of a music player and carries it between processes with Android
 * Binder. A client gets a Bridge through Stub.asInterface. In the same process it receives the
 * Stub implementation itself; otherwise it receives a Proxy that packs each call's arguments into
 * a Parcel, sends it under a numbered transaction code and unpacks the reply. On the receiving
 * side Stub.onTransact reads the code, checks the interface token, unpacks the arguments in the
 * order they were written, calls the matching abstract method and writes the result. Both sides
 * must agree on the codes, the token and the field order of every message.
 */
package com.elribex.music.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elribex.music.player.bean.Music;

import java.util.List;

/**
 * Every method declares RemoteException because a call through a Proxy can fail in transport,
 * while a call on a local Stub goes straight to the implementation.
 */
public interface Bridge extends IInterface {

	/**
	 * Travels as transaction 2 through writeTypedList and createTypedArrayList of Music, so the
	 * implementation's list must hold Music elements.
	 */
	List getMusicList() throws RemoteException;

	void playAt(int index) throws RemoteException;

	void setFadeDuration(long duration) throws RemoteException;

	void addListener(IMusicPlayListener listener) throws RemoteException;

	void removeMusic(Music music) throws RemoteException;

	void setPlayMode(String mode) throws RemoteException;

	void setPlayList(List list) throws RemoteException;

	void playPrevious() throws RemoteException;

	void seekTo(int position) throws RemoteException;

	void removeListener(IMusicPlayListener listener) throws RemoteException;

	void addNextMusic(Music music) throws RemoteException;

	void addToPlayList(List list) throws RemoteException;

	void playNext() throws RemoteException;

	void addMusic(Music music) throws RemoteException;

	void togglePlayPause() throws RemoteException;

	void clearPlaylist() throws RemoteException;

	Music getCurrentMusic() throws RemoteException;

	String getPlayState() throws RemoteException;

	void stop() throws RemoteException;

	/**
	 * Returns strings, not Music objects; the list travels with writeStringList and comes back
	 * through createStringArrayList.
	 */
	List getUpcomingCovers() throws RemoteException;

	int getAudioSessionId() throws RemoteException;

	/**
	 * Server-side base class: an implementation subclasses Stub and fills in the Bridge methods,
	 * and Binder hands incoming calls to its onTransact.
	 */
	public static abstract class Stub extends Binder implements Bridge {

		/**
		 * Registering this object under DESCRIPTOR lets queryLocalInterface find it later, which
		 * is what lets asInterface skip the Proxy for callers in the same process.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the object itself when the binder lives in this process
		 * and implements Bridge, and otherwise a new Proxy, so callers use the same interface
		 * wherever the player runs. Each call for a remote binder creates another Proxy.
		 */
		public static Bridge asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
			if ((iinterface != null) && (iinterface instanceof Bridge)) {
				return (Bridge) iinterface;
			} else {
				return new Proxy(binder);
			}
		}

		/**
		 * A Stub is its own binder, so handing it to another process sends this very object.
		 */
		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case mirrors one Proxy method. It must read the arguments in exactly the order the
		 * Proxy wrote them after the token, and write the reply in the order the Proxy reads it.
		 * Returning true marks the code as handled.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query so a remote side can learn which interface
			// this binder serves.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;

			case 1:
				// enforceInterface compares the token the Proxy wrote with DESCRIPTOR and throws a
				// SecurityException on mismatch, so a parcel meant for another interface never
				// reaches setPlayList. Every case below starts the same way.
				data.enforceInterface(DESCRIPTOR);
				List list1 = data.createTypedArrayList(Music.CREATOR);
				setPlayList(list1);
				// writeNoException comes first in each reply because the Proxy calls readException
				// before it reads any result; a void call writes nothing after it.
				reply.writeNoException();
				return true;

			case 2:
				data.enforceInterface(DESCRIPTOR);
				List list2 = getMusicList();
				reply.writeNoException();
				reply.writeTypedList(list2);
				return true;

			case 3:
				data.enforceInterface(DESCRIPTOR);
				playAt(data.readInt());
				reply.writeNoException();
				return true;

			case 4:
				data.enforceInterface(DESCRIPTOR);
				playPrevious();
				reply.writeNoException();
				return true;

			case 5:
				data.enforceInterface(DESCRIPTOR);
				playNext();
				reply.writeNoException();
				return true;

			case 6:
				data.enforceInterface(DESCRIPTOR);
				togglePlayPause();
				reply.writeNoException();
				return true;

			case 7:
				data.enforceInterface(DESCRIPTOR);
				seekTo(data.readInt());
				reply.writeNoException();
				return true;

			case 8:
				data.enforceInterface(DESCRIPTOR);
				clearPlaylist();
				reply.writeNoException();
				return true;

			case 9:
				data.enforceInterface(DESCRIPTOR);
				Music music = getCurrentMusic();
				reply.writeNoException();
				// Nullable parcelables use a leading int flag: 1 followed by the object's fields,
				// or 0 alone. The Proxy's getCurrentMusic reads this flag to choose between
				// createFromParcel and null.
				if (music != null) {
					reply.writeInt(1);
					music.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;

			case 10:
				data.enforceInterface(DESCRIPTOR);
				String state = getPlayState();
				reply.writeNoException();
				reply.writeString(state);
				return true;

			case 11:
				data.enforceInterface(DESCRIPTOR);
				setPlayMode(data.readString());
				reply.writeNoException();
				return true;

			case 12:
				data.enforceInterface(DESCRIPTOR);
				Music music1;
				// Same 0/1 flag convention as case 9, here on the incoming argument, so
				// removeMusic can receive null; cases 14 and 15 repeat it for addNextMusic and
				// addMusic.
				if (data.readInt() != 0) {
					music1 = Music.CREATOR.createFromParcel(data);
				} else {
					music1 = null;
				}
				removeMusic(music1);
				reply.writeNoException();
				return true;

			case 13:
				data.enforceInterface(DESCRIPTOR);
				stop();
				reply.writeNoException();
				return true;

			case 14:
				data.enforceInterface(DESCRIPTOR);
				Music music2;
				if (data.readInt() != 0) {
					music2 = Music.CREATOR.createFromParcel(data);
				} else {
					music2 = null;
				}
				addNextMusic(music2);
				reply.writeNoException();
				return true;

			case 15:
				data.enforceInterface(DESCRIPTOR);
				Music music3;
				if (data.readInt() != 0) {
					music3 = Music.CREATOR.createFromParcel(data);
				} else {
					music3 = null;
				}
				addMusic(music3);
				reply.writeNoException();
				return true;

			case 16:
				data.enforceInterface(DESCRIPTOR);
				List list4 = data.createTypedArrayList(Music.CREATOR);
				addToPlayList(list4);
				reply.writeNoException();
				return true;

			case 17:
				data.enforceInterface(DESCRIPTOR);
				List list3 = getUpcomingCovers();
				reply.writeNoException();
				// Sent as plain strings, which the Proxy reads back with createStringArrayList.
				reply.writeStringList(list3);
				return true;

			case 18:
				data.enforceInterface(DESCRIPTOR);
				int sessionId = getAudioSessionId();
				reply.writeNoException();
				reply.writeInt(sessionId);
				return true;

			case 19:
				data.enforceInterface(DESCRIPTOR);
				long duration = data.readLong();
				setFadeDuration(duration);
				reply.writeNoException();
				return true;

			case 20:
				data.enforceInterface(DESCRIPTOR);
				// The listener arrives as a binder written by writeStrongBinder and is turned back
				// into an IMusicPlayListener through that interface's own Stub.asInterface before
				// addListener sees it.
				IMusicPlayListener listener = com.elribex.music.player.IMusicPlayListener.Stub
						.asInterface(data.readStrongBinder());
				addListener(listener);
				reply.writeNoException();
				return true;

			case 21:
				data.enforceInterface(DESCRIPTOR);
				IMusicPlayListener listener1 = com.elribex.music.player.IMusicPlayListener.Stub
						.asInterface(data.readStrongBinder());
				removeListener(listener1);
				reply.writeNoException();
				return true;
			}
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Token written by every Proxy call and checked by every case; changing it on only one
		 * side makes every call fail the enforceInterface check.
		 */
		private static final String DESCRIPTOR = "com.elribex.music.player.Bridge";
		/**
		 * Transaction codes the Proxy sends. onTransact switches on the same numbers written as
		 * literals, so renumbering a constant without changing its case routes calls to the wrong
		 * method.
		 */
		static final int TRANSACTION_addListener = 20;
		static final int TRANSACTION_addNextMusic = 14;
		static final int TRANSACTION_addToPlayList = 16;
		static final int TRANSACTION_getCurrentMusic = 9;
		static final int TRANSACTION_getAudioSessionId = 18;
		static final int TRANSACTION_getPlayState = 10;
		static final int TRANSACTION_getMusicList = 2;
		static final int TRANSACTION_getUpcomingCovers = 17;
		static final int TRANSACTION_togglePlayPause = 6;
		static final int TRANSACTION_playNext = 5;
		static final int TRANSACTION_playPrevious = 4;
		static final int TRANSACTION_removeMusic = 12;
		static final int TRANSACTION_setPlayMode = 11;
		static final int TRANSACTION_clearPlaylist = 8;
		static final int TRANSACTION_removeListener = 21;
		static final int TRANSACTION_addMusic = 15;
		static final int TRANSACTION_setFadeDuration = 19;
		static final int TRANSACTION_setPlayList = 1;
		static final int TRANSACTION_playAt = 3;
		static final int TRANSACTION_seekTo = 7;
		static final int TRANSACTION_stop = 13;

		/**
		 * Client side for a binder in another process: each method writes the token and its
		 * arguments, makes a blocking transact call, rethrows any exception the remote side
		 * reported, and then reads the result.
		 */
		static final class Proxy implements Bridge {

			@Override
			public final IBinder asBinder() {
				// Returns the remote binder, so passing a Proxy to writeStrongBinder sends the
				// remote object and not the Proxy.
				return mRemote;
			}

			@Override
			public final void setPlayList(List list) throws RemoteException {
				// Parcels come from a pool, and the finally block recycles both even when transact
				// or readException throws, so none leak on failure.
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// writeTypedList writes the element count and then each Music, matching
					// createTypedArrayList in case 1; a null list is written as a count of -1 and
					// arrives as null.
					data.writeTypedList(list);
					// Flag 0 makes this a two-way call: transact blocks until onTransact has run
					// and filled _reply.
					mRemote.transact(TRANSACTION_setPlayList, data, _reply, 0);
					// readException rethrows an exception the remote side recorded in the reply,
					// so a failure in setPlayList surfaces here rather than passing silently.
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final List getMusicList() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List list;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getMusicList, data, _reply, 0);
					_reply.readException();
					// Must come after readException, because the list follows the exception header
					// in the reply.
					list = _reply.createTypedArrayList(Music.CREATOR);
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return list;
			}

			@Override
			public final void playAt(int index) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(index);
					mRemote.transact(TRANSACTION_playAt, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void playPrevious() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_playPrevious, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void playNext() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_playNext, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void togglePlayPause() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_togglePlayPause, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void seekTo(int position) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(position);
					mRemote.transact(TRANSACTION_seekTo, data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void clearPlaylist() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_clearPlaylist, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final Music getCurrentMusic() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Music music;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getCurrentMusic, data, _reply,
							0);
					_reply.readException();
					// Reads the 0/1 flag that case 9 wrote; 0 means the service had no current
					// music, so null is returned.
					if (_reply.readInt() != 0) {
						music = Music.CREATOR.createFromParcel(_reply);
					} else {
						music = null;
					}
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return music;
			}

			@Override
			public final String getPlayState() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String s;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getPlayState, data, _reply, 0);
					_reply.readException();
					// writeString and readString both carry null, so a null state from the
					// implementation comes back as null.
					s = _reply.readString();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return s;
			}

			@Override
			public final void setPlayMode(String mode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(mode);
					mRemote.transact(TRANSACTION_setPlayMode, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void removeMusic(Music music) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Writes the 0/1 flag that case 12 reads, which lets a null Music be sent.
					if (music != null) {
						data.writeInt(1);
						music.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_removeMusic, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void stop() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_stop, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void addNextMusic(Music music) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Same flag convention, read back by case 14.
					if (music != null) {
						data.writeInt(1);
						music.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_addNextMusic, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void addMusic(Music music) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Same flag convention, read back by case 15.
					if (music != null) {
						data.writeInt(1);
						music.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_addMusic, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void addToPlayList(List list) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeTypedList(list);
					mRemote.transact(TRANSACTION_addToPlayList, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final List getUpcomingCovers() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List list;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getUpcomingCovers, data, _reply,
							0);
					_reply.readException();
					// Reads the list that case 17 wrote with writeStringList.
					list = _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return list;
			}

			@Override
			public final int getAudioSessionId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int sessionId;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getAudioSessionId, data,
							_reply, 0);
					_reply.readException();
					// The session id is read as an int because case 18 writes it with writeInt.
					sessionId = _reply.readInt();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return sessionId;
			}

			@Override
			public final void setFadeDuration(long duration) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The duration is sent as a long and read with readLong in case 19. Both sides
					// must keep that type.
					data.writeLong(duration);
					mRemote.transact(TRANSACTION_setFadeDuration, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void addListener(IMusicPlayListener musicPlayListener)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					IBinder ibinder;
					// A null listener is sent as a null binder instead of throwing a
					// NullPointerException here.
					if (musicPlayListener != null) {
						ibinder = musicPlayListener.asBinder();
					} else {
						ibinder = null;
					}
					// Only the listener's binder crosses the process boundary, and the service
					// calls the listener back through it.
					data.writeStrongBinder(ibinder);
					mRemote.transact(TRANSACTION_addListener, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void removeListener(
					IMusicPlayListener musicPlayListener)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					IBinder ibinder;
					if (musicPlayListener != null) {
						ibinder = musicPlayListener.asBinder();
					} else {
						ibinder = null;
					}
					// Sends the listener's binder exactly as addListener does.
					data.writeStrongBinder(ibinder);
					mRemote.transact(TRANSACTION_removeListener, data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Binder of the remote Stub; every call goes through it, and it is set once in the
			 * constructor.
			 */
			private IBinder mRemote;

			/**
			 * asInterface builds a Proxy only after ruling out a null binder.
			 */
			Proxy(IBinder iBinder) {
				mRemote = iBinder;
			}
		}

	}
}
