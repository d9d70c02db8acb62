/*
 * Opens the account UI dialogs (customer service, game info, my account, plates and terms) from
 * one shared manager. Each dialog is filled either from data cached in NPCommonPrefCtl or from an
 * asynchronous server request. The request callbacks build the dialog or an error alert, so
 * results arrive after the public method has returned. The csLoadDialog field is shared between
 * the method that opens the progress dialog and the callback that dismisses it.
 */
package kr.co.callalin.npaccount.plate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.baseplate.NPCustomerServiceDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPPlateDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPTermsListDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog;
import kr.co.callalin.toy.api.request.NXToyGetCustomerServiceInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetGameInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetPlateInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetTermsListRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.toy.api.result.NXToyGameInfoResult;
import kr.co.callalin.toy.api.result.NXToyPlateInfoResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyTermsListResult;
import kr.co.callalin.toy.api.result.model.NXToyBasePlate;

public class NXPlateManager {

    /**
     * Set lazily by getInstance and cleared by disposeOfInstance; the next getInstance then builds
     * a fresh manager with the context passed at that time.
     */
    public static NXPlateManager instance;

    private NPPlateListener plateListener;
    private NXToySessionManager sessionManager;
    private NXToyLocaleManager localeManager;
    private NPCommonPrefCtl commonPrefCtl;
    private ProgressDialog csLoadDialog;

    /**
     * The session, locale and preference singletons are captured once here, so later calls keep
     * using these same objects.
     */
    public NXPlateManager(Context context) {
        sessionManager = NXToySessionManager.getInstance(context);
        localeManager = NXToyLocaleManager.getInstance();
        commonPrefCtl = NPCommonPrefCtl.getInstance();
    }

