/*
 * Plain holder for one history entry. Its public fields are also wrapped by getters and setters,
 * so either path reads and writes the same value.
 */
package com.quavelin.dao;

public class HistoryDetailModel {
    public String SrNumber;
    /**
     * Not taken by the six-argument constructor, so it stays 0 until setIcon or a direct
     * assignment.
     */
    public int icon;

    public String DhpStatus;
    public String Problem;
    public String Resolution;
    public String CustomerRating;
    public String CustomerNumber;

    /**
     * Leaves every String null and icon 0; fields are then filled through setters or by direct
     * assignment.
     */
    public HistoryDetailModel() {
    }

    /**
     * Parameters differ from the capitalized fields only in case, so the plain assignments reach
     * the fields without this.
     */
    public HistoryDetailModel(String srNumber, String dhpStatus, String problem, String resolution, String customerRating, String customerNumber) {
        SrNumber = srNumber;
        DhpStatus = dhpStatus;
        Problem = problem;
        Resolution = resolution;
        CustomerRating = customerRating;
        CustomerNumber = customerNumber;
    }


    public String getSrNumber() {
        return SrNumber;
    }

    public void setSrNumber(String srNumber) {
        SrNumber = srNumber;
    }


    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getDhpStatus() {
        return DhpStatus;
    }

    public void setDhpStatus(String dhpStatus) {
        DhpStatus = dhpStatus;
    }

    public String getCustomerRating() {
        return CustomerRating;
    }

    public void setCustomerRating(String customerRating) {
        CustomerRating = customerRating;
    }

    public String getResolution() {
        return Resolution;
    }

    public void setResolution(String resolution) {
        Resolution = resolution;
    }

    public String getCustomerNumber() {
        return CustomerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        CustomerNumber = customerNumber;
    }

    public String getProblem() {
        return Problem;
    }

    public void setProblem(String problem) {
        Problem = problem;
    }
}
