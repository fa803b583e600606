/*
 * Robolectric tests of the yooMy shop: loading the catalog, buying through YMoneyTokenizeActivity
 * and the checkout, sending payments, consuming and restoring items, and falling back between two
 * server addresses. A PaymentServer listens on the second address, and faultyFirst can add an
 * HttpServer on the first. yooMy and VseUtils keep their state in static fields, which setUp
 * resets by reflection. The shop reports to the game through log lines under the NativeGame tag.
 * Its network work runs on other threads, so the helpers poll the log or a flag every 10 ms, up to
 * 500 times.
 */
package com.jalrorel.game.wonderwood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.jalrorel.payserver.PaymentServer;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import ru.yoomoney.sdk.kassa.payments.CheckoutActivity;

/** The shop against the payment server stand-in; the build points VseUtils at 127.0.0.1:18431 and :18432. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private static final String SALT = "YOUR_SIGNING_SALT";
    private static final String CATALOG = "stubs/shop_items.json";
    private Main main;
    private PaymentServer server;
    private HttpServer fault;

    /**
     * Writes a static field even when it is private; yooMy and VseUtils hold their state in
     * statics that outlive a single test.
     */
    private static void set(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        // Every purchase and inventory flag is cleared, so no test starts with a lock or a load
        // left over from another.
        for (String flag : new String[] {"YOOstarted", "YOOneedLoadInv", "YOOstartedLoadInv", "YOOneedUpdateInv", "YOOlock", "YOOinConsum"}) {
            set(yooMy.class, flag, false);
        }
        set(yooMy.class, "YOOpropState", 0);
        // The inventory vector is emptied in place rather than replaced.
        Field items = yooMy.class.getDeclaredField("INVENT_ITEMS");
        items.setAccessible(true);
        ((Vector<?>) items.get(null)).clear();
        set(VseUtils.class, "currentURL", 0);
        set(VseUtils.class, "deviceId", null);
        // ANDROID_ID is fixed so that the device id built from it is known; the last test checks
        // that value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Only the second port gets a server, so the first address is down unless a test calls
        // faultyFirst.
        server = new PaymentServer(18432, CATALOG, SALT);
    }

    @After
    public void tearDown() {
        server.stop();
        if (fault != null) fault.stop(0);
    }

    private static void awaitFlag(String flag, boolean value) throws Exception {
        Field f = yooMy.class.getDeclaredField(flag);
        f.setAccessible(true);
        // Waits up to 500 × 10 ms = 5 s, then asserts, naming the flag in the failure message.
        for (int i = 0; i < 500 && f.getBoolean(null) != value; i++) Thread.sleep(10);
        assertEquals(flag, value, f.getBoolean(null));
    }

    private static boolean told(String call) {
        // A call counts as told only when a NativeGame log line equals it exactly.
        return ShadowLog.getLogsForTag("NativeGame").stream().anyMatch(l -> l.msg.equals(call));
    }

    private static void await(String call) throws InterruptedException {
        for (int i = 0; i < 500 && !told(call); i++) Thread.sleep(10);
        assertTrue("the game was not told " + call, told(call));
    }

    private static void processUntil(String call) throws InterruptedException {
        for (int i = 0; i < 500 && !told(call); i++) {
            // YOOprocess is called on every try because some steps move on only when it runs.
            yooMy.YOOprocess();
            Thread.sleep(10);
        }
        assertTrue("the game was not told " + call, told(call));
    }

    /** A server at the first address that signs right but answers with error_id, or with another request_id. */
    private void faultyFirst(boolean otherRequestId) throws Exception {
        fault = HttpServer.create(new InetSocketAddress("127.0.0.1", 18431), 0);
        fault.createContext("/", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                JSONObject req = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // Either echoes the request's request_id together with an error_id, or answers
                // with a different request_id and an empty items object.
                JSONObject a = otherRequestId ? new JSONObject().put("request_id", "other").put("items", new JSONObject())
                        : new JSONObject().put("request_id", req.getString("request_id")).put("error_id", "server_error");
                byte[] body = a.toString().getBytes(StandardCharsets.UTF_8);
                // The header is MD5 of the body's MD5 joined with MD5 of a fixed prefix and the
                // salt. The answer therefore passes the signature check, and only its content is
                // at fault.
                ex.getResponseHeaders().add("HC_SIGN", VseUtils.MD5(VseUtils.MD5(a.toString()) + VseUtils.MD5("416" + SALT)));
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            } catch (Exception e) {
                // A request body that is not valid JSON gets status 500 with no body.
                ex.sendResponseHeaders(500, -1);
            }
        });
        fault.start();
    }

    private void loadCatalog() throws Exception {
        // The blank second name is dropped together with its value, which leaves gold, gems, ruby
        // and energy at indexes 0 to 3.
        yooMy.YOOinitProp("gold,,gems,ruby,energy", "0,1,2,1,1");
        yooMy.YOOloadVseTov(false);
        // loadCatalog returns only after state 0 has been reported.
        await("YOOstateCallback(0)");
    }

    /** Starts a purchase and takes it through the checkout; the checkout's answer is given. */
    private void buy(int nomer, String email, int resultCode, Intent answer) {
        yooMy.YOOstartPurchase(nomer, email);
        // YOOstartPurchase starts YMoneyTokenizeActivity from Main, but Robolectric only records
        // that start, so the test builds the activity from the recorded intent.
        Intent tokenize = shadowOf(main).getNextStartedActivity();
        assertEquals(YMoneyTokenizeActivity.class.getName(), tokenize.getComponent().getClassName());
        ActivityController<YMoneyTokenizeActivity> c = Robolectric.buildActivity(YMoneyTokenizeActivity.class, tokenize).setup();
        ShadowActivity.IntentForResult checkout = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(CheckoutActivity.class.getName(), checkout.intent.getComponent().getClassName());
        // The checkout's result goes back to the tokenize activity as if the checkout had finished
        // with resultCode and answer.
        shadowOf(c.get()).receiveResult(checkout.intent, resultCode, answer);
    }

    private static Intent token(String token, String method) {
        return new Intent().putExtra(CheckoutActivity.EXTRA_PAYMENT_TOKEN, token).putExtra(CheckoutActivity.EXTRA_PAYMENT_METHOD, method);
    }

    @Test
    public void initDropsBlankNamesAndRejectsBadListsOnce() throws Exception {
        yooMy.YOOinitProp("gold,,gems", "0,1,2");
        // The blank name is dropped and the lists are accepted with state 2; a later init with
        // other lists leaves the state at 2.
        assertEquals(2, yooMy.YOOgetPropState());
        yooMy.YOOinitProp("gold", "9");
        assertEquals(2, yooMy.YOOgetPropState());
        for (String[] bad : new String[][] {{"a,b", "0"}, {"a", "3"}, {"a", "x"}}) {
            set(yooMy.class, "YOOpropState", 0);
            yooMy.YOOinitProp(bad[0], bad[1]);
            assertEquals(bad[0] + "/" + bad[1], 3, yooMy.YOOgetPropState());
        }
    }

    @Test
    public void theCatalogTellsTheGameItsKnownItemsAtTheChosenPrice() throws Exception {
        yooMy.YOOinitProp("gold,,gems", "0,1,2");
        // The flag picks which of two prices is reported: true gives 99.00 and 199.00, and false
        // gives 82.50 and 165.83 for the same items.
        yooMy.YOOloadVseTov(true);
        await("YOOtovariCallback(0:gold:99.00:RUB|1:gems:199.00:RUB)");
        await("YOOstateCallback(0)");
        // Clearing the log makes the next await wait for a new callback instead of matching the
        // earlier one.
        ShadowLog.clear();
        yooMy.YOOloadVseTov(false);
        await("YOOtovariCallback(0:gold:82.50:RUB|1:gems:165.83:RUB)");
    }

    @Test
    public void aBadFirstAddressFallsBackToTheSecondAndBothFailingIsState9() throws Exception {
        yooMy.YOOinitProp("gold", "0");
        // The first address answers with error_id, and state 0 still follows from the second
        // address.
        faultyFirst(false);
        yooMy.YOOloadVseTov(true);
        await("YOOstateCallback(0)");
        fault.stop(0);

        set(VseUtils.class, "currentURL", 0);
        // An answer with a mismatched request_id also makes the shop fall back to the second
        // address.
        faultyFirst(true);
        ShadowLog.clear();
        yooMy.YOOloadVseTov(true);
        await("YOOstateCallback(0)");
        fault.stop(0);
        fault = null;

        set(VseUtils.class, "currentURL", 0);
        // The first address signs with another salt while the second is stopped, so neither answer
        // is accepted and state 9 is reported.
        PaymentServer wrongSign = new PaymentServer(18431, CATALOG, "another salt");
        server.stop();
        ShadowLog.clear();
        yooMy.YOOloadVseTov(true);
        await("YOOstateCallback(9)");
        wrongSign.stop();
        // A server is started again on the second port so that tearDown has one to stop.
        server = new PaymentServer(18432, CATALOG, SALT);
    }

    @Test
    public void purchasesGoThroughTheCheckout() throws Exception {
        loadCatalog();
        // Item 2, ruby, is not in the catalog's answer, so the game is told (2, 1) at once and no
        // checkout is started.
        yooMy.YOOstartPurchase(2, "player@example.com");
        await("YOOtoGameCallback(2, 1)");

        buy(0, "player@example.com", Activity.RESULT_CANCELED, null);
        // A cancelled checkout sends nothing to the server.
        assertTrue(server.payments.isEmpty());
        buy(0, "player@example.com", Activity.RESULT_OK, token("tok-1", "bank_card"));
        // Payments reach the server from another thread, so the test polls for them.
        for (int i = 0; i < 500 && server.payments.isEmpty(); i++) Thread.sleep(10);
        JSONObject p = server.payments.get(0);
        assertEquals("gold", p.getString("item_id"));
        assertEquals("tok-1", p.getString("payment_token"));
        assertEquals("bank_card", p.getString("payment_method"));
        assertEquals("player@example.com", p.getString("user_email"));

        // The next purchase waits until the first purchase has released the lock.
        awaitFlag("YOOlock", false);
        buy(1, "a@b.c", Activity.RESULT_OK, token("tok-2", "sbp"));
        for (int i = 0; i < 500 && server.payments.size() < 2; i++) Thread.sleep(10);
        // The email given with this second purchase is not sent to the server.
        assertFalse(server.payments.get(1).has("user_email"));
    }

    @Test
    public void aPaidConsumableIsConsumedThenDeliveredAndAFailedConsumeIsRetried() throws Exception {
        loadCatalog();
        // Earlier analytics events are cleared so that only this purchase's event is compared.
        DTDAnalytics.INSTANCE.events.clear();
        buy(3, "player@example.com", Activity.RESULT_OK, token("tok-1", "bank_card"));
        awaitFlag("YOOlock", false);
        // After payment the shop marks the inventory for loading.
        awaitFlag("YOOneedLoadInv", true);

        // The first YOOprocess starts the load, which marks the inventory for update. The server
        // is then stopped, so the consume started by the second YOOprocess fails and the item is
        // not delivered.
        yooMy.YOOprocess();
        awaitFlag("YOOneedUpdateInv", true);
        PaymentServer down = server;
        down.stop();
        yooMy.YOOprocess();
        awaitFlag("YOOinConsum", false);
        assertFalse(told("YOOtoGameCallback(3, 0)"));

        // The new server is given the old payment records, so the retried consume finds the
        // payment.
        server = new PaymentServer(18432, CATALOG, SALT);
        server.payments.addAll(down.payments);
        processUntil("YOOtoGameCallback(3, 0)");
        assertTrue(server.payments.get(0).getBoolean("consumed"));
        // A single realCurrencyPayment event is recorded, with price 40.83 for energy.
        assertEquals("[realCurrencyPayment(p1, 40.83, energy, RUB)]", DTDAnalytics.INSTANCE.events.toString());
    }

    @Test
    public void aNonConsumableStaysOnTheServerAndComesBackAsRestored() throws Exception {
        loadCatalog();
        // An inventory load is run to its end before the purchase.
        yooMy.YOOprocess();
        awaitFlag("YOOstartedLoadInv", false);
        buy(0, "player@example.com", Activity.RESULT_OK, token("tok-1", "bank_card"));
        awaitFlag("YOOlock", false);
        // A non-consumable is delivered with code 0 and stays unconsumed on the server.
        processUntil("YOOtoGameCallback(0, 0)");
        assertFalse(server.payments.get(0).getBoolean("consumed"));
        // Asking for the inventory again reports the same item, this time with code 5.
        yooMy.YOOgetInvent();
        processUntil("YOOtoGameCallback(0, 5)");
    }

    @Test
    public void aPendingPaymentOpensItsConfirmPageAndItsResultReloads() throws Exception {
        loadCatalog();
        // With confirm set, the server asks for a confirmation page, which the shop opens for a
        // result with request code 2.
        server.confirm = true;
        buy(3, "player@example.com", Activity.RESULT_OK, token("tok-1", "bank_card"));
        ShadowActivity.IntentForResult page = null;
        // Activities started with any other request code are skipped until one with code 2
        // appears.
        for (int i = 0; i < 500 && (page == null || page.requestCode != 2); i++) {
            Thread.sleep(10);
            page = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals(2, page.requestCode);
        assertEquals(Intent.ACTION_VIEW, page.intent.getAction());

        // The page's URL is fetched to check that the server serves it.
        HttpURLConnection browser = (HttpURLConnection) new URL(page.intent.getDataString()).openConnection();
        assertEquals(200, browser.getResponseCode());
        // Returning from the page reports state 10 exactly once; processing then delivers the item
        // with code 0.
        shadowOf(main).receiveResult(page.intent, Activity.RESULT_OK, null);
        assertEquals(1, ShadowLog.getLogsForTag("NativeGame").stream().filter(l -> l.msg.equals("YOOstateCallback(10)")).count());
        processUntil("YOOtoGameCallback(3, 0)");
    }

    @Test
    public void theUserIdIsThe16CharacterDeviceId() {
        // The eight-character ANDROID_ID set in setUp is padded on the left with zeros to 16
        // characters.
        assertEquals("00000000a1b2c3d4", new s4eVSE().YOOgetUserId());
    }
}
