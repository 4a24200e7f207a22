/*
 * Routes in-app purchases through a store provider and a server check. start3 builds a
 * NoOpProvider and a GoogleBillingStore once and activates the Google one up front only for Google
 * Play installs; each provider's setState feeds onStateChanged, which can later switch to the
 * Google provider and pushes state to the map and the IAB analytics dimension. queuePurchase
 * stores each new purchase as a PENDING row, and processPending starts one VerifyTask thread per
 * pending id, with tryLockKey and unlockKey allowing one task per id at a time. start3 must run
 * before any provider changes state, because onStateChanged uses the static map and listener it
 * sets.
 */
package unnamed;

import android.content.Intent;
import android.os.SystemClock;

import com.garvinex.swords.SwApplication;
import com.garvinex.swords.activity.SwMap3D;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Base for in-app billing providers. Keeps track of the active provider and
 * verifies queued purchases with the server.
 */
public abstract class PurchaseVerifier extends ArrayList {

  final static Logger                      log           = new Logger(PurchaseVerifier.class);
  private final static Type                listType      = new MapTypeToken2().getType();
  /**
   * Set only by start3 under the class lock; onActivityResult checks it so no result reaches
   * playVerifier before it exists.
   */
  private static boolean                   initialized   = false;

  private static PurchaseVerifier          playVerifier  = null;
  private static PurchaseVerifier          activeVerifier = null;
  private static Store                     appStore      = null;
  private static final HashMap<String, RequestStats> verifierLocks = new HashMap<String, RequestStats>();
  /**
   * Ids with a running VerifyTask on this provider; every access synchronizes on the set itself.
   */
  private final HashSet<String>            pendingKeys   = new HashSet<String>();
  private static StoreScreen               listener;
  private static SwMap3D                   map;
  private SubscriptionSupport              state         = SubscriptionSupport.UNKNOWN;
  /**
   * elapsedRealtime deadline in ms before which requestVerify refuses to start another purchase; 0
   * means none.
   */
  private long                             backoffUntil  = 0;

  /**
   * Matches the installer by package prefix and caches the answer; a null installer becomes
   * "<unknown>", which like any other package gives UNKNOWN.
   */
  private static Store detectAppStore() {
    if (appStore == null) {
      String installerPkg = SwApplication.getInstallerPackage();
      if (installerPkg == null) {
        installerPkg = "<unknown>";
      }
      if (installerPkg.startsWith("com.android.vending")) {
        appStore = Store.GOOGLE_PLAY;
      } else if (installerPkg.startsWith("com.amazon.venezia")) {
        appStore = Store.AMAZON_APP_STORE;
      } else {
        appStore = Store.UNKNOWN;
      }

    }
    return appStore;
  }

  public static Store getAppStore() {
    Store detected = detectAppStore();
    if (detected != Store.UNKNOWN) {
      return detected;
    } else {
      return Store.UNKNOWN;
    }
  }

  public static Store getEffectiveAppStore() {
    Store detected = getAppStore();
    // An unknown installer counts as Google Play once the Google provider is active; before start3
    // both fields are null and compare equal, which also gives GOOGLE_PLAY.
    if (detected == Store.UNKNOWN) {
      if (activeVerifier == playVerifier) {
        detected = Store.GOOGLE_PLAY;
      } else {
        detected = Store.UNKNOWN;
      }
    }
    return detected;
  }

  /**
   * Creates the providers once and picks the active one from the installing
   * store.
   */
  public static synchronized PurchaseVerifier start3(SwMap3D map2, StoreScreen listener2) {

    // Later calls ignore their arguments and just return the active provider.
    if (!initialized) {
      map = map2;
      listener = listener2;
      activeVerifier = new NoOpProvider();
      playVerifier = new GoogleBillingStore();
      switch (getAppStore()) {
      case GOOGLE_PLAY:
        activeVerifier = playVerifier;
        break;
      case AMAZON_APP_STORE:
        // The throw comes before initialized is set, so each later call repeats the setup and
        // throws again.
        throw new IllegalStateException("AMAZON_APP_STORE not supported");
      default:
      }
      initialized = true;
    }

    return activeVerifier;
  }

  /**
   * Starts the providers and connects the Google Play one.
   */
  public static void startAndConnect(SwMap3D map2, StoreScreen listener2) {
    start3(map2, listener2);
    // connect runs on every call, while start3 sets up only on the first.
    playVerifier.connect();
  }

