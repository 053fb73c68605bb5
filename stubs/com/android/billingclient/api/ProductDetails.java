package com.android.billingclient.api;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for Play Billing's product details, made by the stand-in BillingClient from its catalog:
 * a one-time product has one price, a subscription one offer with one pricing phase at that price.
 * The price is formatted for the device's locale.
 */
public class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTime;
    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String productId, String productType, BigDecimal price, String currencyCode) {
        this.productId = productId;
        this.productType = productType;
        boolean subs = BillingClient.ProductType.SUBS.equals(productType);
        oneTime = subs ? null : new OneTimePurchaseOfferDetails(price, currencyCode);
        offers = subs ? List.of(new SubscriptionOfferDetails(new PricingPhase(price, currencyCode))) : null;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTime;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    static class Price {
        private final long priceAmountMicros;
        private final String formattedPrice;
        private final String priceCurrencyCode;

        Price(BigDecimal price, String currencyCode) {
            // The micros value is derived from the catalog price here (1.99 gives 1990000, and
            // more than six decimals throw ArithmeticException), whereas Play Billing reports the
            // store's own value.
            priceAmountMicros = price.movePointRight(6).longValueExact();
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setCurrency(Currency.getInstance(currencyCode));
            formattedPrice = format.format(price);
            priceCurrencyCode = currencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public static class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(BigDecimal price, String currencyCode) {
            super(price, currencyCode);
        }
    }

    public static class PricingPhase extends Price {
        PricingPhase(BigDecimal price, String currencyCode) {
            super(price, currencyCode);
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static class SubscriptionOfferDetails {
        private final PricingPhases pricingPhases;

        /**
         * Each offer here has one phase and no base plan id, offer token or billing period, which
         * Play Billing's offers carry.
         */
        SubscriptionOfferDetails(PricingPhase phase) {
            pricingPhases = new PricingPhases(List.of(phase));
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }
}
