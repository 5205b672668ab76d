/*
 * Declares no members, so it carries only what CommonXmlResult provides.
 */
package com.obmemex.mobile.hktsmartline.model;

public class MetaSwitchEndpoint extends CommonXmlResult {
}
