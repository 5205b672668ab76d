/*
 * Holds three public string fields, Id, From and Received, with no behavior.
 */
package com.obmemex.mobile.hktsmartline.gson;

public class MetaDownloadVM {
	public String Id;
	public String From;
	public String Received;

}
