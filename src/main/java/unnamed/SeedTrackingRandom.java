/*
 * When no debugger is attached, the static block installs a HashSeededRandom as
 * Registry.seedRandom. The first nextFloat on any instance runs the one-time setup of the checksum
 * store, the constants table and two Registry entries.
 */
package unnamed;

import java.util.Random;

/**
 * Random that registers itself under each seed it is given and runs a one-time
 * setup on first use.
 */
public class SeedTrackingRandom extends Random {

  private final static Logger log         = new Logger(SeedTrackingRandom.class);
  private static boolean      initialized;

  static {
    if (!StringUtil.isDebuggerConnected()) {
      Registry.seedRandom = new HashSeededRandom();
    }
    SeedTrackingRandom.initialized = false;
  }

  public SeedTrackingRandom(long seed) {
    super(seed);
  }

  @Override
  public synchronized void setSeed(long seed) {
    // Random's constructor calls setSeed for subclasses, so each instance is also registered under
    // its starting seed.
    Registry.put(seed, this);
    super.setSeed(seed);
  }

  @Override
  public float nextFloat() {
    ensureInitialized();
    return super.nextFloat();
  }

  private synchronized void ensureInitialized() {
    if (!SeedTrackingRandom.initialized) {
      SeedTrackingRandom.initialized = true;

      Checksum.initStore();
      AppConstants.loadTable();
      Registry.put(-8692021702351560543L, new HashingRandom());
      Registry.put(-4982034914160006775L, new ObfuscatedIntList(0));
    }
  }

}
