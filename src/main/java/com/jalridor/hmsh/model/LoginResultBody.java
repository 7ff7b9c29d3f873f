/*
 * Holds the nested part of a login outcome: a theme path, a session id, a LoginUser, an AppHeader,
 * a password-set flag, a vari string and an action flag. Each private field is reached through a
 * getter and setter. The inner LoginUser class keeps the user's id, names, icons and contact
 * strings the same way.
 */
package com.jalridor.hmsh.model;

public class LoginResultBody {
	//themepath:string session_id:string user:object native_header:object vari:string
	//isActionRuned:true

	private String themepath;
	private String session_id;
	private LoginUser user;
	private AppHeader native_header;
	/**
	 * A Boolean, so getIsSetPassword returns null when it was never set. Unboxing that straight
	 * into a boolean would throw NullPointerException.
	 */
	private Boolean isSetPassword;
    private String vari;
    private Boolean isActionRuned;

	public Boolean getIsSetPassword() {
		return isSetPassword;
	}

	public void setIsSetPassword(Boolean setPassword) {
		isSetPassword = setPassword;
	}

	public String getThemepath() {
		return themepath;
	}

	public void setThemepath(String themepath) {
		this.themepath = themepath;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getVari() {
		return vari;
	}

	public void setVari(String vari) {
		this.vari = vari;
	}

	/**
	 * Returns a Boolean that may be null. LoginResult's primitive flag of the same name reads
	 * false when unset.
	 */
	public Boolean getIsActionRuned() {
		return isActionRuned;
	}

	public void setIsActionRuned(Boolean isActionRuned) {
		this.isActionRuned = isActionRuned;
	}

	public AppHeader getNative_header() {
		return native_header;
	}

	public void setNative_header(AppHeader native_header) {
		this.native_header = native_header;
	}

	/**
	 * Prints themepath, session_id, native_header, vari and isActionRuned. user and isSetPassword
	 * are left out.
	 */
	@Override
	public String toString() {
		return "LoginResultBody [themepath=" + themepath + ", session_id="
				+ session_id + ", native_header=" + native_header + ", vari="
				+ vari + ", isActionRuned=" + isActionRuned + "]";
	}

	public LoginUser getUser() {
		return user;
	}

	public void setUser(LoginUser user) {
		this.user = user;
	}

	/**
	 * Not static, so each LoginUser is bound to an enclosing LoginResultBody and is created as
	 * body.new LoginUser(). Its constructor takes that instance as a hidden argument.
	 */
	public class LoginUser {
		private String id_user;
		private String username;
		private String icon;
        private String bgIcon;
        private String publishedname;
        private String personalemail;
        private String mobilenum;

		public String getId_user() {
			return id_user;
		}

		public void setId_user(String id_user) {
			this.id_user = id_user;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

        public String getBgIcon() {
            return bgIcon;
        }

        public void setBgIcon(String bgIcon) {
            this.bgIcon = bgIcon;
        }

        public String getPublishedname() {
            return publishedname;
        }

        public void setPublishedname(String publishedname) {
            this.publishedname = publishedname;
        }

        public String getPersonalemail() {
            return personalemail;
        }

        public void setPersonalemail(String personalemail) {
            this.personalemail = personalemail;
        }

        public String getMobilenum() {
            return mobilenum;
        }

        public void setMobilenum(String mobilenum) {
            this.mobilenum = mobilenum;
        }
    }
}
