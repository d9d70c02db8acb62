package kr.co.callalin.mdev.android.web;

/**
 * Runs when a web page opens a URL of a registered scheme; data is the URL's query.
 */
public interface NXPWebSchemeActionListener {
    void actionPerformed(String scheme, String data);
}
