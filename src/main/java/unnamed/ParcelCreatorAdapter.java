/*
 * Lets a ParcelCreator act as Android's Parcelable.ClassLoaderCreator by forwarding each call. The
 * form without a class loader passes null as the loader.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

class ParcelCreatorAdapter<T> implements Parcelable.ClassLoaderCreator<T> {
	private final ParcelCreator<T> creator;

	public ParcelCreatorAdapter(final ParcelCreator<T> creator) {
		this.creator = creator;
	}

	@Override
	public T createFromParcel(final Parcel source) {
		return creator.createFromParcel(source, null);
	}

	@Override
	public T createFromParcel(final Parcel source, final ClassLoader loader) {
		return creator.createFromParcel(source, loader);
	}

	@Override
	public T[] newArray(final int size) {
		return creator.newArray(size);
	}
}
