/*
 * Holds the money side of a calculated order as Gson reads it from the server: the total and how
 * it splits between cash, bonus, bank card and cashless. Any field missing from the JSON stays 0
 * or false.
 */
package ru.zenrenix.taxophone.provider.order.model;

import com.google.gson.annotations.SerializedName;

/**
 * The bill of a calculated order: the sum and how it is paid.
 */
public class Bill {
    @SerializedName("sum")
    private double sum;
    @SerializedName("cash_sum")
    private double cashSum;
    @SerializedName("bonus_sum")
    private double bonusSum;
    @SerializedName("bank_card_sum")
    private double bankCardSum;
    @SerializedName("cashless")
    private boolean cashless;
    @SerializedName("cashless_sum")
    private double cashlessSum;

    public double getCashSum() {
        return cashSum;
    }

    public double getBonusSum() {
        return bonusSum;
    }

    public double getBankCardSum() {
        return bankCardSum;
    }

    public boolean isCashless() {
        return cashless;
    }

    public double getCashlessSum() {
        return cashlessSum;
    }
}
