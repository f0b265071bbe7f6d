/*
 * Receives the four callbacks of the billing interface e for PremiumChecker and adjusts ads,
 * messages and the owner's purchased flag. a(String, j) handles a purchase result, a(int,
 * Throwable) handles an error, b() handles the ready signal, and a() handles a restore by only
 * logging it.
 */
package com.fenvidor.media.gifmaker.util;

import com.b.a.a.a.e;
import com.b.a.a.a.g;
import com.b.a.a.a.h;
import com.b.a.a.a.j;
import com.fenvidor.media.gifmaker.GifApp;
import com.parse.la;

class PremiumListener implements e{
		final PremiumChecker owner;
		PremiumListener(PremiumChecker premiumChecker) {
			owner = premiumChecker;
		}

		@Override
		public void a(String productId, j details) {
			String signature = details.e.a;
			String data =  details.e.b;
			
			// When owner.billing.a(details) returns false, the purchase counts as failed: ads go
			// back on and the purchase state is never read.
			if (!owner.billing.a(details)) {
				owner.showMessage("  Sorry! Failed Purchase.  ");
				Logger.logDebug("CheckStatus","Purchased :  bp.isValid(details) false ");
				GifApp.setAdsEnabled(true);
				return;
			} 
			h pr = details.e.a();
			String orderId = pr.a;
			g isPurchased = pr.e;
			Logger.logDebug("CheckStatus","Purchased :  orderId " + orderId + " state " + isPurchased.name());
			if (isPurchased != null && isPurchased.equals(g.PurchasedSuccessfully)) {
				// Ads are disabled and the thank-you message is shown before the la record is
				// written, so an exception from that step is only logged and ads stay off.
				try {
					GifApp.setAdsEnabled(false);
					owner.showMessage(" Thank you for Purchase. ");
					Logger.logDebug("CheckStatus","Purchased : PurchasedSuccessfully ");
					la object = new la("Premium");
					object.b("orderId", orderId);
					object.b("purchaseState", 1);
					object.y();
				} catch (Exception e) {
					Logger.logErrorWithCause("CheckStatus", e, " Exception");
				}
			}
		}

		@Override
		public void a(int errorCode, Throwable error) {
			 Logger.logErrorWithCause("CheckStatus", error, "Purchased : onBillingError " + errorCode);
			 // billing error codes that mean the purchase failed
	         if (errorCode == 100
	        		 || errorCode == 102
	        		 || errorCode == 101
	        		 || errorCode == 103
	        		 || errorCode == 110
	        		 ) {
	        	 // Other codes are only logged, with no message.
	        	 owner.showMessage(" Sorry! Failed Purchase ");
	         }
		}

		@Override
		public void b() {
			Logger.logDebug("CheckStatus","Purchased : onBillingInitialized ");
	        // purchase() checks this flag, so buying is possible only after this call.
	        owner.purchased = true;
	        // When billing.f() returns false, the ad setting is left unchanged.
	        if(!owner.billing.f()){
	        	Logger.logDebug("CheckStatus","Purchased : loadOwnedPurchasesFromGoogle false ");
	        } else {
	        	final boolean b = owner.billing.a(PremiumChecker.PRODUCT_ID);
	        	GifApp.setAdsEnabled(!b);
	        }
		}

		@Override
		public void a() {
			Logger.logDebug("CheckStatus","Purchased : onPurchaseHistoryRestored ");

            // retrive information about purchased products
            for (Object productId : owner.billing.e()) {
            	Logger.logDebug("CheckStatus","Purchased Managed Product: " + productId);
            }
		
		}
		
	}
