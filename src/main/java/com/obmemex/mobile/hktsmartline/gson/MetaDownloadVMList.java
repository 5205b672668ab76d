/*
 * Declares a generic class with no fields or methods of its own.
 */
package com.obmemex.mobile.hktsmartline.gson;

public class MetaDownloadVMList<T> {
}
