package com.elribex.music.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elribex.music.player.bean.Music;

import java.util.List;

/**
 * Calls on this interface cross a process boundary as Binder transactions, so each method can
 * throw RemoteException if the remote process has died. Within one process, asInterface returns
 * the Stub itself and calls run directly.
 */
public interface Bridge extends IInterface {

	List getMusicList() throws RemoteException;

	void setPlayMode(int i) throws RemoteException;

	void seekTo(long j) throws RemoteException;

	void addListener(IMusicPlayListener listener) throws RemoteException;

	void playMusic(Music music) throws RemoteException;

	void playUrl(String s) throws RemoteException;

	void setPlayList(List list) throws RemoteException;

	void play() throws RemoteException;

	void setRepeatMode(int i) throws RemoteException;

	void removeListener(IMusicPlayListener listener) throws RemoteException;

	void addMusic(Music music) throws RemoteException;

	void addToPlayList(List list) throws RemoteException;

	void pause() throws RemoteException;

	void removeMusic(Music music) throws RemoteException;

	void next() throws RemoteException;

	void previous() throws RemoteException;

	Music getCurrentMusic() throws RemoteException;

	String getCurrentUrl() throws RemoteException;

	void stop() throws RemoteException;

	List getMusicNames() throws RemoteException;

	int getCurrentPosition() throws RemoteException;

	public static abstract class Stub extends Binder implements Bridge {

		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object, which gives
			// asInterface its same-process shortcut.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder yields null. If the binder lives in this process, the local object is
		 * returned and Music arguments pass by reference without parceling. Otherwise calls go
		 * through a Proxy.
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

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Each case must read arguments in exactly the order and types the Proxy wrote them,
			// and write results in the order the Proxy reads them. Any mismatch misreads every
			// later field.
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;

			case 1: // '\001'
				// This checks the token written by writeInterfaceToken. A parcel from a caller
				// using a different descriptor throws instead of being dispatched.
				data.enforceInterface(DESCRIPTOR);
				List list1 = data.createTypedArrayList(Music.CREATOR);
				setPlayList(list1);
				// The "no exception" header must come before any result, because the Proxy calls
				// readException before reading the payload.
				reply.writeNoException();
				return true;

			case 2: // '\002'
				data.enforceInterface(DESCRIPTOR);
				List list2 = getMusicList();
				reply.writeNoException();
				reply.writeTypedList(list2);
				return true;

			case 3: // '\003'
				data.enforceInterface(DESCRIPTOR);
				setPlayMode(data.readInt());
				reply.writeNoException();
				return true;

			case 4: // '\004'
				data.enforceInterface(DESCRIPTOR);
				play();
				reply.writeNoException();
				return true;

			case 5: // '\005'
				data.enforceInterface(DESCRIPTOR);
				pause();
				reply.writeNoException();
				return true;

			case 6: // '\006'
				data.enforceInterface(DESCRIPTOR);
				next();
				reply.writeNoException();
				return true;

			case 7: // '\007'
				data.enforceInterface(DESCRIPTOR);
				setRepeatMode(data.readInt());
				reply.writeNoException();
				return true;

			case 8: // '\b'
				data.enforceInterface(DESCRIPTOR);
				previous();
				reply.writeNoException();
				return true;