    public static void disposeOfInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Double-checked locking makes only one thread create the instance. The context matters only
     * on the first call, and later callers get the existing manager whatever context they pass.
     */
    public static NXPlateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NXPlateManager.class) {
                if (instance == null) {
                    instance = new NXPlateManager(context);
                }
            }
        }

        return instance;
    }

    public void showCustomerService(final Activity activity) {
        showCustomerService(activity, null);
    }

    public void showCustomerService(final Activity activity, Map<String, Object> userData) {
        showCustomerService(activity, userData, null);
    }

    /**
     * Global sessions are sent to plate group 0 with the same listener. Other sessions show a
     * progress dialog, request customer service info, cache a successful result and open the
     * dialog from the cache.
     */
    public void showCustomerService(final Activity activity, final Map<String, Object> userData, NPPlateListener listener) {


        // metaInfo stays null for a null or empty map and is used only in the debug log below.
        String metaInfo = null;
        if (userData != null && userData.size() > 0) {
            try {
                Gson gson = new Gson();
                metaInfo = gson.toJson(userData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        NXLog.debug("" + metaInfo);

        if (sessionManager.getSession().isGlobal()) {
            showPlate(activity, 0, userData, listener);
            return;
        }

        // The progress dialog is created on the UI thread and kept in a field, so the request
        // callback can dismiss it later.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                csLoadDialog = new ProgressDialog(activity);
                csLoadDialog.setOwnerActivity(activity);
                csLoadDialog.setCancelable(false);
                csLoadDialog.setMessage("Loading...");
                csLoadDialog.show();
            }
        });

        NXToyGetCustomerServiceInfoRequest request = NXToyRequestUtil.create(NXToyRequestType.GetSvcInfoForCS, sessionManager);
        request.setListener(new NXToyRequestListener() {

            @Override
            public void onComplete(final NXToyResult result) {

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The dialog is dismissed first, so it never stays on screen over the
                        // alert or the customer service dialog.
                        if (csLoadDialog != null && csLoadDialog.isShowing()) {
                            csLoadDialog.dismiss();
                        }

                        // An errorCode of 0 means success. The result set is serialized and
                        // replaces any earlier cached customer service JSON.
                        if (result.errorCode == 0) {
                            NXToyCustomerServiceInfoResult csInfoResult = (NXToyCustomerServiceInfoResult) result;
                            NXToyCustomerServiceInfoResult.ResultSet resultSet = csInfoResult.result;
                            Gson gson = new Gson();
                            String csInfoJson = gson.toJson(resultSet, NXToyCustomerServiceInfoResult.ResultSet.class);
                            commonPrefCtl.setCustomerService(csInfoJson);
                        } else {
                            NXLog.error(result.toString());
                        }

                        // An empty cache means no request has ever succeeded, so the user sees an
                        // alert titled with the server's error text instead of a dialog.
                        if (commonPrefCtl.getCustomerService().equals("")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(result.errorText).setNegativeButton(localeManager.getString(R.string.confirm), null).create().show();
                        } else {
                            // The cached info: the fresh one on success, the earlier one on failure.
                            String csInfoJson = commonPrefCtl.getCustomerService();

                            // userData is serialized again here; Gson turns a null map into the
                            // string "null".
                            NPCustomerServiceDialog csDialog = NPCustomerServiceDialog.newInstance(new Gson().toJson(userData), csInfoJson);
                            csDialog.show(activity.getFragmentManager(), NPCustomerServiceDialog.TAG);
                        }
                    }
                });
            }
        });
        request.execAsync();
    }

    /**
     * On success the result set is turned into JSON for NPGameInfoDialog. On failure the error is
     * logged and an alert titled with the server's error text is posted to the UI thread.
     */
    public void showGameInfo(final Activity activity) {
        NXToyGetGameInfoRequest request = NXToyRequestUtil.create(NXToyRequestType.GetGameInfo, sessionManager);
        request.setListener(new NXToyRequestListener() {

            @Override
            public void onComplete(final NXToyResult result) {

                if (result.errorCode == 0) {
                    NXToyGameInfoResult gameInfoResult = (NXToyGameInfoResult) result;
                    NXToyGameInfoResult.ResultSet resultSet = gameInfoResult.result;

                    Gson gson = new Gson();
                    NPGameInfoDialog gameDialog = NPGameInfoDialog.newInstance(gson.toJson(resultSet));
                    gameDialog.show(activity.getFragmentManager(), "NPGameInfoDialog");
                } else {
                    NXLog.error(result.toString());
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(result.errorText).setPositiveButton(localeManager.getString(R.string.confirm), null).create().show();
                        }
                    });
                }
            }
        });
        request.execAsync();
    }

    public void showMyAccount(final Activity activity, String preLoginId) {

        // A session with no sign-in opens nothing, and the caller gets no callback.
        if (sessionManager.getSession().getType() == NPAccount.LoginTypeNotLogined)
            return;

        // preLoginId is passed through unchanged, together with the login type of the current
        // session.
        NPUserInfoDialog userDialog = NPUserInfoDialog.newInstance(preLoginId, sessionManager.getSession().getType());
        userDialog.show(activity.getFragmentManager(), "NPUserInfoDialog");
    }

    public void showPlate(final Activity activity, final int group, final Map<String, Object> userData) {
        showPlate(activity, group, userData, null);
    }

    /**
     * Cached base plates for the current locale are searched for the requested group. Only when
     * there is no cache does the manager ask the server for that group.
     */
    public void showPlate(final Activity activity, final int group, final Map<String, Object> userData, final NPPlateListener listener) {

        plateListener = listener;

        // A null or empty map is logged as "{}", and a serialization failure leaves null. The
        // dialogs below get their own serialization, so a null map reaches them as "null", not
        // "{}".
        String metaInfo = null;
        if (userData != null && userData.size() > 0) {
            try {
                Gson metaGson = new Gson();
                metaInfo = metaGson.toJson(userData);
            } catch (Exception e) {
            }
        } else {
            metaInfo = "{}";
        }

        NXLog.debug("" + metaInfo);

        // The cache is keyed by locale code, so after a locale change this lookup reads a
        // different entry.
        String baseplateInfo = commonPrefCtl.getBasePlate(localeManager.getLocale().getLocaleCode());

        // When the cache exists but holds no matching group, the loop ends with no dialog, no
        // request and no callback. For example, with cached groups 0 and 1, asking for group 2
        // shows nothing.
        if (NXStringUtil.isNotNull(baseplateInfo)) {
            List<NXToyBasePlate> platesList = NXJsonUtil.fromObject(baseplateInfo, new TypeToken<ArrayList<NXToyBasePlate>>() {
            }.getType());

            // The first plate with a matching group wins, and the return stops the search.
            for (int i = 0; i < platesList.size(); i++) {
                NXToyBasePlate plate = platesList.get(i);

                if (plate.group == group) {
                    String plateString = new Gson().toJson(plate);

                    NPPlateDialog plateDialog = NPPlateDialog.newInstance(plateString, new Gson().toJson(userData));
                    plateDialog.setPlateListener(listener);
                    plateDialog.show(activity.getFragmentManager(), NPPlateDialog.TAG);
                    return;
                }
            }

        } else {

            // The response is shown but not written back to the preference cache, so every call
            // without a cache makes a new request.
            NXToyGetPlateInfoRequest request = NXToyRequestUtil.create(NXToyRequestType.GetPlateInfo, sessionManager);
            request.setListener(new NXToyRequestListener() {

                @Override
                public void onComplete(final NXToyResult result) {
                    if (result.errorCode == 0) {
                        NXToyPlateInfoResult plateResult = (NXToyPlateInfoResult) result;
                        NXToyPlateInfoResult.ResultSet resultSet = plateResult.result;

                        // The response is wrapped in an NXToyBasePlate so that NPPlateDialog
                        // receives the same JSON shape as on the cached path.
                        NXToyBasePlate baseplate = new NXToyBasePlate();
                        baseplate.group = group;
                        baseplate.items = resultSet.items;
                        baseplate.title = resultSet.title;

                        String plateString = new Gson().toJson(baseplate);

                        NPPlateDialog plateDialog = NPPlateDialog.newInstance(plateString, new Gson().toJson(userData));
                        plateDialog.setPlateListener(listener);
                        plateDialog.show(activity.getFragmentManager(), NPPlateDialog.TAG);
                    } else {
                        NXLog.error(result.toString());
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle(result.errorText).setPositiveButton(localeManager.getString(R.string.confirm), null).create().show();
                            }
                        });
                    }
                }
            });

            // The group and listener are set before execAsync, so the request goes out with both.
            request.setGroup(group);
            request.execAsync();
        }
    }

    /**
     * Convenience form that opens plate group 0 with no listener.
     */
    public void showPlate(final Activity activity, final Map<String, Object> userData) {
        showPlate(activity, 0, userData, null);
    }

    /**
     * The title is only passed to NPTermsListDialog. The terms themselves come from the server on
     * every call.
     */
    public void showTermsList(final Activity activity, final String title) {

        NXToyGetTermsListRequest request = NXToyRequestUtil.create(NXToyRequestType.GetTermsList, sessionManager);
        request.setListener(new NXToyRequestListener() {

            @Override
            public void onComplete(final NXToyResult result) {
                if (result.errorCode == 0) {
                    NXToyTermsListResult termsResult = (NXToyTermsListResult) result;
                    NXToyTermsListResult.ResultSet resultSet = termsResult.result;

                    NPTermsListDialog termsDialog = NPTermsListDialog.newInstance(title);
                    termsDialog.setTermsList(resultSet.terms);
                    termsDialog.show(activity.getFragmentManager(), "NPTermsListDialog");
                } else {
                    NXLog.error(result.toString());
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(result.errorText).setPositiveButton(localeManager.getString(R.string.confirm), null).create().show();
                        }
                    });
                }
            }
        });

        // The terms method is set before execAsync, so the request goes out with it.
        request.setTermsMethod("baseplate");
        request.execAsync();
    }

}
