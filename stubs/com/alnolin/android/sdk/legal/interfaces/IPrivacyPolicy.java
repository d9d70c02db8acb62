// Stand-in for the LEGO ID sign-in SDK's IPrivacyPolicy observer (not in the tree).
package com.alnolin.android.sdk.legal.interfaces;

public interface IPrivacyPolicy {
}
