package com.zalmevex.agilelab.dartsdk.radio;

import android.content.Context;

import com.zalmevex.agilelab.dartsdk.settings.Config;
import com.velnelor.express.network.dart.codec.types.RadioState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Cell-site lookup over the site lists LeapDownloader unpacks into the Leap folder, one folder per
 * list: CSV files whose first line names the columns (mccmnc, radio, cellid, lac, latitude,
 * longitude, sitetype, siteid, sitename, carrier, sector, tech, bsc, rnc, lac3g, tac, pci).
 * loadCellRecord selects the record of a serving cell; the getters read it (empty text and 0 when
 * the cell is not listed).
 */
public class NetworkDb {
    private Map<String, Map<String, String>> sites;
    private long loadedStamp = -1;
    private Map<String, String> record = new HashMap<>();

    public NetworkDb(Context context) {
    }

    private static File folder() {
        return new File(Config.externalStorageDir, "Leap");
    }

    /** Reads the site lists again whenever the Leap folder has changed. */
    private void loadSites() {
        File dir = folder();
        long stamp = dir.lastModified();
        if (sites != null && stamp == loadedStamp) return;
        loadedStamp = stamp;
        sites = new HashMap<>();
        File[] lists = dir.listFiles(File::isDirectory);
        if (lists == null) return;
        for (File list : lists) for (File f : list.listFiles((d, n) -> n.endsWith(".csv"))) {
            try (BufferedReader in = new BufferedReader(new FileReader(f))) {
                String line = in.readLine();
                if (line == null) continue;
                String[] head = line.trim().toLowerCase().split(",");
                while ((line = in.readLine()) != null) {
                    String[] v = line.split(",", -1);
                    Map<String, String> row = new HashMap<>();
                    for (int i = 0; i < head.length && i < v.length; i++) row.put(head[i], v[i].trim());
                    sites.put(key(row.get("mccmnc"), row.get("radio"), row.get("cellid"), row.get("lac")), row);
                }
            } catch (IOException ignored) {
            }
        }
    }

    private static String key(String mccMnc, String radio, String cellId, String lac) {
        return mccMnc + "/" + radio + "/" + cellId + "/" + lac;
    }

    public void loadCellRecord(String mccMnc, RadioState state, int cellId, int lac) {
        loadSites();
        Map<String, String> row = sites.get(key(mccMnc, String.valueOf(state), String.valueOf(cellId), String.valueOf(lac)));
        record = row != null ? row : new HashMap<>();
    }

    private String text(String column) {
        String v = record.get(column);
        return v != null ? v : "";
    }

    private double number(String column) {
        try {
            return Double.parseDouble(text(column));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getLatitude() {
        return number("latitude");
    }

    public double getLongitude() {
        return number("longitude");
    }

    /** The site type. */
    public String getMnc() {
        return text("sitetype");
    }

    /** The site number. */
    public String getCellName() {
        return text("siteid");
    }

    /** The site name. */
    public String getCellIdentity() {
        return text("sitename");
    }

    /** The carrier. */
    public String getAreaCode() {
        return text("carrier");
    }

    /** The sector. */
    public String getRadioType() {
        return text("sector");
    }

    /** The site's technology. */
    public String getMcc() {
        return text("tech");
    }

    public String getCode2G() {
        return text("bsc");
    }

    public String getCode3G() {
        return text("rnc");
    }

    /** The 3G location area code. */
    public String getCellCode() {
        return text("lac3g");
    }

    /** The 4G tracking area code. */
    public String getCode4GAlt() {
        return text("tac");
    }

    /** The 4G physical cell id. */
    public String getCode4G() {
        return text("pci");
    }
}
