/*
 * Maps each named constant to an integer key and resolves that key at run time to an object taken
 * from tables that loadTable reads. loadTable runs once: it turns each byte array into a resource
 * name, parses that resource as CSV, and has TableLoadListener call store for every row. store
 * fills the static valueCache, keyed by the row's first column. getValue and matches go through
 * lookup, which removes and returns the first element of the list kept for a key, so every read
 * uses up one element. loadTable must finish before any getValue, because valueCache stays null
 * until then and lookup would throw NullPointerException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Instances hold nothing but a key. Each key must match the first column of some table row; a key
 * with no row makes getValue return null and matches return false.
 */
public final class AppConstants {
	private static final Logger log = new Logger(AppConstants.class);
	private static ArrayList<AppConstants> pending = null;

	// Encoded string constants, looked up by numeric key.

	public static final AppConstants KEY_173581 = new AppConstants(173581);
	public static final AppConstants KEY_461188 = new AppConstants(461188);
	public static final AppConstants KEY_929095 = new AppConstants(929095);
	public static final AppConstants KEY_901810 = new AppConstants(901810);
	public static final AppConstants KEY_860066 = new AppConstants(860066);
	public static final AppConstants KEY_306544 = new AppConstants(306544);
	/**
	 * GoogleBillingStore.handleActivityResult uses this value as the name of the Intent int extra
	 * that carries the purchase response code, read with a default of 0.
	 */
	public static final AppConstants RESPONSE_CODE_KEY = new AppConstants(976777);
	public static final AppConstants KEY_242732 = new AppConstants(242732);
	public static final AppConstants KEY_228523 = new AppConstants(228523);
	/**
	 * Together with SIGNATURE_KEY, this names the two Intent string extras that
	 * handleActivityResult reads and hands to a PurchaseRunnable. A purchase is processed only
	 * when both extras come back and the purchase data is non-empty.
	 */
	public static final AppConstants PURCHASE_DATA_KEY = new AppConstants(4098);
	public static final AppConstants SIGNATURE_KEY = new AppConstants(509370);
	public static final AppConstants KEY_420461 = new AppConstants(420461);
	public static final AppConstants KEY_638120 = new AppConstants(638120);
	public static final AppConstants KEY_513285 = new AppConstants(513285);
	public static final AppConstants KEY_537164 = new AppConstants(537164);
	public static final AppConstants KEY_356212 = new AppConstants(356212);
	public static final AppConstants KEY_206582 = new AppConstants(206582);
	public static final AppConstants KEY_354807 = new AppConstants(354807);
	public static final AppConstants KEY_943140 = new AppConstants(943140);
	public static final AppConstants KEY_943006 = new AppConstants(943006);
	public static final AppConstants KEY_128201 = new AppConstants(128201);
	public static final AppConstants KEY_895332 = new AppConstants(895332);
	public static final AppConstants KEY_421417 = new AppConstants(421417);
	public static final AppConstants KEY_991243 = new AppConstants(991243);
	public static final AppConstants KEY_535941 = new AppConstants(535941);
	public static final AppConstants KEY_51489 = new AppConstants(51489);
	public static final AppConstants KEY_126894 = new AppConstants(126894);
	public static final AppConstants KEY_242669 = new AppConstants(242669);
	public static final AppConstants KEY_608849 = new AppConstants(608849);
	public static final AppConstants KEY_529591 = new AppConstants(529591);
	public static final AppConstants KEY_139960 = new AppConstants(139960);
	public static final AppConstants KEY_80945 = new AppConstants(80945);
	public static final AppConstants KEY_252199 = new AppConstants(252199);
	public static final AppConstants KEY_169281 = new AppConstants(169281);
	public static final AppConstants KEY_698072 = new AppConstants(698072);
	public static final AppConstants KEY_255704 = new AppConstants(255704);
	public static final AppConstants KEY_582436 = new AppConstants(582436);
	public static final AppConstants KEY_551840 = new AppConstants(551840);
	public static final AppConstants KEY_561008 = new AppConstants(561008);
	public static final AppConstants KEY_113630 = new AppConstants(113630);
	public static final AppConstants KEY_295860 = new AppConstants(295860);
	public static final AppConstants KEY_612629 = new AppConstants(612629);
	public static final AppConstants KEY_368603 = new AppConstants(368603);
	public static final AppConstants KEY_817866 = new AppConstants(817866);
	public static final AppConstants KEY_598145 = new AppConstants(598145);
	public static final AppConstants KEY_678652 = new AppConstants(678652);
	public static final AppConstants KEY_639792 = new AppConstants(639792);
	public static final AppConstants KEY_240960 = new AppConstants(240960);
	public static final AppConstants KEY_134014 = new AppConstants(134014);
	public static final AppConstants KEY_847729 = new AppConstants(847729);
	public static final AppConstants KEY_702652 = new AppConstants(702652);
	public static final AppConstants KEY_899264 = new AppConstants(899264);
	public static final AppConstants KEY_593040 = new AppConstants(593040);
	public static final AppConstants KEY_514093 = new AppConstants(514093);
	public static final AppConstants KEY_385708 = new AppConstants(385708);
	public static final AppConstants KEY_633835 = new AppConstants(633835);
	public static final AppConstants KEY_856375 = new AppConstants(856375);
	public static final AppConstants KEY_974232 = new AppConstants(974232);
	public static final AppConstants KEY_286926 = new AppConstants(286926);
	public static final AppConstants KEY_970083 = new AppConstants(970083);
	public static final AppConstants KEY_954857 = new AppConstants(954857);
	public static final AppConstants KEY_684658 = new AppConstants(684658);
	public static final AppConstants KEY_106150 = new AppConstants(106150);
	public static final AppConstants KEY_294002 = new AppConstants(294002);
	public static final AppConstants KEY_871564 = new AppConstants(871564);
	public static final AppConstants KEY_878995 = new AppConstants(878995);
	public static final AppConstants KEY_821346 = new AppConstants(821346);
	public static final AppConstants KEY_466683 = new AppConstants(466683);
	public static final AppConstants KEY_136953 = new AppConstants(136953);
	public static final AppConstants KEY_664960 = new AppConstants(664960);
	public static final AppConstants KEY_271050 = new AppConstants(271050);
	public static final AppConstants KEY_392453 = new AppConstants(392453);
	public static final AppConstants KEY_354603 = new AppConstants(354603);
	public static final AppConstants KEY_840164 = new AppConstants(840164);
	public static final AppConstants KEY_663342 = new AppConstants(663342);
	public static final AppConstants KEY_406955 = new AppConstants(406955);
	public static final AppConstants KEY_770798 = new AppConstants(770798);
	public static final AppConstants KEY_395262 = new AppConstants(395262);
	public static final AppConstants KEY_560378 = new AppConstants(560378);
	public static final AppConstants KEY_184429 = new AppConstants(184429);
	public static final AppConstants KEY_238020 = new AppConstants(238020);
	public static final AppConstants KEY_687222 = new AppConstants(687222);
	public static final AppConstants KEY_475885 = new AppConstants(475885);
	public static final AppConstants KEY_574637 = new AppConstants(574637);
	public static final AppConstants KEY_557793 = new AppConstants(557793);
	public static final AppConstants KEY_460617 = new AppConstants(460617);
	public static final AppConstants KEY_368128 = new AppConstants(368128);
	public static final AppConstants KEY_400992 = new AppConstants(400992);
	public static final AppConstants KEY_793609 = new AppConstants(793609);
	public static final AppConstants KEY_396240 = new AppConstants(396240);
	public static final AppConstants KEY_554262 = new AppConstants(554262);
	public static final AppConstants KEY_157885 = new AppConstants(157885);
	public static final AppConstants KEY_581744 = new AppConstants(581744);
	public static final AppConstants KEY_688583 = new AppConstants(688583);
	public static final AppConstants KEY_146738 = new AppConstants(146738);
	public static final AppConstants KEY_497696 = new AppConstants(497696);
	public static final AppConstants KEY_311120 = new AppConstants(311120);
	public static final AppConstants KEY_603942 = new AppConstants(603942);
	public static final AppConstants KEY_282256 = new AppConstants(282256);
	public static final AppConstants KEY_579322 = new AppConstants(579322);
	public static final AppConstants KEY_643502 = new AppConstants(643502);
	public static final AppConstants KEY_799842 = new AppConstants(799842);
	public static final AppConstants KEY_594309 = new AppConstants(594309);
	public static final AppConstants KEY_192571 = new AppConstants(192571);
	/**
	 * Passed with PURCHASE_EVENT_ACTION to Analytics.trackEvent each time verifyItem starts a
	 * purchase while billing is supported.
	 */
	public static final AppConstants PURCHASE_EVENT_CATEGORY = new AppConstants(959887);
	public static final AppConstants KEY_973249 = new AppConstants(973249);
	public static final AppConstants KEY_988870 = new AppConstants(988870);
	public static final AppConstants KEY_444893 = new AppConstants(444893);
	public static final AppConstants KEY_113906 = new AppConstants(113906);
	public static final AppConstants PURCHASE_EVENT_ACTION = new AppConstants(466037);
	public static final AppConstants KEY_344486 = new AppConstants(344486);
	public static final AppConstants KEY_624093 = new AppConstants(624093);
	public static final AppConstants KEY_387729 = new AppConstants(387729);
	public static final AppConstants KEY_229729 = new AppConstants(229729);
	public static final AppConstants KEY_949492 = new AppConstants(949492);
	public static final AppConstants KEY_528494 = new AppConstants(528494);
	public static final AppConstants KEY_238210 = new AppConstants(238210);
	public static final AppConstants KEY_754713 = new AppConstants(754713);
	public static final AppConstants KEY_184304 = new AppConstants(184304);
	public static final AppConstants KEY_112791 = new AppConstants(112791);
	public static final AppConstants KEY_787019 = new AppConstants(787019);
	public static final AppConstants KEY_684939 = new AppConstants(684939);
	public static final AppConstants KEY_243862 = new AppConstants(243862);
	public static final AppConstants KEY_727068 = new AppConstants(727068);
	public static final AppConstants KEY_511597 = new AppConstants(511597);
	public static final AppConstants KEY_544588 = new AppConstants(544588);
	public static final AppConstants KEY_998904 = new AppConstants(998904);
	public static final AppConstants KEY_912891 = new AppConstants(912891);
	public static final AppConstants KEY_121679 = new AppConstants(121679);
	public static final AppConstants KEY_892112 = new AppConstants(892112);
	public static final AppConstants KEY_785907 = new AppConstants(785907);
	public static final AppConstants KEY_378131 = new AppConstants(378131);
	public static final AppConstants KEY_579634 = new AppConstants(579634);
	public static final AppConstants KEY_352923 = new AppConstants(352923);
	/**
	 * Keys from this line on run consecutively within each block of numbers. A new constant needs
	 * an unused number and a matching row in a loaded table, or its getValue returns null.
	 */
	public static final AppConstants INTERSTITIAL_AD_UNIT_ID = new AppConstants(700101);
	public static final AppConstants AD_EVENT_CATEGORY = new AppConstants(700102);
	public static final AppConstants AD_EVENT_ACTION = new AppConstants(700103);
	public static final AppConstants EVENT_CATEGORY_IAP = new AppConstants(700104);
	public static final AppConstants EVENT_DEFERRED_PURCHASE = new AppConstants(700105);
	public static final AppConstants APSALAR_API_KEY = new AppConstants(700106);
	public static final AppConstants APSALAR_SECRET = new AppConstants(700107);
	public static final AppConstants apiKey = new AppConstants(700201);
	public static final AppConstants secretKey = new AppConstants(700202);
	public static final AppConstants STORE = new AppConstants(700301);
	public static final AppConstants NEED_MORE_SILVER = new AppConstants(700302);
	public static final AppConstants NEED_MORE_GOLD = new AppConstants(700303);
	public static final AppConstants IAB_PURCHASE = new AppConstants(700304);
	public static final AppConstants QUEST_PURCHASE = new AppConstants(700305);
	public static final AppConstants BUY_SUCCESS_SALE = new AppConstants(700306);
	public static final AppConstants BUY_SUCCESS = new AppConstants(700307);
	public static final AppConstants BUY_START_SILVER = new AppConstants(700308);
	public static final AppConstants BUY_START_GOLD = new AppConstants(700309);
	public static final AppConstants BILLING_ERROR = new AppConstants(700310);
	public static final AppConstants AD_SHOWN = new AppConstants(700311);
	public static final AppConstants ADS = new AppConstants(700312);
	public static final AppConstants EVENT_IAB_SUPPORTED = new AppConstants(700313);
	public static final AppConstants WATCHED_PRODUCT_KEY = new AppConstants(700314);
	public static final AppConstants CLONE_MARKER_KEY = new AppConstants(700315);
	public static final AppConstants config = new AppConstants(700316);
	public static final AppConstants checksumSeed = new AppConstants(700317);
	public static final AppConstants HP_LOW_1 = new AppConstants(700318);
	public static final AppConstants HP_LOW_8 = new AppConstants(700319);
	public static final AppConstants HP_HIGH_1 = new AppConstants(700320);
	public static final AppConstants HP_HIGH_4 = new AppConstants(700321);
	public static final AppConstants ULTRA_BLOCK_1 = new AppConstants(700322);
	public static final AppConstants DEFENSE_PACK = new AppConstants(700323);
	public static final AppConstants FULL_POWER_1 = new AppConstants(700324);
	public static final AppConstants FULL_POWER_5 = new AppConstants(700325);
	public static final AppConstants SPEED_1 = new AppConstants(700326);
	public static final AppConstants SPEED_3 = new AppConstants(700327);
	public static final AppConstants POWER_ATTACK_10 = new AppConstants(700328);
	public static final AppConstants UPGRADE_LIGHTNING = new AppConstants(700329);
	public static final AppConstants UPGRADE_BUBBLES = new AppConstants(700330);
	public static final AppConstants UPGRADE_FROST = new AppConstants(700331);
	public static final AppConstants SWORD_VS_ORC = new AppConstants(700332);
	public static final AppConstants SWORD_VS_GARGOYLE = new AppConstants(700333);
	public static final AppConstants SWORD_VS_SKELETON = new AppConstants(700334);
	public static final AppConstants SWORD_VS_SPECTRAL = new AppConstants(700335);
	public static final AppConstants SWORD_VS_RPS2 = new AppConstants(700336);
	public static final AppConstants SWORD_VS_RPS5 = new AppConstants(700337);
	public static final AppConstants GUIDE_50 = new AppConstants(700338);
	public static final AppConstants ENERGY_10 = new AppConstants(700339);
	public static final AppConstants ENERGY_50 = new AppConstants(700340);
	public static final AppConstants GEM_1 = new AppConstants(700341);
	public static final AppConstants GEM_2 = new AppConstants(700342);
	public static final AppConstants GEM_3 = new AppConstants(700343);
	public static final AppConstants GEM_4 = new AppConstants(700344);
	public static final AppConstants GEM_5 = new AppConstants(700345);
	public static final AppConstants GEM_6 = new AppConstants(700346);
	public static final AppConstants GEM_7 = new AppConstants(700347);
	public static final AppConstants GOLD_30 = new AppConstants(700348);
	public static final AppConstants GOLD_100 = new AppConstants(700349);
	public static final AppConstants GOLD_230 = new AppConstants(700350);
	public static final AppConstants GOLD_500 = new AppConstants(700351);
	public static final AppConstants GOLD_1000 = new AppConstants(700352);
	public static final AppConstants SKU_GOLD_30 = new AppConstants(700353);
	public static final AppConstants SKU_GOLD_100 = new AppConstants(700354);
	public static final AppConstants SKU_GOLD_230 = new AppConstants(700355);
	public static final AppConstants SKU_GOLD_500 = new AppConstants(700356);
	public static final AppConstants SKU_GOLD_1000 = new AppConstants(700357);
	public static final AppConstants SILVER_PLACEHOLDER = new AppConstants(700358);
	public static final AppConstants SILVER_300 = new AppConstants(700359);
	public static final AppConstants SILVER_1500 = new AppConstants(700360);
	public static final AppConstants SILVER_3500 = new AppConstants(700361);
	public static final AppConstants SILVER_10000 = new AppConstants(700362);
	public static final AppConstants SKU_SILVER_PLACEHOLDER = new AppConstants(700363);
	public static final AppConstants SKU_SILVER_300 = new AppConstants(700364);
	public static final AppConstants SKU_SILVER_1500 = new AppConstants(700365);
	public static final AppConstants SKU_SILVER_3500 = new AppConstants(700366);
	public static final AppConstants SKU_SILVER_10000 = new AppConstants(700367);
	public static final AppConstants FULL_GAME = new AppConstants(700368);
	public static final AppConstants SKU_FULL_GAME = new AppConstants(700369);
	public static final AppConstants RESPONSE_CODE = new AppConstants(700370);
	public static final AppConstants ITEMS_PRESENT = new AppConstants(700371);
	public static final AppConstants BUY_INTENT = new AppConstants(700372);
	public static final AppConstants SIGNATURES = new AppConstants(700373);
	public static final AppConstants PURCHASE_LIST = new AppConstants(700374);
	public static final AppConstants PURCHASE_DATA_LIST = new AppConstants(700375);
	public static final AppConstants OWNED_SKU_LIST = new AppConstants(700376);
	public static final AppConstants OWNED_SIGNATURE_LIST = new AppConstants(700377);
	public static final AppConstants CONTINUATION = new AppConstants(700378);
	public static final AppConstants CONTINUATION_TOKEN = new AppConstants(700379);
	public static final AppConstants ITEM_TYPE = new AppConstants(700380);
	public static final AppConstants SKU_LIST = new AppConstants(700381);
	public static final AppConstants BILLING_SERVICE_ACTION = new AppConstants(700382);
	public static final AppConstants BILLING_SERVICE_PACKAGE = new AppConstants(700383);
	public static final AppConstants UPLOAD_URL_SUFFIX = new AppConstants(700401);
	public static final AppConstants REPORT_URL_SUFFIX = new AppConstants(700402);
	public static final AppConstants KEYSTORE_NAME = new AppConstants(700403);
	public static final AppConstants PLAY_STORE_PACKAGE = new AppConstants(700501);
	public static final AppConstants primaryMatcher = new AppConstants(700601);
	public static final AppConstants secondaryMatcher = new AppConstants(700602);
	public static final AppConstants appInfo = new AppConstants(700603);

