/*
 * Carries a menu panel reply: a success flag, a message and a list of LeftMenu tabs, each holding
 * its own list of Widget entries, so the data nests as response, then tab, then widget. Every
 * value below the flag is a String, including ones whose names suggest sizes, positions or flags,
 * so callers convert them themselves. Widget and LeftMenu are inner, non-static classes. Creating
 * one therefore needs an existing LeftMainMenuPanelResponse, as in response.new LeftMenu(), and
 * each instance keeps a reference to that outer object.
 */
package com.jalridor.hmsh.entity;

import java.util.List;

public class LeftMainMenuPanelResponse {
	
	/**
	 * Stays false until setSuccess runs; bean introspection names this property success because of
	 * the is/set pair.
	 */
	private boolean isSuccess; 
	private String message;
	private List<LeftMenu> menu; 
	
	public boolean isSuccess() {
		return isSuccess;
	}
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	public List<LeftMenu> getMenu() {
		return menu;
	}
	/**
	 * Stores the given list reference as is; a null list is accepted and later returned by
	 * getMenu.
	 */
	public void setMenu(List<LeftMenu> menu) {
		this.menu = menu;
	}
	
	/**
	 * Every field has a matching getter and setter and nothing else, so no value is checked or
	 * converted on the way in or out.
	 */
	public class Widget{
		private String wfemltableid;
    	private String clickedrelativeurl;
    	private String widgettitle;
    	/**
    	 * maxstatus, isinvisible, canmax and deleted are Strings, not booleans, so tests on them
    	 * must compare text, and calling equals on one that is still null throws
    	 * NullPointerException.
    	 */
    	private String maxstatus;
    	/**
    	 * Row, column and span values are also text and must be parsed before any arithmetic.
    	 */
    	private String mwidgetcol;
    	private String mwidgetrow;
    	private String isinvisible;
    	private String widgetname;
    	private String relativeurl;
    	private String absoluteurl;
    	private String widgettypeid;
    	private String rappid;
    	private String rformdocid;
    	private String widspanrow;
    	private String widspancol;
    	private String canmax;
    	private String deleted;
    	private String widgetid;
    	private String widgetactiveeffect;
    	
		public String getClickedrelativeurl() {
			return clickedrelativeurl;
		}
		public void setClickedrelativeurl(String clickedrelativeurl) {
			this.clickedrelativeurl = clickedrelativeurl;
		}
		public String getDeleted() {
			return deleted;
		}
		public void setDeleted(String deleted) {
			this.deleted = deleted;
		}
		public String getWidgetid() {
			return widgetid;
		}
		public void setWidgetid(String widgetid) {
			this.widgetid = widgetid;
		}
		public String getMaxstatus() {
			return maxstatus;
		}
		public void setMaxstatus(String maxstatus) {
			this.maxstatus = maxstatus;
		}
		public String getMwidgetrow() {
			return mwidgetrow;
		}
		public void setMwidgetrow(String mwidgetrow) {
			this.mwidgetrow = mwidgetrow;
		}
		public String getMwidgetcol() {
			return mwidgetcol;
		}
		public void setMwidgetcol(String mwidgetcol) {
			this.mwidgetcol = mwidgetcol;
		}
		public String getIsinvisible() {
			return isinvisible;
		}
		public void setIsinvisible(String isinvisible) {
			this.isinvisible = isinvisible;
		}
		public String getWidgetname() {
			return widgetname;
		}
		public void setWidgetname(String widgetname) {
			this.widgetname = widgetname;
		}
		public String getWidgettitle() {
			return widgettitle;
		}
		public void setWidgettitle(String widgettitle) {
			this.widgettitle = widgettitle;
		}
		public String getRelativeurl() {
			return relativeurl;
		}
		public void setRelativeurl(String relativeurl) {
			this.relativeurl = relativeurl;
		}
		public String getAbsoluteurl() {
			return absoluteurl;
		}
		public void setAbsoluteurl(String absoluteurl) {
			this.absoluteurl = absoluteurl;
		}
		public String getWfemltableid() {
			return wfemltableid;
		}
		public void setWfemltableid(String wfemltableid) {
			this.wfemltableid = wfemltableid;
		}
		public String getWidgettypeid() {
			return widgettypeid;
		}
		public void setWidgettypeid(String widgettypeid) {
			this.widgettypeid = widgettypeid;
		}
		public String getRappid() {
			return rappid;
		}
		public void setRappid(String rappid) {
			this.rappid = rappid;
		}
		public String getRformdocid() {
			return rformdocid;
		}
		public void setRformdocid(String rformdocid) {
			this.rformdocid = rformdocid;
		}
		public String getWidspanrow() {
			return widspanrow;
		}
		public void setWidspanrow(String widspanrow) {
			this.widspanrow = widspanrow;
		}
		public String getWidspancol() {
			return widspancol;
		}
		public void setWidspancol(String widspancol) {
			this.widspancol = widspancol;
		}
		public String getCanmax() {
			return canmax;
		}
		public void setCanmax(String canmax) {
			this.canmax = canmax;
		}
		public String getWidgetactiveeffect() {
			return widgetactiveeffect;
		}
		public void setWidgetactiveeffect(String widgetactiveeffect) {
			this.widgetactiveeffect = widgetactiveeffect;
		}
		
	}
	
	/**
	 * Besides its widgets list, a LeftMenu has its own widgetid String, separate from the widgetid
	 * inside each Widget; nothing here links the two.
	 */
	public class LeftMenu{
		private String tabid;
		private String tabtypeid;
		private String tabname;
		/**
		 * tabsortorder is a String, so sorting on it directly compares text, where "10" comes
		 * before "9"; parse it to order tabs numerically.
		 */
		private String tabsortorder;
		/**
		 * isDefault is also text, not a boolean.
		 */
		private String isDefault;
		private String deleted;
		private String widgetid;
		private List<Widget> widgets;
		
		public String getTabid() {
			return tabid;
		}
		public void setTabid(String tabid) {
			this.tabid = tabid;
		}
		public String getTabtypeid() {
			return tabtypeid;
		}
		public void setTabtypeid(String tabtypeid) {
			this.tabtypeid = tabtypeid;
		}
		public String getTabname() {
			return tabname;
		}
		public void setTabname(String tabname) {
			this.tabname = tabname;
		}
		public String getTabsortorder() {
			return tabsortorder;
		}
		public void setTabsortorder(String tabsortorder) {
			this.tabsortorder = tabsortorder;
		}
		public String getIsDefault() {
			return isDefault;
		}
		public void setIsDefault(String isDefault) {
			this.isDefault = isDefault;
		}
		public String getDeleted() {
			return deleted;
		}
		public void setDeleted(String deleted) {
			this.deleted = deleted;
		}
		public String getWidgetid() {
			return widgetid;
		}
		public void setWidgetid(String widgetid) {
			this.widgetid = widgetid;
		}
		public List<Widget> getWidgets() {
			return widgets;
		}
		/**
		 * Keeps the caller's list itself, so changes made to it afterwards appear through
		 * getWidgets.
		 */
		public void setWidgets(List<Widget> widgets) {
			this.widgets = widgets;
		}
		
	}
	

}
