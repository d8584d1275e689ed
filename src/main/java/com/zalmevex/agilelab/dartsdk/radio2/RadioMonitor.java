package com.zalmevex.agilelab.dartsdk.radio2;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.zalmevex.agilelab.dartsdk.activetest.SignalStrengthCallback;
import com.zalmevex.agilelab.dartsdk.logging.DartLogger;
import com.zalmevex.agilelab.dartsdk.logging.SpeedDatabase;
import com.velnelor.express.network.dart.codec.types.NeighbourCell;
import com.velnelor.express.network.dart.codec.types.NetworkTypeCodec;
import com.velnelor.express.network.dart.codec.types.RadioState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Follows the radio through a PhoneStateListener (signal strengths, service state, cell info) and
 * keeps the serving cell's fields and the process-wide {@link #currentState} current. Each change
 * the phone reports is logged as a RADIO record; a change of radio state also credits the time
 * spent on the previous one in the speed database. start() registers once and reads the current
 * state again on every call; the listener hears of each update. stop() unregisters.
 */
public class RadioMonitor {
    public static RadioState currentState = RadioState.UNKNOWN;

    protected RadioState radioState = RadioState.UNKNOWN;
    protected Integer signalBars;
    protected int signalStrength = -1;
    protected int rsrp, rsrq, rawNetworkType, lac, psc, pci, rxQual, bitErrorRate;
    protected int cellId = -1;
    protected String snr = "";
    protected String mccMnc = "";
    protected Float ecno;
    protected String mcc = "", mnc = "";
    protected List<NeighbourCell> neighbourCells = new ArrayList<>();

    private final Context context;
    private final DartLogger logger;
    private final CellInfoProvider cellInfoProvider;
    private final TelephonyManager telephony;
    private SignalStrengthCallback listener;
    private PhoneStateListener phoneListener;
    private int asu;

