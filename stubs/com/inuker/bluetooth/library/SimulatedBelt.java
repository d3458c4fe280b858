/*
 * A simulated EMS abdominal belt, the device the BluetoothKit stand-in (BluetoothClient) talks to;
 * the belt itself is hardware and is not rebuilt. It takes the packets written to it, joins them
 * into frames (D0 ... D0, with EB ED for EB and EB EC for D0 inside, a CRC-8/MAXIM byte last),
 * carries out each command and answers in the same framing, in notifications of at most 20 bytes.
 * It keeps its levels, run state and remaining time between commands; a run that reaches its end
 * on the belt's side is reported unasked (01 04 2F).
 * Settings (system properties): belt.mac (its address), belt.battery (percent),
 * belt.runSeconds (length of a run), belt.version (firmware, as shown: "a.b.c.d").
 */
package com.inuker.bluetooth.library;

import android.os.Handler;
import android.os.SystemClock;

import com.inuker.bluetooth.library.utils.UUIDUtils;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class SimulatedBelt {

    public interface Radio {
        void send(byte[] packet);
    }

    public static final String NAME = "AiArmour_EMS";
    public static final UUID SERVICE = UUIDUtils.makeUUID(0xbf01);
    public static final UUID NOTIFY = UUIDUtils.makeUUID(0xbf02);
    public static final UUID WRITE = UUIDUtils.makeUUID(0xbf03);

    private static final int FRAME = 0xD0;
    private static final int ESCAPE = 0xEB;
    private static final int PACKET = 20;
    private static final int IDLE = 0, RUNNING = 1, PAUSED = 2;

    public final String address = System.getProperty("belt.mac", "C8:FD:19:4A:00:01").toUpperCase();
    private final int battery = Integer.getInteger("belt.battery", 80);
    private final long runMillis = Long.getLong("belt.runSeconds", 1800) * 1000;
    private final String[] version = System.getProperty("belt.version", "1.0.2.3").split("\\.");

    private final Handler handler;
    private final Radio radio;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private boolean inFrame;

    private final int[] levels = new int[2];
    private int state = IDLE;
    private long remainMillis;
    private long resumedAt;

    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            state = IDLE;
            remainMillis = 0;
            answer(false, 0x01, 0x04, 0x2F);
        }
    };

    SimulatedBelt(Handler handler, Radio radio) {
        this.handler = handler;
        this.radio = radio;
    }

    /**
     * One written packet; a frame may span several.
     */
    void receive(byte[] packet) {
        for (byte b : packet) {
            if ((b & 0xff) == FRAME) {
                if (inFrame && frame.size() > 0) {
                    handle(unescape(frame.toByteArray()));
                }
                frame.reset();
                inFrame = true;
            } else if (inFrame) {
                frame.write(b);
            }
        }
    }

    private static byte[] unescape(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if ((in[i] & 0xff) == ESCAPE && i + 1 < in.length) {
                i++;
                out.write((in[i] & 0xff) == 0xEC ? FRAME : ESCAPE);
            } else {
                out.write(in[i]);
            }
        }
        return out.toByteArray();
    }

    static int crc8(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return crc;
    }

    private void handle(byte[] cmd) {
        // a frame whose check byte is wrong is dropped, as the belt would
        if (cmd.length < 3 || crc8(cmd, cmd.length - 1) != (cmd[cmd.length - 1] & 0xff)) {
            return;
        }
        int command = cmd[0] & 0xff;
        int sub = cmd[1] & 0xff;
        if (command == 0x07 && sub == 0x01) {
            long remainSeconds = remaining() / 1000;
            answer(false, 0x07, 0x01, 0, state, (int) (remainSeconds & 0xff), (int) (remainSeconds >> 8 & 0xff), levels[0], levels[1]);
        } else if (command == 0x05 && sub == 0x02) {
            answer(false, 0x05, 0x02, 0, battery, 0, 0);
        } else if (command == 0x01 && sub >= 1 && sub <= 4) {
            work(sub);
            answer(false, 0x01, sub, 0);
        } else if (command == 0x02 && (sub == 0x01 || sub == 0x02)) {
            int mask = cmd[2] & 0xff;
            if (sub == 0x01) {
                if ((mask & 1) != 0) {
                    levels[0] = Math.min(cmd[4] & 0xff, 100);
                }
                if ((mask & 2) != 0) {
                    levels[1] = Math.min(cmd[5] & 0xff, 100);
                }
            }
            answer(false, 0x02, sub, 0, mask, 0, levels[0], levels[1], 0, 0, 0, 0, 0, 0, 0, 0, 0);
        } else if (command == 0xF0 && sub == 0x01) {
            answer(false, 0xF0, 0x01, 0, num(3), num(2), num(1), num(0));
        } else if (command == 0x03 && sub == 0x01) {
            // the answer to a stimulus sequence comes in two notifications
            answer(true, 0x03, 0x01, 0);
        }
    }

    private int num(int index) {
        return index < version.length ? Integer.parseInt(version[index]) : 0;
    }

    private long remaining() {
        if (state == RUNNING) {
            return Math.max(0, remainMillis - (SystemClock.uptimeMillis() - resumedAt));
        }
        return state == PAUSED ? remainMillis : 0;
    }

    private void work(int sub) {
        if (sub == 1) {
            state = RUNNING;
            remainMillis = runMillis;
            resumedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(timeUp);
            handler.postDelayed(timeUp, remainMillis);
        } else if (sub == 2 && state == RUNNING) {
            remainMillis = remaining();
            state = PAUSED;
            handler.removeCallbacks(timeUp);
        } else if (sub == 3 && state == PAUSED) {
            state = RUNNING;
            resumedAt = SystemClock.uptimeMillis();
            handler.postDelayed(timeUp, remainMillis);
        } else if (sub == 4) {
            state = IDLE;
            remainMillis = 0;
            handler.removeCallbacks(timeUp);
        }
    }

    private void answer(boolean split, int... body) {
        byte[] data = new byte[body.length + 1];
        for (int i = 0; i < body.length; i++) {
            data[i] = (byte) body[i];
        }
        data[body.length] = (byte) crc8(data, body.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(FRAME);
        for (byte b : data) {
            int v = b & 0xff;
            if (v == FRAME || v == ESCAPE) {
                out.write(ESCAPE);
                out.write(v == FRAME ? 0xEC : 0xED);
            } else {
                out.write(v);
            }
        }
        out.write(FRAME);
        byte[] framed = out.toByteArray();
        int size = split ? (framed.length + 1) / 2 : PACKET;
        for (int from = 0; from < framed.length; from += size) {
            byte[] packet = new byte[Math.min(size, framed.length - from)];
            System.arraycopy(framed, from, packet, 0, packet.length);
            radio.send(packet);
        }
    }
}
