/*
 * Holds four login values (pid, uid, email, role) whose setters replace the stored value outright,
 * unlike the appending setters in the neighbouring models. Each setter logs its argument under
 * OneComm before storing it, but only when Constants.release is false.
 */
package com.obmemex.mobile.hktsmartline.model;

import android.util.Log;

import com.obmemex.mobile.hktsmartline.util.Constants;

public class LoginInfo extends CommonXmlResult {

	/**
	 * All four start null and stay null until their setter runs.
	 */
	private String pid;
	private String uid;
	private String email;
	private String role;

	/**
	 * @return the pid
	 */
	public String getPid() {
		return pid;
	}

	/**
	 * @param pid
	 *            the pid to set
	 */
	public void setPid(String pid) {
		if (!Constants.release)
			Log.d("OneComm", "-----------Pid---------" + pid);
		this.pid = pid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		if (!Constants.release)
			Log.d("OneComm", "-----------Uid---------" + uid);
		this.uid = uid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		if (!Constants.release)
			Log.d("OneComm", "-----------Email---------" + email);
		this.email = email;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		if (!Constants.release)
			Log.d("OneComm", "-----------Role---------" + role);
		this.role = role;
	}
	
}
