// Stand-in for the Play Store's billing service, which BillingProcessor binds to (action
// com.android.vending.billing.InAppBillingService.BIND, package com.android.vending); the start and the tests
// register it with Robolectric for that intent. It answers unpaid: it lists super.erase.pro with its price,
// owns nothing, and a purchase through it does not complete. Only a test's own call to markOwned makes the
// store report a product owned.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class PlayStoreBillingService extends IInAppBillingService.Stub
{
    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7;
    private final Set<String> owned = new LinkedHashSet<String>();

    public void markOwned(String sku)
    {
        owned.add(sku);
    }

    private static Bundle response(int code)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String json(Object... namesAndValues)
    {
        try
        {
            JSONObject json = new JSONObject();
            for (int i = 0; i < namesAndValues.length; i += 2)
                json.put((String) namesAndValues[i], namesAndValues[i + 1]);
            return json.toString();
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus)
    {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST"))
            if ("inapp".equals(type) && "super.erase.pro".equals(sku))
                details.add(json("productId", sku, "type", type, "title", "Super Erase Pro", "price", "$1.99",
                        "price_amount_micros", 1990000, "price_currency_code", "USD"));
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        // No payment can be made here: the buyer never pays, so the purchase ends as cancelled.
        return response(owned.contains(sku) ? ITEM_ALREADY_OWNED : USER_CANCELED);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        ArrayList<String> items = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
        if ("inapp".equals(type))
            for (String sku : owned)
            {
                items.add(sku);
                data.add(json("packageName", packageName, "productId", sku, "purchaseState", 0,
                        "purchaseTime", System.currentTimeMillis(), "purchaseToken", sku + ".token"));
                // Each signature is an empty string, unlike the Play Store, which returns a
                // signature for each purchase's data.
                signatures.add("");
            }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        // Consuming always fails here, unlike the Play Store, which consumes an owned purchase and
        // answers OK, so a product marked owned stays owned.
        return BILLING_UNAVAILABLE;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type)
    {
        return BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, java.util.List<String> oldSkus, String newSku, String type, String developerPayload)
    {
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams)
    {
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams)
    {
        return response(BILLING_UNAVAILABLE);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams)
    {
        return BILLING_UNAVAILABLE;
    }
}
