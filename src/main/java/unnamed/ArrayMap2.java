/*
 * A map kept in two parallel arrays: hashes holds key hash codes sorted ascending, and array holds
 * each key at slot 2i with its value at 2i+1, so entry i spans hashes[i], array[2i] and
 * array[2i+1]. Lookups binary-search the hashes, then scan neighbours that share the hash. put and
 * removeAt shift entries to keep that order. Backing arrays for capacities 4 and 8 are recycled
 * through static caches shared by all instances and guarded by the class lock.
 */
package unnamed;

import java.util.Map;

public class ArrayMap2<K, V>
{
  /**
   * Head of a stack of freed 4-entry backing arrays: slot 0 of each links to the next and slot 1
   * holds its hashes array. The stack holds at most 10 arrays, counted by smallArrayCacheSize; the
   * big cache uses the same layout for 8 entries.
   */
  static Object[] smallArrayCache;
  static int smallArrayCacheSize;
  static Object[] bigArrayCache;
  static int bigArrayCacheSize;
  int[] hashes;
  Object[] array;
  /**
   * Number of live entries; hashes.length is the capacity and may be larger.
   */
  int size;

  /**
   * Returns the entry index of key, or a negative value that put complements to get the insertion
   * point; a negative binarySearch result is passed through unchanged.
   */
  int indexOf(Object key, int hash)
  {
    int N = this.size;
    if (N == 0)
      return -1;

    int index = ObjectUtil.binarySearch(this.hashes, N, hash);

    // A hash hit may belong to another key, so the rest of the run of equal hashes is checked
    // forward, then backward.
    if ((index >= 0) && (!key.equals(this.array[(index << 1)]))) {
      int end = index + 1;
      while ((end < N) && (this.hashes[end] == hash)) {
        if (key.equals(this.array[(end << 1)])) return end;
        end++;
      }
      for (int i = index - 1; (i >= 0) && (this.hashes[i] == hash); i--)
        if (key.equals(this.array[(i << 1)])) return i;
      // The key was not found, so ~end places a new key just after the run. For hashes [3,5,5,7]
      // and an absent key hashing to 5, end stops at 3, -4 is returned, and put inserts at 3.
      return end ^ 0xFFFFFFFF;
    }

    return index;
  }

  /**
   * Same search for the null key, which put always stores with hash 0; it matches slots holding
   * null instead of calling equals.
   */
  int indexOfNull() {
    int N = this.size;
    if (N == 0) {
      return -1;
    }
    int index = ObjectUtil.binarySearch(this.hashes, N, 0);

    if ((index >= 0) && (this.array[(index << 1)] != null)) {
      int end = index + 1;
      while ((end < N) && (this.hashes[end] == 0)) {
        if (this.array[(end << 1)] == null) return end;
        end++;
      }
      for (int i = index - 1; (i >= 0) && (this.hashes[i] == 0); i--)
        if (this.array[(i << 1)] == null) return i;
      return end ^ 0xFFFFFFFF;
    }

    return index;
  }

  /**
   * Sizes 4 and 8 reuse a cached array when one is available; any other size, or an empty cache,
   * gets fresh arrays of size and 2*size slots.
   */
  private void allocArrays(int size)
  {
    if (size == 8) {
      synchronized (ArrayMap2.class) {
        if (bigArrayCache != null) {
          Object[] array = bigArrayCache;
          this.array = array;
          // Pop the cached array: the next one was linked through slot 0, and both bookkeeping
          // slots are cleared before the array holds entries.
          bigArrayCache = (Object[])array[0];
          this.hashes = ((int[])(int[])array[1]);
          array[1] = null;
          array[0] = null;
          bigArrayCacheSize -= 1;
          return;
        }
      }
    } else if (size == 4) {
      synchronized (ArrayMap2.class) {
        if (smallArrayCache != null) {
          Object[] array = smallArrayCache;
          this.array = array;
          smallArrayCache = (Object[])array[0];
          this.hashes = ((int[])(int[])array[1]);
          array[1] = null;
          array[0] = null;
          smallArrayCacheSize -= 1;
          return;
        }
      }
    }

    this.hashes = new int[size];
    this.array = new Object[size << 1];
  }

  /**
   * Returns arrays of capacity 4 or 8 to their cache while it holds fewer than 10; other
   * capacities and full caches are left to the garbage collector. size is how many entries array
   * still holds.
   */
  private static void freeArrays(int[] hashes, Object[] array, int size) {
    if (hashes.length == 8) {
      synchronized (ArrayMap2.class) {
        if (bigArrayCacheSize < 10) {
          array[0] = bigArrayCache;
          array[1] = hashes;
          // Clears the stale key and value references down to slot 2; slots 0 and 1 were just
          // overwritten with the link and the hashes array.
          for (int i = (size << 1) - 1; i >= 2; i--) {
            array[i] = null;
          }
          bigArrayCache = array;
          bigArrayCacheSize += 1;
        }
      }
    } else if (hashes.length == 4) {
      synchronized (ArrayMap2.class) {
        if (smallArrayCacheSize < 10) {
          array[0] = smallArrayCache;
          array[1] = hashes;
          for (int i = (size << 1) - 1; i >= 2; i--) {
            array[i] = null;
          }
          smallArrayCache = array;
          smallArrayCacheSize += 1;
        }
      }
    }
  }

