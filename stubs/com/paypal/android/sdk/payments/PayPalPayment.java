// Stand-in for the PayPal SDK's PayPalPayment: the payment handed to PaymentActivity (a Parcelable).
package com.paypal.android.sdk.payments;

import java.math.BigDecimal;

import android.os.Parcel;
import android.os.Parcelable;

public class PayPalPayment implements Parcelable {
    private final BigDecimal amount;
    private final String currency, description, intent;
    private PayPalPaymentDetails details;
    private PayPalItem[] items;

    public PayPalPayment(BigDecimal amount, String currency, String description, String intent) {
        this.amount = amount;
        this.currency = currency;
        this.description = description;
        this.intent = intent;
    }

    public PayPalPayment paymentDetails(PayPalPaymentDetails details) {
        this.details = details;
        return this;
    }

    public PayPalPayment items(PayPalItem[] items) {
        this.items = items;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // One Serializable array holds every field, so details and items are Serializable here,
        // not Parcelable as in the library.
        out.writeSerializable(new Object[] { amount, currency, description, intent, details, items });
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        @Override
        public PayPalPayment createFromParcel(Parcel in) {
            Object[] o = (Object[]) in.readSerializable();
            return new PayPalPayment((BigDecimal) o[0], (String) o[1], (String) o[2], (String) o[3])
                    .paymentDetails((PayPalPaymentDetails) o[4]).items((PayPalItem[]) o[5]);
        }

        @Override
        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };
}