	/**
	 * The row key this constant resolves through; it is set once in the constructor.
	 */
	private final int key;

	/**
	 * Synchronized so that concurrent first calls load the tables only once. lookup is not
	 * synchronized, so reads should wait until this method has returned.
	 */
	public static synchronized void loadTable() {
		if (valueCache == null) {
			// The map is assigned before any table is read. Rows stored during parsing land in it
			// at once, and a later call never retries, even if every table failed to load.
			valueCache = new HashMap<Integer, Object>();

			// Tables are read in array order. If two tables share a key, the later row's store
			// call replaces the earlier entry in valueCache.
			final byte[][] strings0 = {
				{26, 18, 0, -14, 15, -1, -57, 42, -3, 19, -19, -50, 52, 12, -1, 5, 1, -70, 53, 16, 3},
				{26, 18, 0, -14, 15, -1, -57, 42, -3, 19, -19, -50, 68, -16, -53, 53, 16, 3}
			};
			// The same Registry list goes to every listener, and store files whatever its clone()
			// returns under each row's key.
			final ArrayList staticStrings = (ArrayList) Registry.get(-1277925861560774431L);

			for (final byte[] rawString : strings0) {
				// Any exception from decoding the name, opening the resource or parsing a row is
				// caught below, and the loop moves on to the next table. The rest of the failed
				// table stays unloaded, and its keys resolve to null.
				try {
					final String string = Checksum.decodeString(rawString);
					// The decoded name is wrapped as a ResourceSource, and CsvReader sends each
					// parsed row to TableLoadListener.onRow.
					final ResourceSource source = new ResourceSource(string);
					CsvReader.parse(source.openStreamWithAssets(), new TableLoadListener(staticStrings));
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Called once per CSV row by TableLoadListener. It files the result of staticStrings.clone()
	 * under key, replacing any earlier entry for that key. It returns whether that object equals
	 * the row's string, and the listener does not use this result.
	 */
	static boolean store(ArrayList staticStrings, int key, String string) {
		final Object stage2 = staticStrings.clone();
		final boolean changed = stage2.equals(string);
		valueCache.put(key, stage2);
		return changed;
	}

	/**
	 * Maps a row key to its stored object. It is null until loadTable creates it, and store adds
	 * the entries.
	 */
	private static HashMap<Integer, Object> valueCache;

	/**
	 * Returns null when no entry exists for key. Otherwise it casts the entry to ArrayList and
	 * removes element 0, so each call uses up one element and a second call for the same key gets
	 * the next one.
	 */
	public static String lookup(int key) {
		final ArrayList<String> aztecXYZZY = (ArrayList<String>) valueCache.get(key);
		String string = null;
		if (aztecXYZZY != null) {string = aztecXYZZY.remove(0);}
		return string;
	}

	/**
	 * Private, so the static constants above are the only instances.
	 */
	private AppConstants(int aKey) {
		key = aKey;
	}

	/**
	 * Each call uses up one element through lookup. A caller that needs the value twice should
	 * keep the first result rather than call again.
	 */
	public String getValue() {
		final String str = lookup(key);
		return str;
	}

	/**
	 * Returns false instead of comparing when no value is found. Like any other read, it uses up
	 * an element through getValue.
	 */
	public boolean matches(final String string) {
		final String mine = getValue();
		return mine == null ? false : mine.equals(string);
	}


}
