/*
 * Runs the store overlay: a carousel of products, a sword-upgrade mode, a window for buying
 * currency and promo-code entry. On show, onShow builds the product list and hands it to the
 * carousel renderer, and selection callbacks call showProduct or showSword. The buy button leads
 * to buyProduct or confirmUpgrade. Products paid with in-game currency finish in completePurchase,
 * while real-money currency goes through PurchaseVerifier and lands in deliverPurchases, which
 * checks it against a pending database row. The codes sent through uiHandler (1, 2, 3, 4, 7) match
 * the cases of handleMessage. Selection, upgradeMode and followUpProduct are shared, and most
 * mutators are synchronized on the screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.activity.SwMap3D;
import com.garvinex.swords.views.SwButton;
import com.garvinex.swords.views.SwBuyCurrencyRelativeLayout;
import com.garvinex.swords.views.SwCarouselView;
import com.garvinex.swords.views.SwDialogTwoButtonView;
import com.garvinex.swords.views.SwImageButton;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Store overlay: product carousel, sword upgrades, currency buy window and promo codes.
 */
 public class StoreScreen extends Overlay {
	static Logger log = new Logger(StoreScreen.class);
	/**
	 * Created when the screen is built, from the host activity cast to SwMap3D; setBilling can
	 * replace it, and every later billing call uses whichever instance is current.
	 */
	private PurchaseVerifier billingManager = PurchaseVerifier.start3((SwMap3D) activity, this);
	/**
	 * Filled by refreshProductList. scrollToCategory and hasCategory index into it, so they need
	 * refreshProductList to have run first.
	 */
	private ArrayList<ProductEntry> currentProducts;
	private UserSwordState userWallet;
	private boolean inCombat;
	boolean upgradeMode;
	ProductEntry selectedProduct;
	/**
	 * Set by showSword from the weapon carousel callbacks and cleared by clearSword,
	 * confirmUpgrade and onHide.
	 */
	private ItemIds selectedSword; // only used when upgradeMode == true
	/**
	 * Cleared at the start of every show and by most buyProduct branches. showFollowUpProduct
	 * consumes it after a delivered real-money purchase.
	 */
	ProductEntry followUpProduct; // offer this product after a successful purchase
	/**
	 * Holds a currency product that setProduct could not select in currency-store mode. onShow
	 * opens the buy window for it once and then clears it.
	 */
	private ProductEntry queuedProduct; // currency product to show in the buy window on show
	private AdRequestFactory adBannerManager;
	/**
	 * Stays null until isCurrencyStore resolves it on first use, which happens as early as the
	 * constructor.
	 */
	private Boolean currencyStoreMode = null;
	private boolean iabCheckPending = false;
	/**
	 * Returned by getRenderer. It draws both the product carousel and the weapon carousel, and
	 * selectProduct on it drives the selection callbacks.
	 */
	final CarouselScene productGrid = new CarouselScene(null);
	private SwCarouselView carouselView;
	SwDialogTwoButtonView dialog;
	/**
	 * Together with productStateB, it is reset in onHide. onShow then takes fresh senders from
	 * both, so uiHandler and bgHandler never outlive a hide and show cycle.
	 */
	private final MessageHandler2 productStateA;
	private MessageHandler2 productStateB;
	BattleReceiver uiHandler;
	BattleReceiver bgHandler;
	private SwImageButton backButton; // return to game
	private SwButton buyButton; // purchase selected product or upgrade weapon
	public final MessageHandler2 cbState;
	private ViewGroup adBanner;
	private ViewGroup userGoldGroup;
	private ViewGroup userSilverGroup;
	private SwAutoScaleTextView userGold;
	private SwAutoScaleTextView userSilver;
	private TextView buttonPromoCode;
	private ViewGroup enterPromoCode;
	EditText editPromoCode;
	private SwButton promoCodeOk;
	private ProgressBar storeProgressBar;
	private SwAutoScaleTextView productTitle;
	private SwAutoScaleTextView productDetail;
	private SwImageButton potionCategoryButton;
	private SwImageButton upgradeCategoryButton;
	private SwImageButton gemCategoryButton;
	private SwImageButton currencyCategoryButton;
	private SwBuyCurrencyRelativeLayout buyCurrencyWindow; // appears when user clicks on a currency sale
	
	/**
	 * Looks up every view once and attaches the click listeners, so the layout must contain all
	 * the ids used here. The casts fail if a view has a different type.
	 */
	public StoreScreen(HostActivity activity, int layoutId) {
		super(activity, layoutId);
		productGrid.attachHost(activity);
		carouselView = (SwCarouselView)findViewById(R.id.carouselView);
		productGrid.carouselView = carouselView;
		dialog = (SwDialogTwoButtonView)findViewById(R.id.dialogTwoButtonView);
		productStateA = new StoreMessageHandler(this, "h02");
		productStateB = new StoreEventHandler(this, "h03");
		uiHandler = productStateA.newSender();
		bgHandler = productStateB.newSender();
		backButton = (SwImageButton)findViewById(R.id.back_button);
		backButton.setOnClickListener(new BackButtonClickListener(this));
		buyButton = (SwButton)findViewById(R.id.buyButton);
		if (buyButton != null) {
			buyButton.setOnClickListener(new BuyButtonClickListener(this));
			buyButton.setGreenFrame(true);
		}
		cbState = new CacheInitializer("cb");
		adBanner = (ViewGroup)findViewById(R.id.adBanner);
		WeaponPreloader.preload();
		userGoldGroup = (ViewGroup)findViewById(R.id.userGoldGroup);
		userSilverGroup = (ViewGroup)findViewById(R.id.userSilverGroup);
		userGold = (SwAutoScaleTextView)findViewById(R.id.userGold);
		userSilver = (SwAutoScaleTextView)findViewById(R.id.userSilver);
		buttonPromoCode = (TextView)findViewById(R.id.buttonPromoCode);
		enterPromoCode = (ViewGroup)findViewById(R.id.enterPromoCode);
		editPromoCode = (EditText)findViewById(R.id.editPromoCode);
		promoCodeOk = (SwButton)findViewById(R.id.promoCodeOk);
		storeProgressBar = (ProgressBar)findViewById(R.id.storeProgressBar);
		productTitle = (SwAutoScaleTextView)findViewById(R.id.productTitle);
		productDetail = (SwAutoScaleTextView)findViewById(R.id.productDetail);
		potionCategoryButton = (SwImageButton)findViewById(R.id.potionCategoryButton);
		upgradeCategoryButton = (SwImageButton)findViewById(R.id.upgradeCategoryButton);
		gemCategoryButton = (SwImageButton)findViewById(R.id.gemCategoryButton);
		currencyCategoryButton = (SwImageButton)findViewById(R.id.currencyCategoryButton);
		buyCurrencyWindow = (SwBuyCurrencyRelativeLayout)findViewById(R.id.buyGoldWindow);

		productTitle.setTypeface(SwApplication.getAniriFont());
		productTitle.setLineSpacing(0, SwApplication.getFontScale());
		// Scales the text shadow by the title's text size relative to 25. For example, a text size
		// of 50 gives s1 = 2, which means a blur radius of 6 and an offset of 8 in both x and y.
		// The detail text uses the same shadow.
		float s1 = productTitle.getTextSize() / 25;
		productTitle.setShadowLayer(3 * s1, 4 * s1, 4 * s1, 0x60000000);
		productDetail.setShadowLayer(3 * s1, 4 * s1, 4 * s1, 0x60000000);
		potionCategoryButton.setOnClickListener(new PotionClickListener(this));
		upgradeCategoryButton.setOnClickListener(new UpgradeClickListener(this));
		gemCategoryButton.setOnClickListener(new GemClickListener(this));
		// In currency-store mode the currency tab is hidden, because refreshProductList leaves
		// currency products out of the carousel and the buy window shows them instead.
		if (isCurrencyStore()) {
			currencyCategoryButton.setVisibility(View.GONE);
		} else {
			currencyCategoryButton.setOnClickListener(new CurrencyClickListener(this));
		}
		// Made clickable so that taps on the promo panel are consumed by it rather than passed to
		// the views behind.
		enterPromoCode.setClickable(true);
		userGoldGroup.setClickable(true);
		userGoldGroup.setOnClickListener(new AchievementClickListener(this));
		userSilverGroup.setClickable(true);
		userSilverGroup.setOnClickListener(new PromoInfoClickListener(this));
		buttonPromoCode.setClickable(true);
		buttonPromoCode.setOnClickListener(new PromoHelpClickListener(this));
		buttonPromoCode.setPaintFlags(buttonPromoCode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		promoCodeOk.setOnClickListener(new PromoSubmitClickListener(this));
		editPromoCode.setOnEditorActionListener(new PromoCodeEditorActionListener(this));
		buyCurrencyWindow.setOnBuyListener(new ProductDialogListener(this));
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.store_overlay_right;
	}

	@Override
	public BaseRenderer getRenderer() {
		return productGrid;
	}

	public void setBilling(PurchaseVerifier billingManager, SubscriptionSupport mode) {
		this.billingManager = billingManager;
	}

	final ProductEntry getGoldOffer() {
		return ProductEntry.getBaseGold();
	}

	final ProductEntry getSilverOffer() {
		return ProductEntry.getBaseSilver();
	}

	/**
	 * Prefix for activity.logMessage paths. For example, a sale purchase started on the map logs
	 * "maps/store/buyStartSale/" followed by the product label, and the same purchase started
	 * during combat begins with "combat/store/".
	 */
	private String getStorePath() {
		return inCombat ? "combat/store/" : "maps/store/";
	}

	/**
	 * Receives the codes posted through uiHandler. Code 1 carries a PurchaseStatus ordinal in
	 * arg1, code 4 a promo string in o, code 8 a string resource in arg1 with its argument in o,
	 * code 9 an Object[] payload. Unknown codes are only logged.
	 */
	final void handleMessage(int what, int arg1, Object o) {
		switch (what) {
		case 1: showBillingError(PurchaseStatus.fromOrdinal(arg1)); break;
		case 2: refreshStore(); break;
		case 3: showAdBanner(); break;
		case 4:
			String promoCode = (String)o;
			// The registry key is passed as it stands. The map it returns goes to the redeem task
			// along with the code.
			HashMap map = (HashMap)Registry.get(4484097508673876243L);
			redeemPromo(promoCode, map);
			break;
		case 5:
			dialog.showOkDialog(null, R.string.promo_code_X_redeemed, o, null);
			break;
		case 6: trackEvent(o); break;
		case 7: handleIabVerify(); break;
		case 8:
			// Skips the message when another dialog is already up rather than stacking a second
			// one.
			if (!dialog.isDialogVisible()) {
				String message = (String)o;
				dialog.showOkDialogDismissable(null, arg1, message, null);
			} else {
				log.warnSilent("st52");
			}
			break;
		case 9: handleSyncedPurchases(o); break;
		default:
			log.error("TODO ", what);
		}
	}

	/**
	 * Expects an Object[] of {orderId String, encrypted item list String, Long secret}. A wrong
	 * shape, a failed decrypt or an unknown product key each stop the method before anything is
	 * delivered. Nothing is partially delivered.
	 */
	private void handleSyncedPurchases(Object payload) {
		if (!(payload instanceof Object[])) {
			log.errorSilent("dUT bad params", payload);
			return;
		}
		Object[] params = (Object[])payload;
		String orderId;
		String encryptedItems;
		long secret;
		try {
			orderId = (String)params[0];
			encryptedItems = (String)params[1];
			secret = (Long)params[2];
		} catch (Exception e) {
			log.errorSilent("dUT bad params", Arrays.toString(params), e);
			return;
		}
		HybridCipher cipher = HybridCipher.fromBase64Keys(null, null);
		// Builds the decryption key from two longs: the secret in bytes 0 to 7 and a checksum of
		// orderId in bytes 8 to 15. The cipher's key size must therefore be at least 16 bytes.
		byte[] key = new byte[cipher.getKeySizeBits() / 8];
		StringUtil.writeLong(key, 0, secret);
		StringUtil.writeLong(key, 8, Checksum.hashStringToLong(orderId));
		String encoded;
		try {
			encoded = cipher.decryptToString(encryptedItems, key);
		} catch (Exception e) {
			log.error("dUT1 ", encryptedItems, e);
			return;
		}
		// The plaintext is product keys joined by "|", for example "k1|k2", which decodes to two
		// ProductEntry objects. A single key that cannot be resolved aborts the whole batch.
		String[] keys = encoded.split("\\|");
		ArrayList<ProductEntry> dlvr = new ArrayList<>();
		for (String k : keys) {
			ProductEntry product = ProductEntry.findByKey(k);
			if (product == null) {
				log.error("dUT2 ", k, " ", keys, " ", encryptedItems);
				return;
			}
			dlvr.add(product);
		}
		deliverPurchases(dlvr, orderId);
	}

	/**
	 * Maps a billing status to a dialog message, but only while the store is shown. The two
	 * "already" statuses keep the default waiting text. Statuses that are not errors set text to
	 * 0, which suppresses the dialog. If a dialog is already open, the new one is dropped.
	 */
	private void showBillingError(PurchaseStatus status) {
		int text = R.string.waiting_for_iab_service;
		if (!isShown()) {
			log.warn("hPFM not shown ", status);
		} else {
			switch (status) {
			case NO_CONNECTION:
				text = R.string.purchase_must_be_online;
				break;
			case OPERATION_ALREADY_IN_PROGRESS:
			case ITEM_ALREADY_OWNED:
				break;
			case GARVINEX_SERVER_DOWN:
				text = R.string.garvinex_store_not_available;
				break;
			case GARVINEX_VERIFY_DATA_BAD:
			case GARVINEX_VALIDATION_FAILED:
			case OAUTH_SECURITY_ERROR:
				text = R.string.garvinex_purchase_verify_failed;
				break;
			case VERIFIED_OK:
			case WAITING_FOR_ACTIVITY_RESULT:
				log.error("Not error? ", status);
				text = 0;
				break;
			default:
				text = R.string.purchase_failed_try_again;
			}
			if (text != 0) {
				if (!dialog.isDialogVisible()) {
					dialog.showOkDialogDismissable(null, text, null, null);
				} else {
					log.debug("Dialog already shown, skip ", StringUtil.getString(text));
				}
			}
		}
	}

	private void refreshMap() {
		SwMap3D map = (SwMap3D)activity;
		map.refreshMap();
	}

	/**
	 * Rebuilds the carousel from all visible products and keeps the list in currentProducts. The
	 * previous selectedProduct is passed so the carousel can focus it again.
	 */
	private void refreshProductList() {
		ProductSelectListener listener = new ProductSelectedForwarder(this);
		ProductReadyForwarder ready = new ProductReadyForwarder(this);
		ArrayList<ProductEntry> products = new ArrayList<>();
		// in currency store mode, currency products are left out of the carousel
		for (ProductEntry p: ProductEntry.getAll()) {
			if (p.isVisible() && (!isCurrencyStore() || !p.isCurrency())) {
				products.add(p);
			}
		}
		productGrid.showProductCarousel(products, selectedProduct, listener, ready);
		currentProducts = products;
	}

	/**
	 * Sets the buy button's label and frame from the current mode. In upgrade mode it checks the
	 * selected sword against the owned upgrade, which must exist. Otherwise it checks the selected
	 * product. With nothing selected the button is hidden, and showProduct or showSword makes it
	 * visible again.
	 */
	private void refreshBuyButton() {
		if (upgradeMode) {
			if (selectedSword != null) {
				ProductEntry upgrade = ProductEntry.findOwnedUpgrade();
				log.checkNotNull(upgrade, "st42");
				if (selectedSword.isLocked()) {
					buyButton.setGreenFrame(false);
					buyButton.setText(R.string.locked);
				} else if (!upgrade.canUpgradeAt(selectedSword)) {
					buyButton.setGreenFrame(false);
					buyButton.setText(R.string.upgrade_maxed_out);
				} else {
					buyButton.setGreenFrame(true);
					buyButton.setText(R.string.upgrade);
				}
			} else {
				buyButton.setVisibility(View.INVISIBLE);
			}
		} else {
			if (selectedProduct != null) {
				if (selectedProduct.isLocked()) {
					buyButton.setGreenFrame(false);
					buyButton.setText(R.string.locked);
				} else if (selectedProduct.isSword() && selectedProduct.hasCountNow()) {
					buyButton.setGreenFrame(false);
					buyButton.setText(R.string.owned);
				} else {
					buyButton.setGreenFrame(true);
					buyButton.setText(R.string.buy);
				}
			} else {
				buyButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Returns true when no non-premium sword with unused slots can still reduce its cooldown by
	 * the upgrade's per-level amount. If no sword qualifies at all, the result is also true.
	 */
	public static boolean areAllSwordsMaxed(ProductEntry upgrade) {
		ArrayList<ItemIds> upgradables = getUpgradableSwords();
		for (ItemIds sw : upgradables) {
			if (sw.canReduceCooldown(upgrade.getNUnusedForLevel()))
				return false;
		}
		return true;
	}

	private static ArrayList<ItemIds> getUpgradableSwords() {
		ArrayList<ItemIds> upgradables = new ArrayList<>();
		for (ItemIds sw : ItemIds.getAllSwords2()) {
			if (!sw.isPremiumSword() && sw.hasUnused())
				upgradables.add(sw);
		}
		return upgradables;
	}

	/**
	 * Callback from the carousel when a product gains focus. It fills in the title and HTML
	 * description and highlights only the category tabs matching the product's type.
	 */
	final void showProduct(ProductEntry entry) {
		this.selectedProduct = entry; 
		buyButton.setVisibleAnimatedAndEnabled();
		productTitle.setText(entry.getName());
		waitForServerTime();
		String text = entry.getDescription();
		productDetail.setText(Html.fromHtml(text));
		potionCategoryButton.setFill(entry.isPotion());
		upgradeCategoryButton.setFill(entry.isUpgrade());
		gemCategoryButton.setFill(entry.isGem());
		currencyCategoryButton.setFill(entry.isCurrency());
		refreshBuyButton();
	}

	/**
	 * Callback from the carousel when focus is lost. It hides the buy button through
	 * refreshBuyButton.
	 */
	final void clearSelection() {
		this.selectedProduct = null; 
		refreshBuyButton();
		World.getDefault().startInit();
	}

	@SuppressWarnings("UnusedParameters")
    final void onProductClicked(ProductEntry entry) {
	}
	
	final void showSword(ItemIds item) {
		this.selectedSword = item; 
		buyButton.setVisibleAnimatedAndEnabled();
		refreshBuyButton();
	}
	
	final void clearSword() {
		this.selectedSword = null; 
		refreshBuyButton();
	}

	/**
	 * In currency-store mode, gold is not in the carousel, so the buy window opens instead of a
	 * carousel selection. showSilverOffer follows the same rule.
	 */
	final void showGoldOffer() {
		if (isCurrencyStore()) {
			showBuyWindow(getGoldOffer());
		} else {
			productGrid.selectProduct(getGoldOffer());
		}
	}

	final void showSilverOffer() {
		if (isCurrencyStore()) {
			showBuyWindow(getSilverOffer());
		} else {
			productGrid.selectProduct(getSilverOffer());
		}
	}

	/**
	 * Lists the visible sellable products of the same currency as currencyEntry (gold with gold,
	 * silver with silver) and sorts them with ProductRankComparator. currencyEntry is passed as
	 * the preselected item. Offline, only a dialog is shown, and only if none is already open.
	 */
	final void showBuyWindow(ProductEntry currencyEntry) {
		if (!SwApplication.isNetworkConnected()) {
			if (!dialog.isDialogVisible()) {
				dialog.showOkDialogDismissable(null, R.string.iab_must_be_online, null, null);
			}
			log.warn("sPCW offline");
		} else {
			ArrayList<ProductEntry> products = new ArrayList<>();
			for (ProductEntry p : ProductEntry.getSellable()) {
				if (p.isVisible() && p.isGold() == currencyEntry.isGold()) {
					products.add(p);
				}
			}
			Collections.sort(products, new ProductRankComparator(this));
			buyCurrencyWindow.setProductList(products, currencyEntry);
			buyCurrencyWindow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Selects the middle product of the category's run in currentProducts, using its first and
	 * last index. For example, indices 3 to 7 give 5, and 4 to 7 give 5 by integer division. If
	 * the category is absent, firstPos stays above lastPos and only an error is logged.
	 */
	final void scrollToCategory(ItemCategory category) {
		int firstPos = Integer.MAX_VALUE;
		int lastPos = Integer.MIN_VALUE;
		NetworkTime now = NtpClock.getNetworkTime();
		for (int i = 0; i < currentProducts.size(); i++) {
			ProductEntry product = currentProducts.get(i);
			if (product.getType() == category) {
				if (i < firstPos) {
					firstPos = i;
				}
				if (i > lastPos) {
					lastPos = i;
				}
				if (product.hasRemainingTime(now)) {
				}
			}
		}
		if (firstPos <= lastPos) {
			int centerPos = (firstPos + lastPos) / 2;
			ProductEntry product = currentProducts.get(centerPos);
			productGrid.selectProduct(product);
		} else {
			log.error("Not found ", category, ": ", currentProducts);
		}
	}

	/**
	 * Used by onShow to enable a category tab only when the current list holds at least one
	 * product of that type.
	 */
	private boolean hasCategory(ItemCategory category) {
		for (ProductEntry product : currentProducts) {
			if (product.getType() == category) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reopens the promo panel in its editable state, undoing what submitPromoCode disabled.
	 */
	final void showPromoCodeEntry() {
		log.debug("st50");
		editPromoCode.setText("");
		editPromoCode.setEnabled(true);
		promoCodeOk.getHelper().setStickyPressedHighlight(false);
		promoCodeOk.setEnabled(true);
		enterPromoCode.setVisibility(View.VISIBLE);
		editPromoCode.requestFocus();
		// delayed so the keyboard opens after the focus change
		editPromoCode.postDelayed(new KeyboardShowTask(this), 300);
	}

	/**
	 * Locks the field and the OK button, which keeps its pressed look, so the same code cannot be
	 * sent twice. After 500 ms it posts code 4, and handleMessage passes it on to redeemPromo.
	 */
	final void submitPromoCode() {
		log.debug("st51");
		String promoCode = editPromoCode.getText().toString().trim();
		editPromoCode.setEnabled(false);
		promoCodeOk.setEnabled(false);
		promoCodeOk.getHelper().setStickyPressedHighlight(true);
		hideKeyboard();
		uiHandler.sendDelayed(4, 0, promoCode, 500);
	}

	/**
	 * Hides the panel and redeems on a background thread, keeping network or disk work off the UI
	 * thread.
	 */
	private void redeemPromo(String promoCode, HashMap featureCodes) {
		enterPromoCode.setVisibility(View.INVISIBLE);
		new Thread(new PromoCodeRedeemTask(this, promoCode, featureCodes)).start();
	}

	private void hideKeyboard() {
		Context ctx = SwApplication.getContext();
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editPromoCode.getWindowToken(), 0);
	}

	/**
	 * Saves the version tracker for the tertiary item if needed. When the tracker is flagged, it
	 * reseeds the shared random generator from the saved value plus 300.
	 */
	private void waitForServerTime() {
		VersionTracker vt = VersionTrackerHolder.getVersionTracker(GameItem.getTertiaryInstance());
		vt.saveIfNeeded(GameItem.getTertiaryInstance());
		if (vt.isFlagged()) {
			StringUtil.seedRandom(vt.getSavedValue() + 300);
		}
	}

	/**
	 * Chooses what the next onShow focuses. A null product falls back to the default choice. A
	 * currency product in currency-store mode cannot sit in the carousel, so the default is
	 * selected and the product is queued for the buy window.
	 */
	public void setProduct(ProductEntry product) {
		if (product != null) {
			if (isCurrencyStore() && product.isCurrency()) {
				// the buy window opens in onShow
				selectDefaultProduct();
				this.queuedProduct = product;
			} else {
				this.selectedProduct = product;
			}
		} else {
			// default store mode: select default product
			selectDefaultProduct();
		}
	}

	/**
	 * Selects the middle product sold for the item. A list of 4 gives index 1, and a list of 5
	 * gives index 2. With no products, an assertion is logged and the default selection is used.
	 */
	public void setItem(GameItem item) {
		ArrayList<ProductEntry> products = ProductEntry.getForSource(item);
		if (products.size() > 0) {
			// action: select center product in list
			selectedProduct = products.get((products.size() - 1) / 2);
		} else {
			log.assertNull(item, "No product for ", item);
			selectDefaultProduct();
		}
	}

	private void selectDefaultProduct() {
		// select the first product with an active sale
		NetworkTime now = NtpClock.getNetworkTime();
		for (ProductEntry product: ProductEntry.getAll()) {
			if (product.hasRemainingTime(now)) {
				this.selectedProduct = product;
				return;
			}
		}
		// otherwise select the default product
		this.selectedProduct = ProductEntry.getDefaultItem();
	}

	/**
	 * Makes the next onShow run startIabCheck once.
	 */
	public void markIabCheckNeeded() {
		iabCheckPending = true;
	}

	@Override
	protected void onShow() {
		// A prior overlay means the store was opened on top of combat. This flag picks the log
		// path prefix.
		inCombat = getPriorOverlay() != null;
		storeProgressBar.setVisibility(View.INVISIBLE);
		uiHandler = productStateA.newSender();
		bgHandler = productStateB.newSender();
		// Publishes an extra sender under a fixed registry key, so code outside this class can
		// post to this screen's handler.
		Registry.put(-364006857471465949L, productStateA.newSender());

		userWallet = UserSwordState.getInstance();
		userWallet.refresh();
		refreshAdBanner();
		GameItem.markAllStale();
		followUpProduct = null;
		upgradeMode = false;

		// The viewport rect must be set before refreshProductList, so the carousel is laid out
		// within the visible area.
		View viewport = findViewById(R.id.viewport);
		Rect rect = new Rect();
		viewport.getGlobalVisibleRect(rect);
		productGrid.setViewport(rect);
		refreshProductList();
		loadProductsAsync();

		// These run after refreshProductList, because hasCategory reads the currentProducts it
		// fills.
		potionCategoryButton.setEnabled(hasCategory(ItemCategory.POTION));
		upgradeCategoryButton.setEnabled(hasCategory(ItemCategory.UPGRADE));
		gemCategoryButton.setEnabled(hasCategory(ItemCategory.GEM));
		currencyCategoryButton.setEnabled(hasCategory(ItemCategory.CURRENCY));
		productTitle.setText("");
		productDetail.setText("");
		potionCategoryButton.setFill(false);
		upgradeCategoryButton.setFill(false);
		gemCategoryButton.setFill(false);
		currencyCategoryButton.setFill(false);
		// refreshStore can switch to upgrade mode and replace the carousel with the weapon
		// carousel when an owned upgrade still has a sword to improve.
		refreshStore();
		billingManager.refreshAll();
		if (iabCheckPending) {
			startIabCheck();
			iabCheckPending = false;
		}
		// Outside currency-store mode, or when nothing is queued, the buy window is closed so it
		// does not carry over from the last show.
		if (isCurrencyStore() && queuedProduct != null) {
			showBuyWindow(queuedProduct);
			queuedProduct = null;
		} else {
			buyCurrencyWindow.setVisibility(View.INVISIBLE);
		}
		StoreBadge.getInstance().setVisible(false);
		refreshMap();
	}

	public void loadProductsAsync() {
		new Thread(new ProductRefreshTask(this)).start();
	}

	// blocks until the started task sets the flag
	public void runSyncTask(Object payload) {
		final AtomicBoolean mutex = new AtomicBoolean(false);
		new Thread(new MessageDispatchTask(this, payload, mutex)).start();
		while (!mutex.get()) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException ex) {
				throw new RuntimeException("Interrupt", ex);
			}
		}
	}

	/**
	 * Runs on message 3, which refreshAdBanner's AdRequestFactory is given as its callback code. A
	 * shown event is counted only when the banner actually holds a visible ad.
	 */
	private synchronized void showAdBanner() {
		if (adBannerManager != null) {
			if (adBannerManager.hasVisibleAd(adBanner)) {
				log.debug("sz01");
				Analytics.trackEvent(AppConstants.ADS, AppConstants.AD_SHOWN, "store", 1);
			} else {
				log.debug("sz02");
			}
		} else {
			log.debug("sz03");
		}
	}

	/**
	 * Ads are on when the registry value starts with "t" in any case. For example, "True" gives
	 * true, while null or "false" gives false.
	 */
	private boolean isAdsEnabled() {
		String adOption = Registry.takeFirst(3756036982532865221L);
		return adOption != null && StringUtil.toLowerCaseUs(adOption).startsWith("t");
	}

	/**
	 * Creates the banner manager on first use and refreshes the existing ad after that. Skips both
	 * when ads are off or the layout has no banner.
	 */
	private synchronized void refreshAdBanner() {
		if (!isAdsEnabled() || adBanner == null) {
			log.debug("sz04");
		} else if (adBannerManager == null) {
			adBannerManager = new AdRequestFactory(activity, adBanner, 85, uiHandler, 3);
		} else {
			adBannerManager.refreshAd();
		}
	}

	/**
	 * Nulls the manager so the next refreshAdBanner builds a new one.
	 */
	private synchronized void destroyAdBanner() {
		if (adBannerManager != null) {
			adBannerManager.destroyAd(adBanner);
			adBannerManager = null;
		}
	}

	@Override
	protected void onRevealed() {
		log.debug("onRevealed");
	}

	@Override
	protected void onCovered() {
		log.debug("onConcealed");
	}

	@Override
	protected void onHide() {
		// Resetting both handlers here is paired with the fresh senders in onShow, so messages
		// queued before the hide do not reach the hidden store.
		productStateA.reset();
		productStateB.reset();
		selectedProduct = null;
		selectedSword = null;
		productGrid.destroyCarousels();
		destroyAdBanner();
	}

	@Override
	public boolean onBackPressed() {
		log.debug("onBackPressed");
		if (enterPromoCode.getVisibility() == View.VISIBLE) {
			enterPromoCode.setVisibility(View.INVISIBLE);
		} else if (dialog.isDialogVisible()) {
			log.debug("onBackPressed dialog is shown, ignored");
		} else {
			hide();
		}
		return true;
	}

	/**
	 * Refreshes the buy button, the wallet labels and the weapon carousel.
	 */
	private synchronized void refreshStore() {
		refreshBuyButton();
		// Count A feeds the gold label and count B the silver label. The wallet must have been
		// refreshed before this, as completePurchase and deliverPurchases do.
		userGold.setText(StringUtil.formatInt(userWallet.getSavedCountA()));
		userSilver.setText(StringUtil.formatInt(userWallet.getSavedCountB()));
		productGrid.refreshWeaponCarousel();
		ProductEntry upgrade = ProductEntry.findOwnedUpgrade();
		if (upgrade != null && !areAllSwordsMaxed(upgrade)) {
			startUpgrade(upgrade);
		}
		World.getDefault().startInit();
	}

	/**
	 * Enters upgrade mode and drops the product focus. It shows all upgradable swords, focused on
	 * the first one the upgrade can apply to. If none qualifies, the assertion is logged and null
	 * is passed as the focus.
	 */
	private synchronized void startUpgrade(ProductEntry upgrade) {
		WeaponReadyForwarder ready = new WeaponReadyForwarder(this);
		upgradeMode = true;
		selectedProduct = null;  // do not show focused product
		refreshBuyButton();
		// try to find at least one sword that can be upgraded now
		ArrayList<ItemIds> swords = getUpgradableSwords();
		ItemIds firstSword = null;
		for (ItemIds sword : swords) {
			if (upgrade.canUpgradeAt(sword)) {
				firstSword = sword;
				break;
			}
		}
		log.assertNotNull(firstSword, "no sword can be upgraded? ", swords);
		productGrid.showWeaponCarousel(swords, firstSword, null, ready);
	}

	/**
	 * One-shot: selects the remembered product in the carousel and clears it, so a later delivery
	 * cannot select it again.
	 */
	private synchronized void showFollowUpProduct() {
		if (followUpProduct != null) {
			productGrid.selectProduct(followUpProduct);
			followUpProduct = null;
		}
	}

	/**
	 * Rejects locked or maxed swords with a dialog. Otherwise it applies the upgrade and, on
	 * success, reports the new cooldown of the sword's single special attack. Upgrade mode ends
	 * after any attempt, whether the upgrade reports success or not.
	 */
	final synchronized void confirmUpgrade() {
		ProductEntry upgrade = ProductEntry.findOwnedUpgrade();
		if (upgrade != null && selectedSword != null) {
			if (selectedSword.isLocked()) {
				dialog.showOkDialog(null, R.string.unlocks_later, null, null);
			} else if (!upgrade.canUpgradeAt(selectedSword)) {
				dialog.showOkDialog(null, R.string.sword_is_maxed_out, null, null);
			} else {
				if (upgrade.upgradeSword(selectedSword)) {
					List<AttackType> specials = selectedSword.getSpecialAttacks();
					log.assertTrue(specials.size() == 1, "Expected 1 special attack for ", selectedSword);
					dialog.showOkDialog(null, R.string.sword_upgrade_X, selectedSword.getCooldownMax(specials.get(0)), null);
				}
				productGrid.hideWeaponCarousel();
				upgradeMode = false;
				selectedSword = null;
			}
		}
		refreshBuyButton();
	}

	/**
	 * Checks that the user wallet can afford the product and starts the purchase.
	 */
	final synchronized void buyProduct(ProductEntry product) {
		if (product == null) {
			log.warnSilent("st21");
		} else if (product.isLocked()) {
			dialog.showOkDialog(null, R.string.unlocks_when_won, null, null);
			followUpProduct = null;
		} else if (product.isSword() && product.hasCountNow()) {
			dialog.showOkDialog(null, R.string.already_owned, null, null);
			followUpProduct = null;
		} else {
			long claimedMillis = System.currentTimeMillis(); // UTC
			NetworkTime now = NtpClock.getNetworkTime();
			boolean isTimesaleProduct = product.hasRemainingTime(now);
			// Records both sale checks against the same network time, so the branches below agree
			// on a single instant.
			boolean isFirstTruncated = product.isRemainingAtLeast(now, 3);
			product.setClaimedTime(claimedMillis);
  			StringUtil.reportStartup();
			if (product.isCurrency()) {
				purchaseWithGoogle(product);
			} else {
				activity.logMessage(getStorePath() + (isTimesaleProduct ? "buyStartSale/" : "buyStart/") + product.getLabel());
				if (product.isUpgrade() && areAllSwordsMaxed(product)) {
					dialog.showOkDialogDismissable(null, R.string.all_swords_maxed_out, null, null);
				} else if (isFirstTruncated && !isTimesaleProduct) {
					// the sale ended just now
					dialog.showOkDialogDismissable(null, R.string.sale_just_ended, null, null);
				} else if (product.canAfford(isTimesaleProduct)) {
					if (isTimesaleProduct) {
						// Extends the running sale by two minutes so it cannot expire while the
						// confirm dialog is open. The same network time goes to the listener and
						// on to completePurchase.
						product.startSale(now, 2 * 60); // 2 min
					}
					dialog.showOkCancelDialog(null, R.string.confirm_buy_X, product, new PurchaseConfirmListener(this, product, isTimesaleProduct, now));
					followUpProduct = null;
				    Analytics.trackEvent(AppConstants.STORE, product.hasGoldPrice() ? AppConstants.BUY_START_GOLD : AppConstants.BUY_START_SILVER, product.getLabel(), product.getPrice(isTimesaleProduct));
				} else {
					// not enough currency: offer to get more
					boolean goldCurrency = product.hasGoldPrice();
					// Shortfall in the product's price currency. For example, a gold cost of 50
					// with 30 gold saved gives 20, shown as "need 20 more gold". The assertion
					// expects a positive value, since canAfford failed.
					int vt = goldCurrency ? product.getGoldCost(isTimesaleProduct) - userWallet.getSavedCountA() :
							product.getSilverCost(isTimesaleProduct) - userWallet.getSavedCountB();
					String needed = StringUtil.formatInt(vt);
					log.assertTrue(vt > 0, "needed ", vt);

					followUpProduct = null;
					if (isTimesaleProduct) {
						product.startSale(now, 2 * 60); // 2 min
					}

					dialog.showOkCancelDialogWithLabels(null,
							goldCurrency ? R.string.need_X_more_gold : R.string.need_X_more_silver,
							needed,
							new NeedMoreListener(this, product, goldCurrency),
							goldCurrency ? R.string.get_gold : R.string.get_silver,
							android.R.string.cancel);
					activity.logMessage(getStorePath() + (goldCurrency ? AppConstants.NEED_MORE_GOLD.getValue() : AppConstants.NEED_MORE_SILVER.getValue()) + "/" + product.getLabel());
				    Analytics.trackEvent(AppConstants.STORE, goldCurrency ? AppConstants.NEED_MORE_GOLD : AppConstants.NEED_MORE_SILVER, product.getLabel(), product.getPrice(isTimesaleProduct));
				}
			}
		}
	}

	@Override
	public void onResume() {
		log.debug("onResume");
		// Reconnects billing each time the activity resumes. The ad is refreshed only while the
		// store is visible.
		PurchaseVerifier.startAndConnect((SwMap3D)activity, this);
		if (isShown()) {
			refreshAdBanner();
		}
	}

	@Override
	public void onPause() {
		log.debug("onPause");
	}

	/**
	 * Pays for the product, adds it to the inventory and refreshes the store.
	 */
	final synchronized void completePurchase(ProductEntry product, boolean isTimesaleProduct, NetworkTime loadedTime) {
		log.checkTrue(product.canAfford(isTimesaleProduct), "st22");
		if (product.purchase(isTimesaleProduct, loadedTime)) {
			product.recordPurchase(System.currentTimeMillis(), isTimesaleProduct);
			product.endSale();
			// refresh user wallet before showing refreshStore which triggers redraw
			userWallet.refresh();
			refreshStore();
			if (product.isUpgrade()) {
				String text = StringUtil.getStringInsertNamed(R.string.bought_X, product);
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			} else {
				// Products that are not upgrades show one toast per granted item, with its amount,
				// for example "bought 3 ..." for a source worth 3.
				for (GameItem source : product.getSources()) {
					int vt = product.getAmountFor(source);
					log.checkTrue(source instanceof Consumable || source instanceof Gem ||
							source instanceof GuidePurchase ||
							source instanceof CombatEnergy || source instanceof ItemIds, "st60");
					String text = StringUtil.getStringInsertNumberString(R.string.bought_X_X, vt, source.getName());
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
					if (product.isSourceFlagged()) {
						// log source level item
						Analytics.trackEvent("Item", "Buy", source.getLabel(), vt);
					}
				}
			}
			Analytics.trackEvent(AppConstants.STORE, isTimesaleProduct ? AppConstants.BUY_SUCCESS_SALE : AppConstants.BUY_SUCCESS, product.getLabel(), 1);
			activity.logMessage(getStorePath() + (isTimesaleProduct ? "buySuccessSale/" : "buySuccess/") + product.getLabel());
		} else {
			log.warnSilent("st23");
		}
	}

	/**
	 * Checks billing support, then connectivity. When both pass, it shows the spinner and posts
	 * code 7 after 5 s, which ends in handleIabVerify.
	 */
	private void startIabCheck() {
		if (billingManager.getState() != SubscriptionSupport.SUPPORTED) {
			showIabUnavailable();
			activity.logMessage(getStorePath() + "iabHelp/notSupported");
		} else if (!SwApplication.isNetworkConnected()) {
			dialog.showOkDialogDismissable(null, R.string.iab_must_be_online, null, null);
			activity.logMessage(getStorePath() + "iabHelp/offline");
		} else {
			storeProgressBar.setVisibility(View.VISIBLE);
			uiHandler.sendDelayed(7, 0, null, 5000);
		}
	}

	/**
	 * Hides the spinner started by startIabCheck. It reports success based on the first tile of
	 * the first world map. Otherwise it focuses the default silver product and suggests trying a
	 * purchase.
	 */
	private void handleIabVerify() {
		storeProgressBar.setVisibility(View.INVISIBLE);
		if (((WorldMap)World.getDefault().getMaps().get(0)).getFirstTile().isLastInCastle()) {
			dialog.showOkDialog(null, R.string.iab_verify_success, null, null);
			activity.logMessage(getStorePath() + "iabHelp/success");
		} else {
			productGrid.selectProduct(ProductEntry.getSilverDefault());
			dialog.showOkDialogDismissable(null, R.string.iab_verify_try_buy, null, null);
			activity.logMessage(getStorePath() + "iabHelp/tryBuy");
		}
	}

	/**
	 * Must run on the main thread. WAITING_FOR_ACTIVITY_RESULT means the billing flow has started
	 * and the result comes back later. Every other status is turned into a dialog here or in
	 * onBillingError.
	 */
	private synchronized void purchaseWithGoogle(ProductEntry product) {
		log.assertFalse(product.isFree(), "st25 ", product);
		log.checkTrue(SwApplication.isOnMainThread(), "must be UI thread");
		log.debug("st26 ", product);
		PurchaseStatus status = billingManager.requestVerify(product);
		if (status != PurchaseStatus.WAITING_FOR_ACTIVITY_RESULT) {
			switch (status) {
				case NO_IAB_SUPPORT:
					showIabUnavailable();
					break;
				case NO_CONNECTION:
					dialog.showOkDialogDismissable(null, R.string.purchase_must_be_online, null, null);
					break;
				default:
					onBillingError(status);
			}
		}
	}

	/**
	 * Expects an Object[] of {String context, Map of tags}. The purchase is queued with the
	 * current network time, and a payload of the wrong shape is only logged.
	 */
	private void trackEvent(Object event) {
		try {
			Object[] params = (Object[])event;
			String context = (String)params[0];
			@SuppressWarnings("unchecked")
			Map<String, String> tags = (Map<String, String>)params[1];
			billingManager.queuePurchase(context, NtpClock.currentTime(), tags);
		} catch (Exception e) {
			log.errorSilent("st37 ", e);
		}
	}

	/**
	 * Validates the whole batch before touching the database. Each product needs a key, and the
	 * running gold and silver totals must pass the range checks after every product. For example,
	 * gold products of 100 and 500 give gold 600 and keys "a|b". A single failure returns with
	 * nothing written.
	 */
	public synchronized void deliverPurchases(ArrayList<ProductEntry> products, String track) {
		boolean hasAtLeastOne = true;
		StringBuilder keyBuilder = new StringBuilder();
		int silver = 0;
		int gold = 0;

		log.debug("st33");
		for (ProductEntry product : products) {
			if (product.isGold()) {
				gold += product.getBaseAmount();
			}
			if (product.isSilver()) {
				silver += product.getBaseAmount();
			}

			String key = product.getKey();
			if (key == null) {
				log.error("st33 ns ", product);
				return;
			} else {
				if (keyBuilder.length() > 0) {
					keyBuilder.append("|");
				}
				keyBuilder.append(key);
			}
			if (!ProductEntry.checkGoldRange(gold, key) || !ProductEntry.checkSilverRange(silver, key)) {
				return;
			}
		}
		Database db = new Database();
		db.beginTransaction();
		try {
			// modifies payment info; changes gold and silver counts
			PurchaseRow row = db.getTrackTable().getById(track);
			if (row == null || row.state != PurchaseState.PENDING) {
				log.errorSilent("iAPF ps ", (row != null ? row.state.code : null), " ", keyBuilder, " ", track);
				hasAtLeastOne = false;
			} else if (gold != row.getNGold() || silver != row.getNSilver()) {
				row.state = PurchaseState.ERROR;
				db.getTrackTable().updatePurchase(row);
				db.setTransactionSuccessful();
				log.errorSilent("iAPF gs ", gold, " vs ", row.getNGold(), ", ", silver, " vs ", row.getNSilver(), ", ", keyBuilder, " ", track);
				hasAtLeastOne = false;
			} else {
				row.state = PurchaseState.PURCHASED;
				row.productId = keyBuilder.toString();
				row.verify = null;
				db.getTrackTable().updatePurchase(row);
				VersionRecord goldBalance = db.getCounterTable().getGoldItem(); // gold
				VersionRecord silverBalance = db.getCounterTable().getSilverItem(); // silver
				goldBalance.nPurchased += gold;
				silverBalance.nPurchased += silver;
				db.getCounterTable().saveItem(goldBalance);
				db.getCounterTable().saveItem(silverBalance);
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}
		// Runs only when the purchased branch committed. Hidden products in the batch are marked
		// as promo shown so they are not offered again.
		if (hasAtLeastOne) {
			for (ProductEntry product : products) {
				if (product.isHidden()) {
					log.debug("mp02 ", product);
					product.markPromoShown();
				}
			}
		}
		StringUtil.applySubscriptionFlags(billingManager.getState());
		UserSwordState.getInstance().refresh();
		if (isShown()) {
			// Posts code 2 rather than calling refreshStore directly, because this method may run
			// off the UI thread. For the same reason, toasts go through runOnUiThread.
			uiHandler.send(2, 0, null);
		}
		if (hasAtLeastOne) {
			SoundEffect.DROP_CASH.play();
			for (ProductEntry product : products) {
				String label = null;
				if (product.isGold()) {
					label = StringUtil.getStringInsertNumber(R.string.added_X_gold, product.getBaseAmount());
				} else if (product.isSilver()) {
					label = StringUtil.getStringInsertNumber(R.string.added_X_silver, product.getBaseAmount());
				} else if (product.isHidden()) {
					label = product.getDescription();
				}
				if (label != null) {
					activity.runOnUiThread(new ToastTask(this, label));
				}
				// Tracks whose id starts with this prefix are credited but not reported to
				// purchase analytics.
				if (!track.startsWith("LWPC1_")) {
					Analytics.trackPurchase(billingManager, track, product, followUpProduct);
					Analytics.trackEvent(AppConstants.STORE, AppConstants.IAB_PURCHASE, product.getKey(), 0);
					activity.logMessage(getStorePath() + AppConstants.IAB_PURCHASE.getValue() + "/" + product.getLabel() +
								(followUpProduct != null ? "/" + followUpProduct.getLabel() : ""));
				}
			}
			if (isShown()) {
				showFollowUpProduct();
			}
			LifetimeStats.addPurchased(silver, gold);
		}

		// The quest event is sent after every delivery attempt, whether or not the purchase was
		// credited, as long as a valid latest-quest id resolves to a known quest.
		final String uuid = PrefKey.LATEST_QUEST_UUID.getString(null);
		if (Uid.isValid2(uuid)) {
			final Quest quest = Quest.findByQuestId(Uid.fromString(uuid));
			if (quest != null) {
				Analytics.trackEvent(AppConstants.STORE, AppConstants.QUEST_PURCHASE, quest.toString(), 0);
			}
		}
	}

	private void showIabUnavailable() {
		dialog.showOkDialogDismissable(null, R.string.iab_v3_not_available, null, null);
	}

	/**
	 * The product purchase was cancelled or failed.
	 */
	public void onBillingError(PurchaseStatus status) {
		uiHandler.send(1, status.ordinal(), null);
		Analytics.trackEvent(AppConstants.STORE, AppConstants.BILLING_ERROR, Integer.toString(status.ordinal()), 0);
	}

	/**
	 * Resolves a null mode to true on first call and returns the stored value from then on.
	 */
	final boolean isCurrencyStore() {
		if (currencyStoreMode == null) {
			currencyStoreMode = true;
		}
		return currencyStoreMode;
	}

	/**
	 * Forwards the result to PurchaseVerifier's static handler, which reports whether it consumed
	 * the request.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return PurchaseVerifier.onActivityResult(requestCode, resultCode, data);
	}

	public SubscriptionSupport getBillingSupport() {
		return billingManager.getState();
	}

	/**
	 * Same request as purchaseWithGoogle, but it returns the raw status to the caller without
	 * showing any dialog.
	 */
	public synchronized PurchaseStatus startBilling(ProductEntry product) {
		PurchaseStatus result;

		result = billingManager.requestVerify(product);
		return result;
	}

	public void refreshBillingState() {
		billingManager.refreshAll();
	}
}
