/*
 * Holds the settings of one template page as plain fields that are set and read through accessors,
 * with no checks or logic of its own. StorageTest shows pages built from an account's template: a
 * panel's page carries its HTML in innerHtml, and the Primary page carries the account's image1
 * value in base64Image.
 */
package com.dorlatec.mirilib.common;

/**
 * One page of an account's XML template.
 */
public class PageVO {
    private boolean additional;
    private int additionalPosition;
    private String iconAttributeName;
    private String imageAttributeName;
    private String viewType;
    private String innerHtml;
    /**
     * Left null for a page that has no image, as the Welcome page in StorageTest shows.
     */
    private String base64Image;

    public void setAdditional(boolean additional) {
        this.additional = additional;
    }

    public void setAdditionalPosition(int additionalPosition) {
        this.additionalPosition = additionalPosition;
    }

    public void setIconAttributeName(String iconAttributeName) {
        this.iconAttributeName = iconAttributeName;
    }

    public String getImageAttributeName() {
        return imageAttributeName;
    }

    public void setImageAttributeName(String imageAttributeName) {
        this.imageAttributeName = imageAttributeName;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getInnerHtml() {
        return innerHtml;
    }

    public void setInnerHtml(String innerHtml) {
        this.innerHtml = innerHtml;
    }

    public String getBase64Image() {
        return base64Image;
    }

    public void setBase64Image(String base64Image) {
        this.base64Image = base64Image;
    }
}
