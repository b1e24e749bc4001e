/*
 * Stand-in for the device's Google Play billing service (In-app Billing v3), which the app and
 * the billing library bind with the action com.android.vending.billing.InAppBillingService.BIND
 * of the package com.android.vending. Billing services are not rebuilt: billing is supported, each
 * known product asked for is listed, nothing is owned, and a purchase opens PurchaseActivity,
 * whose answer is unpaid.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {

    private static final int OK = 0, ITEM_NOT_OWNED = 8;

    /** The app's products: name and price in US dollar micros. */
    private static final Map<String, Object[]> PRODUCTS = new HashMap<>();

    static {
        product("credits.40", "40 Credits", 990000);
        product("credits.90", "90 Credits", 1990000);
        product("credits.200", "200 Credits", 3990000);
        product("credits.800", "800 Credits", 14990000);
        product("credits.2000", "2000 Credits", 29990000);
        product("credits.999", "Monthly Credits", 9990000);
        product("credits.1999", "Monthly Credits Plus", 19990000);
        product("noads.1month", "No Ads for 1 Month", 1990000);
        product("noads.3months", "No Ads for 3 Months", 4990000);
    }

    private static void product(String id, String name, long micros) {
        PRODUCTS.put("com.ixsarex.getmerated." + id, new Object[] { name, micros });
    }

    private final Context context;

    public InAppBillingService(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException {
        CharSequence app = context.getApplicationInfo().loadLabel(context.getPackageManager());
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
                Object[] product = PRODUCTS.get(id);
                if (product != null) {
                    long micros = (Long) product[1];
                    details.add(new JSONObject().put("productId", id).put("type", type)
                            .put("title", product[0] + " (" + app + ")").put("description", product[0])
                            .put("price", String.format(Locale.US, "$%.2f", micros / 1e6))
                            .put("price_amount_micros", micros).put("price_currency_code", "USD").toString());
                }
            }
        } catch (JSONException e) {
            throw new RemoteException(e.getMessage());
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                new Intent(context, PurchaseActivity.class), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return isBillingSupported(apiVersion, packageName, type);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
            String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
            String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
            Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return isBillingSupported(apiVersion, packageName, type);
    }
}
