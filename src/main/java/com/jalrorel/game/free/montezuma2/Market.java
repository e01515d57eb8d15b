/*
 * Wraps the Play Billing client in one static instance that loads product details, starts purchase
 * flows and turns store results into game grants. init builds the sku-to-type table and connects
 * on the UI thread. A successful setup queries details for every registered sku, and once details
 * for each requested product type have arrived, owned purchases are queried again. Purchases
 * reported by the store go through processPurchaseList: subscriptions (type 2) are granted and
 * acknowledged at once, while other products pass through a background VerifyPurchase task that
 * compares an MD5 answer from a verification server before granting and then acknowledging or
 * consuming. Grants reach the game through toGame, and the steps share the static maps mDetailsGo
 * and htProductType and the billingSetupComplete flag.
 */
package com.jalrorel.game.free.montezuma2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.google.common.collect.ImmutableList;
import com.tenjin.android.TenjinSDK;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public final class Market implements PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener {
	/**
	 * Purchase outcome codes passed to onError and carried in VerifyPurchase.state; of these, only
	 * PURCHASED and RESTORED lead to a grant.
	 */
	public  static final int ABILLING_PURCHASE_STATE_PURSCHASING = 0;
	public  static final int ABILLING_PURCHASE_STATE_PURCHASED = 1;
	public  static final int ABILLING_PURCHASE_STATE_FAILED = 2;
	public  static final int ABILLING_PURCHASE_STATE_RESTORED = 3;
	public  static final int ABILLING_PURCHASE_STATE_REFUNDED = 4;
	public  static final int ABILLING_PURCHASE_STATE_FAILED_VERIFY = 5;
	public  static final int ABILLING_PURCHASE_STATE_CANCELED = 6;

	/**
	 * Reason codes handed to toGame and on to Game.addAMPurchase; toGame treats 0 as a fresh
	 * purchase. The values do not follow declaration order: USER_CANCELED is 3 and RESTORED is 4.
	 */
	public static final int MONETIZATION_STATE_PURCHASED = 0;
	public static final int MONETIZATION_STATE_REFUNDED  = 1;
	public static final int MONETIZATION_STATE_FAILED    = 2;
	public static final int MONETIZATION_STATE_RESTORED  = 4;
	public static final int MONETIZATION_STATE_USER_CANCELED = 3;

	/**
	 * Name of the SharedPreferences file in which proverili marks verified product slots and
	 * uzeProverili reads them.
	 */
	private static final String Type0save = new String(new byte[]{'_', 'B', 'u', 'M', 'a', 'r', 'k', 'e', 't', '_'});
	/**
	 * Delay before the next reconnect attempt; it doubles after each scheduled retry up to the 15
	 * minute cap and goes back to the start value on a successful setup.
	 */
	private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

	/**
	 * Set by toGame when a purchase with known price details is granted; no code here clears it.
	 */
	public static boolean kupiliForRM = false;

	/**
	 * Purchases whose consume call is still in flight, so a second verification result for the
	 * same purchase does not start another consume; the consume callback removes the entry
	 * whatever the outcome.
	 */
	private final Set<Purchase> purchaseConsumptionInProcess = new HashSet<>();

	private static final String TAG = "Market";
	/**
	 * Sku of the latest addPurchase call; it is reported as the product when the store answers
	 * without a purchase list.
	 */
	public String lastProductSKU = "";
	String mSignatureBase64 = null;

	/**
	 * Keeps restorePurchases calls from overlapping; the first product details response, of any
	 * outcome, clears it.
	 */
	private static volatile boolean inRestore = false;
	private String gameId = null;
	/**
	 * Set only to null, so verifyPurchaseOnline always uses the default URL bytes.
	 */
	private String vrfyUrl = null;
	private BillingClient mBillingClient;
	private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
	private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L; // 15 minutes
	private boolean  billingSetupComplete = false;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static volatile Market sInstance = null;

	/**
	 * Latest ProductDetails by product id, filled from details responses; addPurchase needs an
	 * entry here to launch a flow, and toTenJin reads the price from it.
	 */
	public static Map<String, ProductDetails> mDetailsGo = new HashMap<>();

	/**
	 * Sku to type, built by init: 2 marks a subscription, 1 a product that is consumed after
	 * verification, and any other value a product that is acknowledged. It stays null until init
	 * gets past its property check.
	 */
	private static Hashtable<String, Integer> htProductType;
	private Hashtable<String, Integer> purchaseResultQueue;
	/**
	 * Because this is true, every VerifyPurchase attempt calls verifyPurchaseOnline.
	 */
	private static final boolean VERIFY_PURCHASE_ONLINE = true;
	/**
	 * Store id that goes into both MD5 inputs and is sent as the sid parameter.
	 */
	private static final int VERIFY_PURCHASE_ONLINE_STORE_ID = 2;
	private static final byte[] TRUE = new byte[] {'t','r','u','e'};
	private static final byte[] VERIFY_PURCHASE_ONLINE_URL_DEFAULT = new byte[] {'h','t','t','p',':','/','/','v','e','r','i','f','y','.','e','x','a','m','p','l','e','/','s','t','o','r','e','_','v','e','r','i','f','y','/'};
	/**
	 * Query template; verifyPurchaseOnline replaces each bracketed placeholder with a URL-encoded
	 * value.
	 */
	private static final byte[] VERIFY_PURCHASE_ONLINE_URL_PARAMS = new byte[] {'v','=','2','&','a','c','t','i','o','n','=','s','t','o','r','e','_','v','e','r','i','f','y','&','d','a','t','a','=','[','d',']','&','s','i','g','n','=','[','s',']','&',
		't','i','m','e','=','[','t',']','&','g','a','m','e','_','i','d','=','[','g','i','d',']','&','s','t','o','r','e','_','i','d','=','[','s','i','d',']','&','t','a','g','=','[','t','a','g',']'}; 

	/**
	 * Gates debug_print output, the details dump and the complain toasts.
	 */
	private static boolean DEBUG = false;
	/**
	 * Creates the single Market on the first call; synchronized so that racing first calls still
	 * create only one. init's callbacks and the reconnect use sInstance, so getInstance must have
	 * run before init.
	 */
	public static synchronized Market getInstance() {
		if (sInstance == null) {
			sInstance = new Market();
		}
		return sInstance;
	}

	/**
	 * Returns false without touching billing when property MT3 is 0, or when building the table
	 * throws. Otherwise each non-empty sku is mapped to the id at the same index: skus {"a","b"}
	 * with ids {0,2} gives a->0 and b->2, a subscription. Null or empty ids leave the table empty.
	 * The client is built and connected later on the UI thread, so true means only that a
	 * connection was requested.
	 */
	public synchronized boolean init(String[] skus, int [] ids) {
		int mm = (int)StringManager.getProperty("MT3", 0);
		if(mm == 0)
			return false;

		try {
			htProductType = new Hashtable<String, Integer>();

			if (ids != null && ids.length > 0) {
				for (int i = 0; i < skus.length; i++) {
					if (skus[i] != null && skus[i].length() > 0) {
						Integer id = 0;
						try {
							id = Integer.valueOf(ids[i]);
						} catch (Exception e) {
						}

						htProductType.put(skus[i], id);
						debug_print("Market.init  " + i + ") <" + skus[i] + "> <" + id + ">");
					}
				}
			}
		} catch(Exception exc) {
			exc.printStackTrace();

			return false;
		}

		gameId = StringManager.getProperty("gameID");
		vrfyUrl = null;

		mSignatureBase64 = Utils.getAM_BASE64_PUBLIC_KEY();
		AppCtrl.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both the purchase listener and the connection listener are sInstance, so
				// purchase updates and setup results come back into this object.
				mBillingClient = BillingClient.newBuilder(AppCtrl.context)
						.setListener(sInstance)
						.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
						.enableAutoServiceReconnection()
						.build();

				mBillingClient.startConnection(sInstance);
			}
		});
		return true;
	}
	// Setup Google billing
	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		// Any code other than OK schedules a retry. OK resets the backoff, sets the flag that
		// querySkuDetailsAsync and addPurchase require, and starts the details query that leads on
		// to refreshPurchasesAsync.
		int responseCode = billingResult.getResponseCode();
		debug_print("onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
		switch (responseCode) {
		default:
			debug_print("Market.onBillingSetupFinished() error: " + responseCode);
			retryBillingServiceConnectionWithExponentialBackoff();
			break;
		case BillingClient.BillingResponseCode.OK:
			reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
			billingSetupComplete = true;
			onInited(true);
			querySkuDetailsAsync(null);
			debug_print("Market.onBillingSetupFinished()");
			break;
		}
	}

	@Override
	public void onBillingServiceDisconnected() {
	    // With the flag cleared, addPurchase reports FAILED at once and querySkuDetailsAsync does
	    // nothing until a later setup succeeds.
	    billingSetupComplete = false;
	    onInited(false);
	    debug_print("Market.onBillingServiceDisconnected()");
	    retryBillingServiceConnectionWithExponentialBackoff();
	}

	/**
	 * The retry is posted to the main looper with the current delay, and the delay is doubled only
	 * afterwards. Retries therefore wait 1 s, 2 s, 4 s and so on up to 512 s for the tenth; the
	 * next doubling would give 1024 s, so the eleventh and later retries wait the 900 s cap.
	 */
	private void retryBillingServiceConnectionWithExponentialBackoff() {
		try {
			handler.postDelayed(
	             new Runnable() {
	             	@Override
	                 public void run() {
	                 	mBillingClient.startConnection(sInstance);
	                 }
	             },
	            reconnectMilliseconds);

	        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
		} catch (Throwable e) {
		}
    }
	@Override
	public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<com.android.billingclient.api.Purchase> list) {
		debug_print("Market.onPurchasesUpdated()");
		int responseCode = billingResult.getResponseCode();

		if (list == null) {
			if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
				onRestore(lastProductSKU); // current product
			} else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
				onError(lastProductSKU, ABILLING_PURCHASE_STATE_CANCELED); // current product
			} else {
				onError(lastProductSKU, ABILLING_PURCHASE_STATE_FAILED); // current product
			}
			return;
		}

		if (responseCode == BillingClient.BillingResponseCode.OK) {
			processPurchaseList(list, ABILLING_PURCHASE_STATE_PURCHASED);
		} else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			processPurchaseList(list, ABILLING_PURCHASE_STATE_RESTORED);
		} else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
			for (com.android.billingclient.api.Purchase purchase : list) {
				List<String> skusIn = purchase.getProducts();
				for(String sku : skusIn) {
					onError(sku, ABILLING_PURCHASE_STATE_CANCELED);
					debug_print("Market.onPurchasesUpdated('" + sku + "', ABILLING_PURCHASE_STATE_CANCELED)");
				}
			}
		} else {
			for (com.android.billingclient.api.Purchase purchase : list) {
				List<String> skusIn = purchase.getProducts();
				for(String sku : skusIn) {
					onError(sku, ABILLING_PURCHASE_STATE_FAILED);
					debug_print("Market.onPurchasesUpdated('" + sku + "', ABILLING_PURCHASE_STATE_FAILED)");
				}
			}
		}
	}

	public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
		// Cleared on every response, including errors, so restorePurchases can be called again
		// after any details answer.
		inRestore = false;
		int responseCode = billingResult.getResponseCode();
		String debugMessage = billingResult.getDebugMessage();

		// querySkuDetailsAsync can send two queries, so this runs up to twice per query. A non-OK
		// answer is only logged, its type flag stays false, and refreshPurchasesAsync is not
		// triggered for that query.
		if (responseCode == BillingClient.BillingResponseCode.OK) {
			if(DEBUG) {
				for (ProductDetails details : queryProductDetailsResult.getProductDetailsList()) {
					debug_print("sku = <" + details.getProductId() + ">");
					debug_print("getDescription = <" + details.getDescription() + ">");
					debug_print("getType = <" + details.getProductType() + ">");
					if (details.getProductType().equalsIgnoreCase("inapp")) {
						debug_print("getPrice = <" + details.getOneTimePurchaseOfferDetails().getFormattedPrice() + ">");
						debug_print("getPriceCurrencyCode = <" + details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode() + ">");
					} else {
						int cnt = 0;
						// Only the first pricing phase of each subscription offer is printed.
						for(ProductDetails.SubscriptionOfferDetails sbs : details.getSubscriptionOfferDetails()) {
							debug_print(" " + cnt + ") getOfferId <" + sbs.getOfferId() + ">");
							debug_print(" " + cnt + ") getOfferTags <" + sbs.getOfferTags() + ">");
							debug_print(" " + cnt + ") getOfferToken <" + sbs.getOfferToken() + ">");
							debug_print(" " + cnt + ") getBasePlanId <" + sbs.getBasePlanId() + ">");
							debug_print(" " + cnt + ") getFormattedPrice <" + sbs.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + ">");
							debug_print(" " + cnt + ") getPriceCurrencyCode <" + sbs.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode() + ">");
							cnt++;
						}
					}
				}
			}
			onGotSkuDetails(queryProductDetailsResult.getProductDetailsList());
		} else {
			debug_print("Market.requestProductsInfo() error when try to request inapps info: " + responseCode);
		}
	}

	/**
	 * The connection is ended and the client dropped only when it reports ready; a client that is
	 * not ready is kept.
	 */
	public void stop() {
		if (mBillingClient != null && mBillingClient.isReady()) {
			mBillingClient.endConnection();
			mBillingClient = null;
		}
	}

	/**
	 * Does nothing until setup is complete. With null, every registered sku is requested: type 2
	 * as SUBS and every other type as INAPP, in up to two separate queries. A given list is
	 * requested as INAPP only. productsTypes records which queries went out (1 inapp only, 2 subs
	 * only, 3 both); for example, a->0 and b->2 gives 3.
	 */
	public void querySkuDetailsAsync(@Nullable List<String> skusIn) {
		debug_print("Market.querySkuDetailsAsync()");

		if(!billingSetupComplete)
			return;

		List<QueryProductDetailsParams.Product> mproducts = new ArrayList<>();
		List<QueryProductDetailsParams.Product> msubs = new ArrayList<>();
		productsTypes = 0;
		// Both flags are reset so that onGotSkuDetails waits for the responses to this query, not
		// earlier ones.
		skuDetEnable = false;
		subsDetEnable = false;

		Enumeration<String> e = htProductType.keys();
		
		if(skusIn == null) {
			while (e.hasMoreElements()) {
				String sku = e.nextElement();
				int type = htProductType.get(sku).intValue();

				if(type != 2) {
					QueryProductDetailsParams.Product producto = QueryProductDetailsParams.Product.newBuilder()
							.setProductId(sku)
							.setProductType(BillingClient.ProductType.INAPP)
							.build();
					mproducts.add(producto);
				} else {
					QueryProductDetailsParams.Product premono = QueryProductDetailsParams.Product.newBuilder()
							.setProductId(sku)
							.setProductType(BillingClient.ProductType.SUBS)
							.build();
					msubs.add(premono);
				}
			}
		} else {
			for (String sku : skusIn) {
				QueryProductDetailsParams.Product pr = QueryProductDetailsParams.Product.newBuilder()
						.setProductId(sku)
						.setProductType(BillingClient.ProductType.INAPP)
						.build();
				mproducts.add(pr);
			}
		}

		if(!mproducts.isEmpty()) {
			productsTypes = 1;
			ImmutableList<QueryProductDetailsParams.Product> productKSS = ImmutableList.copyOf(mproducts);
			QueryProductDetailsParams paramsP = QueryProductDetailsParams.newBuilder().setProductList(productKSS).build();
			mBillingClient.queryProductDetailsAsync(paramsP, this);
		}

		if(!msubs.isEmpty()) {
			// If an INAPP query was already sent, 1 becomes 3; otherwise the value is 2.
			productsTypes = productsTypes == 1 ? 3 : 2;
			ImmutableList<QueryProductDetailsParams.Product> produ = ImmutableList.copyOf(msubs);
			QueryProductDetailsParams paramsS = QueryProductDetailsParams.newBuilder().setProductList(produ).build();
			mBillingClient.queryProductDetailsAsync(paramsS, this);
		}
		debug_print("Market.querySkuDetailsAsync() ------------->");
	}

	/**
	 * Expected query types and which of them have answered; set in querySkuDetailsAsync and read
	 * in onGotSkuDetails.
	 */
	private int productsTypes = 0;
	private boolean skuDetEnable = false;
	private boolean subsDetEnable = false;
	/**
	 * Caches each detail in mDetailsGo, notes which product type answered, sets yooProc.rubli when
	 * an in-app price is in RUB and, when the yooProc check allows, stores currency and micro
	 * price as a Tovar in Game.detailki. For subscriptions the price comes from the first pricing
	 * phase of the first offer.
	 */
	public void onGotSkuDetails(@NonNull List<ProductDetails> details) {
		debug_print("Market.onGotSkuDetails()");
		// Computed once before the loop: Game.detailki is left alone while YOO_STATE is 2 or
		// YooStartedLoadTov is set.
		boolean fillDetailki = yooProc.YOO_STATE != 2 && !yooProc.YooStartedLoadTov;

		for (ProductDetails details1 : details) {
			debug_print("Market.onGotSkuDetails() sku =  <" + details1.getProductId() + ">");
			debug_print("Market.onGotSkuDetails() ProductType =  <" + details1.getProductType() + ">");
			
			if (details1 == null || details1.getProductId() == null) continue;
			
			if(details1.getProductType().equalsIgnoreCase("inapp")) {
				skuDetEnable = true;
			} else {
				subsDetEnable = true;
			}

			if (mDetailsGo.containsKey(details1.getProductId())) {
				mDetailsGo.remove(details1.getProductId());
			}
			mDetailsGo.put(details1.getProductId(), details1);

			if (details1.getProductType().equalsIgnoreCase("inapp")) {
				// One in-app product priced in RUB is enough to set rubli, and nothing here resets
				// it.
				if (details1.getOneTimePurchaseOfferDetails().getPriceCurrencyCode().equalsIgnoreCase("RUB")) {
					yooProc.rubli = true;
				}
			}

			if (fillDetailki) {
				if (Game.detailki.containsKey(details1.getProductId())) {
					Game.detailki.remove(details1.getProductId());
				}

				if (details1.getProductType().equalsIgnoreCase("inapp")) {
					Game.detailki.put(details1.getProductId(),
							new Tovar(details1.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), details1.getOneTimePurchaseOfferDetails().getPriceAmountMicros()));
				} else {
					debug_print("PODPISKA--------------------------");
					ProductDetails.SubscriptionOfferDetails sbs = details1.getSubscriptionOfferDetails().get(0);

					debug_print(" ) getOfferId <" + sbs.getOfferId() + ">");
					debug_print(" ) getOfferTags <" + sbs.getOfferTags() + ">");
					debug_print(" ) getOfferToken <" + sbs.getOfferToken() + ">");
					debug_print(" ) getBasePlanId <" + sbs.getBasePlanId() + ">");
					debug_print(" ) getFormattedPrice <" + sbs.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + ">");
					debug_print(" ) getPriceCurrencyCode <" + sbs.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode() + ">");
					debug_print(" ) getPriceAmountMicros <" + sbs.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() + ">");

					Game.detailki.put(details1.getProductId(),
							new Tovar(sbs.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode(), sbs.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros()));
				}
			}
		}

		// Refresh owned purchases once details for every requested product type have arrived
		if(productsTypes == 1 && skuDetEnable || productsTypes == 2 && subsDetEnable || productsTypes == 3 && subsDetEnable && skuDetEnable) {
			// With productsTypes 3, if the inapp answer comes first it sets only skuDetEnable and
			// nothing happens; the subs answer then sets subsDetEnable and this call runs.
			refreshPurchasesAsync();
		}
	}

	/**
	 * Reports a FAILED error and returns false when setup is not complete. Otherwise it records
	 * lastProductSKU before launching, so that a response without a list can name the product. It
	 * needs cached details; subscriptions use the token of the first offer. Returns true when the
	 * flow launched or the item is already owned, and the grant follows later through
	 * onPurchasesUpdated. Missing details or a failed launch return false without calling onError.
	 */
	public boolean addPurchase(String sku) {
		debug_print("Market.addPurchase('" + sku + "')");

		if(!billingSetupComplete) {
			debug_print("Market.addPurchase() failed. not enabled!");
			onError(sku, ABILLING_PURCHASE_STATE_FAILED);
			return false;
		}

		lastProductSKU = sku;
		ProductDetails details = mDetailsGo.get(sku);

		if (details != null) {
			ImmutableList pro;
			if(details.getProductType().equalsIgnoreCase("inapp")) {
				pro = ImmutableList.of(
					BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()
				);
			} else {
				String offerToken = details.getSubscriptionOfferDetails().get(0).getOfferToken();
				pro = ImmutableList.of(
					BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).setOfferToken(offerToken).build()
				);
			}
			BillingFlowParams paramsS = BillingFlowParams.newBuilder().setProductDetailsParamsList(pro).build();
			BillingResult result = mBillingClient.launchBillingFlow(AppCtrl.context, paramsS);

			if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				debug_print("Market.addPurchase('" + sku + "', waiting for google resonse!)");

				return true;
			} else if(result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
				debug_print("Market.addPurchase('" + sku + "', ABILLING_PURCHASE_STATE_RESTORED)");

				return true;
			} else {
				String msg = result.getDebugMessage();
				debug_print("Billing failed: + " + msg);

				return false;
			}
		} else {
			debug_print("SkuDetails not found for: " + sku);
			return false;
		}
	}

	/**
	 * Sends two independent owned-purchase queries, INAPP and SUBS. Each OK list is processed as
	 * restores, so owned items are granted again through onRestore or verification; errors are
	 * only logged.
	 */
	public void refreshPurchasesAsync() {
		debug_print("Market.refreshPurchasesAsync() ");
		mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
				(billingResult, purchaseList) -> {
			if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				processPurchaseList(purchaseList, ABILLING_PURCHASE_STATE_RESTORED);
			} else {
				Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
			}
		});
		mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
				(billingResult, purchaseList) -> {
			if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				processPurchaseList(purchaseList, ABILLING_PURCHASE_STATE_RESTORED);
			} else {
				Log.e(TAG, "Problem getting subscriptions: " + billingResult.getDebugMessage());
			}
		});

		debug_print("Market.refreshPurchasesAsync() --->");
	}

	/**
	 * Each purchase is keyed by its first non-null product id, and only the PURCHASED state is
	 * handled, so other states are skipped. Subscriptions (type 2) are granted without online
	 * verification and acknowledged if needed. Any other product, including skus missing from
	 * htProductType, goes to a VerifyPurchase task that carries nState. A null list reports FAILED
	 * for lastProductSKU.
	 */
	private void processPurchaseList(List<com.android.billingclient.api.Purchase> purchases, int nState) {
		debug_print("Market.processPurchaseList()");
		if (purchases != null) {
			for (com.android.billingclient.api.Purchase purchase : purchases) {
				List<String> skusIn = purchase.getProducts();
				String billingSku = null;
				for (String skuIn : skusIn) {
					if(skuIn != null) {
						billingSku = skuIn;
						// An unknown sku is only logged; the purchase is still processed.
						if(!mDetailsGo.containsKey(billingSku)) {
							debug_print("Unknown SKU <" + skuIn + ">. Check to make sure SKU matches SKUS in the Play developer console.");
						}
						break;
					}
				}
				int purchaseState = purchase.getPurchaseState();

				if(DEBUG) {
					debug_print("priletelo (0) purchaseState = " + purchaseState + "<" + billingSku + ">");
					if (htProductType.containsKey(billingSku)) {
						int stype = htProductType.get(billingSku).intValue();
						if (stype == 2) {
							debug_print("priletelo (1) purchaseState = " + purchaseState + "<" + billingSku + ">");
							debug_print("priletelo (1) isAcknowledged() = " + purchase.isAcknowledged());
						}
					}
				}
				if (purchaseState == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
					debug_print("priletelo Purchase.PurchaseState.PURCHASED <" + billingSku + ">");
					if (htProductType.containsKey(billingSku) && htProductType.get(billingSku).intValue() == 2) { // Subscriptions
						// With any nState other than PURCHASED or RESTORED, nothing is granted but
						// the acknowledgement below still runs.
						if(nState == ABILLING_PURCHASE_STATE_PURCHASED) {
							onPurchase(billingSku);
						} else if(nState == ABILLING_PURCHASE_STATE_RESTORED) {
							onRestore(billingSku);
						}

						//Acknowledgement
						if (!purchase.isAcknowledged()) {
							AcknowledgePurchaseParams acknowledgePurchaseParams =
									AcknowledgePurchaseParams.newBuilder()
											.setPurchaseToken(purchase.getPurchaseToken())
											.build();
							debug_print("processPurchaseList subs ----> Acknowledge");
							mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
									billingResult -> {
										if (billingResult.getResponseCode() == 0) {
											for (String sku : purchase.getProducts()) {
												debug_print("Acknowledge <" + sku + ">");
											}
										}
									});
						}
					} else {
						// Each purchase gets its own task, which starts with three attempts.
						VerifyPurchase verifyTask = new VerifyPurchase();
						verifyTask.state = Integer.valueOf(nState);
						verifyTask.execute(purchase);
					}
				}
			}
		} else {
			onError(lastProductSKU, ABILLING_PURCHASE_STATE_FAILED); // restore error
			debug_print("Empty purchase list.");
		}
	}

	/**
	 * Form encoding turns spaces into '+', and the replace turns them into %20, so "a b" becomes
	 * "a%20b". A literal '+' is already encoded as %2B, so the replace leaves it alone. Null is
	 * returned unchanged, and on failure the input comes back unencoded.
	 */
	private static final String urlEncode(String s) {
		if(s != null) {
			try {
				s = URLEncoder.encode(s, "UTF-8").replace("+", "%20");
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}

		return s;
	}

	/**
	 * Writes to the log only when DEBUG is set.
	 */
	public static final void debug_print(String s)
	{
		if(DEBUG)
			Log.d(TAG, "!!! " + s);
	}

	/**
	 * A purchase that is already being consumed is ignored. The grant goes through onPurchase, and
	 * the attribution report is sent, only after the consume succeeds, so a restored consumable is
	 * also granted as a purchase. On failure the error is logged and the entry removed, leaving
	 * the purchase unconsumed for a later refresh.
	 */
	private void consumePurchase(com.android.billingclient.api.Purchase purchase, Integer nState, String billingSku) {
		if (purchaseConsumptionInProcess.contains(purchase)) {
			return;
		}

		purchaseConsumptionInProcess.add(purchase);
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
		mBillingClient.consumeAsync(consumeParams,
			(billingResult, outToken) -> {
				purchaseConsumptionInProcess.remove(purchase);

				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					debug_print("Consumption successful. Delivering entitlement.");
					onPurchase(billingSku);
					toTenJin(purchase, billingSku);
				} else {
					Log.e(TAG, "Error while consuming: " + billingResult.getDebugMessage());
				}
				Log.d(TAG, "End consumption flow.");
			});
	}

	/**
	 * Does a blocking HTTP request, so it runs on the verification task. It builds data = Base64
	 * of "package,sku,token", sign = MD5(MD5(data)+time+gameId+2) and an expected answer =
	 * MD5(data+time+gameId+2+the TRUE bytes). It sends data, sign, time, game id, store id and an
	 * empty tag, and accepts only a body exactly equal to the expected answer. Success is saved;
	 * an exception or an empty body gives false.
	 */
	private final boolean verifyPurchaseOnline(com.android.billingclient.api.Purchase purchase) {
		try {
			debug_print("G_P vPO: " + purchase);
			if (purchase != null) {
				List<String> skusIn = purchase.getProducts();
				String firstSku = null;
				for (String skuIn : skusIn) {
					if(skuIn != null) {
						firstSku = skuIn;
						debug_print("verifyPurchaseOnline firstSku = <" + firstSku + ">");
						break;
					}
				}

				// The saved mark is keyed by the product's slot in Game.PURCHASE_SKUs, not by the
				// token, so once a type-0 sku has passed, later purchases of it skip the request.
				// Other types map to -1 and are always checked online.
				if(uzeProverili(firstSku)) {
					return true;
				}

				String purchaseToken = purchase.getPurchaseToken();
				// Purchase time in milliseconds as a decimal string; it appears both in the hashes
				// and in the query.
				String purchaseTime = ((Long) purchase.getPurchaseTime()).toString();
				
				String pDataSrc = purchase.getPackageName() + "," + firstSku + "," + purchaseToken;
				debug_print("G_P vPO dParamSrc='" + pDataSrc + "'");
				
				String pData = Base64.encode(pDataSrc.getBytes());
				String sParamSrc = MarketUtils.MD5(pData) + purchaseTime + gameId + VERIFY_PURCHASE_ONLINE_STORE_ID; 
				debug_print("G_P vPO sParamSrc='" + sParamSrc + "'");
				
				String pSign = MarketUtils.MD5(sParamSrc);
				
				String pRespSrc = pData + purchaseTime + gameId + VERIFY_PURCHASE_ONLINE_STORE_ID + new String(TRUE);
				debug_print("G_P vPO pRespSrc='" + pRespSrc + "'");
				
				String pResp = MarketUtils.MD5(pRespSrc);

				String vrfyUrl1 = vrfyUrl;
				// A URL that already ends in ? or & is used as it is; otherwise & is appended if
				// it has a query and ? if it does not.
				if(vrfyUrl1 == null || vrfyUrl1.length() < 1) {
					vrfyUrl1 = new String(VERIFY_PURCHASE_ONLINE_URL_DEFAULT);
				}
				if(!vrfyUrl1.endsWith("?") && !vrfyUrl1.endsWith("&")) {
					if(vrfyUrl1.contains("?")) {
						vrfyUrl1 += "&";
					} else {
						vrfyUrl1 += "?";
					}
				}

				String requestUrl = vrfyUrl1 + new String(VERIFY_PURCHASE_ONLINE_URL_PARAMS);
				requestUrl = requestUrl.replace("[d]", urlEncode(pData)).replace("[s]", urlEncode(pSign)).replace("[t]", urlEncode(purchaseTime)).replace("[gid]", urlEncode(gameId)).replace("[sid]", urlEncode(VERIFY_PURCHASE_ONLINE_STORE_ID + "")).replace("[tag]", urlEncode(""));

				debug_print("G_P vPO URL='" + requestUrl + "'");

				byte[] respData = MarketUtils.httpRequest(requestUrl);

				debug_print("G_P vPO respData='" + respData + "' length=" + (respData == null ? -1 : respData.length));

				if(respData != null && respData.length > 0) {
					String resp = new String(respData);
					
					debug_print("G_P vPO resp='" + pResp + " <|> "+ resp + "'");

					// The comparison is exact, so any extra whitespace or a change in case in the
					// body counts as a failure.
					boolean r = pResp.equals(resp);
					debug_print("G_P vPO r-" + r);

					if (r) {
						proverili(firstSku);

						return true;
					}
				}
			}
		} catch (Exception exc) {
			debug_print("G_P vPO exc=" + exc);
			
			exc.printStackTrace();
		}

		return false;
	}

	/**
	 * Restores by reloading all product details rather than querying purchases directly; the
	 * purchase refresh then follows from onGotSkuDetails.
	 */
	public void restorePurchases() {
		debug_print("!!!!! Market.restorePurchases inRestore = " + inRestore);

		if (inRestore) {
			return;
		}
		inRestore = true;
		querySkuDetailsAsync(null);
	}

	/**
	 * Delegates to stop on the instance.
	 */
	public void destroy() {
		if (sInstance != null) {
			sInstance.stop();
		}
	}

	/**
	 * Logs the message and, only in DEBUG, also shows it as a toast on the UI thread.
	 */
	private static void complain(final String message) {
		debug_print("!!!!! " + message);

		if(DEBUG) {
			AppCtrl.context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(AppCtrl.context, "Android market: " + message, Toast.LENGTH_SHORT).show();
				}
			});
			Thread.yield();
		}
	}
	
	/**
	 * Also returns false before init, because the lookup on the null table throws and the
	 * exception is caught.
	 */
	private boolean isProductSupported(String prod) {
		try {
			return htProductType.containsKey(prod);
		} catch(Exception exc) {
			return false;
		}
	}

	/**
	 * Buys only skus registered by init and reports a launch failure through complain.
	 */
	public boolean start(String prod) {
		debug_print("GooglePlayPurchaser.start(" + prod + ")");
		if (!isProductSupported(prod)) {
			return false;
		}

		try {
			if (sInstance.addPurchase(prod)) {
				return true;
			}
			complain("Start (" + prod + ") error: false");

			return false;
		} catch (Exception e) {
			debug_print("...Market.start(" + prod + ") error " + e);
			e.printStackTrace();

			return false;
		}
	}

	/**
	 * Same as start but without the registration check, so any sku with cached details can be
	 * bought.
	 */
	public boolean startMy(String prod) {
		debug_print("!!! Market (1) levaia pokupka <" + prod + ">");
		try {
			if (sInstance.addPurchase(prod)) {
				return true;
			}
			complain("Start (" + prod + ") error: false");

			return false;
		} catch (Exception e) {
			debug_print("...Market.start(" + prod + ") error " + e);
			e.printStackTrace();

			return false;
		}
	}

	public void onInited(boolean result) {
		debug_print("Market.onInited(" + result + ")");
	}

	/**
	 * A purchase reaches the game as reason 0.
	 */
	public void onPurchase(final String prod) {
		debug_print("Market.onPurchase('" + prod + "')");
		toGame(prod, MONETIZATION_STATE_PURCHASED);
	}

	/**
	 * A restore reaches the game as MONETIZATION_STATE_RESTORED (4).
	 */
	public void onRestore(final String prod) {
		debug_print("Market.onRestore('" + prod + "')");

		toGame(prod, MONETIZATION_STATE_RESTORED);
	}

	/**
	 * Refunds and errors are only logged here.
	 */
	public void onRefund(final String prod) {
		debug_print("Market.onRefund('" + prod + ")");
	}

	public void onError(final String prod, final int error) {
		debug_print("Market.onError('" + prod + ", " + error + ")");
	}

	private static final float[] toAmplitude = {2.99f, 6.99f, 9.99f, 1.99f, 1.99f, 1.99f, 4.99f, 6.99f, 0.99f, 1.99f, 1.99f};

	/**
	 * Divides micros by one million and formats the double: 990000 gives "0.99", 2990000 gives
	 * "2.99" and 1000000 gives "1.0".
	 */
	public static final String priceAmountMicrosToFloatingPointString(long priceAmountMicros) {
	    String str = priceAmountMicros + "";
	    try {
	        Double amount = Double.parseDouble(str);
	        Double realAmount = amount / 1000000;
	        return realAmount + "";
	    } catch (Exception parseErr) {
	        parseErr.printStackTrace();
	        return null;
	    }
	}

	/**
	 * For reason 0 with a known Tovar, it tracks iap_ok with the index from Game.getIdBySku when
	 * that index is not negative, and it sets kupiliForRM. Every non-null info then goes to
	 * Game.addAMPurchase whatever the reason; exceptions are swallowed.
	 */
	public static void toGame(String info, int reason) {
		try {
			debug_print("Market.toGame(" + info + ", " + reason + ")");
			if(info != null) {
				if(reason == 0) {
					if (!Game.detailki.isEmpty() && Game.detailki.containsKey(info)) {
						Tovar caka = Game.detailki.get(info);
						int nom = Game.getIdBySku(info);
						if (nom >= 0) {
							Utils.track("iap_ok", "play," + nom);
						}
						kupiliForRM = true;
					}
				}

				Game.addAMPurchase(info, reason);
			}
		} catch(Exception exc) {
			debug_print("!!!!! Market.toGame exc =  " + exc);

			if(DEBUG) {
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Called only for fresh purchases. It reports to TenjinSDK with the cached one-time price,
	 * currency, receipt JSON and signature, and to DTDAnalytics with the order id and
	 * Game.detailki's price and currency. Each report runs only when its own map has the sku.
	 */
	public void toTenJin(com.android.billingclient.api.Purchase purchase, String billingSku) {
		if (!mDetailsGo.isEmpty() && mDetailsGo.containsKey(billingSku)) {
			ProductDetails details = mDetailsGo.get(billingSku);
			String cena = priceAmountMicrosToFloatingPointString(details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
			Double pprice = Double.parseDouble(cena);
			TenjinSDK tentjin = TenjinSDK.getInstance(AppCtrl.context, "YOUR_TENJIN_API_KEY");
			String receipt = purchase.getOriginalJson();
			String signature = purchase.getSignature();
			tentjin.transaction(billingSku, details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), 1, pprice, receipt, signature);
			debug_print("!!! TenjinSDK(" + billingSku + ", " + details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode() + ", " + (double)pprice + ", " + receipt + ", " + signature + ")");
		}
		if (Game.detailki.containsKey(billingSku)) {
			try {
				DTDAnalytics.INSTANCE.realCurrencyPayment(purchase.getOrderId(), Game.detailki.get(billingSku).cenaSmall, billingSku, Game.detailki.get(billingSku).valuta);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Only type-0 skus get an index: their position in Game.PURCHASE_SKUs, or -1 if they are not
	 * found. A type-1 or unregistered sku also gives -1.
	 */
	private static int getProdNomBySku(String sku) {
		int result = -1;
		if (htProductType.containsKey(sku)) {
			int stype = htProductType.get(sku).intValue();

			if (stype == 0) { // In-App
				for (int i = 0; i < Game.PURCHASE_SKUs.length; i++) {
					if (sku.equals(Game.PURCHASE_SKUs[i])) {
						result = i;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Reads flag "buruPo" plus the index, so slot 3 reads "buruPo3"; an index of -1 gives false.
	 */
	private static boolean uzeProverili(String sku) {
		SharedPreferences prefers = AppCtrl.context.getSharedPreferences(Type0save, Context.MODE_PRIVATE);
		boolean result = false;
		int nom = getProdNomBySku(sku);
		
		if(nom >= 0) {
			result = prefers.getBoolean("buruPo" + nom, false);
		}
		
		return result;
	}

	/**
	 * commit writes the flag synchronously before returning; nothing is saved for an index of -1.
	 */
	private static void proverili(String sku) {
		SharedPreferences prefers = AppCtrl.context.getSharedPreferences(Type0save, Context.MODE_PRIVATE);
		int nom = getProdNomBySku(sku);

		if(nom >= 0) {
			SharedPreferences.Editor editor = prefers.edit();
			
			editor.putBoolean("buruPo" + nom, true);
			editor.commit();
		}
	}

	/**
	 * Checks one purchase online in doInBackground and acts on the outcome in onPostExecute, with
	 * up to three attempts in all.
	 */
	private class VerifyPurchase extends AsyncTasks<com.android.billingclient.api.Purchase, Boolean> {
		private Exception exception;
		private com.android.billingclient.api.Purchase savedPurchase;
		/**
		 * processPurchaseList overwrites this with the state it received; a retry copies it.
		 */
		public Integer state = ABILLING_PURCHASE_STATE_PURCHASED;
		/**
		 * Attempts left, decremented at the start of each run: 3 gives runs leaving 2, 1 and 0, so
		 * after the third failure onError is called.
		 */
		public Integer request_count = 3;
		public VerifyPurchase() {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(com.android.billingclient.api.Purchase... params) {
			boolean result = false;
			try {
				request_count = request_count - 1;
				if (params.length > 0) {
					savedPurchase = params[0];
					result = VERIFY_PURCHASE_ONLINE && verifyPurchaseOnline(savedPurchase);
				}
			} catch (Exception e) {
				exception = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (exception != null) {
				debug_print("G_P vPO exc=" + exception);
				exception.printStackTrace();
			}

			List<String> skusIn = savedPurchase.getProducts();
			String firstSku = null;
			for (String skuIn : skusIn) {
				if(skuIn != null) {
					firstSku = skuIn;
					debug_print("onPostExecute firstSku = <" + firstSku + ">");
					break;
				}
			}

			if (result) {
				debug_print("onPostExecute ok state = " + state);

				// Types other than 1 are granted and then acknowledged; type 1 and unregistered
				// skus go to consumePurchase, which grants only after the consume succeeds.
				if (htProductType.containsKey(firstSku) && htProductType.get(firstSku).intValue() != 1) {
					if(state == ABILLING_PURCHASE_STATE_PURCHASED) {
						onPurchase(firstSku);
						toTenJin(savedPurchase, firstSku);
					} else if(state == ABILLING_PURCHASE_STATE_RESTORED) {
						onRestore(firstSku);
					}

					if (!savedPurchase.isAcknowledged()) {
						AcknowledgePurchaseParams acknowledgePurchaseParams =
								AcknowledgePurchaseParams.newBuilder()
										.setPurchaseToken(savedPurchase.getPurchaseToken())
										.build();
						debug_print("onPostExecute ----> Acknowledge");
						mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
								billingResult -> {
									if (billingResult.getResponseCode() == 0) {
										for (String sku : savedPurchase.getProducts()) {
											debug_print("Acknowledge <" + sku + ">");
										}
									}
								});
					}
				} else {
					debug_print("onPostExecute ----> consumePurchase");
					consumePurchase(savedPurchase, state, firstSku);
				}

				debug_print("Market.VerifyPurchase.onPostExecute('" + firstSku + "', ABILLING_PURCHASE_STATE_SUCCESSFULL_VERIFY)");
			} else {
				debug_print("Market.VerifyPurchase.onPostExecute('" + firstSku + "', ABILLING_PURCHASE_STATE_FAILED_VERIFY)");
				
				// The retry runs 2 s later on a Timer thread as a new task that copies state and
				// the remaining count.
				if(request_count > 0) {
					debug_print("Market.VerifyPurchase.onPostExecute try to run another time " + request_count);
					(new Timer()).schedule(
						new TimerTask() {
							@Override
							public void run() {
								VerifyPurchase task = new VerifyPurchase();
								task.state = state;
								task.request_count = request_count;
								task.execute(savedPurchase);
							}
						}
					, 2000);
				} else {
					// After the last failed attempt, the purchase is left neither acknowledged nor
					// consumed and is reported as FAILED_VERIFY.
					onError(firstSku, ABILLING_PURCHASE_STATE_FAILED_VERIFY);
				}
			}
		}
	}
}
