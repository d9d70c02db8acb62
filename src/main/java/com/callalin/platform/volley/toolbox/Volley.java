package com.callalin.platform.volley.toolbox;

import android.content.Context;

import com.callalin.platform.volley.RequestQueue;

public class Volley {

  /** Creates a request queue; it is ready to take requests at once. */
  public static RequestQueue newRequestQueue(Context context) {
    return new RequestQueue();
  }
}
