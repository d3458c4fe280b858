/*
 * Pins down the rules the app relies on outside its screens. These are SLIP framing and CRC-8 for
 * belt frames, how DevManager turns each belt notification into exactly one EventBus event, age in
 * whole years, the mobile number check and the ACache string store. The helpers build belt answers
 * in the form the tests expect the belt to send: body bytes, then a CRC over them, then SLIP
 * framing.
 */
package com.norvorix.AbdZone;

import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.ValidateUtil;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.norvorix.AbdZone.api.LoginApi;
import com.norvorix.AbdZone.device.ClientManager;
import com.norvorix.AbdZone.device.DevManager;
import com.norvorix.AbdZone.device.ems.CRC8;
import com.norvorix.AbdZone.device.ems.EMSBatteryData;
import com.norvorix.AbdZone.device.ems.EMSCurrentIntensityData;
import com.norvorix.AbdZone.device.ems.EMSSyncData;
import com.norvorix.AbdZone.device.ems.Slip;
import com.norvorix.AbdZone.device.ems.StimulusSequenceData;
import com.norvorix.AbdZone.device.ems.VersionNumberData;
import com.norvorix.AbdZone.device.ems.WorkStatusData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTestBase {

    /**
     * Narrows each int to a byte so tests can write 0xD0 and the like without casts; values above
     * 0x7F become negative bytes with the same bits.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** A belt answer: the body, its CRC, framed. */
    private static byte[] answer(int... body) {
        // Arrays.copyOf pads one zero slot past the body; the CRC is computed over the body bytes
        // only and written into that slot before framing.
        byte[] data = Arrays.copyOf(bytes(body), body.length + 1);
        data[body.length] = CRC8.calcCrc8(data, 0, body.length);
        return Slip.fb(data);
    }

    @Test
    public void slipEscapesTheFrameBytes() {
        byte[] framed = Slip.fb(bytes(0xEB, 0x01, 0xD0));
        // 0xEB becomes EB ED and 0xD0 becomes EB EC, and the whole frame is wrapped in 0xD0 at
        // both ends; jb reverses all of this.
        assertArrayEquals(bytes(0xD0, 0xEB, 0xED, 0x01, 0xEB, 0xEC, 0xD0), framed);
        assertArrayEquals(bytes(0xEB, 0x01, 0xD0), Slip.jb(framed));
        // EB ED decodes to EB, and the EC that follows stands alone, so it is plain data and comes
        // back unchanged.
        assertArrayEquals(bytes(0xEB, 0xEC), Slip.jb(bytes(0xD0, 0xEB, 0xED, 0xEC, 0xD0)));
    }

    @Test
    public void crc8ChecksTheLastByte() {
        // Pins the check value of the ASCII string "123456789" at 0xA1, which fixes the CRC-8
        // variant in use.
        assertEquals((byte) 0xA1, CRC8.calcCrc8("123456789".getBytes(), 0, 9));
        byte[] frame = Slip.jb(answer(0x05, 0x02, 0x00, 0x50, 0x00, 0x00));
        assertTrue(CRC8.checkCrc8(frame));
        // Index 3 of the unframed frame is the 0x50 data byte; changing it to 0x51 must make the
        // trailing CRC fail.
        frame[3] = 0x51;
        assertFalse(CRC8.checkCrc8(frame));
    }

    /**
     * Its one handler takes Object, so it catches every event posted while it is registered.
     * take() fails unless exactly one event is waiting, so each notification below must post one
     * event and no more.
     */
    public static class Heard {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(Object event) {
            events.add(event);
        }

        Object take() {
            assertEquals(1, events.size());
            return events.remove(0);
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void devManagerReadsEachBeltAnswer() throws Exception {
        DevManager.MAC = BELT;
        DevManager.getInstance().startScan();
        idleFor(500);
        DevManager.getInstance().connectDeviceWithReg(BELT);
        idleFor(500);
        // Takes the notify callback registered for the belt from the client's private "linked"
        // map, so the test can feed answers to it directly as if they came from the device.
        Field linked = BluetoothClient.class.getDeclaredField("linked");
        linked.setAccessible(true);
        BleNotifyResponse belt = ((Map<String, BleNotifyResponse>) linked.get(ClientManager.getClient())).get(BELT);
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);

        // Sync answer: the bytes 0x2C, 0x01 are read little-endian as remainTime 300 (0x012C).
        // Status 2 comes before them and levels 5 and 6 after.
        belt.onNotify(null, null, answer(0x07, 0x01, 0x00, 0x02, 0x2C, 0x01, 0x05, 0x06));
        EMSSyncData sync = (EMSSyncData) heard.take();
        assertEquals(2, sync.stastus);
        assertEquals(300, sync.remainTime);
        assertEquals(5, sync.level1);
        assertEquals(6, sync.level2);
        byte[] broken = answer(0x07, 0x01, 0x00, 0x02, 0x2C, 0x01, 0x05, 0x06);
        // Framed byte 3 is the third body byte, since the leading 0xD0 comes first. Altering it
        // makes the CRC fail, and the answer must be dropped without posting any event.
        broken[3] = 0x03;
        belt.onNotify(null, null, broken);
        assertTrue(heard.events.isEmpty());

        // 0x4B is 75, which is read as the battery percentage.
        belt.onNotify(null, null, answer(0x05, 0x02, 0x00, 0x4B, 0x00, 0x00));
        assertEquals(75, ((EMSBatteryData) heard.take()).batteyPercent);

        belt.onNotify(null, null, answer(0x02, 0x02, 0x00, 0x03, 0x00, 0x09, 0x0C, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        EMSCurrentIntensityData levels = (EMSCurrentIntensityData) heard.take();
        assertEquals(9, levels.current);
        assertEquals(12, levels.current1);

        belt.onNotify(null, null, answer(0xF0, 0x01, 0x00, 4, 3, 2, 1));
        VersionNumberData version = (VersionNumberData) heard.take();
        assertEquals("1.2.3.4", version.VER4 + "." + version.VER3 + "." + version.VER2 + "." + version.VER1);

        // 0x2F is 47, read as the code, and 0x04 is read as instructStatus.
        belt.onNotify(null, null, answer(0x01, 0x04, 0x2F));
        WorkStatusData end = (WorkStatusData) heard.take();
        assertEquals(47, end.code);
        assertEquals(4, end.instructStatus);

        // the stimulus answer comes in two notifications and is read once both are in
        DevManager.getInstance().sequenceValue = "";
        byte[] stimulus = answer(0x03, 0x01, 0x00);
        // The first part holds the leading 0xD0 and two body bytes. No event may appear until the
        // closing part arrives.
        belt.onNotify(null, null, Arrays.copyOfRange(stimulus, 0, 3));
        assertTrue(heard.events.isEmpty());
        belt.onNotify(null, null, Arrays.copyOfRange(stimulus, 3, stimulus.length));
        assertEquals(0, ((StimulusSequenceData) heard.take()).code);
    }

    @Test
    public void ageCountsWholeYears() throws Exception {
        // Each step moves the birthday across today. Exactly 30 years back gives 30. One day
        // later, this year's birthday is still to come, so the age is 29. Two months earlier it
        // has passed, so the age is 30 again.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        assertEquals(30, LoginApi.getAge(birthday.getTime()));
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, LoginApi.getAge(birthday.getTime()));
        birthday.add(Calendar.MONTH, -2);
        assertEquals(30, LoginApi.getAge(birthday.getTime()));
    }

    @Test
    public void phoneNumbersAreElevenDigitMainlandMobiles() {
        // Only the 13 and 19 prefixes are shown passing, and 12 is refused. Ten or twelve digits,
        // a letter, and null all give false, the last without throwing.
        assertTrue(ValidateUtil.isPhone("13800138000"));
        assertTrue(ValidateUtil.isPhone("19912345678"));
        assertFalse(ValidateUtil.isPhone("12800138000"));
        assertFalse(ValidateUtil.isPhone("1380013800"));
        assertFalse(ValidateUtil.isPhone("138001380001"));
        assertFalse(ValidateUtil.isPhone("1380013800a"));
        assertFalse(ValidateUtil.isPhone(null));
    }

    @Test
    public void cacheKeepsTextAcrossInstances() {
        ACache.get(app).put("上半身", "AiArmour_EMS%" + BELT);
        assertEquals("AiArmour_EMS%" + BELT, ACache.get(app).getAsString("上半身"));
        ACache.get(app).put("上半身", null);
        assertNull(ACache.get(app).getAsString("上半身"));
        assertNull(ACache.get(app).getAsString("never"));
    }
}
