/*
 * String keys for statistics events (page views, clicks, app start, and mail, login, attachment
 * and account status) held as static fields, plus nested interfaces that declare no members. The
 * event fields are not final, so any code can reassign them; only DEFAULT_TAG is a constant.
 */
package com.velberia.mailstat;

public abstract class EventId {
	
	 public static String emptyString = "";

	 /** The tag of a folder selection opened from no named place. */
	 public static final String DEFAULT_TAG = "";
	     
	 public static String pageView     = "page_view";
	 
	 public static String pageClick    = "page_click";
	 
	 public static String appStart     = "app_start";
	 
	 public static String mailStatus   = "mail_status";
	 
	 public static String setAccount   = "set_account";

	 public static String loginStatus  = "login_status";

	 public static String attStatus    = "att_status";

	 public static String mailType     = "mail_type";
	 
	 public interface URL {
	 }

	 public interface MODE {
	 }
	
	 public interface REFERER {
	 }
	 
	 public interface BUTTON {
	 }
	 
	 public interface START {
	 }
	 
	 public interface LOGIN_STATU {
	 }
	 
	public interface FAIL_REASON {
	 }
	 
	 public interface APPLICATION {
	 }
	 
	public interface STATUS {
	 }

	 public interface PUBLIC_CUSTOM_EVENT {

	 }
	
	 public interface OTHER_EXCEPTION_TYPE {
	 }
	 
	 public interface RESET_PASSWORD {
	 }

}
