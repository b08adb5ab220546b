/*
 * Holds one journal entry as plain strings with no checks. MiriDB stores, finds, updates and
 * deletes entries by their bin value, and lists an account's entries by activation code.
 */
package com.dorlatec.mirilib.common;

/**
 * One journal entry: a use of a card number (its encrypted form is the bin value).
 */
public class MiriJournalVO {
    private String paymentType;
    private String datev;
    /**
     * The key MiriDB uses for this entry; updateRecordByBinValue with a new bin value can replace
     * it.
     */
    private String binValue;
    private String amount;
    private String timev;
    private String merchant;
    private String desc;
    private String dateselected;
    /**
     * Links the entry to its account; it has a setter but no getter.
     */
    private String activationcode;

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getDatev() {
        return datev;
    }

    public void setDatev(String datev) {
        this.datev = datev;
    }

    public String getBinValue() {
        return binValue;
    }

    public void setBinValue(String binValue) {
        this.binValue = binValue;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTimev() {
        return timev;
    }

    public void setTimev(String timev) {
        this.timev = timev;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDateselected() {
        return dateselected;
    }

    public void setDateselected(String dateselected) {
        this.dateselected = dateselected;
    }

    public void setActivationcode(String activationcode) {
        this.activationcode = activationcode;
    }
}
