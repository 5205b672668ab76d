/*
 * Mutable holder that pairs a codec name with its rate and key, all set by the constructor.
 */
package com.obmemex.mobile.hktsmartline.service;

public class Codec{
    public String codecName;
    public int rate;
    public int key;

    public Codec( String name, int rateParam, int keyParam){
        codecName = name;
        rate = rateParam;
        key = keyParam;
    }
}