  private static void reportStoreStatus() {
    // Dimension 4 (labelled IAB) gets the Google provider's name when it is SUPPORTED, otherwise
    // "None".
    StringBuilder storeStatus = new StringBuilder();
    if (playVerifier.getState() == SubscriptionSupport.SUPPORTED) {
      storeStatus.append(playVerifier.getName());
    }
    if (storeStatus.length() == 0) {
      storeStatus.append("None");
    }
    Analytics.setDimension(4, storeStatus.toString());
  }

  /**
   * Called when a verifier calls {@link PurchaseVerifier#setState(SubscriptionSupport)}.
   */
  private static synchronized void onStateChanged(PurchaseVerifier verifier, SubscriptionSupport state) {
    log.debug("uISS ", verifier.getName(), " ", state, ", currently ",
        (verifier == activeVerifier ? "active" : "not active"));
    // While the NoOpProvider is active, a SUPPORTED report from the Google provider makes it
    // active; if the Google provider is NOT_SUPPORTED the store dimension becomes "None"; anything
    // else keeps waiting.
    if (activeVerifier instanceof NoOpProvider) {
      if (verifier == playVerifier && state == SubscriptionSupport.SUPPORTED) {
        setActiveVerifier(playVerifier, SubscriptionSupport.SUPPORTED);
      } else {
        if (playVerifier.getState() == SubscriptionSupport.NOT_SUPPORTED) {
          log.debug("uISS no service");
          reportStoreStatus();
        } else {
          log.debug("uISS still waiting");
        }
      }
    }
    // This check comes after the switch above, so a provider that just became active passes its
    // state to the map in the same call.
    if (verifier == activeVerifier) {
      map.setBillingState(state);
    }
    // UNKNOWN is not tracked; other states send "Y" for SUPPORTED and "N" otherwise, labelled with
    // the device name.
    if (state != SubscriptionSupport.UNKNOWN) {
      Analytics.trackEvent(AppConstants.EVENT_IAB_SUPPORTED.getValue(), (state == SubscriptionSupport.SUPPORTED ? "Y" : "N"),
          StringUtil.getDeviceName(), 1);
    }
    if (state == SubscriptionSupport.SUPPORTED) {
      reportStoreStatus();
    }
  }

  private static void setActiveVerifier(PurchaseVerifier verifier, SubscriptionSupport state) {
    log.debug("sAS ", verifier.getName());
    activeVerifier = verifier;
    // Reached only from onStateChanged, so the class lock is held while the listener is told.
    listener.setBilling(verifier, state);
  }

