package com.paytm.intentupi;

import com.paytm.intentupi.callbacks.SetPaytmUpiSdkListener;

/**
 * Holds the single listener shared by the SDK and its activity.
 */
public class SingletonClass {
  private static SingletonClass instance = null;
  private SetPaytmUpiSdkListener listener;

  // Create private constructor to avoid direct object instantiation
  private SingletonClass() {

  }

  /**
   * Synchronized so concurrent first calls still create only one instance.
   */
  public static synchronized SingletonClass getInstance() {
    if (instance == null) {
      instance = new SingletonClass();
    }
    // Else return the unique object
    return instance;
  }

  public SetPaytmUpiSdkListener getListener() {
    return listener;
  }

  /**
   * No null check here; the null check happens at validation.
   */
  public void setListener(SetPaytmUpiSdkListener listener) {
    this.listener = listener;
  }
}
