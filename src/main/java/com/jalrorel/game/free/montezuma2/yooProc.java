/*
 * Runs an in-game store against a remote JSON payment API. A polling method, called repeatedly,
 * advances a small state machine held in static fields, while background threads do the network
 * work and report back by setting those same flags. Start-up loads the shop item list into
 * Game.detailki, then fetches the user's unconsumed payments into INVENT_ITEMS, which the polling
 * method hands to the game one at a time, asking the server to mark consumable ones consumed
 * first. A purchase starts a tokenize activity whose answer comes back through TokenReceived or
 * TokenCanceled, then posts a new payment that may need confirming in a browser. Every request
 * goes through Zapros, which signs the body, checks the response signature and echoed request id,
 * and falls over to the next base URL on any failure.
 */
package com.jalrorel.game.free.montezuma2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class yooProc implements Utils.ActivityResultListener, Utils.ActivityEventListener {

    private static final String TAG = "yooProc";

    /**
     * Set by the constructor and used to open the browser confirmation page and to query the
     * advertising ID; being static, it holds the activity of the most recent instance.
     */
    private static Activity ONA = null;

    /**
     * Passed as the last argument to YMoneyTokenizeActivity.Tokenize in yooKupit.
     */
    public static final boolean sandbox = false;
    private static final String SANBOX_PARAM = "?sandbox=true";
    private static final String URL_GET_SHOP_ITEMS = "/shop_items";
    private static final String URL_NEW_PAYMENT = "/payment/new";
    private static final String URL_GET_INVENTORY = "/payment/my_nonconsumed";
    private static final String URL_CONSUME_ITEM = "/payment/mark_consumed";
    /**
     * Mixed into the outgoing HC_SIGN header and into the check of the response signature, so it
     * must match the server's value; otherwise every response fails verification and Zapros ends
     * with null.
     */
    private static final String SALT = "SIGNING_SALT_PLACEHOLDER";
    /**
     * onActivityResult reacts to this code by scheduling an inventory reload after the browser
     * confirmation returns.
     */
    private static final int RC_PAYSTATION = 2;
    /**
     * YooNeedStart: the item list still has to be loaded. YooStarted: the list was loaded and
     * inventory work may run. YooNeStarted: loading failed, and the next resume sets the state
     * back to YooNeedStart so the load is retried.
     */
    public static final int YooNeedStart = 1;
    public static final int YooStarted = 2;
    public static final int YooNeStarted = 3;
    public static final int YooNeNADA = 4;

    /**
     * Read by yooProcess and onActivityEvent and written from the item-list thread.
     */
    public static int YOO_STATE = YooNeedStart;

    private static boolean needLog = false;

    /**
     * Gate for the whole flow: yooProcess starts loading the item list only while this is true.
     */
    public static boolean rubli = false;

    /**
     * YooStartedLoadInv is true while an inventory thread runs; YooNeedLoadInv asks the next poll
     * to start one; YooNeedUpdateInv is true while INVENT_ITEMS has items to deliver; YooInConsum
     * is true while a consume request is in flight; YooLock blocks a second purchase until the
     * current one ends.
     */
    private static boolean YooStartedLoadInv = false;
    public static boolean YooStartedLoadTov = false;
    private static boolean YooNeedLoadInv = false;
    private static boolean YooNeedUpdateInv = false;
    private static boolean YooInConsum = false;
    private static boolean YooLock = false;

    /**
     * Delivery queue: the inventory thread clears and refills it, and yooProcess and yooConsum
     * take items from the head, index 0.
     */
    private static final Vector<invItemYoo> INVENT_ITEMS = new Vector<invItemYoo>();

    // Base URLs tried in order; Zapros moves on to the next one on failure
    private static final String[] BASE_API_URL_ARRAY = new String[]
            {
                    "https://pay.alpha.example/api/ymoney",
                    "https://pay.beta.example/api/ymoney"
            };
    /**
     * Index into BASE_API_URL_ARRAY used by Zapros; it only grows, capped at the last index, so
     * once a request has failed over, later requests start from the later URL.
     */
    private static int currentURL = 0;


    /**
     * Alphabet for RandomRequesId.
     */
    private static final String glyphs = "abcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * Time of the last pause in milliseconds, or 0 when no pause is pending.
     */
    private static long biloTime = 0;
    /**
     * Filled in by getIdThread and null until then; org.json drops a key put with a null value, so
     * a payment sent before it arrives has no advertising_id.
     */
    public static String googleAdID = null;

    @Override
    public void onActivityEvent(int event) {
        debugPrint("(HCSDK) onActivityEvent<" + event + ">");
        switch(event) {
            case 2: // pause
                debugPrint("onPause()");
                biloTime = System.currentTimeMillis();
                break;
            case 3: // resume
                debugPrint("onResume()" + "  YOO_STATE = " + YOO_STATE);
                // A failed item-list load is retried from here: resetting both values lets the
                // next yooProcess call start the load again.
                if( YOO_STATE == YooNeStarted ){
                    YOO_STATE = YooNeedStart;
                    YooStartedLoadTov = false;
                } else if( YOO_STATE == YooStarted && (YooNeedLoadInv || YooStartedLoadInv || YooNeedUpdateInv ) ){
                    debugPrint("onResume()  XLAstarted && XLAneedLoadInv");
                } else if ( biloTime !=0 && System.currentTimeMillis() - biloTime > 10*60*1000 && YOO_STATE==YooStarted ){
                    YooNeedLoadInv = true;
                }
                // Cleared so a later resume without a fresh pause is not measured against an old
                // timestamp.
                biloTime = 0;
                break;
        }
    }

    /**
     * Registers this object for activity results and pause/resume events, then starts the
     * advertising-ID lookup in the background. YOO_STATE is left as it is.
     */
    public yooProc ( Activity _ONA ) {
        ONA = _ONA;
        Utils.addActivityResultListener(this);
        Utils.addActivityStatusListener(this);
        getIdThread();
        YooNeedLoadInv = false;
        YooStartedLoadInv = false;
    }

    /**
     * The resultCode is ignored: any return from the browser confirmation schedules a reload, and
     * the server's list of payments decides what was bought.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        debugPrint("onActivityResult " + requestCode);
        switch (requestCode)
        {
            case RC_PAYSTATION:
                YooNeedLoadInv = true;
        }
    }

    /**
     * Must be called repeatedly, for example once per game frame. Each call runs up to three
     * independent checks in order: start the item-list load, start an inventory load, then deliver
     * or consume the head of INVENT_ITEMS. All network work is handed to threads, so the method
     * itself does not wait.
     */
    public final void yooProcess() {
        // YooStartedLoadTov keeps later calls from starting a second load; it is reset only on
        // resume after a failure.
        if( YOO_STATE == YooNeedStart && rubli && !YooStartedLoadTov ){
            YooStartedLoadTov = true;
            yooLoadVseTov();
        }

        // A new inventory load waits until the previous queue has been fully delivered, because
        // the load clears INVENT_ITEMS.
        if (YOO_STATE == YooStarted && YooNeedLoadInv && !YooStartedLoadInv && !YooNeedUpdateInv ) {
            debugPrint("yooProcess -->  yooGetInventory()");
            YooStartedLoadInv = true;
            YooNeedLoadInv = false;
            yooGetInventory();
        }

        // Handles one item per call; while a consume request is in flight, delivery pauses so the
        // head item stays the one being consumed.
        if( YOO_STATE == YooStarted && YooNeedUpdateInv && !YooInConsum){
            final Vector invetoryItems = INVENT_ITEMS;
            debugPrint("yooProcess INVENT_ITEMS.size() = "+invetoryItems.size());
            if( invetoryItems.size() > 0 ){
                invItemYoo invItem = (invItemYoo)invetoryItems.elementAt(0);
                // A consumable item stays in the queue here, and yooConsum removes and delivers it
                // once the server confirms. If that request fails, YooInConsum is cleared with the
                // item still at the head, so the next call retries it.
                if( invItem.needConsum ){
                    debugPrint("startConsume <" + invItem.sku + ">");
                    YooInConsum = true;
                    yooConsum(invItem.payment_id);
                } else {
                    // Items that need no consuming are delivered and removed at once.
                    toGame(
                            invItem.sku,
                            invItem.isRestored ? 4 : 0,
                            invItem.nomer,
                            invItem.payment_id
                    );
                    invetoryItems.removeElement(invItem);
                }
            } else {
                // An empty queue ends delivery and lets inventory loading run again.
                YooNeedUpdateInv = false;
            }
        }
    }

    // market_success: 0 = bought now, 4 = restored
    private static void toGame(String sku, int market_success, int nomer, String payment_id) {
        debugPrint("toGame( " + sku+", "+market_success + ")");
        Market.toGame(sku, market_success);
        if (market_success == 0){
            pokupToD2D(sku, "success");
            if (Game.detailki.containsKey(sku)) {
                try {
                    DTDAnalytics.INSTANCE.realCurrencyPayment(payment_id, Game.detailki.get(sku).cenaSmall, sku, Game.detailki.get(sku).valuta);
                } catch ( Exception e ) { }
            }
        }
    }

    /**
     * Runs the item-list request on a new thread. On success it stores each known item in
     * Game.detailki, moves to YooStarted and schedules the first inventory load; JSON errors, a
     * null response or any thrown error set YooNeStarted.
     */
    public static void yooLoadVseTov() {

        final Thread temp = new Thread( new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject body;
                    String request_id = RandomRequesId();

                    try {
                        body = GetBody(request_id);

                        if ( body == null ) {
                            debugPrint("loadVseTov() JSONException");
                            return;
                        }

                        body.put("lang", "RU");
                        body.put("currency", "RUB");

                    } catch ( JSONException e ) {
                        debugPrint("loadVseTov() JSONException");
                        YOO_STATE = YooNeStarted;
                        return;
                    }

                    String response = Zapros( URL_GET_SHOP_ITEMS, body.toString(), request_id);

                    if ( response == null) {
                        debugPrint("loadVseTov() OSIBKA !!!");
                        YOO_STATE = YooNeStarted;
                        return;
                    }
                    debugPrint("loadVseTov() <" + response + ">");

                    // A malformed response, or one without an items object, throws here and ends
                    // in the outer catch with YooNeStarted.
                    JSONObject jO = new JSONObject(response);
                    JSONObject items = jO.getJSONObject("items");
                    JSONArray nam = items.names();

                    for ( int i=0 ; i < nam.length() ; i++ ) {
                        String sku = (String)nam.get(i);
                        debugPrint(" " + i +") <" + sku + ">");
                        int nomer = getProdNomBySku(sku);
                        // Server items that are not in Game.PURCHASE_SKUs are ignored.
                        if ( nomer < 0) {
                            debugPrint(" Ne Nashli <" + sku + ">");
                            continue;
                        }
                        JSONObject value = items.getJSONObject(sku);
                        String value2 = value.optString("no_tax_price", "");
                        String abc = value.optString("price", "");
                        String name = value.optString("name", "");
                        String desc = value.optString("desc", "");
                        debugPrint("sku = <" + sku + ">");
                        debugPrint("currency = <" + "RUB" + ">");
                        debugPrint("no_tax_price = <" + value2 + "> (" +value2+")");
                        debugPrint("price = <" + abc + "> (" +abc+")");
                        debugPrint("name = <" + name + ">");
                        debugPrint("desc = <" + desc + ">");
                        if( Game.detailki.containsKey(sku) )
                            Game.detailki.remove(sku);
                        // Prices are kept as the strings received; the currency is fixed to RUB,
                        // matching the request.
                        Game.detailki.put(sku, new Tovar("RUB", abc, value2, name, desc));
                    }

                    YOO_STATE = YooStarted;
                    YooNeedLoadInv = true;

                } catch (Throwable e) {
                    debugPrint("OSIBKA (1) (" + e.toString());
                    YOO_STATE = YooNeStarted;
                    e.printStackTrace();
                }
            }
        });

        temp.start();
    }

    /**
     * Fetches the unconsumed payments on a new thread and rebuilds INVENT_ITEMS from those with
     * status SUCCESS. YooStartedLoadInv is cleared on every exit path, so a failed load can be
     * requested again.
     */
    public static void yooGetInventory () {


        new Thread( new Runnable() {

            @Override
            public void run() {

                try {

                    String request_id = RandomRequesId();
                    JSONObject body = GetBody(request_id);

                    if (body == null) {
                        YooStartedLoadInv = false;
                        debugPrint("GetInventory() JSONException");
                        return;
                    }

                    String response = Zapros(URL_GET_INVENTORY, body.toString(), request_id);

                    if ( response == null ) {
                        YooStartedLoadInv = false;
                        debugPrint("GetInventory() OSIBKA !!!");
                        return;
                    }

                    // not2in is true only until YOO_2IN is saved after the first fully parsed
                    // inventory, and it is passed into the unlock items built below.
                    boolean not2in = HCLib.getGlobalProperty("YOO_2IN", false) ? false : true;

                    // The queue is cleared before parsing, so a parse error later in this block
                    // leaves it empty.
                    INVENT_ITEMS.clear();

                    JSONObject jO = new JSONObject(response);
                    debugPrint(" <" + response + ">");
                    JSONArray payments = jO.getJSONArray("payments");
                    debugPrint(" payments = <" + payments.toString() + ">");
                    debugPrint(" L = <" + payments.length() + ">");

                    for ( int i=0 ; i < payments.length() ; i++ ) {
                        JSONObject obj = (JSONObject)payments.get(i);
                        debugPrint(" payments.get("+i+") = <" + obj.toString() + ">");
                        String status = obj.optString("status", "");
                        debugPrint("status = <" + status + ">");
                        if( !status.equalsIgnoreCase("SUCCESS") ) continue;
                        String item_id = obj.optString("item_id", "");
                        debugPrint("item_id = <" + item_id + ">");
                        String payment_id = obj.optString("payment_id", "");
                        debugPrint("payment_id = <" + payment_id + ">");

                        int nomer = getProdNomBySku(item_id);
                        if( nomer < 0 ) continue;

                        // products 3..5 are non-consumable unlocks
                        if( nomer >= 3 && nomer <= 5 ){
                            // An unlock the game already has, according to needToAddTogame, is not
                            // queued again.
                            if( needToAddTogame(nomer) ) {
                                debugPrint("(1) INVENT_ITEMS.add(new invItemYoo(false, "+item_id+", false, "+nomer+")");
                                INVENT_ITEMS.add(new invItemYoo(false, item_id, not2in, nomer, payment_id));}
                            } else {
                                // Every other known product is queued as needing to be consumed.
                                debugPrint("(2) INVENT_ITEMS.add(new invItem(true, "+item_id+", false, "+nomer+")");
                                INVENT_ITEMS.add(new invItemYoo(true, item_id, false, nomer, payment_id));
                            }
                    }

                    HCLib.setGlobalProperty("YOO_2IN", true);
                    HCLib.saveGlobalProperties();

                    // Turns on delivery in yooProcess only when something was queued.
                    YooNeedUpdateInv = INVENT_ITEMS.size() > 0 ? true : false;

                    YooStartedLoadInv = false;
                    debugPrint("getInventCB  onSuccess ----------------------");

                } catch (Throwable e) {
                    YooStartedLoadInv = false;
                    debugPrint("OSIBKA (2) (" + e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Starts a purchase unless one is already running. YooLock stays set until TokenCanceled, a
     * Tokenize error, or the end of yooKupit_ releases it. The price passed on is tovar.cenaBig
     * cast to float.
     */
    public void yooKupit(String sku, final Tovar tovar) {
        debugPrint("yooKupit");
        if (YooLock == true) return;
        YooLock = true;

        debugPrint("yooKupit ------------> YMoneyTokenizeActivity.Tokenize");
        pokupToD2D(sku, "started");
        try {
            YMoneyTokenizeActivity.Tokenize(ONA, sku, tovar.name, tovar.descr, (float) tovar.cenaBig , sandbox );
        } catch (Throwable e) {
            YooLock = false;
            debugPrint("OSIBKA  (" + e.toString());
        }
        return;
    }

    /**
     * Second half of a purchase, called from TokenReceived with the token from the tokenize
     * activity. It posts a new payment on a new thread and releases YooLock on every path.
     */
    public static void yooKupit_(String sku, String payment_token, String payment_method) {

        final String item_id = sku;
        final String p_token = payment_token;
        final String p_method = payment_method;

        new Thread( new Runnable() {

            @Override
            public void run() {

                try {

                    JSONObject body;
                    String request_id = RandomRequesId();

                    try {
                        body = GetBody(request_id);

                        if (body == null) {
                            YooLock = false;
                            debugPrint("yooKupit() JSONException");
                            return;
                        }

                        body.put("lang", "RU");
                        body.put("currency", "RUB");
                        body.put("item_id", item_id);

                        // The email is sent only when the stored value is longer than two
                        // characters; setEmail stores "*" when none was given, and this check
                        // leaves it out.
                        String s = HCLib.getGlobalProperty("Yoo_Email", "");
                        if (s.length() > 2) {
                            body.put("user_email", s);
                        }

                        body.put("payment_token", p_token);
                        body.put("payment_method", p_method);
                        body.put("advertising_id", googleAdID);

                        body.put("country", "RU");

                    } catch (JSONException e) {
                        YooLock = false;
                        debugPrint("yooKupit() JSONException");
                        return;
                    }

                    String response = Zapros(URL_NEW_PAYMENT, body.toString(), request_id);

                    if (response == null) {
                        YooLock = false;
                        debugPrint("yooKupit() OSIBKA !!!");
                        return;
                    }

                    JSONObject jO = new JSONObject(response);
                    debugPrint("response = <" + response + ">");

                    String status = jO.optString("status", "");
                    String confirm_url_ = jO.optString("confirm_url", "");
                    String payment_id_ = jO.optString("payment_id", "");

                    debugPrint("status = <" + status + ">");
                    debugPrint("confirm_url = <" + confirm_url_ + ">");
                    debugPrint("payment_id = <" + payment_id_ + ">");

                    // A pending payment with a confirm_url longer than five characters is opened
                    // in the browser; the return to onActivityResult then schedules the inventory
                    // reload. A SUCCESS status schedules the reload directly, and any other status
                    // just ends the purchase.
                    if (confirm_url_.length() > 5 && status.equalsIgnoreCase("PENDING")) {
                        // payment needs confirmation in the browser
                        Intent LaunchIntent = new Intent();
                        LaunchIntent.setAction(Intent.ACTION_VIEW);
                        LaunchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        LaunchIntent.setData(Uri.parse(confirm_url_));
                        ONA.startActivityForResult(LaunchIntent, RC_PAYSTATION);
                        SystemClock.sleep(10);
                        YooLock = false;
                    } else if (status.equalsIgnoreCase("SUCCESS")) {
                        YooNeedLoadInv = true;
                        YooLock = false;
                    } else {
                        YooLock = false;
                    }

                } catch (Throwable e) {
                    YooLock = false;
                    debugPrint("OSIBKA  (3) (" + e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Marks a payment consumed on a new thread, then removes the head of INVENT_ITEMS and delivers
     * it unless it is restored. It relies on yooProcess starting no other consume while
     * YooInConsum is set, so the head is still the item whose payment_id was sent.
     */
    public static void yooConsum(String payment_id_) {
        final String payment_id = payment_id_;

        new Thread( new Runnable() {

            @Override
            public void run() {
                try {

                    JSONObject body;
                    String request_id = RandomRequesId();

                    try {
                        body = GetBody(request_id);

                        if (body == null) {
                            YooInConsum = false;
                            debugPrint("yooConsum() JSONException");
                            return;
                        }

                        body.put("payment_id", payment_id);

                    } catch (JSONException e) {
                        YooInConsum = false;
                        debugPrint("yooConsum() JSONException");
                        return;
                    }

                    String response = Zapros(URL_CONSUME_ITEM, body.toString(), request_id);

                    if (response == null) {
                        YooInConsum = false;
                        debugPrint("yooConsum() OSIBKA !!!");
                        return;
                    }

                    // throws if the response is not valid JSON
                    new JSONObject(response);

                final Vector invetoryItems = INVENT_ITEMS;
                    if( invetoryItems.size() > 0 ){
                        invItemYoo invItem = (invItemYoo)invetoryItems.elementAt(0);
                        if( !invItem.isRestored )
                            toGame(invItem.sku, invItem.isRestored ? 4 : 0, invItem.nomer, invItem.payment_id);
                        invetoryItems.removeElement(invItem);
                    }
                    YooInConsum = false;
                } catch (Throwable e) {
                    YooInConsum = false;
                    debugPrint("OSIBKA (4) (" + e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds a random id of 5 plus GameUtil.getRandom(5) characters from glyphs; Zapros rejects
     * any response that does not echo it.
     */
    private static String RandomRequesId (){
        int j = GameUtil.getRandom(5) + 5;
        String result = "";
        for (int i = 0; i < j; ++i) {
            result += glyphs.charAt( GameUtil.getRandom(glyphs.length()) );
        }
        return result;
    }

    /**
     * needLog is false, so these calls write nothing unless it is changed.
     */
    public static void debugPrint(String Str){
        if (needLog)
            Log.i(TAG, "!!! " + Str);
    }

    /**
     * Posts jsonBody to the current base URL plus url_where and returns the response text only
     * when it has status 200, a matching HC_SIGN header, the same request_id and an error_id of at
     * most two characters. Any failure moves currentURL forward and retries by recursion; with two
     * URLs, a failure at index 0 retries once at index 1, and a failure there returns null.
     */
    public static String Zapros (String url_where, String jsonBody, String request_id) {

        StringBuilder result = null;

        String url = BASE_API_URL_ARRAY[currentURL];
        url += url_where;

        debugPrint("Zapros  url = <"+url+">  currentURL = <"+currentURL+">");

        debugPrint("jsonBody = <" + jsonBody + ">");

        // signature: MD5(MD5(body) + MD5("373" + salt))
        String hc_hash = MarketUtils.MD5(jsonBody);
        // Reused below to verify the response with the same scheme: MD5(MD5(response body) +
        // salt_hash).
        String salt_hash = MarketUtils.MD5("373" + SALT);
        String hc_sign = MarketUtils.MD5(hc_hash + salt_hash);
        debugPrint("hc_sign = <" + hc_sign + ">");

        HttpConnection hc = null;
        DataOutputStream os = null;
        DataInputStream is = null;
        String hc_sign_rez = "";

        try {

            hc = (HttpConnection) Connector.open(url, 3);
            hc.setRequestMethod("POST");
            hc.setRequestProperty("Content-type", "application/json");
            hc.setRequestProperty("HC_SIGN", hc_sign);
            hc.setRequestProperty("Connection", "close");

            try {

                os = hc.openDataOutputStream();
                os.write( (jsonBody.getBytes()) );
                os.close();

                debugPrint("hc.getResponseCode()=" + hc.getResponseCode());

                // Any other status leaves result null, which triggers the failover below.
                if (hc.getResponseCode() == 200) {

                    hc_sign_rez = hc.getHeaderField("HC_SIGN");
                    debugPrint("getHeaderField  HC_SIGN = <" + hc_sign_rez + ">");

                    try {
                        is = hc.openDataInputStream();
                        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                        DataOutputStream os2 = new DataOutputStream(bytestream);

                        int i = 0;

                        // Reads one byte at a time until read() returns -1.
                        do {
                            i = is.read();

                            if (i >= 0) {
                                os2.write(i);
                            }
                        }
                        while (i >= 0);

                        os2.close();

                        // Bytes are decoded with the platform default charset, and the signature
                        // is checked on this decoded text.
                        result = new StringBuilder(new String(bytestream.toByteArray()));

                    } catch (Exception e) {
                        debugPrint("<" + e.toString() + ">");
                    }
                } else {
                    debugPrint("hc.getResponseCode() != HttpConnection.HTTP_OK");
                }
            } catch (Exception e) {
                debugPrint("<" + e.toString() + ">");
            }
        } catch (Exception e) {
            debugPrint("<" + e.toString() + ">");
        } finally {
            try {
                if (is != null)
                    is.close();
                if (hc != null)
                    hc.close();
            } catch (Exception e) {}
        }

        // Failover step shared by every check below: advance currentURL if a later URL exists and
        // retry, otherwise give up.
        if( result == null ) {
            if ( currentURL < BASE_API_URL_ARRAY.length - 1 ) {
                currentURL = Math.min(currentURL + 1, BASE_API_URL_ARRAY.length - 1);
                return Zapros(url_where, jsonBody, request_id);
            }
        return null;
        }

        String rezString = result.toString();
        String hc_hasz_rez = MarketUtils.MD5(rezString);
        String hc_sign_sravni = MarketUtils.MD5(hc_hasz_rez + salt_hash);

        if (!hc_sign_rez.equalsIgnoreCase(hc_sign_sravni)) {

            debugPrint("hc_sign ERROR");
            if( currentURL < BASE_API_URL_ARRAY.length - 1 ) {currentURL = Math.min(currentURL + 1, BASE_API_URL_ARRAY.length - 1);
                return Zapros(url_where, jsonBody, request_id);
                        }
            return null;
             }

        try {

            JSONObject rez = new JSONObject(rezString);

            String request_id_ = rez.optString("request_id", "");
            debugPrint("request_id_ = <" + request_id_ + ">");

            // The echoed request_id must equal the one sent, ignoring case.
            if(!request_id_.equalsIgnoreCase(request_id)) {
            if ( currentURL < BASE_API_URL_ARRAY.length - 1 ) {
                currentURL = Math.min(currentURL + 1, BASE_API_URL_ARRAY.length - 1);
                return Zapros(url_where, jsonBody, request_id);
                        }
            return null;
            }

            String error_id_ = rez.optString("error_id", "");
            debugPrint("error_id = <" + error_id_ + ">");

            // A server-reported error_id longer than two characters counts as a failure and is
            // retried on the next URL.
            if ( error_id_.length() > 2) {
                String error_ = rez.optString("error", "");
                debugPrint("error = <" + error_ + ">");
                if ( currentURL < BASE_API_URL_ARRAY.length - 1 ) {
                    currentURL = Math.min(currentURL + 1, BASE_API_URL_ARRAY.length - 1);
                    return Zapros(url_where, jsonBody, request_id);
                            }
                return null;
            }

            return rezString;

        } catch ( Exception e ) {
                debugPrint("<" + e.toString() + ">");
                if ( currentURL < BASE_API_URL_ARRAY.length - 1 ){
                currentURL = Math.min(currentURL + 1, BASE_API_URL_ARRAY.length - 1);
                return Zapros(url_where, jsonBody, request_id);
                        }
                    return null;
                }
            }

    /**
     * Fields common to every request. Returns null only if a put throws JSONException.
     */
    private static JSONObject GetBody (String request_id_) {
        JSONObject body = new JSONObject();

        try {
            body.put("request_id", request_id_);
            body.put("game_id", 373);
            body.put("provider_id", 629);
            body.put("user_id", Utils.getDeviceID());
        } catch (JSONException e) {
            return null;
        }
        return body;
    }

    // args_ is "payment_token,payment_method,sku"
    public static void TokenReceived(String args_) {
        debugPrint("TokenReceived(" + args_ + ")");
        String args[] = args_.split(",");

        String payment_token_ = args[0];
        String payment_method_ = args[1];
        String sku_ = args[2];

        yooKupit_(sku_, payment_token_, payment_method_);
    }

    /**
     * Ends a purchase the user cancelled, so a new one can start.
     */
    public static void TokenCanceled(String s) {
        YooLock = false;
        debugPrint("TokenCanceled(" + s + ")");
    }

    /**
     * Returns true when unlock number nomer should still be delivered: 3 when Game.byeEndl is
     * false, 4 when Game.byePuzz is false, 5 when Game.nadoReklamu is not 0. For example,
     * nadoReklamu = 0 makes rez true and the result false. Any other number returns false.
     */
    private static boolean needToAddTogame(int nomer) {
        boolean rez = false;

        switch (nomer) {
            case 3:{rez = Game.byeEndl;    break;}
            case 4:{rez = Game.byePuzz;    break;}
            case 5:{rez = (Game.nadoReklamu==0) ? true : false;    break;}
            default: return false;
        }

        return (!rez);
    }

    /**
     * The advertising-ID lookup runs on its own thread because the library call must not run on
     * the main thread; on failure googleAdID stays null.
     */
    public static void getIdThread()
    {
        new Thread(new Runnable() {

            @Override
            public void run() {
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(ONA);
                } catch (Throwable e) {e.printStackTrace();}
                if( idInfo!=null ) {
                    googleAdID = idInfo.getId();
                }
                debugPrint("googleAdID = ("+googleAdID+")");
            }
        }).start();
        return;
    }

    /**
     * Asks for an email on a new thread, starting from the given address, and stores the answer,
     * or "*" when it has two characters or fewer or is null, under Yoo_Email. A non-negative _cena
     * then reopens the shop with Game.androidMarketShop.
     */
    public static void setEmail(String email, final int _cena){

        final String oldMail = email;

        new Thread( new Runnable() {
            @Override
            public void run() {
                EmailInput ei = new EmailInput();
                String email =  ei.getEmail(StringManager.getProperty("T605"),"e-mail", oldMail);

                if( email != null && email.length() > 2 )
                    HCLib.setGlobalProperty("Yoo_Email", email);
                else
                    HCLib.setGlobalProperty("Yoo_Email", "*");

                HCLib.saveGlobalProperties();

                if( _cena >= 0 )
                    Game.androidMarketShop(_cena);
            }
        }).start();
    }

    /**
     * Sends a yoomoney_purchase event with the item id and state; a null name sends nothing.
     */
    private static void pokupToD2D(String name, String status){
        if(name == null) return;
        DTDCustomEventParameters params = new DTDCustomEventParameters();
        params.add("id", name);
        params.add("state", status);
        Application.SendD2DEvent("yoomoney_purchase", params);
    }

    /**
     * Linear search whose index in Game.PURCHASE_SKUs serves as the product number elsewhere; -1
     * means not found.
     */
    public static int getProdNomBySku(String sku) {
        for ( int i=0 ; i<Game.PURCHASE_SKUs.length ; i++ ) {
            if (sku.equals(Game.PURCHASE_SKUs[i])) {
                return i;
            }
        }
        return -1;
    }
}
