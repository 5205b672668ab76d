/*
 * Declares an empty class whose only member is a no-argument constructor.
 */
package com.obmemex.mobile.hktsmartline.base;

public class renewSipPwd {

	public renewSipPwd (){
	}
}
