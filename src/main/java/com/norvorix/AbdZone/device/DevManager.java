/*
 * Discovers, connects to and exchanges data with Bluetooth LE devices of three bind types: two
 * sensor kinds and one EMS device. Each decoded notification and each state change is published as
 * an EventBus event. init must run first: it fills the lookup tables and loads bound devices from
 * ACache, and getInstance then lazily creates the singleton that holds the connection state.
 * startScan collects the device whose address contains MAC, and connectDeviceWithReg connects to
 * it and subscribes to a notify characteristic chosen by its bind type. Outgoing EMS commands end
 * in a CRC8 byte, are Slip-encoded by writeEMS, and are sent through write in packets of up to 20
 * bytes.
 */
package com.norvorix.AbdZone.device;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.norvorix.AbdZone.device.ems.CRC8;
import com.norvorix.AbdZone.device.ems.EMSBatteryData;
import com.norvorix.AbdZone.device.ems.EMSCurrentIntensityData;
import com.norvorix.AbdZone.device.ems.EMSSyncData;
import com.norvorix.AbdZone.device.ems.Slip;
import com.norvorix.AbdZone.device.ems.StimulusSequenceData;
import com.norvorix.AbdZone.device.ems.VersionNumberData;
import com.norvorix.AbdZone.device.ems.WorkStatusData;
import com.norvorix.AbdZone.model.DeviceBind;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.inuker.bluetooth.library.utils.UUIDUtils;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * State is split between static tables, shared by the whole process and filled by init, and
 * instance maps that live on the singleton returned by getInstance.
 */
public class DevManager {

    /**
     * Last known connection flag per MAC: true after status 16, false after any other status or
     * after closeDevice; a MAC with no entry reads as not connected.
     */
    private HashMap<String, Boolean> connState = new HashMap<>();
    /**
     * Records per MAC whether mConnectStatusListener is registered, so connectDeviceWithReg
     * registers it only once until closeDevice sets the flag back to false.
     */
    public HashMap<String, Boolean> regState = new HashMap<>();
    /**
     * Null until the first startScan, which replaces it with an empty list; onDeviceFounded adds
     * only a device whose address contains MAC.
     */
    public List<SearchResult> mSearchDevices;

    /**
     * These three strings serve both as ACache keys in updateBindList and as the return values of
     * getbindTyeByDeviceName; in that order they map to deviceType 0, 1 and 2.
     */
    public static final String bindType1 = "上半身";
    public static final String bindType2 = "下半身";
    public static final String bindType3 = "EMS";

    /**
     * Set by init and used by the connect status listener to write to ACache, so init must run
     * before any connection changes state.
     */
    private static Context mContext;
    private static DevManager devManager;

    /**
     * Holds at most one entry per bind type, rebuilt from ACache by updateBindList;
     * getDeviceNameByMac and getEmsMac read it.
     */
    private static ArrayList<DeviceBind> deviceBindLists = new ArrayList<>();


    public static HashMap<String, Integer> emsDictory = new HashMap<>();

    /**
     * Filled by init with each name in up mapped to its index 0 to 15; dwonDictory does the same
     * for dwon, where the repeated empty strings collapse into one "" key that ends up holding the
     * last empty index, 15.
     */
    public static HashMap<String, Integer> upDictory = new HashMap<>();
    public static HashMap<String, Integer> dwonDictory = new HashMap<>();

    /**
     * Each of these eight names becomes a key of upPH in init.
     */
    public static String[] upNames = {"肱二头肌", "三角肌", "腹外斜肌", "斜方肌", "背阔肌", "腹直肌", "肱三头肌", "胸大肌"};

    /**
     * Sixteen names whose array positions become the values in upDictory and the keys in upJHTime.
     */
    private static String[] up = {"右肱二头肌", "右三角肌", "左肱三头肌", "左胸大肌", "左背阔肌", "左腹直肌", "右腹外斜肌", "右斜方肌", "右背阔肌", "右腹直肌", "左腹外斜肌", "左斜方肌", "左肱二头肌", "左三角肌", "右肱三头肌", "右胸大肌"};

    /**
     * Sixteen slots; empty strings mark positions that have no name, yet init still creates a
     * downJHTime entry for each of them.
     */
    private static String dwon[] = {"", "左股直肌", "", "", "右腘绳肌", "右臀大肌", "", "左股外侧肌", "左腘绳肌", "左臀大肌", "", "", "右股外侧肌", "右股直肌", "", ""};

    public static String dwonNames[] = new String[]{"股直肌", "腘绳肌", "臀大肌", "股外侧肌"};

    /**
     * Outer keys are the indexes of up and dwon; init puts an empty inner map under each one.
     */
    private static LinkedHashMap<Integer, LinkedHashMap<Integer, Float>> upJHTime = new LinkedHashMap<>();
    private static LinkedHashMap<Integer, LinkedHashMap<Integer, Float>> downJHTime = new LinkedHashMap<>();

