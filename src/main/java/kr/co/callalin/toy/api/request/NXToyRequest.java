/*
 * Base of the request classes in this package. Subclasses add params in onPreExec(), pick the
 * result type in getResultClass(), and may update the session in onPostExec() before calling
 * super. Each request object is also its own network listener, so a reply or a failure comes back
 * through onComplete or onError to onPostExec and then to the registered listener.
 */
package kr.co.callalin.toy.api.request;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.toy.api.request.error.NXToyErrorText;
import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.request.tools.net.NXToyNetwork;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * One platform server request. exec() runs it on the calling thread: onPreExec() adds the params
 * and headers (false: don't send; the request has answered the listener itself), the JSON of the
 * params goes out through the crypt and the network, and the decrypted response becomes the result
 * class, which onPostExec() hands to the listener. execAsync() does the same on a worker thread.
 * The session headers (npsn, nptoken, svcID, uuid, locale, country, os) go with every request; a
 * subclass may replace one with putHeader.
 */
public abstract class NXToyRequest implements NXToyNetwork.Listener {

    /**
     * A cached pool creates threads as needed and reuses idle ones. The threads are daemons, so
     * running requests don't keep the JVM from exiting.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "NXToyRequest");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected NXToySession toySession;

    protected NXToyRequestType type;

    protected NXToyRequestTools tools;

    protected NXToyRequestListener listener;

    private final Map<String, Object> params = new HashMap<>();

    private final Map<String, String> headers = new HashMap<>();

    public NXToyRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        this.toySession = session;
        this.type = type;
        this.tools = tools;
    }

    /**
     * This is the default result type for requests that don't override it. Both onComplete and
     * onError build their results from this class.
     */
    protected Class getResultClass() {
        return NXToyResult.class;
    }

    /**
     * By default nothing is added and the request is sent.
     */
    public boolean onPreExec() {
        return true;
    }

    /**
     * Localizes the result's text for the current locale before the listener sees it. Subclasses
     * override this to update the session and then call super.
     */
    protected void onPostExec(NXToyResult result) {
        NXToyErrorText.convertLocalizedText(tools.getPlatformInfo().getLocale().getLocaleCode(), result);
        // With no listener set, the result is simply dropped.
        if (listener != null) {
            listener.onComplete(result);
        }
    }

    public void setListener(NXToyRequestListener listener) {
        this.listener = listener;
    }

    public NXToyRequestListener getListener() {
        return listener;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    public void putHeader(String name, String value) {
        headers.put(name, value);
    }

    public void exec() {
        // Clearing first keeps values from an earlier exec() on the same object from being sent
        // again. The session headers are set before onPreExec(), so a putHeader there with the
        // same name replaces them.
        params.clear();
        headers.clear();
        putHeader("npsn", String.valueOf(toySession.getNpsn()));
        putHeader("nptoken", toySession.getNptoken());
        putHeader("svcID", toySession.getServiceId());
        putHeader("uuid", tools.getPlatformInfo().getUuid());
        putHeader("locale", tools.getPlatformInfo().getLocale().getLocaleCode());
        putHeader("country", tools.getPlatformInfo().getCountry().getCountryCode());
        putHeader("os", tools.getPlatformInfo().getOS());

        // When this is false nothing is sent, and the base class doesn't call the listener for
        // this run.
        if (!onPreExec()) {
            return;
        }

        byte[] body;
        try {
            // The params are turned into JSON, encoded as UTF-8 and then encrypted. A failure in
            // any of these steps is reported as error 10001 through onError, so the listener still
            // gets a result.
            body = tools.getCrypt().encrypt(NXJsonUtil.toJsonString(params).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            onError(10001, e.toString());
            return;
        }
        // Passes this object as the network listener, so its onComplete and onError below handle
        // the reply.
        tools.getNetwork().send(headers, body, this);
    }

    public void execAsync() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                exec();
            }
        });
    }

    @Override
    public void onComplete(byte[] data) {
        NXToyResult result;
        try {
            // The response is decrypted first and then built as getResultClass(). If either step
            // throws, the request type is logged and a base result is built with errorCode 10002
            // and the exception text.
            result = tools.getResultMaker().makeResult(getResultClass(), tools.getCrypt().decrypt(data));
        } catch (Exception e) {
            NXLog.error(type + " response " + e);
            result = tools.getResultMaker().makeBaseResult(getResultClass());
            result.errorCode = 10002;
            result.errorDetail = e.toString();
        }
        onPostExec(result);
    }

    @Override
    public void onError(int errorCode, String errorDetail) {
        // Network errors and the encryption failure in exec() both end up here, as a result from
        // makeBaseResult that carries only the code and the detail.
        NXToyResult result = tools.getResultMaker().makeBaseResult(getResultClass());
        result.errorCode = errorCode;
        result.errorDetail = errorDetail;
        onPostExec(result);
    }
}
