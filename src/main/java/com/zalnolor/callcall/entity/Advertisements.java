/*
 * Groups ad entries into splash, banner and waiting lists inside an AdList, alongside a status
 * code and an ad id. ad and AdList are inner (non-static) classes, so creating one needs an
 * enclosing Advertisements instance, as in outer.new ad().
 */
package com.zalnolor.callcall.entity;

import java.util.List;

public class Advertisements {
	public class ad{
		String pic;
		String link;
		String text;
		
		/**
		 * getPictureUrl and setPictureUrl read and write the pic field.
		 */
		public String getPictureUrl(){
			return pic;
		}
		public void setPictureUrl(String url){
			pic = url;
		}
		public String getLinkUrl(){
			return link;
		}
		public void setLinkUrl(String url){
			link = url;
		}
		public String getAdText(){
			return text;
		}
		public void setAdText(String txt){
			text = txt;
		}
	}
	public class AdList{
		List<ad> splash;
		List<ad> banner;
		List<ad> waiting;
		
		public List<ad> getSplashAds(){
			return splash;
		}
		public void setSplashAds(List<ad> ads){
			splash = ads;
		}
		public List<ad> getBannerAds(){
			return banner;
		}
		public void setBannerAds(List<ad> ads){
			banner = ads;
		}
		public List<ad> getWaitingAds(){
			return waiting;
		}
		public void setWaitingAds(List<ad> ads){
			waiting = ads;
		}
	}
	/**
	 * These fields are public, so they can be read or written directly as well as through the
	 * accessors.
	 */
	public int statusCode;
	public String adId;
	public AdList list;
	
	public int getStatusCode(){
		return statusCode;
	}
	public void setStatusCode(int code){
		statusCode = code;
	}
	public String getAdId(){
		return adId;
	}
	public void setAdId(String id){
		adId = id;
	}
	public AdList getAdList(){
		return list;
	}
	public void setAdList(AdList adList){
		list = adList;
	}
}
