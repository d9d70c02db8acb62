// Stand-in for the LEGO ID sign-in SDK's connection errors (the SDK's core is not in the tree).
package com.alnolin.android.sdk.core;

public enum ConnectionErrors {
    HttpConnectionTimeout,
    SocketTimeout,
    ResponseError
}
