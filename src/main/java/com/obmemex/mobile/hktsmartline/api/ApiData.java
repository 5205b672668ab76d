/*
 * Pairs an arbitrary content object with a header string in public fields.
 */
package com.obmemex.mobile.hktsmartline.api;

public class ApiData {

    public Object Content;
    public String Header;
}
