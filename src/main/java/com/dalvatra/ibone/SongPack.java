/*
 * Maps a song-pack XML document, read by the Simple XML framework, to a title, optional pricing
 * and free flag, store product identifiers and a list of Song objects. Order id and purchase time
 * are not in the XML; they are set later through setters, and getPurchaseTime reports 0 until
 * then.
 */
package com.dalvatra.ibone;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="song-pack")
public class SongPack implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(name="title")
	private String title;

	/**
	 * Optional element; when it is absent the field keeps its Java default of 0.0, and a missing
	 * is-free element likewise leaves false.
	 */
	@Element(name="default-price-in-usd", required=false)
	private double defaultPriceInUSD;
	
	@Element(name="is-free", required=false)
	private boolean isFree;
	
	/**
	 * Each child of the songs element is parsed as a Song.
	 */
	@ElementList(name="songs", type=Song.class)
	private List songs;
	
	private Long id;
	private String orderId;
	private Long pAt;

	@Element(name="itunes-product-identifier")
	private String itunesProductIdentifier;
	
	@Element(name="google-product-identifier", required=false)
	private String googleProductIdentifier;
	
	public final String getItunesProductIdentifier() {
		return itunesProductIdentifier;
	}
	
	public final void setPurchaseTime(Long pt) {
		pAt = pt;
	}
	
	public final void setOrderId(String theOrderId) {
		orderId = theOrderId;
	}

	public final boolean isFree() {
		return isFree;
	}

	public final double getDefaultPriceInUSD() {
		return defaultPriceInUSD;
	}
	
	public final Long getPurchaseTime() {
		// Returns a new Long of 0 instead of null while no purchase time has been set.
		return (pAt != null) ? pAt : new Long(0L);
	}

	public final String getOrderId() {
		return orderId;
	}
	
	public final String getTitle() {
		return title;
	}
	
	public final List getSongs() {
		return songs;
	}
}
