/*
 * Checks that a ResultReceiver subclass still delivers results after being written to a parcel.
 * writeReceiver writes the receiver and rewinds the parcel so that reading starts at the
 * beginning. The first test rebuilds the receiver through CREATOR and calls its inner binder
 * directly. The second routes calls through a Binder that returns no local interface, so
 * asInterface gives a proxy and each result is marshalled through onTransact.
 */
package support.result;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultReceiverTest {
    private final List<String> received = new ArrayList<>();

    private Parcel writeReceiver() {
        ResultReceiver receiver = new ResultReceiver(Parcel.obtain()) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                received.add(code + " " + (data == null ? null : data.getString("k")));
            }
        };
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        // Without the rewind, the reads that follow would start after the data that was just
        // written.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void parcelledReceiverDeliversResult() {
        Bundle data = new Bundle();
        data.putString("k", "v");
        ResultReceiver.CREATOR.createFromParcel(writeReceiver()).receiver.onResult(7, data);
        assertEquals(List.of("7 v"), received);
    }

    @Test
    public void remoteProxyMarshalsResult() {
        IResultReceiver.Stub stub = (IResultReceiver.Stub) writeReceiver().readStrongBinder();
        Binder remote = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning null makes Stub.asInterface build a proxy rather than hand back the
                // stub itself.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.onTransact(code, data, reply, flags);
            }
        };
        IResultReceiver proxy = IResultReceiver.Stub.asInterface(remote);
        Bundle data = new Bundle();
        data.putString("k", "v");
        proxy.onResult(3, data);
        // A null Bundle must arrive as null, which onReceiveResult records as "null".
        proxy.onResult(4, null);
        assertEquals(List.of("3 v", "4 null"), received);
    }
}
