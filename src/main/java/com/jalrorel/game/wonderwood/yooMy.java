/*
 * Runs an in-app shop against a payment server and reports results to the game through three
 * native callbacks. YOOinitProp must run first: it fills the parallel lists of SKUs (tovari) and
 * flags (flagi) that every later step indexes by position. YOOloadVseTov then fetches prices on a
 * background thread, and only its success sets YOOstarted. After that, repeated calls to
 * YOOprocess start inventory downloads and hand queued items to the game or to yooConsum. A
 * purchase goes through YOOstartPurchase, tokenization, TokenReceived and yooKupit_. The volatile
 * flags are shared by the game thread and the worker threads, and each worker resets its own busy
 * flag on every exit.
 */
package com.jalrorel.game.wonderwood;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.tenjin.android.TenjinSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class yooMy{
	private static final String SANDBOX_PARAM 		= "?sandbox=true";
	private static final String URL_NEW_PAYMENT 	= "/payment/new";
	private static final String URL_GET_INVENTORY 	= "/payment/my_nonconsumed";
	private static final String URL_CONSUME_ITEM 	= "/payment/mark_consumed";

	private static final String URL_GET_SHOP_ITEMS 	= "/shop_items";

	public  static final boolean sandbox 	= false; 	// ПРОДАКШЕН  !!!
	
	private static volatile boolean YOOstarted 		= false; 	// запущен или нет процесс чтения с сервера инфы по товарам
	private static volatile boolean YOOneedLoadInv		= false; 	// нудно загрузить инвентарь
	private static volatile boolean YOOstartedLoadInv 	= false; 	// запущена загрузка инвентаря
	private static volatile boolean YOOneedUpdateInv 	= false; 	// нужно обработать загруженный инвентарь
	private static volatile boolean YOOlock 			= false; 	// идет покупка
	private static volatile boolean YOOinConsum 		= false; 	// идет списание покупки
	/**
	 * Holds 0 before init, 1 while parsing, 2 when the lists are ready and 3 when the input was
	 * rejected.
	 */
	private static int YOOpropState = 0;
	public 	 static int YOOgetPropState(){return YOOpropState;}
	public 	 static void YOOinitProp(String skuList, String flagList){
		debugPrint("YOOinitProp(<"+skuList+">, <"+flagList+">)");
		// Only the first call does anything, so a rejected init (state 3) is never retried.
		if(YOOpropState!=0){return;}
		YOOpropState = 1;
		
		// Without a user id it fails before the lists are cleared or touched.
		if(!VseUtils.estUserId()){
			debugPrint("YOOinitProp !GetUserId()");
			YOOpropState = 3;
			return;
		}
		VseUtils.getIdThread();
		
		tovari.clear();
		flagi.clear();
		
		try{
			String skus[] = skuList.split(",");
			String flags[] = flagList.split(",");
			// split drops trailing empty strings, so a list of only commas gives length 0. An
			// empty string gives one blank entry, which the loop below skips, leaving an empty but
			// accepted list.
			if(skus.length==0){
				YOOpropState = 3;
				return;}
			if(flags.length==0){
				YOOpropState = 3;
				return;}
			// Counts must match position by position; "a,b" with flags "0" is rejected.
			if(skus.length!=flags.length){
				YOOpropState = 3;
				return;}
			if(needLog){
				for(int i=0;i<skus.length;i++){
					Log.i(TAG,"!!! "+i+") <"+skus[i]+">  <"+flags[i]+">" );}
			}
			// Blank names are dropped, so an index into tovari (the nomer reported to the game)
			// can differ from the position in skuList. For example, "a,,b" puts b at nomer 1.
			for(int i=0; i<skus.length; i++){
				String tov = skus[i];
				if(tov!=null && tov.length()>0){
					Integer fi=0;
					try{
						fi = Integer.parseInt(flags[i]);}
					catch(Exception ee){YOOpropState = 3; return;}
					// Only flags 0, 1 and 2 are accepted. A non-number or 3 stops init with state
					// 3, leaving tovari filled only up to that entry.
					if(fi<0 || fi>2){
						YOOpropState = 3; 
						return;}
					tovari.add(tov);
					flagi.add(fi);
				}
			}
		}
		catch(Exception e){
			YOOpropState = 3;
			return;
		}

		// Saved purchases and firstTime are loaded before state 2, so inventory handling sees
		// them.
		loadYOOPokup(); // Load purchases
		
		YOOpropState = 2;
		if(needLog){
			for(int i=0;i<tovari.size();i++){
				Log.i(TAG,"!!! "+i+") <"+tovari.elementAt(i)+">  <"+String.valueOf(flagi.elementAt(i))+">" );}
		}	
	}
	
	
	/**
	 * The first block starts one inventory download once the shop is loaded, a load is requested
	 * and no earlier batch is still queued. The second block handles only the head of INVENT_ITEMS
	 * per call. Consumable items are passed to yooConsum, and YOOinConsum blocks this block until
	 * that thread finishes.
	 */
	public  static final void YOOprocess(){
		if(YOOstarted && YOOneedLoadInv && !YOOstartedLoadInv && !YOOneedUpdateInv){
			debugPrint("yooProcess -->  yooGetInventory()");
			// Both flags change before the thread starts, so the next call cannot launch a second
			// download.
			YOOstartedLoadInv = true;
			YOOneedLoadInv 	  = false;
			yooGetInventory();
		}
		if(YOOstarted && YOOneedUpdateInv && !YOOinConsum){
			debugPrint("yooProcess INVENT_ITEMS.size() = "+INVENT_ITEMS.size());
			if(INVENT_ITEMS.size()>0){
				invItemYoo inv = INVENT_ITEMS.elementAt(0);
				if (inv.needConsum) {
					debugPrint("startConsume <"+inv.sku+">");
					YOOinConsum = true;
					yooConsum(inv.payment_id);
				} else {
					// A restored non-consumable reports 5 without analytics, and a new one reports
					// 0 and is tracked.
					if(inv.isRestored) {
						YOOtoGameCallback(inv.nomer, 5);
					} else {
						YOOtoGameCallback(inv.nomer, 0);
						D2DTrackYOOpurchaseEvent(inv);
					}

					INVENT_ITEMS.removeElement(inv);
				}
			}else{
				// Clearing this only when the queue is empty lets the next inventory load begin.
				YOOneedUpdateInv = false;
			}
		}
	}

	/**
	 * tovari entries come from a comma split and hold no commas, so the joined KUPLENO string
	 * splits back into the same entries in loadYOOPokup.
	 */
	private static void saveYOOPokup() {
		SharedPreferences prefs = s4eVSE.ONA.getSharedPreferences("yOoPoKuu", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean ("yOo_ft", firstTime);
		if (KUPLENO.size() == 0) editor.putString("yOo_NonConsumable", ""); else {
			String str = ""; for (int i = 0; i < KUPLENO.size(); i++) { if (str.length() > 0) str += ","; str += KUPLENO.elementAt(i); }
			editor.putString("yOo_NonConsumable", str); }
		// commit writes synchronously, so the data is stored before the inventory thread goes on.
		editor.commit();
	}

	private static void loadYOOPokup() {
		SharedPreferences prefs = s4eVSE.ONA.getSharedPreferences("yOoPoKuu", 0);
		firstTime = prefs.getBoolean("yOo_ft", true);
		KUPLENO.clear();
		String s = prefs.getString("yOo_NonConsumable", "");
		if (s.length() > 0) { String[] mas = s.split(","); if (mas.length > 0) { for (int i = 0; i < mas.length; i++) KUPLENO.add(mas[i]); } }
		}

	private 	  static boolean 						cenaBig = false;
	/**
	 * Maps each SKU that is both returned by the server and listed in tovari to its prices and
	 * texts; purchases and analytics refuse SKUs missing here.
	 */
	public static Map<String, Tovar> detalki 	= new HashMap<String, Tovar>();
	public static void YOOloadVseTov(final boolean big){
		// Clearing YOOstarted makes YOOprocess idle until this reload succeeds.
		YOOstarted = false;
		cenaBig = big;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					String requestId = VseUtils.RandomRequestId();

					JSONObject body = null;
					try{
						body = VseUtils.GetBody(requestId);
						if(body==null){// Что-то пошло не так
							debugPrint("loadVseTov() JSONException"); 
							YOOstateCallback(9);
							return;}
						body.put("lang","RU");
						body.put("currency","RUB");
					} catch (JSONException e1) {
						debugPrint("loadVseTov() JSONException");
						YOOstateCallback(9);
						return;
					}
					String response = VseUtils.Zapros(URL_GET_SHOP_ITEMS, body.toString(), requestId);
					if(response==null){
						debugPrint("loadVseTov() OSIBKA !!!"); 
						YOOstateCallback(9);
						return;
					}
					
					// Any parse failure or missing "items" object falls to the outer catch and
					// reports state 9.
					JSONObject json 		= new JSONObject(response);
					JSONObject items 		= json.getJSONObject("items");	
					JSONArray names		= items.names();
					String itemsForGame = "";
					detalki.clear();
					debugPrint(" vsego <"+names.length()+">");
					for(int i=0; i<names.length(); i++){
						String sku = (String)names.get(i);
						debugPrint(" "+i+") <"+sku+">");
						if(tovari.contains(sku)){
							// nomer is the SKU's position in tovari. For example, with tovari
							// [a,b] and item b priced "99", big=true adds "1:b:99:RUB". Server
							// items not in tovari are skipped.
							int nomer = tovari.indexOf(sku);
							JSONObject item 		= items.getJSONObject(sku); 
							String noTaxPrice = item.optString("no_tax_price",""); 
							String price = item.optString("price","");
							String title = item.optString("name", "");
							String description = item.optString("desc", "");
							detalki.put(sku, new Tovar("RUB", price, noTaxPrice, title, description));
							if(itemsForGame.length()>0){itemsForGame += "|";}
							itemsForGame += ""+nomer+":"+sku+":"+(big?price:noTaxPrice)+":RUB";
						}else{
							debugPrint("YOOloadVseTov  NE NASHLI <"+sku+">");
						}
					}
					// Only a full success marks the shop ready and requests the first inventory
					// load.
					YOOstarted = true;
					YOOneedLoadInv = true;

					YOOtovariCallback(itemsForGame);
					YOOstateCallback(0);
					debugPrint("YOOloadVseTov  onSuccess ===================");
				}catch(Throwable e){
					debugPrint("OSIBKA  ("+e.toString());
					YOOstateCallback(9);
					e.printStackTrace();
				}

			}
		}).start();
	}
	
	
    
    /**
     * Only sets the request; the download starts on a later YOOprocess call.
     */
    public static void YOOgetInvent(){
		YOOneedLoadInv 	= true;
    }

	/**
	 * Fetches unconsumed payments on a worker thread and rebuilds INVENT_ITEMS. Every exit clears
	 * YOOstartedLoadInv so YOOprocess can start another load.
	 */
	public static void yooGetInventory() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String requestId = VseUtils.RandomRequestId();

					JSONObject body = null;

					body = VseUtils.GetBody(requestId);
					if (body == null) {// Что-то пошло не так
						YOOstartedLoadInv = false;
						debugPrint("GetInventory() JSONException");
						return;
					}
					String response2 = VseUtils.Zapros(URL_GET_INVENTORY, body.toString(), requestId);
					if (response2 == null) {
						YOOstartedLoadInv = false;
						debugPrint("GetInventory() OSIBKA !!!");
						return;
					}

					// The queue is cleared only after a response arrives, so a network failure
					// keeps the old queue.
					INVENT_ITEMS.clear();
					JSONObject json3 = new JSONObject(response2);
					debugPrint(" <" + response2 + ">");
					JSONArray payments = json3.getJSONArray("payments");
					debugPrint(" payments = <" + payments.toString() + ">");
					debugPrint(" L = <"+payments.length()+">");
					for (int i = 0; i < payments.length(); i++) {
						JSONObject ii = (JSONObject) payments.get(i);
						debugPrint(" payments.get(" + i + ") = <" + ii.toString() + ">");
						String status = ii.optString("status", "");
						debugPrint("status = <" + status + ">");

						// Only SUCCESS payments for SKUs in tovari are queued. Flag 0 items stay
						// owned and are marked restored if this is the first load or the SKU was
						// seen before. Flag 1 items are queued for consumption and never marked
						// restored. Flag 2 items are not queued.
						if (status.equalsIgnoreCase("SUCCESS")) {
							String item_id = ii.optString("item_id", "");
							debugPrint("item_id = <" + item_id + ">");
							String payment_id = ii.optString("payment_id", "");
							debugPrint("payment_id = <" + payment_id + ">");

							if (tovari.contains(item_id)) {
								int nomer = tovari.indexOf(item_id);
								if (flagi.elementAt(nomer) == 0) {
									boolean needConsum = false;
									debugPrint("(1) INVENT_ITEMS.add(new invItemYoo(false, " + item_id + ", " + (firstTime || KUPLENO.contains(item_id)) + ", " + nomer + ")");
									INVENT_ITEMS.add(new invItemYoo(needConsum, item_id, firstTime || KUPLENO.contains(item_id), nomer, payment_id));
									if(!KUPLENO.contains(item_id)) KUPLENO.add(item_id);
								} else if (flagi.elementAt(nomer) == 1) {
									boolean needConsum = true;
									debugPrint("(2) INVENT_ITEMS.add(new invItemYoo(true, " + item_id + ", " + firstTime + ", " + nomer + ")");
									INVENT_ITEMS.add(new invItemYoo(needConsum, item_id, false, nomer, payment_id));
								}
							}
						}
					}
					// After the first load, a new flag 0 purchase reports 0 once; it is then in
					// KUPLENO, so later loads report it as restored (5).
					firstTime = false;
					saveYOOPokup();
					
					// Set only after the queue is fully built, so YOOprocess never works on a
					// half-filled queue.
					YOOneedUpdateInv = INVENT_ITEMS.size() > 0;
	
					YOOstartedLoadInv = false;
					debugPrint("getInventCB  onSuccess ----------------------");

				} catch (Throwable e) {
					
					YOOstateCallback(9);
					YOOstartedLoadInv = false;
					debugPrint("OSIBKA  (" + e.toString());
					e.printStackTrace();
				}

			}
		}).start();
    }
	

	/**
	 * Written by YOOstartPurchase and read by the yooKupit_ thread; values of five characters or
	 * fewer become null and are left out of the request.
	 */
	public static String emal 				= null;
	public  static void YOOstartPurchase(int nomer, String em){
		debugPrint("YOOstartPurchase <"+nomer+"> <"+em+">");
		if(em.length()>5){
			emal = em;
		}else{
			emal = null;}
		
		// nomer must be a valid index into tovari.
		String sku = tovari.elementAt(nomer);
		// This check runs before the lock, so an unknown SKU reports 1 even while another purchase
		// is running.
		if(!detalki.containsKey(sku)){// Не нашли в списке товаров по id такой идентификатор
			debugPrint("YOOstartPurchase ------------> cancel"); 
			YOOtoGameCallback(nomer, 1);
			return;
		}
		// One purchase at a time; a second call while locked returns with no callback.
		if(YOOlock){return;}
		YOOlock = true;

		if(detalki.containsKey(sku)){
			Tovar  	tv 		= detalki.get(sku);

			debugPrint("YOOstartPurchase ------------> YMoneyTokenizeActivity.Tokenize");
			// The lock stays set until TokenCanceled clears it or the yooKupit_ thread started by
			// TokenReceived finishes.
			YMoneyTokenizeActivity.Tokenize(s4eVSE.ONA, sku, tv.name, tv.descr, (float) tv.cenaBig, false);


        }        
    }

	/**
	 * Creates the payment on the server. Every exit path clears YOOlock.
	 */
	public static void yooKupit_(final String sku, final String token_, final String method){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					String requestId = VseUtils.RandomRequestId();

					JSONObject body = null;
					try{
						body = VseUtils.GetBody(requestId);
						if(body==null){// Что-то пошло не так
							YOOlock = false; 
							debugPrint("yooKupit() JSONException"); 
							return;}
						body.put("lang","RU");
						body.put("currency","RUB");
						body.put("item_id",sku);
						
						if(emal!=null){
							body.put("user_email", emal);}

						body.put("payment_token",token_);
						body.put("payment_method",method);
						body.put("advertising_id", VseUtils.googleAdID);
						body.put("country", "RU");
					} catch (JSONException e1) {
						YOOlock = false; 
						debugPrint("yooKupit() JSONException"); 
						return;
					}
					String response2 = VseUtils.Zapros(URL_NEW_PAYMENT, body.toString(), requestId);
					if(response2==null){
						YOOlock = false; 
						debugPrint("yooKupit() OSIBKA !!!"); 
						return;
					}
					

					JSONObject json2 	= new JSONObject(response2);		
					debugPrint("response = <"+response2+">");
					String status  		= json2.optString("status", "");
					String confirm_url  = json2.optString("confirm_url", "");
					String payment_id   = json2.optString("payment_id", "");
					
					debugPrint("status = <"+status+">");
					debugPrint("confirm_url = <"+confirm_url+">");
					debugPrint("payment_id = <"+payment_id+">");
					
					// A PENDING payment with a confirm link opens it in a browser.
					// onActivityResult then triggers the inventory reload instead of this thread.
					if(confirm_url.length()>5 && status.equalsIgnoreCase("PENDING")){
						Intent intent = new Intent();
	                    intent.setAction(Intent.ACTION_VIEW);
	                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
	                    intent.setData(Uri.parse(confirm_url));	                    
	                    s4eVSE.ONA.startActivityForResult(intent, RC_PAYSTATION);


						SystemClock.sleep(10);
						YOOlock = false;
						return;
					}
					// Other statuses end the attempt silently; SUCCESS requests an inventory load
					// so the purchase reaches the game through YOOprocess.
					if(!status.equalsIgnoreCase("SUCCESS")){
						YOOlock = false; 
						return;}
					YOOneedLoadInv = true;
					YOOlock = false; 

				}catch(Throwable e){
					YOOlock = false; 
					debugPrint("OSIBKA  ("+e.toString());
					e.printStackTrace();
				}

			}
		}).start();
	}

	public static void TokenCanceled(String s) {
		YOOlock = false;
		debugPrint("TokenCanceled("+s+")");
	}

	/**
	 * Expects "token,method,sku", e.g. "t,m,s" gives token t, method m and SKU s.
	 */
	public static void TokenReceived(String s) {
		debugPrint("TokenReceived("+s+")");
		String[] strings = s.split(",");
		final String token_ = strings[0];
		final String method = strings[1];
		final String sku_id = strings[2];
		yooKupit_(sku_id, token_, method);
	}


	public static native void YOOtoGameCallback		(int nomer, int status);// 0 = покупка совершена, 1 = товар не найден, 5 = восстановленная покупка
	public static native void YOOstateCallback 		(int code); 			// 0-> GOOD, 9-> ERROR, 10-> возврат со страницы оплаты
	public static native void YOOtovariCallback		(String s); 			//    String s = <position>:<id>:<price>:RUB|<position>:<id>:<price>:RUB...

	
	
	 
	/**
	 * Filled by the inventory thread and drained head first by YOOprocess and yooConsum.
	 */
	private static    final Vector<invItemYoo> 		INVENT_ITEMS 	= new Vector<invItemYoo>();
	/**
	 * SKUs of flag 0 purchases seen so far, saved to preferences.
	 */
	private static 		  	  Vector<String> 			KUPLENO 		= new Vector<String>();
	private static 		  	  boolean 				firstTime = true;
	
	
	private final static String TAG =yooMy.class.getSimpleName();
	private static boolean needLog = false;
    /**
     * tovari and flagi are parallel: the flag for tovari[i] is flagi[i].
     */
    private static Vector<String> 					tovari 			= new Vector<String>();
    private static Vector<Integer> 					flagi  			= new Vector<Integer>();


	/**
	 * Must be forwarded from the host activity; only RC_PAYSTATION is handled and resultCode is
	 * ignored. State 10 is reported and the inventory is reloaded to see whether the payment
	 * completed.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		debugPrint("onActivityResult "+requestCode);
		if (requestCode == RC_PAYSTATION) {
			YOOstateCallback(10);
			YOOneedLoadInv = true;
		}
	}

	private static final int RC_PAYSTATION = 2;

	/**
	 * Marks a payment consumed on the server, then reports and removes the head of INVENT_ITEMS.
	 * On any failure the item stays at the head, so the next YOOprocess call retries it.
	 */
	public static void yooConsum(final String payment_id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					String requestId = VseUtils.RandomRequestId();

					JSONObject body = null;
					try{
						body = VseUtils.GetBody(requestId);
						if(body==null){// Что-то пошло не так
							YOOinConsum = false;
							debugPrint("yooConsum() JSONException"); 
							return;}
						
						body.put("payment_id",payment_id);
						
					} catch (JSONException e1) {
						YOOinConsum = false;
						debugPrint("yooConsum() JSONException"); 
						return;
					}
					
					
					String response2 = VseUtils.Zapros(URL_CONSUME_ITEM, body.toString(), requestId);
					if(response2==null){
						YOOinConsum = false;
						debugPrint("yooConsum() OSIBKA !!!"); 
						return;
					}
					// An unparsable response throws here, so the item is not reported or removed.
					JSONObject json3 	= new JSONObject(response2);	
					if(INVENT_ITEMS.size()>0){
						invItemYoo inv = INVENT_ITEMS.elementAt(0);
						if (!inv.isRestored) {
							YOOtoGameCallback(inv.nomer, inv.isRestored ? 5 : 0);
							D2DTrackYOOpurchaseEvent(inv);
						}

						INVENT_ITEMS.removeElement(inv);}
					 
					YOOinConsum = false;

					
				}catch(Throwable e){
					YOOinConsum = false;
					debugPrint("OSIBKA  ("+e.toString());
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Track purchase to Tenjin analytics
	 * Only items present in detalki are tracked
     *
	 * @param item_id  sku of the item
	 */
	private static void TenjinTrackPurchase(String item_id) {
		if(needLog) Log.i(TAG,"!!! TenjinTrackPurchase <"+item_id+"> ");
		try
		{
			if (detalki.containsKey(item_id)) {
				if(needLog) Log.i(TAG,"!!! TenjinTrackPurchase  ccc  <"+item_id+">  <RUB>  <"+detalki.get(item_id).cenaSmall+"> ");
				TenjinSDK instance = TenjinSDK.getInstance(s4eVSE.ONA, "YOUR_TENJIN_API_KEY");
				instance.transaction(item_id, "RUB", 1, detalki.get(item_id).cenaSmall);
			}
		} catch (Exception e) {
		}
    }


	/**
	 * Track purchase to DevToDev analytics
	 *
	 * @param	item	invItemYoo model
	 *
	 */

	public static void D2DTrackYOOpurchaseEvent(invItemYoo item){
		
		String item_id = item.sku;
		try
		{
			// Uses the payment id as the transaction id and the cenaSmall price; exceptions are
			// swallowed so an analytics failure does not stop the caller.
			if (detalki.containsKey(item_id)) {
				DTDAnalytics.INSTANCE.realCurrencyPayment(item.payment_id, detalki.get(item_id).cenaSmall, item.sku, "RUB");

				if (needLog)
					Log.i(TAG, "!!! D2DTrackYOOpurchaseEvent ("+item.payment_id+") ("+detalki.get(item_id).cenaSmall+") ("+item.sku+") (RUB)");
			}
		} catch (Exception e) {
		}
	}
	
	public static void debugPrint(String s){
		// With needLog false, debug output is dropped.
		if(needLog){
			Log.i(TAG,"!!! "+s);
		}
	}
}
