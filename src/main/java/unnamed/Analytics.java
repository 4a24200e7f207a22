/*
 * Feeds screens, events and purchase records to the analytics tracker and the apsalar SDK, gated
 * on StringUtil.canShowAds(). setDimension keeps each value by index in dimensionValues and, when
 * the index has a label, by name in labelValues. Every builder copies all of dimensionValues, so a
 * dimension set once is attached to everything built afterwards. trackEvent, trackPurchase,
 * setDimension and two of the screen senders stamp lastEventTime, which sendScreenIfStale reads to
 * hold off a screen send for four minutes after recorded activity.
 */
package unnamed;

import android.app.Activity;
import android.os.SystemClock;

import com.garvinex.swords.SwApplication;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Analytics {

  private static final Logger                             log                         = new Logger(Analytics.class);

  /**
   * Index-to-name table for labelValues; slot 0 is null so indexes 1 to 6 line up with their
   * names.
   */
  private final static String[]                           dimensionLabels             = {
    null,
    "daysSinceInstall",
    "sales",
    "interstitial",
    "IAB",
    "currencyStyle",
    "taxNotify",
  };

  private static final ConcurrentHashMap<String, String>  labelValues                 = new ConcurrentHashMap<String, String>();
  /**
   * Latest value per dimension index; a later setDimension on the same index replaces the value in
   * everything built afterwards.
   */
  private static final ConcurrentHashMap<Integer, String> dimensionValues = new ConcurrentHashMap<Integer, String>();

  // user sample, initialized once
  private static Boolean                                  trackDetail = null;

  /**
   * elapsedRealtime of the latest recorded activity; it starts at 0, so sendScreenIfStale sends
   * unless the device has been up for under four minutes.
   */
  private static long                                     lastEventTime;

  private static void updateLastEventTime() {
    lastEventTime = SystemClock.elapsedRealtime();
  }

  /**
   * Stamps the activity time even when ads are off, then builds an event from all current
   * dimensions plus category, action and label and hands it to the tracker.
   */
  public static void trackEvent(String category, String action, String label, long value) {
    updateLastEventTime();
    if (StringUtil.canShowAds()) {
      SwApplication.getTracker().b(Analytics.buildEventBuilder().X(category).Y(action).Z(label).ii());
    }
  }

  public static void trackEvent(String category, String action, String label, int value) {
    trackEvent(category, action, label, (long) value);
  }

  public static void trackEvent(AppConstants category, AppConstants action, String label, int value) {
    trackEvent(category.getValue(), action.getValue(), label, (long) value);
  }

  public static void trackEventSubsample(final String category, final String action, final String label, final int value,
                                         final double sampleFraction) {
    log.assertTrue(sampleFraction >= 0 && sampleFraction <= 1, "trackEventSubsample usage 0 <= sampleFraction <= 1");
    // Math.random() lies in [0,1), so 0 never sends, 1 always sends, and 0.25 sends about one call
    // in four.
    if (Math.random() < sampleFraction) {
      Analytics.trackEvent(category, action, label, value);
    }
  }

  public static void trackPurchase(PurchaseVerifier store, String sku, ProductEntry prod, ProductEntry related) {
    if (!prod.isCurrency() && !prod.isHidden()) {
      log.error("wtf? ", prod);
    } else {
      // Takes 70 percent of the max tier, treated as cents: a max tier of 499 gives round(349.3) =
      // 349.
      long txnCents = Math.round(prod.getMaxTier() * 0.7);
      double txnDollars = txnCents / 100.0;
      long currencyMicros = prod.getPriceTimestamp();
      String currencyName = prod.getPriceCurrency();
      // fall back if no currency
      if (currencyMicros == 0 || currencyName == null) {
        // With no stored amount or currency, cents become micros in USD: 349 cents times 10000 is
        // 3490000 micros, or 3.49.
        currencyMicros = txnCents * 10000;
        currencyName = "USD";
      } else {
        // A stored amount is treated as micros and cut to the same 70 percent, so 1990000 becomes
        // 1393000.
        currencyMicros = Math.round(currencyMicros * 0.7);
      }
      double currencyValue = currencyMicros / 1000000.0;
      // Item and transaction both start from the current dimensions and both carry currencyMicros
      // / 1e6 as their amount; the store name falls back to "<null>" when no store is given.
      com.google.android.gms.analytics.q itemInfo = Analytics.buildItemBuilder();
      itemInfo.ae(sku);
      itemInfo.af((store != null ? store.getName() : "<null>"));
      itemInfo.d(currencyMicros / 1e6);
      itemInfo.ag(currencyName);
      com.google.android.gms.analytics.o txn = Analytics.buildTransactionBuilder();
      txn.ab(prod.getName());
      txn.ac(prod.getKeyOrNull());
      txn.c(currencyMicros / 1e6);
      txn.ad(currencyName);
      txn.d(1L);
      updateLastEventTime();
      if (StringUtil.canShowAds()) {
        com.google.android.gms.analytics.Tracker tracker = SwApplication.getTracker();
        tracker.b(itemInfo.ii());
        tracker.b(txn.ii());
        // When related is given, an IAP event and an extra apsalar call carry its label alongside
        // the product key.
        if (related != null) {
          Analytics.trackEvent(AppConstants.EVENT_CATEGORY_IAP, AppConstants.EVENT_DEFERRED_PURCHASE, related.getLabel(), 0);
        }
        com.apsalar.sdk.c.a("__iap__", "pk", prod.getKeyOrNull(), "pn", prod.getName(),
            "pc", prod.isGold() ? "gold" : "silver", "pcc", currencyName, "pq", 1,
            "pp", currencyValue, "r", currencyValue);
        if (related != null) {
          com.apsalar.sdk.c.a(AppConstants.EVENT_DEFERRED_PURCHASE.getValue(), "deferredPurchase", related.getLabel(), "sku", prod.getKeyOrNull());
        }
      }
    }
  }

  /**
   * Unlike the other screen senders, it leaves lastEventTime alone, so it never delays
   * sendScreenIfStale.
   */
  public static void sendScreen(String name) {
    if (StringUtil.canShowAds()) {
      com.google.android.gms.analytics.Tracker tracker = SwApplication.getTracker();
      // The tracker lock keeps the ak call with this name and the following b call together when
      // several threads send screens at once.
      synchronized (tracker) {
        tracker.ak(name);
        tracker.b(Analytics.buildScreenParams().ii());
      }
    }
  }

  public static void sendScreenWithDimensions(String name) {
    updateLastEventTime();
    if (StringUtil.canShowAds()) {
      Map<String, String> dimensionMap = Analytics.buildScreenParams().ii();
      com.google.android.gms.analytics.Tracker tracker = SwApplication.getTracker();
      synchronized (tracker) {
        tracker.ak(name);
        tracker.b(dimensionMap);
      }
    }
  }

  public static void sendScreenIfStale(String name) {
    // 60 * 4 * 1000 ms is four minutes; activity at 100000 ms suppresses sends until
    // elapsedRealtime passes 340000.
    if (SystemClock.elapsedRealtime() - lastEventTime > 60 * 4 * 1000) {
      Analytics.sendScreenWithDimensions(name);
    }
  }

  public static void sendScreenIfDetailed(String name) {
    updateLastEventTime();
    // Every call stamps activity time, but only users selected by isTrackDetail send, and only
    // while ads are allowed.
    if (Analytics.isTrackDetail() && StringUtil.canShowAds()) {
      Map<String, String> dimensionMap = Analytics.buildScreenParams().ii();
      com.google.android.gms.analytics.Tracker tracker = SwApplication.getTracker();
      synchronized (tracker) {
        tracker.ak(name);
        tracker.b(dimensionMap);
      }
    }
  }

  /**
   * All four builders follow one pattern: a new builder, then one b(index, value) per stored
   * dimension; iteration over the ConcurrentHashMap is weakly consistent, so a concurrent
   * setDimension may or may not appear.
   */
  private static com.google.android.gms.analytics.p buildScreenParams() {
    com.google.android.gms.analytics.p dimensionMap = new com.google.android.gms.analytics.p();
    for (Map.Entry<Integer, String> pair : dimensionValues.entrySet()) {
      dimensionMap.b(pair.getKey(), pair.getValue());
    }
    return dimensionMap;
  }

  private static com.google.android.gms.analytics.l buildEventBuilder() {
    com.google.android.gms.analytics.l dimensionMap = new com.google.android.gms.analytics.l();
    for (Map.Entry<Integer, String> pair : dimensionValues.entrySet()) {
      dimensionMap.b(pair.getKey(), pair.getValue());
    }
    return dimensionMap;
  }

  private static com.google.android.gms.analytics.q buildItemBuilder() {
    com.google.android.gms.analytics.q dimensionMap = new com.google.android.gms.analytics.q();
    for (Map.Entry<Integer, String> pair : dimensionValues.entrySet()) {
      dimensionMap.b(pair.getKey(), pair.getValue());
    }
    return dimensionMap;
  }

  private static com.google.android.gms.analytics.o buildTransactionBuilder() {
    com.google.android.gms.analytics.o dimensionMap = new com.google.android.gms.analytics.o();
    for (Map.Entry<Integer, String> pair : dimensionValues.entrySet()) {
      dimensionMap.b(pair.getKey(), pair.getValue());
    }
    return dimensionMap;
  }

  @SuppressWarnings("unused")
  public static void setDimension(int dimensionIndex, String dimensionValue) {
    updateLastEventTime();
    // Stored before the ads check, so the value is kept even when canShowAds is false and later
    // builders still copy it.
    dimensionValues.put(dimensionIndex, dimensionValue);
    if (StringUtil.canShowAds()) {
      // Indexes 3 to 6 are also passed to apsalar's c.j, index 3 with an "Interstitial" prefix, so
      // "A" becomes "InterstitialA"; other indexes go only to the maps.
      switch (dimensionIndex) {
        case 3:
          com.apsalar.sdk.c.j("Interstitial" + dimensionValue);
          break;
        case 4:
          com.apsalar.sdk.c.j(dimensionValue);
          break;
        case 5:
          com.apsalar.sdk.c.j(dimensionValue);
          break;
        case 6:
          com.apsalar.sdk.c.j(dimensionValue);
          break;
        default:
      }
    }
    // Slot 0 is null, so the valid range starts at 1; with seven slots, index 7 or more is logged
    // and kept only in dimensionValues.
    if (dimensionIndex < 1 || dimensionIndex >= dimensionLabels.length) {
      log.error("No label for dimension index ", dimensionIndex);
    } else {
      labelValues.put(dimensionLabels[dimensionIndex], dimensionValue);
    }
  }

  /**
   * Labelled dimension values plus quest, raid and locale details.
   */
  public static Map<String, String> getDimensionMap() {
    // A copy, so callers can change the result without touching the shared labelValues.
    Map<String, String> result = new HashMap<String, String>(labelValues);
    Quest hiQuest = World.getHighestCompleteQuest();
    result.put("questMax", (hiQuest != null ? hiQuest.getLabel() : "0"));
    String latest = PrefKey.LATEST_QUEST_UUID.getString(null);
    // The stored quest id is looked up only when Uid.isValid2 accepts it; a missing or invalid id,
    // or no matching quest, gives "0", like questMax when no quest is complete.
    Quest ql = (Uid.isValid2(latest) ? Quest.findByQuestId(Uid.fromString(latest)) : null);
    result.put("questLast", (ql != null ? ql.getLabel() : "0"));
    result.put("nRaidsJoined", Integer.toString(RaidQuest.getLifetimeNJoined()));
    result.put("locale", Locale.getDefault().toString());
    return result;
  }

  public static boolean isTrackDetail() {
    if (trackDetail == null) {
      // hashToUnit of the fixed string "trackDetail" below 0.1 selects this user; the answer is
      // cached in trackDetail for the rest of the process.
      trackDetail = StringUtil.hashToUnit("trackDetail") < 0.1f;
      log.debug("trackDetail ", trackDetail);
    }
    return trackDetail;
  }

  public static void startSession(Activity act) {
    if (StringUtil.canShowAds()) {
      com.apsalar.sdk.c.b(act, AppConstants.APSALAR_API_KEY.getValue(), AppConstants.APSALAR_SECRET.getValue());
    }
  }

  public static void endSession(Activity act) {
    if (StringUtil.canShowAds()) {
    }
  }

}
