/*
 * Simple XML mapping for a google-transactions element. Its inline children become
 * GoogleTransaction objects and its type attribute is kept. findTransactionById returns the first
 * transaction whose product id equals the given id, or null if none does.
 */
package com.dalvatra.ibone;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="google-transactions")
public class GoogleTransactionList {
	
	@ElementList(required=false, name="google-transactions", type=GoogleTransaction.class, inline=true)
	private List<GoogleTransaction> transactions;
	
	@Attribute(name="type")
	private String type;
	
	public final GoogleTransaction findTransactionById(String id) {
		GoogleTransaction retVal = null;
		
		// Linear scan; if ids repeat, the earliest match wins.
		for(GoogleTransaction current: transactions) {
			if (current.getProductId().equals(id)) {
				retVal = current;
				break;
			}
		}
		
		return retVal;
	}
}
