// Stand-in for the Adjust attribution SDK's event: a token with an optional revenue.
package com.adjust.sdk;

public class AdjustEvent {
    final String token;
    String revenue = "";

    public AdjustEvent(String token) {
        this.token = token;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = " revenue " + revenue + " " + currency;
    }
}