    /**
     * Keyed by the base names in upNames and dwonNames; the inner maps are empty after init.
     */
    public static HashMap<String, HashMap<Integer, Float>> upPH = new HashMap<>();
    public static HashMap<String, HashMap<Integer, Float>> dwonPH = new HashMap<>();


    /**
     * Calling init again keeps the same keys but replaces every inner map with a new empty one, so
     * any values stored in them are lost.
     */
    public static void init(Context context) {
        mContext = context;

        for (int a = 0; a < up.length; a++) {
            upDictory.put(up[a], a);
            upJHTime.put(a, new LinkedHashMap<Integer, Float>());
        }
        for (int a = 0; a < dwon.length; a++) {
            dwonDictory.put(dwon[a], a);
            downJHTime.put(a, new LinkedHashMap<Integer, Float>());
        }

        for (int a = 0; a < upNames.length; a++) {
            upPH.put(upNames[a], new HashMap<Integer, Float>());
        }
        for (int a = 0; a < dwonNames.length; a++) {
            dwonPH.put(dwonNames[a], new HashMap<Integer, Float>());
        }
        // Loads the bound devices now, so name lookup and getEmsMac work before any scan has run.
        updateBindList(context);
    }


    /**
     * Scan target; onDeviceFounded matches it with contains, so a partial address also matches,
     * and an empty or null value matches nothing.
     */
    public static String MAC;

    /**
     * Creates the singleton once under a class lock and registers a Bluetooth state listener whose
     * callback does nothing.
     */
    public static DevManager getInstance() {
        if (devManager == null) {
            synchronized (DevManager.class) {
                if (devManager == null) {
                    devManager = new DevManager();
                    ClientManager.getClient().registerBluetoothStateListener(new BluetoothStateListener() {
                        @Override
                        public void onBluetoothStateChanged(boolean openOrClosed) {
                        }
                    });
                }
            }
        }
        return devManager;
    }

    /**
     * The null check avoids unboxing a missing entry, so an unknown MAC gives false.
     */
    public boolean getConnStateByMac(String mac) {
        return connState.get(mac) != null && connState.get(mac);
    }

    /**
     * Results are reset before each scan; the request is a single BLE search pass of 15000 ms,
     * reported through mSearchResponse.
     */
    public void startScan() {
        mSearchDevices = new ArrayList<>();
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(15000, 1).build();
        ClientManager.getClient().search(request, mSearchResponse);

    }

