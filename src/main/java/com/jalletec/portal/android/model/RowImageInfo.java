/*
 * Holds the layout state of one row of web images: the row's order, its image views, the NewsItem
 * entries they show, and two element counts. It only stores these values. Nothing checks that the
 * counts match the list sizes.
 */
package com.jalletec.portal.android.model;

import com.jalletec.portal.android.widget.webimage.image.WebImageView;

import java.util.List;

public class RowImageInfo {

	private int mOrder;
	private List<WebImageView> mImageViews;
	private int mElemCount;
	/**
	 * Stored as given and never computed here. The caller decides what the running total counts.
	 */
	private int mAccumulatedElements;
	private List<NewsItem> mImages;
	
	public List<WebImageView> getImageViews() {
		return mImageViews;
	}
	public void setImageViews(List<WebImageView> imageViews) {
		this.mImageViews = imageViews;
	}
	public int getOrder() {
		return mOrder;
	}
	public void setOrder(int order) {
		this.mOrder = order;
	}
	public int getElemCount() {
		return mElemCount;
	}
	public void setElemCount(int elemCount) {
		this.mElemCount = elemCount;
	}
	public int getAccumulatedElements() {
		return mAccumulatedElements;
	}
	public void setAccumulatedElements(int accumulatedElements) {
		this.mAccumulatedElements = accumulatedElements;
	}
	public List<NewsItem> getImages() {
		return mImages;
	}
	public void setImages(List<NewsItem> images) {
		this.mImages = images;
	}
	
}
