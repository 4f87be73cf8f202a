/*
 * Carries a billing request Bundle over a Binder: Proxy writes the interface token, a presence
 * flag and the Bundle, then reads the reply the same way, and Stub.onTransact reverses those steps
 * around its sendBillingRequest.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the market's in-app billing service interface (what the market's AIDL file generates):
 * one call, sendBillingRequest, taking a request Bundle and giving an answer Bundle across a Binder.
 */
public interface IMarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
		static final int TRANSACTION_sendBillingRequest = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object when the binder lives in this process, else a proxy that transacts. */
		public static IMarketBillingService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMarketBillingService)
				return (IMarketBillingService) local;
			return new Proxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code != TRANSACTION_sendBillingRequest)
				return super.onTransact(code, data, reply, flags);
			data.enforceInterface(DESCRIPTOR);
			Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
			Bundle answer = sendBillingRequest(request);
			reply.writeNoException();
			reply.writeInt(answer != null ? 1 : 0);
			if (answer != null)
				answer.writeToParcel(reply, 0);
			return true;
		}

		private static final class Proxy implements IMarketBillingService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			public Bundle sendBillingRequest(Bundle request) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(request != null ? 1 : 0);
					if (request != null)
						request.writeToParcel(data, 0);
					remote.transact(TRANSACTION_sendBillingRequest, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
