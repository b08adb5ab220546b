package com.dorlatec.mirilib.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An account of the vault: its stored fields plus the template's pages and the dynamic number
 * worked out at run time.
 */
public class MiriVO extends MiriDBObject {
    private String dynamicNumber;
    private int position;
    private int numberOfPages;
    private int additionalPagesCount;
    private ArrayList<String> panelList = new ArrayList<>();
    private final Map<String, PageVO> miriPageVOS = new HashMap<>();

    public String getDynamicNumber() {
        return dynamicNumber;
    }

    public void setDynamicNumber(String dynamicNumber) {
        this.dynamicNumber = dynamicNumber;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public int getAdditionalPagesCount() {
        return additionalPagesCount;
    }

    public void setAdditionalPagesCount(int additionalPagesCount) {
        this.additionalPagesCount = additionalPagesCount;
    }

    public ArrayList<String> getPanelList() {
        return panelList;
    }

    public void setPanelList(ArrayList<String> panelList) {
        this.panelList = panelList;
    }

    /** The template's page for a panel name, or null. */
    public PageVO getMiriPageVO(String panelName) {
        return miriPageVOS.get(panelName);
    }

    public void setMiriPageVOS(String panelName, PageVO pageVO) {
        miriPageVOS.put(panelName, pageVO);
    }

    /** The remaining months, which the record keeps in image3; 0 when that is no number. */
    public int getDurationMonths() {
        try {
            return Integer.parseInt(getImage3().trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The expiry date, which the record keeps in image2. */
    public String getDisplayExpiry() {
        return getImage2();
    }
}
