/*
 * Turns readings from a shared RadioTracker into a RadioModel and hands it to a RadioListener once
 * a second. radioInstance builds the singleton and refreshes the static tracker, battery, logger
 * and location helpers. startRadioListening then registers this object as the tracker's listener,
 * starts the tracker and schedules cellRunnable on the handler. Each getSignalStrengthUpdates call
 * refreshes the tracker's cell record and copies its values into this object's fields, and each
 * cellRunnable tick copies those fields into radioModel and delivers it. stopListening clears the
 * listener, which ends the tick loop; on rooted devices a Timer task also polls the modem for
 * RxQual.
 */
package com.zalmevex.agilelab.dartsdk.activetest;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalmevex.agilelab.dartsdk.DataNetworks;
import com.zalmevex.agilelab.dartsdk.device.PowerInfo;
import com.zalmevex.agilelab.dartsdk.logging.DartLogger;
import com.zalmevex.agilelab.dartsdk.radio.RadioTracker;
import com.zalmevex.agilelab.dartsdk.radio2.CellInfoProvider;
import com.zalmevex.agilelab.dartsdk.radio2.NetworkSettings;
import com.zalmevex.agilelab.dartsdk.settings.Config;
import com.velnelor.express.network.dart.codec.types.NeighbourCell;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RadioInformation implements FusedLocationListener, SignalStrengthCallback{
    private final Context context;
    private final RadioModel radioModel;
    /**
     * The static collaborators are reassigned on every radioInstance call, so they reflect the
     * most recent Context passed in, while context stays the one from the first call.
     */
    private static TelephonyManager teleManager;
    private SpeedTestListener eventListener;
    private static RadioTracker radioTracker;
    private static PowerInfo batteryTracker;
    private static DartLogger logger;
    private static RadioInformation radioInformation;
    private static LocationTracker mFusedLoc;
    private RadioListener radiolistener;
    private String crtRatType;
    /**
     * These fields hold the latest tracker readings. setRadioTrackerInfo writes them and
     * cellRunnable reads them, so they stay null or zero until the first tracker callback arrives.
     */
    private String techType, siteType, sector, cellId, latitude, longitude, ratString;
    private String mcc, mnc, siteName, siteId, lteRssnr, bsc, rnc, pci, signalInfo, carrier, carrierName;
    private int signalStrength, mRxQual, signalBars, gsmBitRateError, lteRsrq;
    private int Lac, lteRsrp, lastLteRsrp;
    private String signalGuide, threegLac, lastMccMnc, Tac, cgi, mECNO;
    private List<NeighbourCell> neighCellList;
    private ModemSignalReader mReadRxQual;
    /**
     * Chooses the RxQual source in setRadioTrackerInfo: the modem reader when true, the tracker
     * otherwise. startRadioListening sets it from the root check.
     */
    private boolean rootedDevice;
    /**
     * Guards startAdvancedTest so the tracker is started at most once through that path;
     * stopListening does not reset it.
     */
    private boolean startAdvancedTest = false;
    /**
     * A Handler built without a Looper argument binds to the creating thread's Looper.
     * cellRunnable therefore runs on that thread, and construction needs a thread that has a
     * Looper.
     */
    private final Handler cellInfohandler = new Handler();
    DataOutputStream dos = null;
    DataInputStream dis = null;
    /**
     * One Timer per instance runs the RxQual task; cancelling task stops the polling but leaves
     * the Timer itself alive.
     */
    Timer timer = new Timer();
    TimerTask task;
    /**
     * Private, so instances come only from radioInstance; the context captured here is kept by the
     * singleton.
     */
    private RadioInformation(Context context) {
        this.context = context;
        radioModel = new RadioModel();
        mReadRxQual = new ModemSignalReader();
    }

    @Override
    public void onError(String errorMessage, String errorDescription) {

    }

    /**
     * Every 1000 ms from now, while a RAT type is known, starts a new su shell that writes an
     * AT+CSQ command to /dev/smd0. ModemSignalReader supplies the RxQual value. Calling this again
     * cancels the earlier task before scheduling a new one.
     */
    private void calcRxQual() {
        if (mReadRxQual != null) {
            // Cancelling the previous task keeps repeated calls from stacking several polling
            // tasks on the same Timer.
            if (task != null) {
                task.cancel();
            }
            task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // crtRatType is assigned only in setRadioTrackerInfo, so ticks before the
                        // first tracker callback send no command.
                        if (crtRatType != null) {
                            Process localProcess = Runtime.getRuntime().exec("su");
                            dos = new DataOutputStream(localProcess.getOutputStream());
                            dos.writeBytes("echo -e \"AT+CSQ\\r\" > /dev/smd0\n");
                            dos.flush();
                            dos.writeBytes("exit\n");
                            dos.flush();
                            if (Config.debugEnabled)
                                Log.d("Dartsdk", "calcRxQual");

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            // With delay 0 and period 1000 ms, the first run is immediate. Later runs are spaced
            // from their scheduled start times, not from the end of the previous run.
            timer.scheduleAtFixedRate(task, 0, 1000);
            mReadRxQual.start();
        }

    }

    private String getDataNetwork() {
        return DataNetworks.getDataNetwork(context);
    }

    private void getRadioInfo() {
        if (Config.debugEnabled)
            Log.d("Dartsdk", "call getRadioInfo ");
        // Each tick reposts itself at the end, so this one post starts a chain that runs until
        // radiolistener is null.
        cellInfohandler.postDelayed(cellRunnable, 1000);
    }

    private final Runnable cellRunnable = new Runnable() {
        @Override
        public void run() {
            if (Config.debugEnabled)
                Log.d("Dartsdk", "cellRunnable ");
            if (radiolistener != null) {
                // The tracker is started again on every tick, not only in startRadioListening.
                startRadioUpdates();
                if(radioModel != null && radioTracker != null){
                    // The RAT type is read live from hasSim, a label such as "4G" or "NoSIM",
                    // rather than taken from crtRatType.
                    radioModel.setRatType(radioTracker.hasSim());
                    radioModel.setConNetwork(getDataNetwork());
                    radioModel.setTechType(techType);
                    radioModel.setSiteType(siteType);
                    radioModel.setCellId(cellId);
                    radioModel.setTac(Tac);
                    radioModel.setLac(Lac);
                    radioModel.setBsc(bsc);
                    radioModel.setRnc(rnc);
                    radioModel.setPci(pci);
                    radioModel.setLteRsrp(lteRsrp);
                    radioModel.setLteRsrq(lteRsrq);
                    radioModel.setLteRssnr(lteRssnr);
                    radioModel.setSignalBars(signalBars);
                    radioModel.setCellLatitude(latitude);
                    radioModel.setCellLongitude(longitude);
                    radioModel.setSignalStrength(signalStrength);
                    radioModel.setSignalInfo(signalInfo);
                    radioModel.setSignalStrengthGuide(signalGuide);
                    radioModel.setSiteName(siteName);
                    radioModel.setSiteId(siteId);
                    radioModel.setSiteType(siteType);
                    radioModel.setSector(sector);
                    radioModel.setMCC(mcc);
                    radioModel.setMNC(mnc);
                    // A null list is skipped, so the model keeps the neighbour list from an
                    // earlier tick.
                    if (neighCellList != null)
                        radioModel.setNeighCellList(neighCellList);
                    radioModel.setRxQuality(mRxQual);
                    radioModel.setLastMccMnc(lastMccMnc);
                    radioModel.setCarrier(carrier);
                    radioModel.setCarrierName(carrierName);
                    radioModel.setThreegLac(threegLac);
                    // Battery level is read from PowerInfo at each tick rather than cached by the
                    // tracker callback.
                    radioModel.setBatteryLevel(batteryTracker.getBatteryLevel());
                    radioModel.setCGI(cgi);
                    radioModel.setECNO(mECNO);
                    if (Config.debugEnabled) {
                        Log.d("Dartsdk", "onRadioInformation callBack");
                    }
                    // The same radioModel instance is passed on every tick, so a listener that
                    // keeps it sees later ticks overwrite its values.
                    radiolistener.onRadioInformation(radioModel);
                }

            } else {
                if (Config.debugEnabled)
                    Log.d("Dartsdk", "cellRunnable null");
                // Clearing the listener is how the loop ends: this branch removes pending posts
                // and returns without reposting.
                cellInfohandler.removeCallbacks(cellRunnable);
                return;
            }
            cellInfohandler.postDelayed(cellRunnable, 1000);
        }
    };

    /**
     * Unlike RadioTracker.getInstance, this method is not synchronized. The first call's context
     * becomes the instance's context, but the static helpers are rebuilt and buildClient runs on
     * every call.
     */
    public static RadioInformation radioInstance(Context context) {
        if (radioInformation == null) {
            radioInformation = new RadioInformation(context);
        }
        teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        batteryTracker = PowerInfo.getInstance(context);
        logger = DartLogger.getInstance();
        CellInfoProvider cellInfoProvider = CellInfoProvider.getInstance(context);
        NetworkSettings diskSettings = NetworkSettings.getInstance(context);
        mFusedLoc = LocationTracker.getInstance(context);
        radioTracker = RadioTracker.getInstance(context, logger, cellInfoProvider, diskSettings);
        mFusedLoc.buildClient();
        return radioInformation;
    }

    private void setTrackerListener() {
        radioTracker.setListener(this);
    }

    private void setCellLocation() {
        // RadioTracker.reset reloads the cell record for the current cell and updates the
        // tracker's location history; the key it returns is ignored here.
        radioTracker.reset();
    }

    private void setRadioTrackerInfo() {
        // Runs only while a listener is set, so tracker callbacks after stopListening leave the
        // fields unchanged.
        if (radiolistener != null) {
            if (radioTracker != null) {

                crtRatType = radioTracker.hasSim();
                signalStrength = radioTracker.getSignalStrength();
                techType = radioTracker.reportRadio();
                siteType = radioTracker.getSiteType();
                cellId = radioTracker.checkRadioChange();
                neighCellList = radioTracker.getNeighbourCells();
                Tac = radioTracker.clearCache();
                Lac = radioTracker.getLac();
                bsc = radioTracker.getBsc();
                rnc = radioTracker.getRnc();
                pci = radioTracker.getPci2();
                lteRsrp = radioTracker.getLteRsrp();
                lteRsrq = radioTracker.getLteRsrq();
                signalBars = radioTracker.getSignalBars();
                // signalStrength is read first because intToString grades that value; for example,
                // -90 in 3G gives "medium".
                signalGuide = radioTracker.intToString(signalStrength);
                sector = radioTracker.getSector();
                gsmBitRateError = radioTracker.getGsmBitRateError();
                // On rooted devices RxQual comes from the modem reader that calcRxQual starts;
                // otherwise it comes from the tracker.
                if (rootedDevice) {
                    if (mReadRxQual != null) mRxQual = mReadRxQual.getRxQuality();
                } else mRxQual = radioTracker.getRxQual();
                lteRssnr = radioTracker.getLteRssnr();
                // getLatitude and getLongitude each run the tracker's reset again, so these reads
                // also refresh its cell record and history.
                latitude = radioTracker.getLatitude();
                longitude = radioTracker.getLongitude();
                threegLac = radioTracker.getThreegLac();
                carrier = radioTracker.getCarrier();
                carrierName = radioTracker.isAirplaneModeOn();
                siteId = radioTracker.getSiteId();
                siteName = radioTracker.getSiteName();
                mcc = radioTracker.getMcc2();
                mnc = radioTracker.getMnc2();
                radioTracker.retrieveSignalStrength();
                signalInfo = radioTracker.getSignalInfo();
                lastMccMnc = radioTracker.getLastMccMnc();

                cgi = radioTracker.getCgi();
                mECNO = radioTracker.getEcno();
            }
        }
    }

    private void startRadioUpdates() {
        radioTracker.start();
    }


    public void startRadioListening(RadioListener radioListener) {
        if (Config.debugEnabled)
            Log.d("Dartsdk", "startRadioListening");
        radiolistener = radioListener;
        // rootedDevice is cleared before the tracker starts. Any callback that arrives before the
        // root check below therefore takes RxQual from the tracker.
        rootedDevice = false;
        setTrackerListener();
        startRadioUpdates();
        getRadioInfo();

        // Root is detected by an su binary in one of the common directories; only then is the
        // modem polling task started.
        if (RadioTracker.isRooted()) {
            rootedDevice = true;
            calcRxQual();
        }
    }

    public void removeLocationUpdates() {
        mFusedLoc.stop();
    }

    public void requestLocation() {
        mFusedLoc.start();
    }

    public void setLocationListener(FusedLocationListener listener) {
        mFusedLoc.setListener(listener);
    }

    /**
     * Registers the listener and switches location to continuous mode but posts no cellRunnable.
     * No RadioModel is delivered unless a tick loop is already running.
     */
    public void startAdvancedTest(RadioListener radioListener) {
        radiolistener = radioListener;
        setTrackerListener();
        mFusedLoc.setContinuous(true);
        if (!startAdvancedTest) {
            startAdvancedTest = true;
            startRadioUpdates();
        }
    }

    public void stopListening() {
        if (Config.debugEnabled)
            Log.d("Dartsdk", "stopListening ");
        try {
            // The listener is cleared first so a cellRunnable tick already queued ends the loop
            // instead of reposting.
            radiolistener = null;
            if (task != null) {
                task.cancel();
                task = null;
            }
            // mReadRxQual is stopped even when calcRxQual never ran; the catch below swallows any
            // exception from these steps.
            mReadRxQual.stop();
            cellInfohandler.removeCallbacks(cellRunnable);

            if (cellInfohandler != null && cellRunnable != null) {
                cellInfohandler.removeCallbacks(cellRunnable);
            }
            // The location helper is stopped only when a tracker exists, and the tracker's
            // listener is set to null.
            if (radioTracker != null) {
                radioTracker.setListener(null);
                if (mFusedLoc != null) {
                    mFusedLoc.stop();
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void getSignalStrengthUpdates() {
        if (Config.debugEnabled)
            Log.d("Dartsdk", "callBackSignalStrength");
        // reset runs before the copy so the tracker's cell record matches the current cell when
        // its getters are read.
        setCellLocation();
        setRadioTrackerInfo();
    }

    @Override
    public void getLocation(Location location) {
        location.getLatitude();
        location.getLongitude();
    }
}
