/*
 * Drives the game's billingPayment and billingRequestProducts calls through GameHost after a login
 * with type 9999, then checks each reply's JSON and the transaction history StampServer keeps.
 * setUp keeps the login's npSN so a recorded transaction can be matched to the user, and tearDown
 * stops the host. Tests that install PaidStore make every charge succeed. payAfterAgeCheck walks
 * the settlement-fund dialogs by clicking views in a fixed order, and uses shown to wait for each
 * named dialog before touching it.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.android.vending.billing.InAppBillingService;
import com.callalin.npaccount.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StampServer;
import standin.server.ToyServer;
import standins.GameHost;

/** billingPayment and billingRequestProducts as the game calls them, with the store stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** The test's app store: the user's payment goes through. */
    static class PaidStore extends InAppBillingService {
        /**
         * Returning true lets a payment get past purchase to consume, verify and finish, the
         * history paidPaymentFinishes expects.
         */
        @Override
        protected boolean charge(JSONObject product) {
            return true;
        }
    }

    /**
     * A one-element JSON array whose element is itself a JSON string naming product gem100 and
     * item i1, escaped twice: once for the Java literal and once for the inner string.
     */
    private static final String PAY_GEM100 = "[\"{\\\"productId\\\":\\\"gem100\\\",\\\"itemId\\\":\\\"i1\\\"}\"]";

    private GameHost host;
    private String npsn;

    @Before
    public void setUp() {
        host = GameHost.start();
        host.call("login", "[9999]", "login");
        // The login reply's result.npSN is kept so the tests can check whose name a transaction
        // was recorded under.
        npsn = JsonParser.parseString(host.awaitAgreeing("login").json()).getAsJsonObject()
                .getAsJsonObject("result").get("npSN").getAsString();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private JsonObject call(String method, String args, String callbackID) {
        host.call(method, args, callbackID);
        return JsonParser.parseString(host.await(callbackID).json()).getAsJsonObject();
    }

    @Test
    public void unpaidPaymentIsCancelled() {
        JsonObject reply = call("billingPayment", PAY_GEM100, "pay");

        // Without PaidStore, the payment must end with 11007, the transaction in state 93, and a
        // server history of issue then cancel under this user's npsn and the same stampId.
        assertEquals(11007, reply.get("errorCode").getAsInt());
        JsonObject transaction = reply.getAsJsonObject("result").getAsJsonArray("billingTransactions").get(0).getAsJsonObject();
        assertEquals("93", transaction.get("state").getAsString());
        StampServer.Transaction kept = StampServer.transactions().get(0);
        assertEquals(Arrays.asList("issue", "cancel"), kept.history);
        assertEquals(npsn, kept.userId);
        assertEquals(transaction.get("stampId").getAsString(), kept.stampId);
    }

    @Test
    public void paidPaymentFinishes() {
        InAppBillingService.install(new PaidStore());
        // gem100 is registered with the installed store before paying, so the charge has a product
        // to find.
        InAppBillingService.getInstance().addProduct("gem100", "100 Gems", 1200000000L, "KRW");

        JsonObject reply = call("billingPayment", PAY_GEM100, "pay");

        assertEquals(0, reply.get("errorCode").getAsInt());
        assertEquals(Arrays.asList("issue", "purchase", "consume", "verify", "finish"), StampServer.transactions().get(0).history);
    }

    @Test
    public void unreadablePaymentInfoIsRefused() {
        // Payment info that is not JSON is refused with 11003 before any transaction is issued.
        assertEquals(11003, call("billingPayment", "[\"not json\"]", "pay").get("errorCode").getAsInt());
        assertTrue(StampServer.transactions().isEmpty());
    }

    @Test
    public void productListHasCatalogueDetailsAndNotFound() {
        // One known and one unknown product ID go in a single nested array, and the reply is read
        // in that order: index 0 is gem500, index 1 is the miss.
        JsonArray products = call("billingRequestProducts", "[[\"gem500\",\"nothing\"]]", "list")
                .getAsJsonObject("result").getAsJsonArray("products");

        JsonObject gem = products.get(0).getAsJsonObject();
        assertEquals("500 Gems", gem.get("title").getAsString());
        assertEquals("\u20a95,500", gem.get("price").getAsString());
        assertTrue(gem.get("found").getAsBoolean());
        assertFalse(products.get(1).getAsJsonObject().get("found").getAsBoolean());
    }

    @Test
    public void ageCheckRefusalEndsThePayment() {
        // Age 10 with no terms reaches the confirm dialog; pressing back there must end the
        // payment with 10102 and leave no transaction.
        Dialog confirm = payAfterAgeCheck(Collections.emptyList(), 10);
        confirm.onBackPressed();

        assertEquals(10102, JsonParser.parseString(host.await("pay").json()).getAsJsonObject().get("errorCode").getAsInt());
        assertTrue(StampServer.transactions().isEmpty());
    }

    @Test
    public void itemConfirmationWithOneTermOpensOnlyThatTerm() {
        // The policy holds only term 1; the second-term view is clicked first, then the first-term
        // view, and the full-screen web dialog must appear.
        Dialog item = payAfterAgeCheck(Collections.singletonList(1), 30);
        item.findViewById(R.id.tvSecondTerm).performClick();
        item.findViewById(R.id.tvFirstTerm).performClick();
        shown("NPWebDialogFullScreen");
    }

    /** billingPayment where the settlement-fund policy holds these terms, with a birth year age years ago; the next screen. */
    private Dialog payAfterAgeCheck(List<Integer> terms, int age) {
        // Policy 2502 is stored on the server as billing with these term IDs before the call, so
        // billingPayment meets it.
        ToyServer.state().policies.put(2502, new Object[]{"billing", terms});
        host.call("billingPayment", PAY_GEM100, "pay");

        Dialog fund = shown("NPSettlementFundDialog");
        fund.findViewById(R.id.etBirthDay).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.number_pciker_year)).setValue(Calendar.getInstance().get(Calendar.YEAR) - age);
        picker.findViewById(R.id.number_picker_ok_btn).performClick();
        fund.findViewById(R.id.btnConfirm).performClick();
        // Confirming raises an alert whose positive button must be pressed before the confirm
        // dialog is awaited.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shown("NPSettlementFundConfirmDialog");
    }

    /** Waits for the dialog fragment with this tag to show. */
    private Dialog shown(String tag) {
        // Tries up to 500 times, calling host.pass(10) between tries. A fragment counts only once
        // its dialog exists and is showing; otherwise the test fails with the tag.
        for (int i = 0; i < 500; i++) {
            DialogFragment fragment = (DialogFragment) host.activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
                return fragment.getDialog();
            }
            host.pass(10);
        }
        throw new AssertionError("no " + tag);
    }
}
