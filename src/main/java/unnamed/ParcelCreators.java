/*
 * Wraps a ParcelCreator in an adapter that serves as Android's Parcelable.Creator.
 */
package unnamed;

import android.os.Parcelable;

class ParcelCreators {

  static <T> Parcelable.Creator<T> createCreator(ParcelCreator<T> pc) {
    return new ParcelCreatorAdapter<T>(pc);
  }
  
}