			case 9: // '\t'
				data.enforceInterface(DESCRIPTOR);
				Music music = getCurrentMusic();
				reply.writeNoException();
				// A leading int of 1 or 0 marks a present or null Music. The Proxy reads that int
				// before deciding whether to unparcel.
				if (music != null) {
					reply.writeInt(1);
					// Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, as this object is a return value;
					// the Proxy writes arguments with flag 0.
					music.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;

			case 10: // '\n'
				data.enforceInterface(DESCRIPTOR);
				String s = getCurrentUrl();
				reply.writeNoException();
				reply.writeString(s);
				return true;

			case 11: // '\013'
				data.enforceInterface(DESCRIPTOR);
				playUrl(data.readString());
				reply.writeNoException();
				return true;

			case 12: // '\f'
				data.enforceInterface(DESCRIPTOR);
				Music music1;
				// The 0/1 marker written by the Proxy decides whether a Music follows. A 0 passes
				// null to the implementation.
				if (data.readInt() != 0) {
					music1 = Music.CREATOR.createFromParcel(data);
				} else {
					music1 = null;
				}
				playMusic(music1);
				reply.writeNoException();
				return true;

			case 13: // '\r'
				data.enforceInterface(DESCRIPTOR);
				stop();
				reply.writeNoException();
				return true;

			case 14: // '\016'
				data.enforceInterface(DESCRIPTOR);
				Music music2;
				if (data.readInt() != 0) {
					music2 = Music.CREATOR.createFromParcel(data);
				} else {
					music2 = null;
				}
				addMusic(music2);
				reply.writeNoException();
				return true;

			case 15: // '\017'
				data.enforceInterface(DESCRIPTOR);
				Music music3;
				if (data.readInt() != 0) {
					music3 = Music.CREATOR.createFromParcel(data);
				} else {
					music3 = null;
				}
				removeMusic(music3);
				reply.writeNoException();
				return true;

			case 16: // '\020'
				data.enforceInterface(DESCRIPTOR);
				List list4 = data.createTypedArrayList(Music.CREATOR);
				addToPlayList(list4);
				reply.writeNoException();
				return true;

			case 17: // '\021'
				data.enforceInterface(DESCRIPTOR);
				List list3 = getMusicNames();
				reply.writeNoException();
				reply.writeStringList(list3);
				return true;

			case 18: // '\022'
				data.enforceInterface(DESCRIPTOR);
				int pos = getCurrentPosition();
				reply.writeNoException();
				reply.writeInt(pos);
				return true;

			case 19: // '\023'
				data.enforceInterface(DESCRIPTOR);
				long p = data.readLong();
				seekTo(p);
				reply.writeNoException();
				return true;

			case 20: // '\024'
				data.enforceInterface(DESCRIPTOR);
				// A null binder from the caller becomes a null listener. A listener from another
				// process arrives as an IMusicPlayListener Proxy, so the same client may not map
				// to an equal object across calls.
				IMusicPlayListener listener = com.elribex.music.player.IMusicPlayListener.Stub
						.asInterface(data.readStrongBinder());
				addListener(listener);
				reply.writeNoException();
				return true;

			case 21: // '\025'
				data.enforceInterface(DESCRIPTOR);
				IMusicPlayListener listener1 = com.elribex.music.player.IMusicPlayListener.Stub
						.asInterface(data.readStrongBinder());
				removeListener(listener1);
				reply.writeNoException();
				return true;
			}
			// Codes not handled above fall to Binder, which returns false for unknown
			// transactions.
			return super.onTransact(code, data, reply, flags);
		}

		private static final String DESCRIPTOR = "com.elribex.music.player.Bridge";
		/**
		 * These codes are the wire protocol. Each must be unique and must equal the matching case
		 * in onTransact. Client and service built with different numbering would run the wrong
		 * method.
		 */
		static final int TRANSACTION_addListener = 20;
		static final int TRANSACTION_addMusic = 14;
		static final int TRANSACTION_addToPlayList = 16;
		static final int TRANSACTION_getCurrentMusic = 9;
		static final int TRANSACTION_getCurrentPosition = 18;
		static final int TRANSACTION_getCurrentUrl = 10;
		static final int TRANSACTION_getMusicList = 2;
		static final int TRANSACTION_getMusicNames = 17;
		static final int TRANSACTION_next = 6;
		static final int TRANSACTION_pause = 5;
		static final int TRANSACTION_play = 4;
		static final int TRANSACTION_playMusic = 12;
		static final int TRANSACTION_playUrl = 11;
		static final int TRANSACTION_previous = 8;
		static final int TRANSACTION_removeListener = 21;
		static final int TRANSACTION_removeMusic = 15;
		static final int TRANSACTION_seekTo = 19;
		static final int TRANSACTION_setPlayList = 1;
		static final int TRANSACTION_setPlayMode = 3;
		static final int TRANSACTION_setRepeatMode = 7;
		static final int TRANSACTION_stop = 13;

