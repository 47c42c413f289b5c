/*
 * Declares a Binder IPC contract for reading a device identifier string and a flag saying whether
 * identifier tracking is limited. Stub.asInterface hands back the in-process implementation when
 * the binder is local, and otherwise wraps the binder in a Proxy. The Proxy turns each call into a
 * Parcel transaction with its own fixed code and reads the reply.
 */
package opendevice.identifier;

public interface IdentifierService extends android.os.IInterface {

   /* Open Device get opendevice identifier */
    String getIdentifier() throws android.os.RemoteException;

    /* Open Device limit identifier tracking */
    boolean isIdentifierLimited() throws android.os.RemoteException;

    /** Local-side IPC implementation stub class. */
    abstract class Stub extends android.os.Binder implements IdentifierService {

        /**
         * A null binder yields null. The descriptor passed to queryLocalInterface must equal the
         * interface token the Proxy writes.
         */
        public static IdentifierService asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            android.os.IInterface iin =
                    binder.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            if ((iin != null) && (iin instanceof IdentifierService)) {
                return (IdentifierService) iin;
            }
            // When no local implementation matches, each call crosses the process boundary through
            // the Proxy.
            return new Proxy(binder);
        }

        private static class Proxy implements IdentifierService {

            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isIdentifierLimited() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    // Code 2 selects isIdentifierLimited and code 1 selects getIdentifier, so the
                    // service side must dispatch on these same numbers.
                    remote.transact(2, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    _reply.readException();
                    // A zero int means false and any other value means true.
                    return _reply.readInt() != 0;
                } finally {
                    // Runs even when transact or readException throws, so both parcels always go
                    // back to the pool.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getIdentifier() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
