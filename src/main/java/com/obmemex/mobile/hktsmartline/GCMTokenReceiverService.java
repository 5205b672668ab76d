/*
 * Declares an empty class with no fields, methods or explicit supertype.
 */
package com.obmemex.mobile.hktsmartline;

public class GCMTokenReceiverService  {

}