  public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // False before start3, when playVerifier is still null.
    return initialized && playVerifier.handleActivityResult(requestCode, resultCode, data);
  }

  /**
   * Returns the shared request stats for a purchase id, creating them on first
   * use.
   * 
   * @param key
   *          purchase id
   * @return stats instance shared by all callers for this id
   */
  static RequestStats getKeyLock(String key) {
    // Lookup and insert share the map's lock, so two threads asking for a new id get the same
    // instance.
    synchronized (verifierLocks) {
      RequestStats result = verifierLocks.get(key);
      if (result == null) {
        result = new RequestStats();
        verifierLocks.put(key, result);
      }
      return result;
    }
  }

  protected final SwMap3D getMap() {
    return map;
  }
  protected final StoreScreen getListener() {
    return listener;
  }
  public SubscriptionSupport getState() {
    return state;
  }
  private void setBackoff(int delta) {
    // delta is in ms: setBackoff(5000) at elapsedRealtime 100000 blocks until 105000.
    backoffUntil = SystemClock.elapsedRealtime() + delta;
  }
  protected void clearBackoff() {
    backoffUntil = 0;
  }
  protected boolean isBackoffActive() {
    return SystemClock.elapsedRealtime() < backoffUntil;
  }
  protected synchronized void setState(SubscriptionSupport value) {
    // Repeating the current state does nothing, so onStateChanged sees each change once; it runs
    // with this instance's lock held while it takes the class lock.
    if (value != state) {
      state = value;
      onStateChanged(this, value);
    }
  }

  public abstract String getName();

  /**
   * Connects, retries the pending purchases, then disconnects.
   */
  public void refreshAll() {
    log.debug("qIA");
    connect();
    // processPending only starts threads, so verification may still be running after disconnect
    // returns.
    processPending();
    disconnect();
  }

  /**
   * Applies the queried in-app item details to their products.
   */
  protected void onPendingListDone(ArrayList<ItemInfo> items) {
    log.debug("oQID ", items.size());
    boolean updated = false;
    for (ItemInfo item : items) {
      // A product matching WATCHED_PRODUCT_KEY puts this provider into Registry under a fixed key.
      if (AppConstants.WATCHED_PRODUCT_KEY.matches(item.type.getKey())) {
        Registry.put(4657916524615125645L, this);
      }
      String key = item.sku;
      // |= keeps updated true once any setPriceLabel returns true, so one carousel refresh covers
      // all items.
      updated |= item.type.setPriceLabel(key);
      item.type.setDescription(item.payload);
    }
    ProductEntry.validatePrices();
    if (updated) {
      ((CarouselScene) listener.getRenderer()).refreshProductCarousel();
    }
    // The Registry entry under this fixed key must already be a HashMap, or the put throws; entry
    // 21L is set to null.
    HashMap persistentObjects = (HashMap) Registry.get(-4290211327286707713L);
    persistentObjects.put(21L, null);
  }

  @SuppressWarnings("unchecked")
  protected ArrayList cloneList() {
    String key = AppConstants.CLONE_MARKER_KEY.getValue();
    // The pref under CLONE_MARKER_KEY is written only when it is not already 100; the copy is
    // ArrayList's shallow clone.
    if (PrefHelper.getInt(key, 0) != 100) {
      PrefHelper.setInt(key, 100);
    }
    return (ArrayList) super.clone();
  }

  @Override
  public Object clone() {
    // Routes through cloneList so every clone also sets the pref.
    return cloneList();
  }

  /**
   * Locks a purchase id for purposes of sIPV.
   * 
   * @return true if succeeded in locking.
   */
  private boolean tryLockKey(String key) {
    // Check and add share one lock, so of two concurrent callers for an id only one gets true.
    synchronized (pendingKeys) {
      if (pendingKeys.contains(key)) {
        return false;
      } else {
        pendingKeys.add(key);
        return true;
      }
    }
  }

  /**
   * Releases the lock on key.
   */
  final void unlockKey(String key) {
    synchronized (pendingKeys) {
      // A missing id is only logged; each successful tryLockKey needs exactly one unlockKey, which
      // VerifyTask does in its finally block.
      if (!pendingKeys.remove(key)) {
        log.error("lPVD not present ",key);
      }
    }
  }

  /**
   * Returns false when the id is already INVALID or in another state besides PENDING and
   * PURCHASED, or when the insert fails; PENDING or PURCHASED duplicates are logged and still
   * return true.
   */
  public boolean queuePurchase(String purchaseId, long purchaseTime, Map<String, String> details) {
    boolean result = true;
    log.debug("sPP ", purchaseId);
    String k = details.get("k");
    // details must hold "k", product keys joined by "|", e.g. "a|b"; each key is expected to name
    // a known product, as pe is used right after the assert.
    String[] keys = k.split("\\|");
    int silverInc = 0;
    int goldInc = 0;
    for (String key : keys) {
      ProductEntry pe = ProductEntry.findByKey(key);
      log.assertNotNull(pe, "sPP null ", key);
      // A product that is both gold and silver adds to both totals; a gold 100 and a silver 500
      // give goldInc 100 and silverInc 500.
      if (pe.isGold()) {
        goldInc += pe.getBaseAmount();
      }
      if (pe.isSilver()) {
        silverInc += pe.getBaseAmount();
      }
    }
    if (purchaseTime == 0) {
      // A time of 0 means none was given, so the NTP clock supplies it.
      purchaseTime = NtpClock.currentTime();
    }
    String jsonString = GameJson.getGson().toJson(details);
    String encryptedString = HybridCipher.createDefault().encryptString(jsonString);
    // The id's RequestStats are only read here, for the log lines below.
    RequestStats lock = getKeyLock(purchaseId);
    Database db = new Database();
    db.beginTransaction();
    try {
      PurchaseRow status = db.getTrackTable().getById(purchaseId);
      if (status != null) {
        switch (status.state) {
        case PENDING:
          log.logStackAndNotify("sPP warn dupPE ", purchaseId, " ", status.state, " ", lock);
          break;
        case PURCHASED:
          log.logStackAndNotify("sPP warn dupPU ", purchaseId, " ", status.state, " ", lock);
          break;
        case INVALID:
          log.logStackAndNotify("sPP invalid ", purchaseId, " ", status.state, " ", lock);
          result = false;
          break;
        default:
          log.logStackAndNotify("sPP ", purchaseId, " ", status.state, " ", lock);
          result = false;
        }
      } else {
        result = db.getTrackTable().insertPurchase(purchaseId, null, PurchaseState.PENDING, purchaseTime, silverInc, goldInc,
            encryptedString);
        log.check(result, "sPP ", purchaseId, " insert ", lock);
      }
      // Marked successful before processPending, which still runs inside the open transaction
      // through its own Database.
      db.setTransactionSuccessful();
      // now try to verify it asynchronously
      processPending();
    } finally {
      db.endTransaction();
    }
    return result;

  }

  /** Try to verify all pending purchases */
  private void processPending() {
    // An exception for one row marks only that row ERROR and the loop goes on; ids already being
    // verified are skipped inside verifyPending.
    Database db = new Database();
    List<PurchaseRow> pendingList = db.getTrackTable().getByState(PurchaseState.PENDING);
    for (PurchaseRow pending : pendingList) {
      log.debug("cPP ", pending.purchaseId);
      try {
        verifyPending(pending.purchaseId, pending.verify);
      } catch (Exception e) {
        log.errorSilent("cPP vP ", pending.purchaseId, " ", e, " ", pending.verify);
        pending.state = PurchaseState.ERROR;
        db.getTrackTable().updatePurchase(pending);
      }
    }
  }

  protected void verifyPending(final String key, String sl) {
    // The params carry the id under "id" and the stored value under "ev"; VerifyTask adds "s" and
    // "dbg" each round.
    final HashMap<String, String> validation = new HashMap<String, String>();
    validation.put("id", key);
    validation.put("ev", sl);
    // A locked id returns without a thread; otherwise the lock passes to the task, which releases
    // it.
    if (!tryLockKey(key)) {
      log.debug("sIPV skipped, in progress ", key);
      return;
    }
    Thread verify = new Thread(new VerifyTask(this, key, validation));
    verify.start();
  }

  @SuppressWarnings("unchecked")
  void recordAttempt(String id, String signedToken, long nonce) {
    // On success the id, signed token and nonce go into entry 9L of the map Registry holds under a
    // fixed key; if that entry is not a HashMap nothing is recorded.
    Object dummyMap = Registry.get(5318746713677408262L);
    if (dummyMap instanceof HashMap) {
      Object[] args = new Object[] {
        id, signedToken, nonce
      };
      ((HashMap) dummyMap).put(9L, args);
    }
  }

  protected void notifyResult(PurchaseStatus status) {
    // Every outcome from VerifyTask other than VERIFIED_OK reaches the listener here.
    listener.onBillingError(status);
  }

  public PurchaseStatus requestVerify(ProductEntry item) {
    PurchaseStatus result;
    // Checks run in order: backoff, network, then any PENDING row, which blocks new purchases
    // until earlier ones are verified.
    if (isBackoffActive()) {
      log.warn("sIP too soon");
      result = PurchaseStatus.OPERATION_ALREADY_IN_PROGRESS;
    } else if (!SwApplication.isNetworkConnected()) {
      result = PurchaseStatus.NO_CONNECTION;
    } else {
      Database db = new Database();
      List<PurchaseRow> pendingList = db.getTrackTable().getByState(PurchaseState.PENDING);
      if (!pendingList.isEmpty()) {
        result = PurchaseStatus.GARVINEX_SERVER_DOWN;
      } else {
        result = verifyItem(item);
        if (result == PurchaseStatus.WAITING_FOR_ACTIVITY_RESULT) {
          // A purchase waiting on an activity result sets a 5 second backoff, so another call
          // within 5000 ms gets OPERATION_ALREADY_IN_PROGRESS.
          setBackoff(5000);
        }
      }
    }
    return result;
  }

  public abstract void connect();

  protected abstract void disconnect();

  protected abstract PurchaseStatus verifyItem(ProductEntry item);

  protected abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

}
