/*
 * Applies billing callbacks to the song pack screen. A new purchase marks the screen for saving,
 * gives the matching pack a generated purchase time and the order id, and starts its download, or
 * resets the buy button when no pack matches. A restored purchase updates the matching pack at
 * once if packs are loaded; otherwise it is queued in pendingPurchases. The other callbacks write
 * status lines, reset the buy button after a failed or cancelled request, mark a successful
 * restore in the activity's preferences and ask for a restore when billing is supported.
 */
package com.dalvatra.ibone;

import android.content.SharedPreferences;
import android.os.Handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

 final class SongPackPurchaseObserver extends PurchaseObserver
{
  private SongbookSongPacksActivity activity;
  
  public SongPackPurchaseObserver(SongbookSongPacksActivity activity, Handler handler)
  {
    super(activity, handler);
    this.activity = activity;
  }
  
  @Override
  public final void onPurchaseStateChanged(Consts.PurchaseState purchaseState, String itemId, String notificationId, boolean restored, String orderId)
  {
    String message = "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState;
    // When a notification id is present, the status line shows it on a new, tab-indented line
    // after the state.
    if (notificationId == null) {
		   SongbookSongPacksActivity.formatLabeledLine(itemId, purchaseState.toString());
		 } else {
		   SongbookSongPacksActivity.formatLabeledLine(itemId, purchaseState + "\n\t" + notificationId);
		}
    
    // New purchases are handled here and return, so the restore branch below never sees them.
    if ((purchaseState == Consts.PurchaseState.PURCHASED) && (!restored)) {
    	this.activity.needsSave = true;
    	
        boolean found = false;
        // Stops at the first pack whose product id equals itemId.
        Iterator loopPacks = this.activity.songPacks.iterator();
        for (;;)
        {
        	if (!loopPacks.hasNext()) break;
        	SongPack sp = (SongPack) loopPacks.next();
            if (sp.getItunesProductIdentifier().equals(itemId)) {
            	// found product!
        		found = true;
            
                // generate random time
            	Random generator = new Random();
                int randTime = generator.nextInt(100);
            	// randTime is 0 to 99, so the time takes one of 100 values an hour apart; the
            	// largest, 99 * 3600 + 1235865600 = 1236222000, still fits in an int.
            	Long purchaseTime = Long.valueOf(randTime*3600+1235865600);
                
                sp.setPurchaseTime(purchaseTime);
                sp.setOrderId(orderId);
                
                SongbookSongPacksActivity.startPackDownload(this.activity, sp);
                break;
            }
        }
        // Without a matching pack no download starts, so the buy button is offered again.
        if (!found)
            this.activity.resetBuyButton();
        return;
    }

    // in-app billing
	if ((purchaseState == Consts.PurchaseState.PURCHASED) && (restored) ) 
	{
		this.activity.purchasesChanged = true;
       	// Before the packs are loaded there is no pack to update, so the data is kept in
       	// pendingPurchases instead.
       	if (this.activity.songPacksLoaded) {
       		// restore purchase db && update UI
       		 Iterator packIterator = this.activity.songPacks.iterator();
         	for (;;)
         	{
         		if (!packIterator.hasNext()) break;
         		SongPack sp = (SongPack) packIterator.next();
             	if (sp.getItunesProductIdentifier().equals(itemId)) {
                 	// generate random time
                 	Random generator = new Random();
                     int randTime = generator.nextInt(100);
                 	Long purchaseTime = Long.valueOf(randTime*3600+1235865600);  
             		
             		sp.setPurchaseTime(purchaseTime);
                	sp.setOrderId(orderId);
                     break;
             	}
         	}
       	} else {
            // generate random time
        	Random generator = new Random();
            int randTime = generator.nextInt(100);
        	Long purchaseTime = Long.valueOf(randTime*3600+1235865600);  
            
            // item id, pTime(long), order id
	    	java.util.Map<String, Object> songPackObject = new HashMap<String, Object>();
	    	songPackObject.put("itemId", itemId);
	    	songPackObject.put("pTime", purchaseTime);
	    	songPackObject.put("odId", orderId);
	    	
	    	this.activity.pendingPurchases.add(songPackObject);
       	}
	}
  }

  @Override
  public final void onRestoreTransactions(Consts.ResponseCode responseCode)
  {
    // Only a successful restore sets db_initialized; getPreferences(0) is the activity's private
    // preferences, and commit writes them synchronously.
    if (responseCode == Consts.ResponseCode.RESULT_OK)
    {
      SharedPreferences.Editor editor = activity.getPreferences(0).edit();
      editor.putBoolean("db_initialized", true);
      editor.commit();
    }
    else
    {
      String message = "RestoreTransactions error: " + responseCode;
    }
  }
  
  @Override
  public final void onRequestPurchaseResponse(RequestPurchaseTask request, Consts.ResponseCode responseCode)
  {
    String message = new StringBuilder(String.valueOf(request.itemId)).append(": ").append(responseCode).toString();
    // Cancelled and failed requests both reset the buy button and differ only in the status text.
    if (responseCode == Consts.ResponseCode.RESULT_OK)
    	SongbookSongPacksActivity.formatLabeledLine(request.itemId, "sending purchase request");
    else {
		 if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
		   // purchase dialog dismissed; needs to present buy button
		   SongbookSongPacksActivity.formatLabeledLine(request.itemId, "dismissed purchase dialog");
		   activity.resetBuyButton();
		} else {
		   SongbookSongPacksActivity.formatLabeledLine(request.itemId, "request purchase returned " + responseCode);
		   // error message; needs to present buy button
		   activity.resetBuyButton();
		}
    }
  }
  
  @Override
  public final void onCheckBillingSupported(boolean supported)
  {
    String message = "supported: " + supported;
    if (supported)
    SongbookSongPacksActivity.restoreTransactionsIfNeeded(this.activity);

  }
}
