/*
 * Part of the stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which no
 * registry here serves. Its radio reaches one device, the simulated EMS belt (SimulatedBelt): a
 * search finds it, a connect links to it, writes go to it and its answers come back as
 * notifications. Callbacks come later on the main thread, as a radio's do. The phone's Bluetooth
 * switch is Android's BluetoothAdapter; switching it off (ACTION_STATE_CHANGED) drops every link.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothClient {

    public static final int STATUS_CONNECTED = 16;
    public static final int STATUS_DISCONNECTED = 32;
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;

    /** How long the radio takes to see the belt, and to link to it. */
    private static final long FOUND_DELAY = 300;
    private static final long CONNECT_DELAY = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private final List<BluetoothStateListener> stateListeners = new ArrayList<>();
    /** The notify response of each linked device, by MAC. */
    private final Map<String, BleNotifyResponse> linked = new HashMap<>();
    private final SimulatedBelt belt;
    private SearchResponse searchResponse;
    private Runnable searchEnd;

    public BluetoothClient(Context context) {
        belt = new SimulatedBelt(handler, new SimulatedBelt.Radio() {
            @Override
            public void send(byte[] packet) {
                deliverNotify(belt.address, packet);
            }
        });
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                    for (String mac : new ArrayList<>(linked.keySet())) {
                        drop(mac);
                    }
                }
                for (BluetoothStateListener listener : new ArrayList<>(stateListeners)) {
                    listener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothOpened() {
        return adapter() != null && adapter().isEnabled();
    }

    public boolean openBluetooth() {
        return adapter() != null && adapter().enable();
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        stateListeners.add(listener);
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> listeners = statusListeners.get(mac);
        if (listeners == null) {
            listeners = new ArrayList<>();
            statusListeners.put(mac, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> listeners = statusListeners.get(mac);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * A running search is cancelled first. The belt is found when Bluetooth is on; the search ends
     * after the request's time unless stopSearch ends it before.
     */
    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        searchResponse = response;
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onSearchStarted();
            }
        });
        // Only the belt is reported, once per search and after FOUND_DELAY, where the library's
        // scan reports each advertising device it sees; with Bluetooth off nothing is found, yet
        // the search still runs until its end.
        if (isBluetoothOpened()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (searchResponse == response && isBluetoothOpened()) {
                        response.onDeviceFounded(new SearchResult(adapter().getRemoteDevice(belt.address), SimulatedBelt.NAME));
                    }
                }
            }, FOUND_DELAY);
        }
        searchEnd = new Runnable() {
            @Override
            public void run() {
                if (searchResponse == response) {
                    searchResponse = null;
                    response.onSearchStopped();
                }
            }
        };
        handler.postDelayed(searchEnd, request.getDuration());
    }

    public void stopSearch() {
        final SearchResponse response = searchResponse;
        if (response == null) {
            return;
        }
        searchResponse = null;
        handler.removeCallbacks(searchEnd);
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onSearchCanceled();
            }
        });
    }

    /**
     * Any MAC other than the belt's fails after CONNECT_DELAY without any link being tried, and
     * the profile lists only the belt's service, where the library tries a GATT connection to
     * whatever device the address names and reports the services it discovers.
     */
    public void connect(final String mac, final BleConnectResponse response) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isBluetoothOpened() || !belt.address.equalsIgnoreCase(mac)) {
                    response.onResponse(REQUEST_FAILED, null);
                    return;
                }
                if (!linked.containsKey(mac)) {
                    linked.put(mac, null);
                    deliverStatus(mac, STATUS_CONNECTED);
                }
                response.onResponse(REQUEST_SUCCESS, new BleGattProfile(Collections.singletonList(SimulatedBelt.SERVICE)));
            }
        }, CONNECT_DELAY);
    }

    public void disconnect(String mac) {
        if (linked.containsKey(mac)) {
            drop(mac);
        }
    }

    private void drop(String mac) {
        linked.remove(mac);
        deliverStatus(mac, STATUS_DISCONNECTED);
    }

    /**
     * Only the listeners still registered when the change arrives hear of it.
     */
    private void deliverStatus(final String mac, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<BleConnectStatusListener> listeners = statusListeners.get(mac);
                if (listeners != null) {
                    for (BleConnectStatusListener listener : new ArrayList<>(listeners)) {
                        listener.onConnectStatusChanged(mac, status);
                    }
                }
            }
        });
    }

    public void notify(final String mac, UUID service, UUID character, final BleNotifyResponse response) {
        final boolean ok = linked.containsKey(mac) && SimulatedBelt.SERVICE.equals(service) && SimulatedBelt.NOTIFY.equals(character);
        if (ok) {
            linked.put(mac, response);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED);
            }
        });
    }

    public void write(String mac, UUID service, UUID character, byte[] value, final BleWriteResponse response) {
        final boolean ok = linked.containsKey(mac) && SimulatedBelt.SERVICE.equals(service) && SimulatedBelt.WRITE.equals(character);
        if (ok) {
            belt.receive(value);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED);
            }
        });
    }

    private void deliverNotify(final String mac, final byte[] packet) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BleNotifyResponse response = linked.get(mac);
                if (response != null) {
                    response.onNotify(SimulatedBelt.SERVICE, SimulatedBelt.NOTIFY, packet);
                }
            }
        });
    }
}
