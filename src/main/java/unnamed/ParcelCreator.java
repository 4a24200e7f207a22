/*
 * Contract for creating T from a Parcel with a class loader, and for T arrays.
 */
package unnamed;

import android.os.Parcel;

public interface ParcelCreator<T> {
  @SuppressWarnings("unused")
  T createFromParcel(Parcel source, ClassLoader loader);

  T[] newArray(int size);
}
