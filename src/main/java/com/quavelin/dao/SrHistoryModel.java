/*
 * Wraps a list of HistoryDetailModel entries that starts empty; the getter returns that same list
 * object, so adding through it changes this model.
 */
package com.quavelin.dao;

import java.util.ArrayList;

public class SrHistoryModel {
    public ArrayList<HistoryDetailModel> srHistoryList = new ArrayList<HistoryDetailModel>();

    public ArrayList<HistoryDetailModel> getSrHistoryList() {
        return srHistoryList;
    }

    public void setSrHistoryList(ArrayList<HistoryDetailModel> srHistoryList) {
        this.srHistoryList = srHistoryList;
    }
}
