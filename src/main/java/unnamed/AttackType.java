/*
 * Keeps attack definitions in a static registry keyed by Uid, storing each attack's name,
 * animation, gesture, zone, special flag and power. loadAttacks parses a CSV asset once, and
 * getAttack calls it lazily before every lookup. Rows fill fields through deserializeField, and
 * initDeserialize2 then resolves the gesture by name. addToLocalDb2 appends each attack to both
 * the list and the map.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;

public class AttackType extends BaseModel {

  private static Logger log = new Logger(AttackType.class);

  // our global data
  private static ArrayList<AttackType> allAttacks = new ArrayList<AttackType>();

  /**
   * Lookup by id; allAttacks holds the same entries in insertion order.
   */
  private static HashMap<Uid, AttackType> attacksByKey = new HashMap<Uid, AttackType>();

  // human-readable name
  public String name;

  public String animationName;

  // refers to gesture.name
  public String gestureName;

  // null if no gesture with gestureName was found
  public Gesture gesture;

  public Zone zone;
  
  public boolean special;

  /**
   * Final: instances built from CSV rows always get 1.0, and only the explicit constructor sets
   * another value.
   */
  private final float power;

  /**
   * Keeps the input order; a key with no entry adds null, because HashMap.get returns null for a
   * missing key.
   */
  public static ArrayList<AttackType> getAttacks(Uid[] items) {
    ArrayList<AttackType> ret = new ArrayList<AttackType>();
    for (Uid item : items) {
      ret.add(getAttack(item));
    }
    return ret;
  }

  /**
   * Synchronized, so concurrent first calls parse only once. loaded is set only after parsing
   * returns, so a parse that throws is retried on the next call.
   */
  public static synchronized void loadAttacks() {
    if (!loaded) {
      long start = SystemClock.uptimeMillis();

      ResourceSource gi02aData = new ResourceSource("assets:data/attacks.csv");
      CsvReader.parse(gi02aData.openStreamWithAssets(), new AttackLoader());
      long time02a = SystemClock.uptimeMillis();
      log.debug("gi02 A ", time02a - start, " ms");
      loaded = true;
    }
  }

  private static boolean loaded = false;

  public static AttackType getAttack(Uid key) {
    loadAttacks();

    return attacksByKey.get(key);
  }

  static final public Uid LEFT = Uid.fromLabel("@ItemAttack--------Left@");

  static final public Uid RIGHT = Uid.fromLabel("@ItemAttack-------Right@");

  static final public Uid DOWNCUT = Uid.fromLabel("@ItemAttack-----Downcut@");

  static final public Uid LEFT_LOW = Uid.fromLabel("@ItemAttack----Left_Low@");

  static final public Uid RIGHT_LOW = Uid
      .fromLabel("@ItemAttack---Right_Low@");

  static final public Uid STAB = Uid.fromLabel("@ItemAttack--------Stab@");

  static final public Uid SPIN_TOSS = Uid
      .fromLabel("@ItemAttack----SpinToss@");

  static final public Uid REVERSE_STAB = Uid
      .fromLabel("@ItemAttack-ReverseStab@");

  static final public Uid PALM_SPIN = Uid
      .fromLabel("@ItemAttack----PalmSpin@");

  static final public Uid BOOMERANG = Uid
      .fromLabel("@ItemAttack---Boomerang@");

  public static final Uid DEFAULT = LEFT;

  public static final Uid[] HORIZONTAL_PAIR =
      { LEFT, RIGHT };

  public static final Uid[] LOW_PAIR = { LEFT_LOW, RIGHT_LOW };

  public static final Uid[] SPECIAL_ATTACKS =
      { SPIN_TOSS, REVERSE_STAB, PALM_SPIN, BOOMERANG, SPIN_TOSS };

  /**
   * Registers right away through addToLocalDb2, so a key already in the map trips its duplicate
   * assertion.
   */
  public AttackType(String key, String name, String animationName, Zone zone,
      float power) {
    this.id = Uid.fromLabel(key);
    this.name = name;
    this.animationName = animationName;
    this.zone = zone;
    this.power = power;
    this.addToLocalDb2();
  }

  /**
   * Power is fixed at 1.0 here because the CSV columns handled in deserializeField do not set it.
   */
  protected AttackType(String[] headers, String[] values) {
    super(headers, values);
    this.power = 1.0f;
  }

  public boolean isRegular() {
    return !this.special;
  }
  
  /**
   * Same result as isRegular.
   */
  public boolean isRegularAttack() {
    return !this.special;
  }

  /** An attack can be drawn only when its gesture was found. */
  public boolean isAvailable() {
    return this.gesture != null;
  }

  @Override
  protected boolean deserializeField(String header, String value) {
    // Base-class fields are tried first, and a header that neither class knows returns false.
    if (super.deserializeField(header, value)) {
      return true;
    }

    if (header.equals("name")) {
      this.name = value;
    } else if (header.equals("gestureName")) {
      this.gestureName = value;
    } else if (header.equals("animationName")) {
      this.animationName = value;
    } else if (header.equals("zone")) {
      this.zone = Zone.fromSerialized(value);
    } else if (header.equals("special")) {
      // Any value other than "true" in any letter case, such as "yes" or "1", gives false.
      this.special = value.equalsIgnoreCase("true");
    } else {
      return false;
    }
    return true;
  }

  public float getPower() {
    return this.power;
  };

  @Override
  protected void initDeserialize2() {
    // Runs after the row's fields are read, so gestureName is set by now; a miss only logs an
    // error and leaves isAvailable false.
    this.gesture = Gesture.findByName(this.gestureName);
    if (this.gesture == null) {
      log.error("Attack " + this.id + " did not find gesture "
          + this.gestureName);
    }
    super.initDeserialize2();
  }

  @Override
  public void addToLocalDb2() {
    // The check comes before insertion, so the new attack never matches itself.
    log.assertFalse(attacksByKey.containsKey(id), "duplicate key ", id);
    allAttacks.add(this);
    attacksByKey.put(this.id, this);
  }

}
