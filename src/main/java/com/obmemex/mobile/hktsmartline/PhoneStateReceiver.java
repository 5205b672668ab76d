/*
 * Concrete, publicly constructible form of AbstractPhoneStateReceiver; all behavior comes from the
 * base class.
 */
package com.obmemex.mobile.hktsmartline;

import com.obmemex.mobile.hktsmartline.service.AbstractPhoneStateReceiver;

public class PhoneStateReceiver extends AbstractPhoneStateReceiver {
    public PhoneStateReceiver() {
        super();
    }
}