  public ArrayMap2() {
    this.hashes = ObjectUtil.EMPTY_INTS;
    this.array = ObjectUtil.EMPTY_OBJECTS;
    this.size = 0;
  }

  public ArrayMap2(int capacity) {
    if (capacity == 0) {
      this.hashes = ObjectUtil.EMPTY_INTS;
      this.array = ObjectUtil.EMPTY_OBJECTS;
    } else {
      allocArrays(capacity);
    }
    this.size = 0;
  }

  public void clear()
  {
    if (this.size != 0) {
      freeArrays(this.hashes, this.array, this.size);
      this.hashes = ObjectUtil.EMPTY_INTS;
      this.array = ObjectUtil.EMPTY_OBJECTS;
      this.size = 0;
    }
  }

  /**
   * Grows to exactly minimumCapacity, copies the live entries and passes the old arrays to the
   * cache; it never shrinks.
   */
  public void ensureCapacity(int minimumCapacity) {
    if (this.hashes.length < minimumCapacity) {
      int[] ohashes = this.hashes;
      Object[] oarray = this.array;
      allocArrays(minimumCapacity);
      if (this.size > 0) {
        System.arraycopy(ohashes, 0, this.hashes, 0, this.size);
        System.arraycopy(oarray, 0, this.array, 0, this.size << 1);
      }
      freeArrays(ohashes, oarray, this.size);
    }
  }

  public boolean containsKey(Object key)
  {
    return indexOfKey(key) >= 0;
  }

  public int indexOfKey(Object key)
  {
    return key == null ? indexOfNull() : indexOf(key, key.hashCode());
  }

  /**
   * Linear scan over the odd value slots; i >> 1 turns slot 5 back into entry 2.
   */
  int indexOfValue(Object value) {
    int N = this.size * 2;
    Object[] array = this.array;
    if (value == null) {
      for (int i = 1; i < N; i += 2) {
        if (array[i] == null) {
          return i >> 1;
        }
      }
    } else {
      for (int i = 1; i < N; i += 2) {
        if (value.equals(array[i])) {
          return i >> 1;
        }
      }
    }

    return -1;
  }

  public boolean containsValue(Object value)
  {
    return indexOfValue(value) >= 0; } 
  /**
   * Returns null both for an absent key and for a null value; containsKey tells them apart.
   */
  public V get(Object key) { int index = indexOfKey(key);
    return index >= 0 ? (V) this.array[((index << 1) + 1)] : null; } 
  /**
   * index must be below size(), here and in valueAt and setValueAt.
   */
  public K keyAt(int index) { return (K) this.array[(index << 1)]; } 
  public V valueAt(int index) { return (V) this.array[((index << 1) + 1)]; } 
  public V setValueAt(int index, V value) { int i = (index << 1) + 1;
    V old = (V) this.array[i];
    this.array[i] = value;
    return old; } 
  public boolean isEmpty() { return this.size <= 0; }

  /**
   * Null keys get hash 0. An existing key has its value replaced and the old value returned;
   * otherwise the complemented index is where the new entry goes.
   */
  public V put(K key, V value) {
    int hash;
    int index;
    if (key == null) {
      hash = 0;
      index = indexOfNull();
    } else {
      hash = key.hashCode();
      index = indexOf(key, hash);
    }
    if (index >= 0) {
      index = (index << 1) + 1;
      V old = (V) this.array[index];
      this.array[index] = value;
      return old;
    }

    index = index ^ 0xFFFFFFFF;
    int N;
    if (this.size >= this.hashes.length) {
      // Growth steps: up to 4, then 8, then half again, so capacity goes 0, 4, 8, 12, 18.
      N = this.size >= 8 ? this.size + (this.size >> 1) : this.size >= 4 ? 8 : 4;

      int[] ohashes = this.hashes;
      Object[] oarray = this.array;
      allocArrays(N);
      if (this.hashes.length > 0) {
        // The table is full here, so the old lengths equal size and all contents are copied.
        System.arraycopy(ohashes, 0, this.hashes, 0, ohashes.length);
        System.arraycopy(oarray, 0, this.array, 0, oarray.length);
      }
      freeArrays(ohashes, oarray, this.size);
    }
    // Shift entries from index one place right; inserting at 1 with size 3 moves entries 1 and 2
    // to 2 and 3.
    if (index < this.size) {
      System.arraycopy(this.hashes, index, this.hashes, index + 1, this.size - index);
      System.arraycopy(this.array, index << 1, this.array, index + 1 << 1, this.size - index << 1);
    }
    this.hashes[index] = hash;
    this.array[(index << 1)] = key;
    this.array[((index << 1) + 1)] = value;
    this.size += 1;
    return null;
  }

