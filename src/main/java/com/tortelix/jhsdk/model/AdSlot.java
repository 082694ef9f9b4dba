/*
 * Holds one weight_data entry of a slot answer. BannerManager reads the ad network's app and slot
 * ids to build the UnionBannerView, the weight for the random pick, and the width and height for
 * the banner frame; the other fields are written through setters and have no getter.
 */
package com.tortelix.jhsdk.model;

/**
 * One ad slot of weight_data: the ad network's ids, its weight and its size in dp.
 */
public class AdSlot {

	private String mark;
	private String unionAppId;
	private String unionSlotId;
	/**
	 * Relative share in pickSlot: weight 2 out of a total of 10 is picked one time in five; 0
	 * means never.
	 */
	private int weight;
	private int unionId;
	private int dt;
	private int template;
	/**
	 * In dp, like height; ScreenUtils.dpToPx turns both into pixels for the frame's layout params.
	 */
	private int width;
	private int height;
	private int appList;
	private String unionAppName;
	private String otherKey;
	private String appId;
	private String appKey;
	private String slotKey;

	public void setMark(final String mark) {
		this.mark = mark;
	}

	public String getUnionAppId() {
		return unionAppId;
	}

	public void setUnionAppId(final String unionAppId) {
		this.unionAppId = unionAppId;
	}

	public String getUnionSlotId() {
		return unionSlotId;
	}

	public void setUnionSlotId(final String unionSlotId) {
		this.unionSlotId = unionSlotId;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(final int weight) {
		this.weight = weight;
	}

	public void setUnionId(final int unionId) {
		this.unionId = unionId;
	}

	public void setDt(final int dt) {
		this.dt = dt;
	}

	public void setTemplate(final int template) {
		this.template = template;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(final int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(final int height) {
		this.height = height;
	}

	public void setAppList(final int appList) {
		this.appList = appList;
	}

	public void setUnionAppName(final String unionAppName) {
		this.unionAppName = unionAppName;
	}

	public void setOtherKey(final String otherKey) {
		this.otherKey = otherKey;
	}

	public void setAppId(final String appId) {
		this.appId = appId;
	}

	public void setAppKey(final String appKey) {
		this.appKey = appKey;
	}

	public void setSlotKey(final String slotKey) {
		this.slotKey = slotKey;
	}
}
