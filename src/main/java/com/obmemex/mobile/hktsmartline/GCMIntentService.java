/*
 * Declares an empty class with no fields or methods.
 */
package com.obmemex.mobile.hktsmartline;

public class GCMIntentService {
}
