package com.quavelin.util;

/**
 * Each tag carries a fixed integer code from 2001 to 2024, read through getValue.
 */
public enum ApiTag {
    GET_SSID(2001),
    LOGIN(2002),
    GET_DSLID(2003),
    GET_DSLID_DETAIL(2004),
    SCR_SUBMIT_DATA(2005),
    SUBMIT_DATA(2006),
    GET_BILL_PLAN(2007),
    GET_SR_SEARCH(2008),
    GET_SR_HISTORY(2009),
    GET_RELATION(2010),
    GET_ISSUE(2011),
    GET_RTN(2012),
    GET_RESOLUTION(2013),
    GET_SYSTEM_IP(2014),
    EDT_FTTH(2015),
    EDT_OPTICAL_POWER(2016),
    COPPER_RULES(2017),
    BRIDGE_TAP(2018),
    SNR(2019),
    DATE_RATE(2020),
    LENGTH(2021),
    COMPLETE(2022),
    COMPLETE_JSON(2023),
    COPPER_HEALTH_CHECK(2024);

    private final int value;

    ApiTag(final int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
