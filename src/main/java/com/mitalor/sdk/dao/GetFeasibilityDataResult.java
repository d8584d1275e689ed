package com.mitalor.sdk.dao;

/**
 * One site of GetFeasibilityData: flags are "Yes"/"No", distance in km from the asked point,
 * angle the bearing to the site in degrees.
 */
public class GetFeasibilityDataResult {

    private String angle, bw_in_mbps, distance, fiberised_sites, fiberpop, hops, latitude, longitude,
            link_id, p2mp_site, site_id, ip_enabled, p2p_customer, address;

    public String getAngle() {
        return angle;
    }

    public String getBw_in_mbps() {
        return bw_in_mbps;
    }

    public String getDistance() {
        return distance;
    }

    public String getFiberised_sites() {
        return fiberised_sites;
    }

    public String getFiberpop() {
        return fiberpop;
    }

    public String getHops() {
        return hops;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLink_id() {
        return link_id;
    }

    public String getP2mp_site() {
        return p2mp_site;
    }

    public String getSite_id() {
        return site_id;
    }

    public String getIp_enabled() {
        return ip_enabled;
    }

    public String getP2p_customer() {
        return p2p_customer;
    }

    public String getAddress() {
        return address;
    }
}
