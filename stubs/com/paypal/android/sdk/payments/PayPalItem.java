// Stand-in for the PayPal SDK's PayPalItem: one line of a payment (name, quantity, unit price, currency, SKU).
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable here; the library's PayPalItem is Parcelable.
 */
public class PayPalItem implements Serializable {
    private final String name, currency, sku;
    private final int quantity;
    private final BigDecimal price;

    public PayPalItem(String name, int quantity, BigDecimal price, String currency, String sku) {
        this.name = name;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.sku = sku;
    }

    /** The sum of price times quantity over the items. */
    public static BigDecimal getItemTotal(PayPalItem[] items) {
        BigDecimal total = BigDecimal.ZERO;
        for (PayPalItem i : items) total = total.add(i.price.multiply(BigDecimal.valueOf(i.quantity)));
        return total;
    }
}
