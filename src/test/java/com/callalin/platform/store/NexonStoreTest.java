package com.callalin.platform.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.PaymentInfo;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.toy.api.result.NXToyBillingResult;
import kr.co.callalin.toy.api.result.NXToyRequestProductsResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.model.NXToyBillingTransaction;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StampServer;
import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class NexonStoreTest {

    /** The test's app store: the user's payment goes through. */
    static class PaidStore extends InAppBillingService {
        @Override
        protected boolean charge(JSONObject product) {
            return true;
        }
    }

    private Activity activity;
    private NXToyResult reply;

    @Before
    public void setUp() throws Exception {
        StampServer.start();
        StandIns.setting(NexonStore.KEY_SERVER_URL, StampServer.url());
        InAppBillingService.install(new InAppBillingService());
        InAppBillingService.getInstance().addProduct("gem100", "100 Gems", 1200000000L, "KRW");
        InAppBillingService.getInstance().addProduct("gem500", "500 Gems", 5500000000L, "KRW");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NexonStore.initialize(activity, "client-1", "ticket-1");
    }

    @After
    public void tearDown() {
        StampServer.stop();
    }

    private NXToyResult pay(PaymentInfo info) throws InterruptedException {
        NexonStore.requestPayment(activity, info, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                reply = result;
            }
        });
        for (int i = 0; reply == null && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply;
    }

    @Test
    public void unpaidPaymentIsCancelled() throws Exception {
        NXToyBillingResult result = (NXToyBillingResult) pay(new PaymentInfo("gem100").setUserId("user-1"));

        assertEquals(Constants.ErrorCode.BillingPurchaseFailError.getValue(), result.errorCode);
        NXToyBillingTransaction t = result.result.billingTransactions.get(0);
        assertEquals(NXToyBillingTransaction.State.Canceled, t.state);
        StampServer.Transaction kept = StampServer.transactions().get(0);
        assertEquals(Arrays.asList("issue", "cancel"), kept.history);
        assertEquals("ticket-1", kept.ticket);
    }

    @Test
    public void paidPaymentFinishes() throws Exception {
        InAppBillingService.install(new PaidStore());
        InAppBillingService.getInstance().addProduct("gem100", "100 Gems", 1200000000L, "KRW");

        NXToyBillingResult result = (NXToyBillingResult) pay(new PaymentInfo("gem100").setUserId("user-1")
                .setServicePayload(new JSONObject().put("order", 7)));

        assertEquals(0, result.errorCode);
        assertEquals(NXToyBillingTransaction.State.Finished, result.result.billingTransactions.get(0).state);
        StampServer.Transaction kept = StampServer.transactions().get(0);
        assertEquals(Arrays.asList("issue", "purchase", "consume", "verify", "finish"), kept.history);
        assertEquals("{\"order\":7}", kept.servicePayload);
    }

    @Test
    public void nullPaymentInfoIsRefused() throws Exception {
        assertEquals(Constants.ErrorCode.ParameterInvalidError.getValue(), pay(null).errorCode);
        assertTrue(StampServer.transactions().isEmpty());
    }

    @Test
    public void productListHasCatalogueDetailsAndNotFound() {
        NexonStore.requestProducts(Arrays.asList("gem500", "nothing"), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                reply = result;
            }
        });

        List<?> products = ((NXToyRequestProductsResult) reply).result.products;
        kr.co.callalin.toy.api.result.model.NXToyBillingProduct gem = (kr.co.callalin.toy.api.result.model.NXToyBillingProduct) products.get(0);
        kr.co.callalin.toy.api.result.model.NXToyBillingProduct nothing = (kr.co.callalin.toy.api.result.model.NXToyBillingProduct) products.get(1);
        assertEquals("500 Gems", gem.title);
        assertEquals("\u20a95,500", gem.price);
        assertTrue(gem.found);
        assertFalse(nothing.found);
    }
}