    public RadioMonitor(Context context, DartLogger logger, CellInfoProvider cellInfoProvider, NetworkSettings networkSettings) {
        this.context = context;
        this.logger = logger;
        this.cellInfoProvider = cellInfoProvider;
        this.telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void setListener(SignalStrengthCallback listener) {
        this.listener = listener;
    }

    public void start() {
        if (phoneListener == null && telephony != null) {
            phoneListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength s) {
                    update(true);
                }

                @Override
                public void onServiceStateChanged(ServiceState s) {
                    update(true);
                }

                @Override
                public void onCellInfoChanged(List<CellInfo> cells) {
                    update(true);
                }
            };
            int events = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE;
            try {
                telephony.listen(phoneListener, events | PhoneStateListener.LISTEN_CELL_INFO);
            } catch (SecurityException e) {
                telephony.listen(phoneListener, events);
            }
        }
        update(false);
    }

    /** Stops following the radio; start() follows it again. */
    public void stop() {
        if (phoneListener != null) {
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }
    }

    /** The SIM's serial number, or "" when it can't be read. */
    public String getSimId() {
        try {
            String id = telephony.getSimSerialNumber();
            return id != null ? id : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    /** eNB-sector on 4G, RNC-cell on 3G, the plain id otherwise; "" when no cell is known. */
    public String generateCellId(int cid) {
        if (cid == -1) return "";
        switch (radioState) {
            case RAT4G:
                return (cid >> 8) + "-" + (cid & 0xFF);
            case RAT3G:
                return (cid >> 16) + "-" + (cid & 0xFFFF);
            default:
                return String.valueOf(cid);
        }
    }

    private int networkType() {
        try {
            return telephony.getDataNetworkType();
        } catch (SecurityException e) {
            return 0;
        }
    }

    private List<CellInfo> cells() {
        try {
            List<CellInfo> cells = telephony.getAllCellInfo();
            return cells != null ? cells : Collections.<CellInfo>emptyList();
        } catch (SecurityException e) {
            return Collections.emptyList();
        }
    }

    private synchronized void update(boolean reported) {
        RadioState before = radioState;
        cellInfoProvider.refresh();
        mcc = cellInfoProvider.getMcc();
        mnc = cellInfoProvider.getMnc();
        mccMnc = mcc + mnc;
        rawNetworkType = networkType();
        cellId = -1;
        lac = psc = pci = rsrp = rsrq = asu = bitErrorRate = rxQual = 0;
        signalStrength = -1;
        signalBars = null;
        ecno = null;
        snr = "";
        List<NeighbourCell> neighbours = new ArrayList<>();
        CellInfo serving = null;
        for (CellInfo c : cells()) {
            if (c.isRegistered() && serving == null) serving = c;
            else neighbours.add(neighbour(c));
        }
        neighbourCells = neighbours;

        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
            radioState = RadioState.FLIGHT_MODE;
        } else if (telephony.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            radioState = RadioState.NO_SIM;
        } else if (serving != null) {
            readServing(serving);
        } else {
            radioState = stateOf(rawNetworkType);
            SignalStrength s = telephony.getSignalStrength();
            if (s != null && !s.getCellSignalStrengths().isEmpty()) readSignal(s.getCellSignalStrengths().get(0));
        }
        currentState = radioState;
        if (before != radioState) {
            SpeedDatabase.getInstance(context).saveNetworkTime();
        }
        if (reported || before != radioState) {
            logger.logCallResult(radioState, asu, bitErrorRate, cellId, lac, psc,
                    radioState == RadioState.RAT3G ? cellId >> 16 : 0, cellId & 0xFFFF, signalStrength,
                    NetworkTypeCodec.fromNetworkType(rawNetworkType), number(snr),
                    ecno != null ? Math.round(ecno) : 0, signalBars != null ? signalBars : 0, rsrp, rsrq);
        }
        if (listener != null) {
            listener.getSignalStrengthUpdates();
        }
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static RadioState stateOf(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return RadioState.RAT2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return RadioState.RAT3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return RadioState.RAT4G;
            default:
                return RadioState.NO_COVERAGE;
        }
    }

    private void readServing(CellInfo c) {
        if (c instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) c).getCellIdentity();
            radioState = RadioState.RAT4G;
            cellId = id.getCi();
            lac = id.getTac();
            pci = id.getPci();
            readSignal(((CellInfoLte) c).getCellSignalStrength());
        } else if (c instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) c).getCellIdentity();
            radioState = RadioState.RAT3G;
            cellId = id.getCid();
            lac = id.getLac();
            psc = id.getPsc();
            readSignal(((CellInfoWcdma) c).getCellSignalStrength());
        } else if (c instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) c).getCellIdentity();
            radioState = RadioState.RAT2G;
            cellId = id.getCid();
            lac = id.getLac();
            readSignal(((CellInfoGsm) c).getCellSignalStrength());
        } else {
            radioState = stateOf(rawNetworkType);
        }
    }

    private void readSignal(CellSignalStrength s) {
        signalStrength = s.getDbm();
        signalBars = s.getLevel();
        asu = s.getAsuLevel();
        if (s instanceof CellSignalStrengthLte) {
            CellSignalStrengthLte lte = (CellSignalStrengthLte) s;
            rsrp = lte.getRsrp();
            rsrq = lte.getRsrq();
            snr = String.valueOf(lte.getRssnr());
        } else if (s instanceof CellSignalStrengthWcdma && Build.VERSION.SDK_INT >= 30) {
            ecno = (float) ((CellSignalStrengthWcdma) s).getEcNo();
        } else if (s instanceof CellSignalStrengthGsm && Build.VERSION.SDK_INT >= 29) {
            bitErrorRate = ((CellSignalStrengthGsm) s).getBitErrorRate();
            rxQual = bitErrorRate;
        }
    }

    private static NeighbourCell neighbour(CellInfo c) {
        NeighbourCell n = new NeighbourCell();
        if (c instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) c).getCellIdentity();
            CellSignalStrengthLte s = ((CellInfoLte) c).getCellSignalStrength();
            n.setCellId(String.valueOf(id.getCi()));
            n.setLac(id.getTac());
            n.setPci(id.getPci());
            n.setSignalStrength(s.getDbm());
            n.setRsrp(s.getRsrp());
            n.setRsrq(s.getRsrq());
        } else if (c instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) c).getCellIdentity();
            n.setCellId(String.valueOf(id.getCid()));
            n.setLac(id.getLac());
            n.setSignalStrength(((CellInfoWcdma) c).getCellSignalStrength().getDbm());
        } else if (c instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) c).getCellIdentity();
            n.setCellId(String.valueOf(id.getCid()));
            n.setLac(id.getLac());
            n.setSignalStrength(((CellInfoGsm) c).getCellSignalStrength().getDbm());
        }
        return n;
    }
}