  /**
   * An empty receiver copies the other map's already sorted arrays in one step; otherwise each
   * entry goes through put, so order and duplicate keys are handled.
   */
  public void putAll2(ArrayMap2<? extends K, ? extends V> map)
  {
    int N = map.size;
    ensureCapacity(this.size + N);
    if (this.size == 0) {
      if (N > 0) {
        System.arraycopy(map.hashes, 0, this.hashes, 0, N);
        System.arraycopy(map.array, 0, this.array, 0, N << 1);
        this.size = N;
      }
    } else
      for (int i = 0; i < N; i++)
        put(map.keyAt(i), map.valueAt(i));
  }

  public V remove(Object key)
  {
    int index = indexOfKey(key);
    return index >= 0 ? removeAt(index) : null;
  }

  /**
   * Removing the only entry returns the arrays to the cache and switches to the shared empty ones.
   */
  public V removeAt(int index) {
    V old = (V) this.array[((index << 1) + 1)];
    if (this.size <= 1) {
      freeArrays(this.hashes, this.array, this.size);
      this.hashes = ObjectUtil.EMPTY_INTS;
      this.array = ObjectUtil.EMPTY_OBJECTS;
      this.size = 0;
    } else if ((this.hashes.length > 8) && (this.size < this.hashes.length / 3))
    {
      // Shrinks when capacity is above 8 and under a third is used, to 1.5 times the size before
      // removal, at least 8: capacity 36 with 11 entries becomes 16.
      int N = this.size > 8 ? this.size + (this.size >> 1) : 8;
      int[] ohashes = this.hashes;
      Object[] oarray = this.array;
      allocArrays(N);
      this.size -= 1;
      if (index > 0) {
        System.arraycopy(ohashes, 0, this.hashes, 0, index);
        System.arraycopy(oarray, 0, this.array, 0, index << 1);
      }
      if (index < this.size) {
        System.arraycopy(ohashes, index + 1, this.hashes, index, this.size - index);
        System.arraycopy(oarray, index + 1 << 1, this.array, index << 1, this.size - index << 1);
      }

    }
    else {
      this.size -= 1;
      if (index < this.size) {
        System.arraycopy(this.hashes, index + 1, this.hashes, index, this.size - index);
        System.arraycopy(this.array, index + 1 << 1, this.array, index << 1, this.size - index << 1);
      }

      // Clear the vacated last pair so the array holds no second reference to the shifted entry.
      this.array[(this.size << 1)] = null;
      this.array[((this.size << 1) + 1)] = null;
    }
    return old;
  }

  public int size()
  {
    return this.size;
  }

  /**
   * Equal to any java.util.Map with the same size and mappings. A null value matches only if the
   * other map contains the key, and an exception from the other map counts as not equal.
   */
  @Override
  public boolean equals(Object object) {
    if (this != object) {
      if ((object instanceof Map)) {
        Map map = (Map)object;
        if (size() != map.size()) {
          return false;
        }
        try
        {
          for (int i = 0; i < this.size; i++) {
            K key = keyAt(i);
            V mine = valueAt(i);
            Object theirs = map.get(key);
            if (mine == null) {
              if ((theirs != null) || (!map.containsKey(key)))
                return false;
            }
            else if (!mine.equals(theirs)) {
              return false;
            }
          }
        }
        catch (NullPointerException ignored)
        {
          return false;
        } catch (ClassCastException ignored) {
          return false;
        }
        return true;
      }
      return false;
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    // Sums key hash XOR value hash, the java.util.Map rule, so the result matches other maps with
    // the same mappings. It reuses the stored hash, which is 0 for a null key.
    int[] hashes = this.hashes;
    Object[] array = this.array;
    int result = 0;
    int i = 0; for (int v = 1; i < this.size; v += 2) {
      Object value = array[v];
      result += (hashes[i] ^ (value == null ? 0 : value.hashCode()));
      i++;
    }
    return result;
  }

  /**
   * The buffer is presized at 28 characters per entry, and a key or value that is this map prints
   * as "(this Map)" so output never recurses into itself.
   */
  @Override
  public String toString()
  {
    String s;
    if (isEmpty()) {
      s = "{}";
    } else {
      StringBuilder buffer = new StringBuilder(this.size * 28);
      buffer.append('{');
      for (int i = 0; i < this.size; i++) {
        if (i > 0) {
          buffer.append(", ");
        }
        K key = keyAt(i);
        if (key != this) {
          buffer.append(key);
        } else {
          buffer.append("(this Map)");
        }
        buffer.append('=');
        V value = valueAt(i);
        if (value != this) {
          buffer.append(value);
        } else {
          buffer.append("(this Map)");
        }
      }
      buffer.append('}');
      s = buffer.toString();
    }
    return s;
  }
}
