/*
 * Carries an account's persistent fields, filled from the activation answers and read by the
 * screens through getters. copyStoredFields moves every instance field between objects by
 * reflection. Common uses it to turn a MiriVO into a plain stored object and back, and Java
 * serialization turns that object into bytes.
 */
package com.dorlatec.mirilib.common;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The stored fields of an account; the database keeps this object serialized, and MiriVO adds the
 * values worked out at run time.
 */
public class MiriDBObject implements Serializable {
    /**
     * A fixed serialVersionUID keeps bytes written earlier readable after changes that
     * serialization treats as compatible, such as adding a field.
     */
    private static final long serialVersionUID = 1L;
    private String activationCode;
    /**
     * Holds CryptoUtil.getPasswordHash of the password chosen at activation; PasswordActivity
     * compares typed passwords by the same hash.
     */
    private String passwordHash;
    private String encoderToken;
    private String issuerName;
    private String image1;
    /**
     * Holds the expiry date from activation, which MiriVO.getDisplayExpiry reads.
     */
    private String image2;
    /**
     * Holds the remaining months as text. MiriVO.getDurationMonths parses it and gives 0 when it
     * is not a number.
     */
    private String image3;
    private String icon1;
    /**
     * MiriBasicActivity reads this as the user image in Base64.
     */
    private String icon2;
    /**
     * The seed from which PasswordActivity makes each new dynamic number.
     */
    private String sdrSeedData;
    /**
     * The number of wrong passwords allowed before the account is deleted; 0 or less means no
     * limit.
     */
    private int maxAppFailures;
    private String activationUrl;
    private String reActivationUrl;
    private String decoderUrl;
    private String encoderUrl;
    private String managementUrl;
    private String imagesUrl;
    private String xmlTemplate;
    private String accountNumber;
    private String appDisplayName;
    private String userFullName;
    private String cvv;

    /** Copies every stored field of the other object into this one. */
    void copyStoredFields(MiriDBObject other) {
        try {
            // Only the fields declared here are walked, so a subclass's fields, such as MiriVO's
            // pages and dynamic number, are never copied. A new field added here is copied with no
            // other change.
            for (Field field : MiriDBObject.class.getDeclaredFields()) {
                // Static fields are skipped, among them serialVersionUID, whose final value cannot
                // be set.
                if (!Modifier.isStatic(field.getModifiers())) {
                    // Access to these private fields is allowed because the caller is the
                    // declaring class itself. Values are shared by reference, and the fields are
                    // Strings and an int, which cannot change in place.
                    field.set(this, field.get(other));
                }
            }
        } catch (IllegalAccessException e) {
            // Rethrown unchecked so callers need no throws clause; some fields may already have
            // been copied when this happens.
            throw new IllegalStateException(e);
        }
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public void setEncoderToken(String encoderToken) {
        this.encoderToken = encoderToken;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public String getIcon1() {
        return icon1;
    }

    public void setIcon1(String icon1) {
        this.icon1 = icon1;
    }

    public String getIcon2() {
        return icon2;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    public String getSdrSeedData() {
        return sdrSeedData;
    }

    public void setSdrSeedData(String sdrSeedData) {
        this.sdrSeedData = sdrSeedData;
    }

    public int getMaxAppFailures() {
        return maxAppFailures;
    }

    public void setMaxAppFailures(int maxAppFailures) {
        this.maxAppFailures = maxAppFailures;
    }

    public void setActivationUrl(String activationUrl) {
        this.activationUrl = activationUrl;
    }

    public void setReActivationUrl(String reActivationUrl) {
        this.reActivationUrl = reActivationUrl;
    }

    public void setDecoderUrl(String decoderUrl) {
        this.decoderUrl = decoderUrl;
    }

    public String getEncoderUrl() {
        return encoderUrl;
    }

    public void setEncoderUrl(String encoderUrl) {
        this.encoderUrl = encoderUrl;
    }

    public void setManagementUrl(String managementUrl) {
        this.managementUrl = managementUrl;
    }

    public String getImagesUrl() {
        return imagesUrl;
    }

    public void setImagesUrl(String imagesUrl) {
        this.imagesUrl = imagesUrl;
    }

    public String getXmlTemplate() {
        return xmlTemplate;
    }

    public void setXmlTemplate(String xmlTemplate) {
        this.xmlTemplate = xmlTemplate;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAppDisplayName() {
        return appDisplayName;
    }

    public void setAppDisplayName(String appDisplayName) {
        this.appDisplayName = appDisplayName;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }
}
