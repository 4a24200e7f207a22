/*
 * Lets a ParcelDelegate act as a Parcelable.Creator by forwarding both creator methods to it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

class ParcelableCreatorAdapter<T> implements Parcelable.Creator<T> {
    final ParcelDelegate<T> delegate;

    public ParcelableCreatorAdapter(ParcelDelegate<T> delegate) { this.delegate = delegate; }

    @Override
    public T createFromParcel(Parcel parcel) {
        // Parcelable.Creator has no second argument, so null is passed for the delegate's second
        // parameter.
        return delegate.createFromParcel(parcel, null);
    }

    @Override
    public T[] newArray(int size) { return delegate.newArray(size); }
}
