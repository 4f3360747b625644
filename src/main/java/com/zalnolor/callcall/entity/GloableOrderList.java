/*
 * Caches two order lists in static fields, one for all orders and one for recent ones, and offers
 * lookup, replacement, removal, status updates and status counts on each. The two lists are
 * independent: changing an order in one leaves the other untouched unless both hold the same
 * OrderInfo object. instance() lazily creates a single object, but every other method is static
 * and works on the shared lists directly.
 */
package com.zalnolor.callcall.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存订单列表
 *
 */
public class GloableOrderList {
	private static GloableOrderList mySelf = null;
	private static List<OrderInfo> mAllOrderList = new ArrayList<OrderInfo>();
	private static List<OrderInfo> mRecentOrderList = new ArrayList<OrderInfo>();
	
	public static GloableOrderList instance() {
		if (mySelf == null) {
			mySelf = new GloableOrderList();
		}
		return mySelf;
	}
	
	public static List<OrderInfo> getAllOrderList() {
		return mAllOrderList;
	}
	public static List<OrderInfo> getRecentOrderList() {
		return mRecentOrderList;
	}
	
	/**
	 * Keeps the caller's list itself, so later edits made through this class change that list, and
	 * the caller's own changes show up here.
	 */
	public static void setAllOrderList(List<OrderInfo> orderList) {
		mAllOrderList = orderList;
	}
	public static void setRecentOrderList(List<OrderInfo> orderList) {
		mRecentOrderList = orderList;
	}
	
	/**
	 * Replaces the element at position, which must lie in 0..size-1; otherwise List.set throws
	 * IndexOutOfBoundsException.
	 */
	public static void setAllOrderListAt(int position, OrderInfo ordInfo) {
		mAllOrderList.set(position, ordInfo);
	}
	
	public static void setRecentOrderListAt(int position, OrderInfo ordInfo) {
		mRecentOrderList.set(position, ordInfo);
	}
	
	public static void clearAllOrderList() {
		mAllOrderList.clear();
	}
	
	public static void clearRecentOrderList() {
		mRecentOrderList.clear();
	}
	
	/**
	 * Removes by index (the int overload) and shifts later entries down by one, so any index found
	 * earlier by a containOrderInfo search may no longer point at the same order.
	 */
	public static void removeAllOrderListAt(int position) {
		mAllOrderList.remove(position);
	}
	
	public static void removeRecentOrderListAt(int position) {
		mRecentOrderList.remove(position);
	}
	
	/**
	 * Linear search that returns the index of the first entry whose order id equals ordId, or -1
	 * if there is none; for example, ids [A, B, B] with ordId B give 1. Each entry's order id must
	 * be non-null, because equals is called on it.
	 */
	public static int containOrderInfoInAllOrderList(String ordId) {
		int index = -1;
		for (int i = 0; i < mAllOrderList.size(); i++) {
			if (mAllOrderList.get(i).getOId().equals(ordId)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	public static int containOrderInfoInRecentOrderList(String ordId) {
		int index = -1;
		for (int i = 0; i < mRecentOrderList.size(); i++) {
			if (mRecentOrderList.get(i).getOId().equals(ordId)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Unlike the index search, this sets the status on every matching entry, not only the first;
	 * with ids [A, B, B] both B entries change.
	 */
	public static void updateOrderStatusInAllOrderList(String ordId, String status) {
		for (OrderInfo ord : mAllOrderList) {
			if (ord.getOId().equals(ordId)) {
				ord.setStatus(status);
			}
		}
	}
	
	public static void updateOrderStatusInRecentOrderList(String ordId, String status) {
		for (OrderInfo ord : mRecentOrderList) {
			if (ord.getOId().equals(ordId)) {
				ord.setStatus(status);
			}
		}
	}
	
	/**
	 * Counts the entries whose status equals the argument; for example, statuses [x, y, x] counted
	 * for x give 2. Each entry's status must be non-null, because equals is called on it.
	 */
	public static int getOrdNumInAllOrderList(String status) {
		int num = 0;
		for (OrderInfo ord : mAllOrderList) {
			if (ord.getStatus().equals(status)) {
				num ++;
			}
		}
		return num;
	}
	
	public static int getOrdNumInRecentOrderList(String status) {
		int num = 0;
		for (OrderInfo ord : mRecentOrderList) {
			if (ord.getStatus().equals(status)) {
				num ++;
			}
		}
		return num;
	}
}
