/*
 * Wraps one data-type string, fixed when the object is constructed.
 */
package com.obmemex.mobile.hktsmartline.model;

public class MetaSwitchApiToJson {

    private String dataType;

    public MetaSwitchApiToJson (String dataType, int magicNumber, boolean sth) {
        this.dataType = dataType;
    }
}
