/*
 * Response that carries a user's profile in data, along with msg and success. The wrapper's fields
 * are private and exposed only through getters, while the fields of User are public.
 */
package com.evvazo.longzhidui.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

	private String	          msg;
	private boolean	          success;
	private User		          data;

	public String getMsg() {
		return msg;
	}

	public User getData() {
		return data;
	}

	public boolean getSuccess() {
		return success;
	}

	public class User implements Serializable {

		public String	integralNum;
		public int	    isSign;
		public String	longNumber;
		public String	minImgPath;
		public String	mobilePhone;
		public String	nickName;
		public String	personality;
	}

}
