/*
 * Maps a google-transaction XML element with Simple XML. It holds a required product identifier
 * and an optional original-transacted-at value, exposed through a getter and a presence test.
 */
package com.dalvatra.ibone;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "google-transaction")
public final class GoogleTransaction {
	@Element(name = "google-product-identifier")
	private String productId;
	@Element(name = "original-transacted-at", required = false)
	private long transactedAt;

	public final String getProductId() {
		return productId;
	}

	/**
	 * When the optional element is absent, the long keeps its default of 0, so 0 is read as
	 * missing.
	 */
	public final boolean hasTransactedAt() {
		if (transactedAt != 0)
			return true;
		return false;
	}
}