		/**
		 * Client-side marshaling. Every call passes flags 0, so it blocks until the remote method
		 * returns, and any exception it threw is rethrown here.
		 */
		static final class Proxy implements Bridge {

			@Override
			public final IBinder asBinder() {
				return mRemote;
			}

			@Override
			public final void setPlayList(List list) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeTypedList(list);
					mRemote.transact(TRANSACTION_setPlayList, data, _reply, 0);
					// This rethrows an exception raised by the remote implementation, so a void
					// call still reports failure.
					_reply.readException();
				} finally {
					// Both parcels return to the pool even when transact or readException throws.
					// Neither may be used after this.
					_reply.recycle();
					data.recycle();
				}
				return;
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
					// The remote side wrote this list with writeTypedList. A null list there comes
					// back as null here rather than as an empty list.
					list = _reply.createTypedArrayList(Music.CREATOR);
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return list;
			}

			@Override
			public final void setPlayMode(int i) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(i);
					mRemote.transact(TRANSACTION_setPlayMode, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return;
			}

			@Override
			public final void play() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_play, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return;
			}

			@Override
			public final void pause() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_pause, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return;
			}

			@Override
			public final void next() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_next, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return;
			}

			@Override
			public final void setRepeatMode(int i) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(i);
					mRemote.transact(TRANSACTION_setRepeatMode, data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return;
			}

			@Override
			public final void previous() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_previous, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return;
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
					// This mirrors the 1/0 marker from case 9. A null current track returns null.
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
			public final String getCurrentUrl() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String s;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getCurrentUrl, data, _reply, 0);
					_reply.readException();
					s = _reply.readString();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return s;
			}

			@Override
			public final void playUrl(String s) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(s);
					mRemote.transact(TRANSACTION_playUrl, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return;
			}

			@Override
			public final void playMusic(Music music) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null Music is sent as a single 0, with no object data after it.
					if (music != null) {
						data.writeInt(1);
						music.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_playMusic, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return;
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
				return;
			}

			@Override
			public final void addMusic(Music music) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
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
				return;
			}

			@Override
			public final void removeMusic(Music music) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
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
				return;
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
				return;
			}

			@Override
			public final List getMusicNames() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List list;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getMusicNames, data, _reply,
							0);
					_reply.readException();
					// This mirrors writeStringList in case 17. A null list there yields null.
					list = _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return list;
			}

			@Override
			public final int getCurrentPosition() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int pos;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getCurrentPosition, data,
							_reply, 0);
					_reply.readException();
					// The position is read as an int because case 18 writes it with writeInt.
					pos = _reply.readInt();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return pos;
			}

			@Override
			public final void seekTo(long p) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The position is sent as a long and read with readLong in case 19. Both sides
					// must keep that type.
					data.writeLong(p);
					mRemote.transact(TRANSACTION_seekTo, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return;
			}

			@Override
			public final void addListener(IMusicPlayListener musicPlayListener)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					IBinder ibinder;
					// A null listener is sent as a null binder rather than rejected. The service
					// receives null.
					if (musicPlayListener != null) {
						ibinder = musicPlayListener.asBinder();
					} else {
						ibinder = null;
					}
					data.writeStrongBinder(ibinder);
					mRemote.transact(TRANSACTION_addListener, data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return;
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
					// Removal sends the listener's binder. In case 21 the service sees a Proxy for
					// it, so matching it to the added listener depends on how the implementation
					// compares entries.
					data.writeStrongBinder(ibinder);
					mRemote.transact(TRANSACTION_removeListener, data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					data.recycle();
				}
				return;
			}

			private IBinder mRemote;

			/**
			 * The Proxy only wraps the remote binder; asBinder hands the same binder back.
			 */
			Proxy(IBinder iBinder) {
				mRemote = iBinder;
			}
		}

	}
}
