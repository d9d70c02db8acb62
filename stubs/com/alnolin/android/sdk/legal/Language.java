// Stand-in for the LEGO ID sign-in SDK's language of the legal pages (not in the tree).
package com.alnolin.android.sdk.legal;

public enum Language {
    English
}