    /**
     * Registers the shared status listener once per MAC, then connects; only on result code 0 does
     * it subscribe to notifications, using the channel that matches the bind type.
     */
    public void connectDeviceWithReg(final String mac) {

        if (regState.get(mac) == null || !regState.get(mac)) {
            ClientManager.getClient().registerConnectStatusListener(mac, mConnectStatusListener);
            regState.put(mac, true);
        }
        if (!TextUtils.isEmpty(mac)) {
            ClientManager.getClient().connect(mac, new BleConnectResponse() {
                @Override
                public void onResponse(int code, BleGattProfile data) {
                    if (code == 0) {
                        // The bind type comes from the name found for this MAC; if no name is
                        // known, the name is null and maps to bindType3, so the EMS notify path is
                        // used.
                        final String bindType = getbindTyeByDeviceName(getDeviceNameByMac(mac));
                        if (bindType1.equals(bindType) || bindType2.equals(bindType)) {
                            ClientManager.getClient().notify(mac,
                                    UUIDUtils.makeUUID(0xff12),
                                    UUIDUtils.makeUUID(0xff02),
                                    new BleNotifyResponse() {
                                        // Reassembly state kept per subscription: a data frame is
                                        // 63 bytes, onePack collects it, valPos is the fill
                                        // position and count numbers the delivered frames.
                                        int packSize = 63;
                                        byte[] onePack = new byte[packSize];
                                        int valPos = 0;

                                        long count = 0;

                                        @Override
                                        public void onNotify(UUID service, UUID character, byte[] value) {
                                            // While sendJzMode is 1 the only notification acted on
                                            // is the header AB AB 10, which clears the mode and
                                            // posts jzMode 1; everything else is dropped.
                                            if (sendJzMode == 1) {
                                                if (value.length >= 3 && value[0] == (byte) 0xAB && value[1] == (byte) 0xAB && value[2] == 0x10) {
                                                    sendJzMode = 0;
                                                    DeviceJzMode deviceJzMode = new DeviceJzMode();
                                                    deviceJzMode.jzMode = 1;
                                                    EventBus.getDefault().post(deviceJzMode);
                                                }
                                            } else {
                                                // Progress is bytes 4 and 5 read big-endian and
                                                // divided by 10; for example 0x03 0xE8 gives 1000,
                                                // which becomes 100.
                                                if (value.length >= 6 && value[0] == (byte) 0xAB && value[1] == (byte) 0xAB && value[2] == (byte) 0x30) {
                                                    DeviceJzProgress deviceJzProgress = new DeviceJzProgress();
                                                    deviceJzProgress.progress = ((value[4] & 0xff) * 256 + (value[5] & 0xff)) / 10;
                                                    EventBus.getDefault().post(deviceJzProgress);
                                                }

                                                // Mode 2 waits for AB AB 20 with an index in byte 4,
                                                // and data frames are not assembled while it waits.
                                                if (sendJzMode == 2) {
                                                    if (value.length >= 5 && value[0] == (byte) 0xAB && value[1] == (byte) 0xAB && value[2] == 0x20) {
                                                        sendJzMode = 0;
                                                        DeviceSingleJzMode deviceJzMode = new DeviceSingleJzMode();
                                                        deviceJzMode.index = value[4];
                                                        EventBus.getDefault().post(deviceJzMode);
                                                    }
                                                } else {
                                                    // Appends the chunk only if it fits the 63-byte
                                                    // frame; a chunk that would overflow drops the
                                                    // partial frame, e.g. valPos 40 plus a 30-byte chunk
                                                    // gives 70 > 63, so valPos resets to 0.
                                                    if (packSize > valPos) {
                                                        if (valPos + value.length <= packSize) {
                                                            System.arraycopy(value, 0, onePack, valPos, value.length);
                                                            valPos += value.length;
                                                        } else {
                                                            valPos = 0;
                                                        }
                                                    }

                                                    // A chunk starting with AB AB always begins a new
                                                    // frame, overriding the append above; a 20-byte
                                                    // header chunk therefore leaves valPos at 20
                                                    // whatever came before.
                                                    if (value.length >= 2 && value[0] == (byte) 0xAB && value[1] == (byte) 0xAB) {
                                                        if (value.length <= packSize) {
                                                            System.arraycopy(value, 0, onePack, 0, value.length);
                                                            valPos = value.length;
                                                        } else {
                                                            valPos = 0;
                                                        }
                                                    }

                                                    // Only an exactly full frame is decoded: type at
                                                    // byte 2, battery at 5, hr in bytes 12 and 13,
                                                    // sixteen two-byte values in bytes 14 to 45 and
                                                    // sixteen levels in bytes 46 to 61.
                                                    if (valPos == packSize) {
                                                        valPos = 0;
                                                        DeviceData deviceData = new DeviceData();
                                                        deviceData.type = onePack[2];
                                                        deviceData.batteryLevel = onePack[5];
                                                        deviceData.mac = mac;
                                                        // The combined value is masked to an unsigned 16-bit
                                                        // range, 0 to 65535.
                                                        deviceData.hr = ByteUtils.combind(onePack[12], onePack[13]) & 0xffff;
                                                        for (int a = 0, b = 14; a < 16; a++, b += 2) {
                                                            // Each value is the unsigned high byte times 128
                                                            // plus the low byte; for example 0x02 and 0x10 give
                                                            // 2*128+16 = 272.
                                                            deviceData.enger[a] = (onePack[b] & 0xff) * 128 + onePack[b + 1];
                                                            deviceData.leve[a] = onePack[30 + 16 + a];
                                                        }
                                                        // count grows by one per decoded frame, giving
                                                        // subscribers a running frame number for this
                                                        // subscription.
                                                        count++;
                                                        deviceData.packCount = count;
                                                        EventBus.getDefault().post(deviceData);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onResponse(int code) {
                                        }
                                    });


                        }

                        // EMS notifications arrive on their own service and characteristic pair
                        // and are decoded by length, command byte and subcode byte.
                        if (DevManager.bindType3.equals(bindType)) {
                            ClientManager.getClient().notify(mac,
                                    UUIDUtils.makeUUID(0xbf01),
                                    UUIDUtils.makeUUID(0xbf02),

                                    new BleNotifyResponse() {
                                        @Override
                                        public void onNotify(UUID service, UUID character, byte[] value) {

                                            Log.d("fuck", "onNotify: " + ByteUtils.toHexString(value, " "));
                                            // A notification that starts and ends with 0xD0 is
                                            // handled as a complete frame and passed to Slip.jb;
                                            // any other notification is treated as a piece of a
                                            // longer reply.
                                            if (value[0] == (byte) 0xd0 && value[value.length - 1] == (byte) 0xd0) {

                                                byte[] bytes = Slip.jb(value);
                                                // Sync replies come in two lengths; the 9-byte form
                                                // adds the remaining time in bytes 4 and 5
                                                // little-endian, e.g. 0x2C then 0x01 gives 256*1+44
                                                // = 300, plus two level bytes.
                                                if (bytes.length == 7 && bytes[0] == (byte) 0x07 && bytes[1] == (byte) 0x01) {
                                                    if (CRC8.checkCrc8(bytes)) {
                                                        EMSSyncData emsSyncData = new EMSSyncData();
                                                        emsSyncData.subcode = bytes[1];
                                                        emsSyncData.code = bytes[2];
                                                        emsSyncData.stastus = bytes[3];
                                                        EventBus.getDefault().post(emsSyncData);
                                                    }
                                                } else if (bytes.length == 9 && bytes[0] == (byte) 0x07 && bytes[1] == (byte) 0x01) {
                                                    if (CRC8.checkCrc8(bytes)) {
                                                        EMSSyncData emsSyncData = new EMSSyncData();
                                                        emsSyncData.subcode = bytes[1];
                                                        emsSyncData.code = bytes[2];
                                                        emsSyncData.stastus = bytes[3];
                                                        emsSyncData.remainTime = 256 * (bytes[5] & 0xff) + (bytes[4] & 0xff);
                                                        emsSyncData.level1 = bytes[6];
                                                        emsSyncData.level2 = bytes[7];
                                                        EventBus.getDefault().post(emsSyncData);
                                                    }
                                                } else if (bytes.length == 7 && bytes[0] == (byte) 0x05 && bytes[1] == (byte) 0x02) {
                                                    // The battery event is posted whether or not the CRC
                                                    // check passes; on failure its fields keep their
                                                    // defaults.
                                                    EMSBatteryData emsBatteryData = new EMSBatteryData();
                                                    if (CRC8.checkCrc8(bytes)) {
                                                        emsBatteryData.code = bytes[2];
                                                        emsBatteryData.batteyPercent = bytes[3];
                                                    }
                                                    EventBus.getDefault().post(emsBatteryData);

                                                } else if (bytes.length == 4 && bytes[0] == (byte) 0x01 && bytes[1] == (byte) 0x01) {
                                                    // Work status replies for subcodes 1 to 4 are taken
                                                    // without a CRC check; instructStatus holds the
                                                    // subcode and code holds byte 2. Subcode 4 is
                                                    // accepted only when byte 2 is 0x00 or 0x2F.
                                                    WorkStatusData workStatusData = new WorkStatusData();
                                                    workStatusData.code = bytes[2];
                                                    workStatusData.instructStatus=bytes[1];
                                                    EventBus.getDefault().post(workStatusData);
                                                }else if (bytes.length == 4 && bytes[0] == (byte) 0x01 && bytes[1] == (byte) 0x02) {
                                                    WorkStatusData workStatusData = new WorkStatusData();
                                                    workStatusData.code = bytes[2];
                                                    workStatusData.instructStatus=bytes[1];
                                                    EventBus.getDefault().post(workStatusData);
                                                } else if (bytes.length == 4 && bytes[0] == (byte) 0x01 && bytes[1] == (byte) 0x03) {
                                                    WorkStatusData workStatusData = new WorkStatusData();
                                                    workStatusData.code = bytes[2];
                                                    workStatusData.instructStatus=bytes[1];
                                                    EventBus.getDefault().post(workStatusData);
                                                }else if (bytes.length == 4 && bytes[0] == (byte) 0x01 && bytes[1] == (byte) 0x04&&bytes[2]==0x00) {
                                                    WorkStatusData workStatusData = new WorkStatusData();
                                                    workStatusData.code = bytes[2];
                                                    workStatusData.instructStatus=bytes[1];
                                                    EventBus.getDefault().post(workStatusData);
                                                }
                                                else if (bytes.length == 4 && bytes[0] == (byte) 0x01 && bytes[1] == (byte) 0x04&&bytes[2]==(byte)0x2F) {
                                                    WorkStatusData workStatusData = new WorkStatusData();
                                                    workStatusData.code = bytes[2];
                                                    workStatusData.instructStatus=bytes[1];
                                                    EventBus.getDefault().post(workStatusData);
                                                }



                                                else if (bytes.length == 17 && bytes[0] == (byte) 0x02 && bytes[1] == 0x02) {
                                                    // The 17-byte intensity replies for subcodes 2 and 1
                                                    // are decoded the same way, from bytes 2 to 6, and
                                                    // without a CRC check.
                                                    EMSCurrentIntensityData emsCurrentIntensityData = new EMSCurrentIntensityData();
                                                    emsCurrentIntensityData.code = bytes[2];
                                                    emsCurrentIntensityData.maskCode = bytes[3];
                                                    emsCurrentIntensityData.maskCode1 = bytes[4];
                                                    emsCurrentIntensityData.current = bytes[5];
                                                    emsCurrentIntensityData.current1 = bytes[6];
                                                    EventBus.getDefault().post(emsCurrentIntensityData);

                                                }  else if (bytes.length == 17 && bytes[0] == (byte) 0x02 && bytes[1] == 0x01) {
                                                    EMSCurrentIntensityData emsCurrentIntensityData = new EMSCurrentIntensityData();
                                                    emsCurrentIntensityData.code = bytes[2];
                                                    emsCurrentIntensityData.maskCode = bytes[3];
                                                    emsCurrentIntensityData.maskCode1 = bytes[4];
                                                    emsCurrentIntensityData.current = bytes[5];
                                                    emsCurrentIntensityData.current1 = bytes[6];
                                                    EventBus.getDefault().post(emsCurrentIntensityData);

                                                }else if(bytes.length==8&&bytes[0]==(byte)0xf0&&bytes[1]==(byte)0x01){
                                                // The 8-byte version reply carries four version
                                                // bytes, at positions 3 to 6.
                                                VersionNumberData versionNumberData=new VersionNumberData();
                                                versionNumberData.code=bytes[2];
                                                versionNumberData.VER1=bytes[3];
                                                versionNumberData.VER2=bytes[4];
                                                versionNumberData.VER3=bytes[5];
                                                versionNumberData.VER4=bytes[6];
                                                EventBus.getDefault().post(versionNumberData);

                                                }
                                            } else {
                                                   // Pieces are appended as hex text; once the
                                                   // accumulated bytes start and end with 0xD0 they are
                                                   // decoded as one stimulus reply, whose code is set
                                                   // only if the CRC passes.
                                                   sequenceValue+= ByteUtils.toHexString(value);

                                                  if(ByteUtils.toByteArray(sequenceValue)[0]==(byte)0xd0&&ByteUtils.toByteArray(sequenceValue)[ByteUtils.toByteArray(sequenceValue).length-1]==(byte)0xd0){
                                                      byte[] bytes = Slip.jb(ByteUtils.toByteArray(sequenceValue));
                                                      StimulusSequenceData stimulusSequenceData=new StimulusSequenceData();
                                                      if(CRC8.checkCrc8(bytes)){
                                                          stimulusSequenceData.code=bytes[2];
                                                      }
                                                  EventBus.getDefault().post(stimulusSequenceData);
                                              }
                                            }
                                        }

                                        @Override
                                        public void onResponse(int code) {
                                        }
                                    });

                        }
                    }
                    // Runs for every connect response, whether it succeeded or not.
                    BluetoothLog.v(String.format("profile:\n%s", data));
                }


            });
        }


    }

    /**
     * Callers set this to 1 or 2 before a command whose acknowledgement they await; the sensor
     * notify handler resets it to 0 when that acknowledgement arrives.
     */
    public int sendJzMode = 0;
    /**
     * Hex text buffer for EMS replies that arrive split over several notifications.
     */
    public String sequenceValue="";


    /**
     * Searches scan results first and then the bound list, returning null if neither has the MAC;
     * mac must not be null because mac.equals is called on it.
     */
    String getDeviceNameByMac(String mac) {

        if (mSearchDevices != null) {
            for (int i = 0; i < mSearchDevices.size(); i++) {
                if (mac.equals(mSearchDevices.get(i).getAddress())) {
                    return mSearchDevices.get(i).getName();
                }
            }
        }
        for (int i = 0; i < deviceBindLists.size(); i++) {
            if (mac.equals(deviceBindLists.get(i).mac)) {
                return deviceBindLists.get(i).name;
            }
        }
        return null;
    }

    // 上半身 下半身 EMS
    public String getbindTyeByDeviceName(String name) {
        // Matching is exact; any other name, including null, also yields the EMS type, so the
        // result is always one of the three bind type constants.
        if ("Norvorix emg:00:03".equals(name))
            return "上半身";
        else if ("Norvorix emg:00:02".equals(name))
            return "下半身";
        else if ("AiArmour_EMS".equals(name))
            return "EMS";
        else return "EMS";
    }

    /**
     * Each cached value must have the form name%mac with a % separator, because s[1] is read;
     * types are added in a fixed order with deviceType 0, 1 and 2.
     */
    public static void updateBindList(Context context) {
        // Clearing first keeps a rebuild from duplicating entries.
        deviceBindLists.clear();
        String up = ACache.get(context).getAsString(bindType1);
        String down = ACache.get(context).getAsString(bindType2);
        String ems = ACache.get(context).getAsString(bindType3);

        if (!TextUtils.isEmpty(up)) {
            String[] s = up.split("%");
            DeviceBind db = new DeviceBind();
            db.name = s[0];
            db.mac = s[1];
            db.deviceType = 0;
            deviceBindLists.add(db);
        }
        if (!TextUtils.isEmpty(down)) {
            String[] s = down.split("%");
            DeviceBind db = new DeviceBind();
            db.name = s[0];
            db.mac = s[1];
            db.deviceType = 1;
            deviceBindLists.add(db);
        }
        if (!TextUtils.isEmpty(ems)) {
            String[] s = ems.split("%");
            DeviceBind db = new DeviceBind();
            db.name = s[0];
            db.mac = s[1];
            db.deviceType = 2;
            deviceBindLists.add(db);
        }

    }

    /**
     * Ending the search leads to the stopped or canceled callback in mSearchResponse.
     */
    public void stopScan() {
        ClientManager.getClient().stopSearch();

    }

    /**
     * Returns the MAC of the first entry with deviceType 2, or null when no EMS device is bound;
     * writeEMS sends nothing in that case.
     */
    public String getEmsMac() {
        for (int i = 0; i < deviceBindLists.size(); i++) {
            if (2 == deviceBindLists.get(i).deviceType)
                return deviceBindLists.get(i).mac;
        }
        return null;
    }


    /**
     * One listener instance is shared by every MAC registered in connectDeviceWithReg.
     */
    private final BleConnectStatusListener mConnectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(final String mac, final int status) {
            DeviceConnState state = new DeviceConnState();
            state.mac = mac;
            // Because getbindTyeByDeviceName always returns one of the three constants, exactly
            // one of the following assignments runs.
            final String bindType = getbindTyeByDeviceName(getDeviceNameByMac(mac));
            if (bindType1.equals(bindType)) state.deviceType = 0;
            if (bindType2.equals(bindType)) state.deviceType = 1;
            if (bindType3.equals(bindType)) state.deviceType = 2;
            // 16: connected
            if (status == 16) {
                // On connect, a known name is stored as name%mac under its bind type key,
                // replacing any device bound before for that type, and the bound list is reloaded;
                // without a name nothing is stored.
                String name = getDeviceNameByMac(mac);
                if (name != null) {
                    ACache.get(mContext).put(getbindTyeByDeviceName(name), name + "%" + mac);
                    DevManager.updateBindList(mContext);
                }
                connState.put(mac, true);
                // The posted event carries 2 for status 16 and 1 for any other status.
                state.connState = 2;

            } else {
                connState.put(mac, false);
                state.connState = 1;
            }
            EventBus.getDefault().post(state);
        }
    };

    private final SearchResponse mSearchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {
            BluetoothLog.w("MainActivity.onSearchStarted");
        }

        @Override
        public void onDeviceFounded(SearchResult device) {

            // With an empty MAC nothing is collected, so the scan runs its full 15000 ms and ends
            // with a state 1 event.
            if (!mSearchDevices.contains(device)) {
                if (!TextUtils.isEmpty(MAC) && device.getAddress().contains(MAC)) {//扫描到了目标设备
                    mSearchDevices.add(device);
                    DeviceScannState deviceScannState = new DeviceScannState();
                    deviceScannState.mac = MAC;
                    deviceScannState.scannState = 2;
                    EventBus.getDefault().post(deviceScannState);
                    // After the first match the scan is stopped, so at most one device is normally
                    // collected per scan.
                    stopScan();
                }
            }
        }

        @Override
        public void onSearchStopped() {
            Log.d("debug", "onSearchStopped: " + mSearchDevices.toString());
            // A not-found event, state 1, is posted only when no device matched; a match has
            // already posted state 2.
            if (mSearchDevices != null && 0 == mSearchDevices.size()) {
                DeviceScannState deviceScannState = new DeviceScannState();
                deviceScannState.scannState = 1;
                deviceScannState.mac = MAC;
                EventBus.getDefault().post(deviceScannState);
            }
        }

        @Override
        public void onSearchCanceled() {
            // Same not-found rule as for a normal stop.
            Log.d("debug", "onSearchCanceled: " + mSearchDevices.toString());
            if (mSearchDevices != null && 0 == mSearchDevices.size()) {
                DeviceScannState deviceScannState = new DeviceScannState();
                deviceScannState.scannState = 1;
                deviceScannState.mac = MAC;
                EventBus.getDefault().post(deviceScannState);
            }

        }
    };

    /**
     * Disconnects every scanned device and every bound device; a MAC that appears in both lists is
     * closed twice.
     */
    public void close() {

        if (mSearchDevices != null) {
            for (int i = 0; i < mSearchDevices.size(); i++)
                closeDevice(mSearchDevices.get(i).device.getAddress());
        }
        if (deviceBindLists != null) {
            for (int i = 0; i < deviceBindLists.size(); i++)
                closeDevice(deviceBindLists.get(i).mac);
        }
    }

    /**
     * Resetting regState means the next connectDeviceWithReg registers the status listener again
     * after it is removed here.
     */
    public void closeDevice(String mac) {
        regState.put(mac, false);
        connState.put(mac, false);
        Log.d("debug", "closeDevice: " + mac);
        ClientManager.getClient().disconnect(mac);
        ClientManager.getClient().unregisterConnectStatusListener(mac, mConnectStatusListener);
    }


    /**
     * Command frames put the command first, then the subcode, with a CRC8 over all earlier bytes
     * in the last byte; e.g. subCode 2 gives 0x01 0x02 crc, and the reply comes back as a 4-byte
     * 0x01 frame.
     */
    public void sendWorkingCommand(byte subCode){
        byte[] bytes=new byte[3];
        bytes[0]=(byte)0x01;
        bytes[1]=subCode;
        bytes[2]=CRC8.calcCrc8(bytes,0,bytes.length-1);
        getInstance().writeEMS(bytes);
    }

    /**
     * The device answers with the 7-byte or 9-byte 0x07 0x01 reply parsed in the EMS notify
     * handler.
     */
    public void syncDeviceTimeStatus(){
        byte[] bytes=new byte[3];
        bytes[0]=(byte)0x07;
        bytes[1]=(byte)0x01;
        bytes[2]=CRC8.calcCrc8(bytes,0,bytes.length-1);
        getInstance().writeEMS(bytes);
    }

    /**
     * Matches the 0x05 0x02 battery reply; write also rebuilds this frame to recognise a failed
     * battery request.
     */
    public void sendBatteryCommand(){
        byte[] bytes=new byte[3];
        bytes[0]=(byte)0x05;
        bytes[1]=(byte)0x02;
        bytes[2]=CRC8.calcCrc8(bytes,0,bytes.length-1);
        getInstance().writeEMS(bytes);
    }
    /**
     * Answered by the 8-byte 0xF0 0x01 version reply.
     */
    public void getVersionNumber(){
        byte[] bytes=new byte[3];
        bytes[0]=(byte)0xf0;
        bytes[1]=(byte)0x01;
        bytes[2]=CRC8.calcCrc8(bytes,0,bytes.length-1);
        getInstance().writeEMS(bytes);
    }

    /**
     * Asks with byte 2 set to 3 and byte 3 set to 0; the answer is the 17-byte 0x02 0x02 reply.
     */
    public void getCurrentIntensity(){
        byte[] bytes=new byte[5];
        bytes[0]=(byte)0x02;
        bytes[1]=(byte)0x02;
        bytes[2]= (byte) 3;
        bytes[3]=(byte) 0;
        bytes[4]=CRC8.calcCrc8(bytes,0,bytes.length-1);
        getInstance().writeEMS(bytes);
    }

    /**
     * Subcode 1 puts current in byte 4 and subcode 2 puts it in byte 5; any other subcode leaves
     * both zero, since a new array starts zeroed. The loop also writes byte 15, which the CRC then
     * overwrites.
     */
    public void sendCurrentIntensity(byte subcode,byte current){
        byte[] bytes=new byte[16];
        bytes[0]=(byte)0x02;
        bytes[1]=(byte)0x01;
        bytes[2]=subcode;
        bytes[3]=(byte)0x00;
        if(subcode==(byte)1){
            bytes[4]=current;
            bytes[5]=(byte)0x00;
            for(int i=0;i<10;i++){
                bytes[6+i]=(byte)0x00;
            }
        }else if(subcode==(byte)0x02){
            bytes[4]=(byte)0x00;
            bytes[5]=current;
            for(int i=0;i<10;i++){
                bytes[6+i]=(byte)0x00;
            }
        }
        bytes[15]=CRC8.calcCrc8(bytes,0,bytes.length-1);
        getInstance().writeEMS(bytes);
    }

    /**
     * Always uses subcode 3, with channel2 in byte 4 and current3 in byte 5.
     */
    public void sendCurrentIntensity1(byte channel1,byte channel2,byte current3){
        byte[] bytes=new byte[16];
        bytes[0]=(byte)0x02;
        bytes[1]=(byte)0x01;
        bytes[2]=(byte)3;
        bytes[3]=(byte)0x00;
        bytes[4]=channel2;
        bytes[5]=current3;
        for(int i=0;i<10;i++){
            bytes[6+i]=(byte)0x00;
        }
        bytes[15]=CRC8.calcCrc8(bytes,0,bytes.length-1);
        getInstance().writeEMS(bytes);
    }

    // Fixed stimulus sequence frame: command 0x03, subcode 0x01, CRC in the last byte
    public void sendStimulusSequence(){
        // 82 fixed bytes plus a CRC byte make the 83-byte frame; writeEMS splits the encoded
        // result into packets as needed.
        byte bys[]=new byte[83];
        bys[0]=(byte)0x03;
        bys[1]=(byte)0x01;

        bys[2]=(byte)0x5a;
        bys[3]=(byte)0x50;
        bys[4]=(byte)0x00;
        bys[5]=(byte)0x08;
        bys[6]=(byte)0x07;
        bys[7]=(byte)0x00;
        bys[8]=(byte)0x00;
        bys[9]=(byte)0x00;
        bys[10]=(byte)0x00;
        bys[11]=(byte)0x5b;
        bys[12]=(byte)0x15;
        bys[13]=(byte)0x02;
        bys[14]=(byte)0x01;
        bys[15]=(byte)0x02;
        bys[16]=(byte)0x01;
        bys[17]=(byte)0x02;
        bys[18]=(byte)0x00;
        bys[19]=(byte)0x00;
        bys[20]=(byte)0x02;
        bys[21]=(byte)0x00;
        bys[22]=(byte)0x00;
        bys[23]=(byte)0x02;
        bys[24]=(byte)0x00;
        bys[25]=(byte)0x00;
        bys[26]=(byte)0x02;
        bys[27]=(byte)0x00;
        bys[28]=(byte)0x02;
        bys[29]=(byte)0x00;
        bys[30]=(byte)0x02;
        bys[31]=(byte)0x00;
        bys[32]=(byte)0x02;
        bys[33]=(byte)0x02;
        bys[34]=(byte)0x5d;
        bys[35]=(byte)0x03;
        bys[36]=(byte)0x3c;
        bys[37]=(byte)0x00;
        bys[38]=(byte)0x14;
        bys[39]=(byte)0x02;
        bys[40]=(byte)0x96;
        bys[41]=(byte)0x00;
        bys[42]=(byte)0x00;
        bys[43]=(byte)0x00;
        bys[44]=(byte)0x96;
        bys[45]=(byte)0x00;
        bys[46]=(byte)0x04;
        bys[47]=(byte)0x00;
        bys[48]=(byte)0x02;
        bys[49]=(byte)0x00;
        bys[50]=(byte)0x5d;
        bys[51]=(byte)0x03;
        bys[52]=(byte)0x1e;
        bys[53]=(byte)0x00;
        bys[54]=(byte)0x05;
        bys[55]=(byte)0x02;
        bys[56]=(byte)0x5e;
        bys[57]=(byte)0x01;
        bys[58]=(byte)0x00;
        bys[59]=(byte)0x00;
        bys[60]=(byte)0x5e;
        bys[61]=(byte)0x01;
        bys[62]=(byte)0x03;
        bys[63]=(byte)0x00;
        bys[64]=(byte)0x02;
        bys[65]=(byte)0x00;
        bys[66]=(byte)0x5d;
        bys[67]=(byte)0x03;
        bys[68]=(byte)0x78;
        bys[69]=(byte)0x00;
        bys[70]=(byte)0x37;
        bys[71]=(byte)0x02;
        bys[72]=(byte)0x64;
        bys[73]=(byte)0x00;
        bys[74]=(byte)0x00;
        bys[75]=(byte)0x00;
        bys[76]=(byte)0x64;
        bys[77]=(byte)0x00;
        bys[78]=(byte)0x04;
        bys[79]=(byte)0x00;
        bys[80]=(byte)0x04;
        bys[81]=(byte)0x00;
        bys[82]=CRC8.calcCrc8(bys,0,bys.length-1);
        getInstance().writeEMS(bys);

    }

    /**
     * Subcode 0 with byte 3 set to 1 and byte 4 set to 0x14; bytes 5 to 14 stay zero before the
     * CRC.
     */
    public void sendDLCommand() {
        byte[] bytes=new byte[16];
        bytes[0]=(byte)0x02;
        bytes[1]=(byte)0x01;
        bytes[2]=(byte)0x00;
        bytes[3]=(byte)0x01;

        for(int i=0;i<11;i++){
            if(i==0){
                bytes[4+i]=(byte)0x14;
            }else {
                bytes[4+i]=(byte)0x00;
            }

        }
        bytes[15]=CRC8.calcCrc8(bytes,0,bytes.length-1);

        getInstance().writeEMS(bytes);

    }


    /**
     * The frame is Slip-encoded before splitting, so packet sizes depend on the encoded length
     * rather than on the raw command.
     */
    public void writeEMS(byte[] bytes) {
        if (getInstance().getEmsMac() == null) return;
        byte[] bytes1 = Slip.fb(bytes);
        Log.d("fuck", bytes1.length+"writeEMS: " + ByteUtils.toHexString(bytes1," "));
         // Split the frame into packets of at most 20 bytes
         if(bytes1.length<=20){
             getInstance().write(getInstance().getEmsMac(),bytes1);
         }else {
             // For example, a 45-byte encoded frame gives 2 full packets of 20 bytes and a 5-byte
             // tail, which is sent without a pause after it.
             int packCount=bytes1.length/20;
             int lastPackSize=bytes1.length%20;
             for(int i=0;i<packCount;i++){
                 byte[] bys=new byte[20];
                 System.arraycopy(bytes1,i*20,bys,0,bys.length);
                 getInstance().write(getInstance().getEmsMac(),bys);
                 // SystemClock.sleep blocks the calling thread for 10 ms after each full packet,
                 // so long frames hold the caller for that whole time.
                 SystemClock.sleep(10);
             }
             if(lastPackSize!=0){
                 byte[] bys=new byte[lastPackSize];
                 System.arraycopy(bytes1,packCount*20,bys,0,bys.length);
                 getInstance().write(getInstance().getEmsMac(),bys);

             }
         }

}

    /**
     * The service and characteristic pair is chosen by bind type; since the type is always one of
     * the three constants, exactly one branch writes, and the sensor path ignores the result code.
     */
    public void write(String mac, final byte[] value) {
        String name = getbindTyeByDeviceName(getDeviceNameByMac(mac));
        if (bindType1.equals(name) || bindType2.equals(name)) {
            ClientManager.getClient().write(mac,
                    UUIDUtils.makeUUID(0xff12),
                    UUIDUtils.makeUUID(0xff01),
                    value,
                    new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {

                        }
                    });
        }
        if (bindType3.equals(name))
            ClientManager.getClient().write(mac,
                    UUIDUtils.makeUUID(0xbf01),
                    UUIDUtils.makeUUID(0xbf03),
                    value,
                    new BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {
                            // On a failed write, if the value sent was exactly the Slip-encoded
                            // battery request, an empty EMSBatteryData is posted so subscribers
                            // still receive a battery event.
                            if (code != 0) {
                              byte[] bytes=new byte[3];
                              bytes[0]=(byte)0x05;
                              bytes[1]=(byte)0x02;
                              bytes[2]=CRC8.calcCrc8(bytes,0,bytes.length-1);
                               byte[] temp= Slip.fb(bytes);
                               if(Arrays.equals(value,temp)){
                                   EMSBatteryData emsBatteryData=new EMSBatteryData();
                                   EventBus.getDefault().post(emsBatteryData);
                               }
                            }

                        }
                    });

    }

}
