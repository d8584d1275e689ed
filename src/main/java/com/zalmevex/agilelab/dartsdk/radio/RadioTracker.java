/*
 * Extends RadioMonitor with formatted views of the current radio state: signal summaries, strength
 * grades, cell and site details looked up in a NetworkDb, and derived identifiers such as the CGI.
 * Most getters read inherited fields like radioState, cellId, lac and mccMnc, or the record that
 * the NetworkDb currently holds. reset loads the record for the current cell into that reader and
 * appends a location key to a bounded history, so callers run it before the site getters to get
 * current data. getInstance keeps one shared instance, and isRooted offers a static root check.
 */
package com.zalmevex.agilelab.dartsdk.radio;

import android.content.Context;
import android.util.Log;

import com.zalmevex.agilelab.dartsdk.logging.DartLogger;
import com.zalmevex.agilelab.dartsdk.radio2.CellInfoProvider;
import com.zalmevex.agilelab.dartsdk.radio2.NetworkSettings;
import com.zalmevex.agilelab.dartsdk.radio2.RadioMonitor;
import com.zalmevex.agilelab.dartsdk.settings.Config;
import com.velnelor.express.network.dart.codec.types.NeighbourCell;
import com.velnelor.express.network.dart.codec.types.RadioState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RadioTracker extends RadioMonitor {
    /**
     * Reused by buildSignalSummary and cleared before each use, so earlier text never carries
     * over.
     */
    private final StringBuilder builder;
    private final NeighbourCell neighbourCell;
    /**
     * Holds the record last loaded by reset; the site, carrier, code and sector getters read from
     * it.
     */
    private final NetworkDb cellInfoReader;
    private final DartLogger deviceProfile;
    /**
     * Location keys of cells seen so far, at most one per latitude and longitude pair, trimmed by
     * reset once it reaches 2000 entries.
     */
    private final List<CellKey> cellHistory;
    private static RadioTracker instance = null;

    public static boolean isRooted() {
        return checkRooted("su");
    }

    /**
     * Builds display text for the current radioState; states not listed in the switch yield an
     * empty string.
     */
    private String buildSignalSummary() {
        // The bars part is omitted when signalBars is -1. For example, RAT2G with signalStrength
        // -85 and 3 bars gives "RxLev: -85 dBm   Bars: 3".
        String bars = (signalBars != null && signalBars == -1) ? "" : "   Bars: " + signalBars;

        String result = "";
        switch (radioState) {
            case NO_SIM:
                result = "No SIM\n";
                break;
            case RAT2G:
                builder.setLength(0);
                builder.append("RxLev: ").append(signalStrength).append(" dBm").append(bars);
                result = builder.toString();
                break;
            case HOMEZONE:
            case RAT3G:
                String label = "RSCP: ";
                // HOMEZONE shares the 3G layout and only changes the label.
                if (radioState == RadioState.HOMEZONE) {
                    label = "HomeZone RSCP: ";
                }
                builder.setLength(0);
                builder.append(label).append(signalStrength).append(" dBm").append(bars)
                        .append("\n");
                result = builder.toString();
                break;
            case RAT4G:
                builder.setLength(0);
                builder.append("RSRP: ").append(rsrp).append(" dBm").append(bars)
                        .append("\n").append("RSRQ: ").append(rsrq)
                        .append(" dBm\n").append("SNR: ").append(snr)
                        .append(" dBm");
                result = builder.toString();
                break;
            case NO_COVERAGE:
                result = "No Coverage\n";
                break;
            case FLIGHT_MODE:
                result = "Flight Mode\n";
        }
        return result;
    }

    /**
     * Synchronized lazy singleton; arguments passed after the first call are ignored.
     */
    public static synchronized RadioTracker getInstance(Context context,
                                                        DartLogger deviceProfile, CellInfoProvider cellInfoProvider,
                                                        NetworkSettings diskSettings) {
        if (instance == null) {
            instance = new RadioTracker(context, deviceProfile,
                    cellInfoProvider, diskSettings);
        }
        return instance;
    }

    private String networkTypeName(RadioState networkMode) {
        switch (networkMode) {
            case FLIGHT_MODE:
                return "FlightMode";
            case RAT2G:
                return "2G";
            case RAT3G:
                return "3G";
            case RAT4G:
                return "4G";
            case NO_COVERAGE:
                // NO_COVERAGE shows "NoCoverage" only when the raw network type is 0; raw 13 gives
                // "?13". HOMEZONE and any unlisted state fall through to the same "?" form.
                return rawNetworkType == 0 ? "NoCoverage" : "?" + rawNetworkType;
            case NO_SIM:
                return "NoSIM";
        }
        return "?" + rawNetworkType;
    }

    /**
     * Returns true as soon as a file named search exists in any of the eight directories,
     * otherwise false.
     */
    private static boolean checkRooted(String search) {
        boolean result = false;
        String[] places = { "/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/" };
        boolean exists = false;

        int j = places.length;
        int i = 0;
        while (i < j) {
            String where = places[i];
            if (new File(where + search).exists()) {
                exists = true;
                break;
            }
            i++;
        }

        if (!exists)
            return result;
        else
            return true;
    }

    public String getSiteType() {
        String siteType = cellInfoReader.getMnc();
        return siteType;
    }

    public String getSiteId() {
        String siteId = cellInfoReader.getCellName();
        return siteId;
    }

    public String getSiteName() {
        String siteName = cellInfoReader.getCellIdentity();
        return siteName;
    }

    public String getCarrier() {
        return cellInfoReader.getAreaCode();

    }

    public List<NeighbourCell> getNeighbourCells() {
        return neighbourCells;
    }

    /**
     * Joins MCC, MNC, LAC and the generated cell id with dashes, for example "404-10-1234-5678".
     */
    public String getCgi() {
        StringBuilder cgi = new StringBuilder();
        cgi.append(mcc);
        cgi.append("-");
        cgi.append(mnc);
        cgi.append("-");
        cgi.append(lac);
        cgi.append("-");
        cgi.append(checkRadioChange());

        return cgi.toString();
    }

    /**
     * Returns an empty string when ecno is null. When the manufacturer contains "HTC" the value is
     * halved, so -10 gives "-5.0"; other devices get "-10.0".
     */
    public String getEcno() {
        String ret = "";
        if (ecno != null) {
            float ecno2 = ecno;
            if (deviceProfile.getManufacturer().contains("HTC"))
                ecno2 = ecno / 2.0f;
            ret = String.valueOf(ecno2);
        }
        return ret;
    }

    public CellKey reset() {
        // The record is loaded only for a known cell outside NO_COVERAGE and FLIGHT_MODE.
        // Otherwise the reader keeps its previous record, and the returned key carries that
        // record's coordinates.
        if (radioState != RadioState.NO_COVERAGE && radioState != RadioState.FLIGHT_MODE && cellId != -1) {

            cellInfoReader.loadCellRecord(mccMnc, radioState, cellId, lac);
        }

        // The key combines the reader's coordinates, the constant 1, and the cell identity
        // followed by a space and the cell id.
        CellKey currentCellKey = new CellKey(
                cellInfoReader.getLatitude(),
                cellInfoReader.getLongitude(),
                1,
                cellInfoReader.getCellIdentity() + " " + cellId);


        boolean isDuplicate = false;
        for (CellKey cellKey : cellHistory) {
            // An entry counts as a duplicate when it has the same latitude and longitude; the name
            // part is not compared, so two cells at one location share one entry.
            if (cellKey != null && cellKey.getLatitude() == cellInfoReader.getLatitude() && cellKey.getLongitude() == cellInfoReader.getLongitude()) {
                isDuplicate = true;
                break;
            }
        }


        if (!isDuplicate) {

            // At 2000 or more entries, 100 removals are made from the front indices before adding;
            // starting from 2000, that leaves 1901.
            if (cellHistory.size() >= 2000) {
                for (int index = 0; index < 100; index++) {
                    cellHistory.remove(index);
                }
            }
            cellHistory.add(currentCellKey);
        }

        return currentCellKey;
    }

    /**
     * Grades a signal value for the current radioState. A value of 0 gives "none" and -1 gives an
     * empty string before any state check.
     */
    public String intToString(int field) {
        if (field == 0)
            return "none";

        if (field == -1)
            return "";
        String result = "none";
        switch (radioState) {
            case FLIGHT_MODE:
                return "Flight mode";
            case HOMEZONE:
                return "Home Zone";
            case NO_COVERAGE:
                return "No Coverage";
            case NO_SIM:
                return "No SIM";
            case RAT2G:
            case RAT3G:
                // For 2G and 3G, above -83 is strong, -83 down to -102 is medium, and -103 or
                // below is weak; -90 gives "medium".
                if (field <= -83) {
                    if (field <= -103) {
                        result = "weak";
                    } else {
                        result = "medium";
                    }
                } else {
                    result = "strong";
                }
                break;
            case RAT4G:
                // 4G uses lower bounds: above -95 is strong, -95 down to -114 is medium, and -115
                // or below is weak; -100 gives "medium".
                if (field <= -95) {
                    if (field <= -115) {
                        result = "weak";
                    } else {
                        result = "medium";
                    }
                } else {
                    result = "strong";
                }
        }
        return result;
    }

    public String reportRadio() {
        String techType = cellInfoReader.getMcc();

        return techType;
    }


    /**
     * Builds a multi-line site description from the reader's record, labelling the cell "ECI" in
     * 4G and "CID" otherwise. Only RAT2G, RAT3G and RAT4G return the text; any other state returns
     * an empty string.
     */
    public String retrieveSignalStrength() {
        String result = "";

        StringBuilder cellInfo = new StringBuilder();
        String cidh;
        if (radioState == RadioState.RAT4G) {
            cidh = "ECI: ";
        } else {
            cidh = "CID: ";
        }
        cellInfo.append("Site #: ");
        cellInfo.append(cellInfoReader.getCellName());
        cellInfo.append("  ");
        cellInfo.append("Type: ");
        cellInfo.append(cellInfoReader.getMnc());
        cellInfo.append("\n");
        cellInfo.append("Name: ");
        String siteName = cellInfoReader.getCellIdentity();

        cellInfo.append(siteName);
        cellInfo.append("\n");
        cellInfo.append(cidh).append(cellId);
        cellInfo.append(" / Sector: ");
        cellInfo.append(cellInfoReader.getRadioType());
        cellInfo.append("\n");
        String carrier = cellInfoReader.getAreaCode();
        cellInfo.append("Carrier: ");
        cellInfo.append(carrier);
        cellInfo.append("\n");
        String techType = cellInfoReader.getMcc();
        cellInfo.append("Tech: ");
        cellInfo.append(techType);
        cellInfo.append(" / ");
        switch (radioState) {
            case RAT2G:
                result = cellInfo.append("BSC: ").append(cellInfoReader.getCode2G())
                        .append("\nLAC: ").append(lac).toString();
                break;
            case RAT3G:

                result = cellInfo.append("RNC: ").append(cellInfoReader.getCode3G())
                        .append("\nLAC: ").append(lac).append(" / PSC: ").append(psc)
                        .toString();
                break;
            // In 4G the TAC and PCI lines come from the reader's record, not from the inherited
            // pci field.
            case RAT4G:
                String cid = cellInfoReader.getCellCode();
                cellInfo.append(String.format("3G LAC: %s\nTAC: %s / PCI: %s", cid,

                cellInfoReader.getCode4GAlt(), cellInfoReader.getCode4G()));
                result = cellInfo.toString();
                break;
            default:
                break;
        }

        return result;

    }


    public String isAirplaneModeOn() {
        String carrierName = cellInfoReader.getAreaCode();
        return carrierName;
    }

    public String hasSim() {
        String status = networkTypeName(radioState);

        return status;
    }

    /**
     * Formats the inherited cellId through generateCellId and logs the raw value when debugging is
     * on.
     */
    public String checkRadioChange() {
        if (Config.debugEnabled)
            Log.d("Dartsdk", " getCID  " + cellId);
        String cellid = generateCellId(cellId);

        return cellid;
    }

    public String clearCache() {
        String tac = cellInfoReader.getCode4GAlt();


        return tac;
    }

    public int getLac() {
        return lac;

    }

    public String getThreegLac() {
        String threegLac = cellInfoReader.getCellCode();
        return threegLac;
    }

    public int getSignalStrength() {
        if (hasSim().equals(RadioState.RAT4G.toString()))
            signalStrength = rsrp;
        return signalStrength;

    }

    public int getLteRsrp() {
        return rsrp;

    }


    public int getLteRsrq() {
        return rsrq;
    }

    public String getLteRssnr() {
        return snr;
    }


    public int getRxQual() {
        return rxQual;
    }

    /**
     * A null signalBars is reported as 0.
     */
    public int getSignalBars() {
        int signalbars ;
        if(signalBars == null){
            signalbars = 0 ;
        }else{
            signalbars =  signalBars ;
        }

        return signalbars;
    }


    /**
     * Takes the first three characters, so "40410" gives "404"; strings shorter than three give an
     * empty string.
     */
    public String getMcc2() {

        if (mccMnc != null && !mccMnc.equals("") && mccMnc.length() >= 3) {
            return mccMnc.substring(0, 3);
        } else {
            return "";
        }

    }

    /**
     * The characters from index 3 to the end, so "40410" gives "10". Returns "" when
     * mccMnc is shorter than five characters.
     */
    public String getMnc2() {
        if (mccMnc != null && !mccMnc.equals("") && mccMnc.length() >= 5) {
            return mccMnc.substring(3);
        } else {
            return "";
        }
    }

    public String getSector() {
        String sector = cellInfoReader.getRadioType();
        return sector;
    }

    public String getSignalInfo() {
        String signalInformation = buildSignalSummary();
        return signalInformation;
    }

    public String getBsc() {
        String BsC = cellInfoReader.getCode2G();
        return BsC;
    }

    public String getPci2() {
        return String.valueOf(pci);
    }

    public String getRnc() {
        String rnc = cellInfoReader.getCode3G();
        return rnc;
    }

    /**
     * Each call runs reset, which may reload the cell record and add to the history, and then
     * reads the key's coordinates.
     */
    public String getLatitude() {
        return (reset() != null) ? Double.toString(reset().getLatitude()) : "0";

    }

    public String getLongitude() {
        return (reset() != null) ? Double.toString(reset().getLongitude()) : "0";
    }

    public String getLastMccMnc() {

        return mccMnc;
    }


    public int getGsmBitRateError() {
        return bitErrorRate;
    }

    /**
     * A public constructor, though RadioInformation obtains the tracker through getInstance so
     * that one instance is shared.
     */
    public RadioTracker(Context context, DartLogger deviceProfile2,
                         CellInfoProvider cellInfoProvider, NetworkSettings diskSettings) {
        super(context, deviceProfile2, cellInfoProvider, diskSettings);
        cellHistory = new ArrayList<>();
        builder = new StringBuilder();
        deviceProfile = deviceProfile2;
        // The NetworkDb is built from the same context, and cellHistory starts empty.
        cellInfoReader = new NetworkDb(context);
        neighbourCell = new NeighbourCell();
    }

}
