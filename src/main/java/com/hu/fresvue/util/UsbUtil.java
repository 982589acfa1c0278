/*
 * Talks through hid4java to one USB HID device, the one whose product string equals PRODUCT.
 * initUsb must run first: it starts HID services, registers MyHidListener and picks up a device
 * already attached. The listener then keeps the static device field in step with plug and unplug
 * events and fires FormEvent connect or disconnect events on the JavaFX thread. The I/O methods
 * check device, open it and write a frame ending in two checksum bytes and 0x55; all but stopRead
 * then wait and read the reply in chunks of at most 64 bytes. Failures are logged or printed and
 * come back as null, an empty or partial list, or an array of nulls instead of exceptions.
 */
package com.hu.fresvue.util;

import com.hu.fresvue.entity.Data;
import com.hu.fresvue.event.FormEvent;
import com.hu.fresvue.util.pdf.ByteUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;

import org.hid4java.HidDevice;
import org.hid4java.HidManager;
import org.hid4java.HidServices;
import org.hid4java.HidServicesListener;
import org.hid4java.HidServicesSpecification;
import org.hid4java.ScanMode;
import org.hid4java.event.HidServicesEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbUtil {

    private static final Logger logger = LoggerFactory.getLogger(UsbUtil.class.getName());

    private static HidServices hidServices;
    private static MyHidListener myHidListener;

    /**
     * The connected device, or null; written by initUsb and the listener callbacks and read by
     * every I/O method, so isConnected reflects the latest attach or detach.
     */
    private static HidDevice device = null;
    /**
     * Exact product string a device must report to be used; other HID devices are ignored.
     */
    private static String PRODUCT = "DataLogo";

    /**
     * Set to null when the matching device is detached.
     */
    public static ObservableList<Data> selData;
    /**
     * readDevice increments this on each empty reply and gives up once it reaches 3.
     */
    public static int count = 0;

    public static void initUsb() {
        // On macOS the services auto-start with a 1000 ms scan interval. Elsewhere they scan every
        // 500 ms and start only through the explicit start() call below. The scan mode pauses
        // scanning after a write.
        HidServicesSpecification spec = new HidServicesSpecification();
        if (isMacOS()) {
            spec.setScanInterval(1000);
            spec.setAutoStart(true);
        } else {
            spec.setScanInterval(500);
            spec.setAutoStart(false);
        }
        spec.setScanMode(ScanMode.SCAN_AT_FIXED_INTERVAL_WITH_PAUSE_AFTER_WRITE);

        myHidListener = new MyHidListener();

        hidServices = HidManager.getHidServices(spec);
        hidServices.addHidServicesListener(myHidListener);

        // After start, already attached devices are checked once; the first with a matching
        // product string becomes device, and later changes arrive through the listener.
        hidServices.start();
        for (HidDevice hidDevice : hidServices.getAttachedHidDevices()) {
            if (PRODUCT.equals(hidDevice.getProduct())) {
                device = hidDevice;
                break;
            }
        }
    }

    public static boolean isConnected() {
        return device != null;
    }

    static class MyHidListener implements HidServicesListener {
        @Override
        public void hidDeviceAttached(HidServicesEvent event) {
            HidDevice hidDevice = event.getHidDevice();
            // Only the matching product updates device; the form event is posted with
            // Platform.runLater so it is handled on the JavaFX application thread.
            if (PRODUCT.equals(hidDevice.getProduct())) {
                device = hidDevice;
                Platform.runLater(() -> FormEvent.getInstance().fireEvent(new ActionEvent(null, new FormEvent.ConnectTarget())));
            }
        }

        @Override
        public void hidDeviceDetached(HidServicesEvent event) {
            HidDevice hidDevice = event.getHidDevice();
            if (PRODUCT.equals(hidDevice.getProduct())) {
                // Closes and forgets the device, drops selData and notifies the UI, so isConnected
                // returns false from here on.
                if (device != null) device.close();
                device = null;
                selData = null;
                Platform.runLater(() -> FormEvent.getInstance().fireEvent(new ActionEvent(null, new FormEvent.DisconnectTarget())));
            }
        }

        @Override
        public void hidFailure(HidServicesEvent event) {
            // Failures are only printed to stderr; device is left unchanged.
            System.err.println("HID错误: " + event);
        }
    }

    public static void closeUsb() {
        // Removes the listener, then shuts the services down; does nothing if initUsb never ran,
        // and device is not cleared here.
        if (hidServices != null) {
            hidServices.removeHidServicesListener(myHidListener);
            hidServices.shutdown();
        }
    }

    private static boolean isMacOS() {
        // Matches any os.name containing "mac", ignoring case.
        return System.getProperty("os.name").toLowerCase().contains("mac");
    }

    public static List<Byte> readDevice() {
        logger.info("Start readDevice " + count);
        if (device != null) {
            try {
                // Waits one second before each attempt, including recursive retries.
                Thread.sleep(1000);
                logger.info("device.open == " + device.open());
                if (device.open()) {
                    byte[] readCmd = {
                            (byte) 0xAA, 0x03, 0x00, 0x0F, 0x00, 0x01, 0x78, 0x56, 0x34, 0x12,
                            0x01, 0x01, (byte) 0x8D, (byte) 0xBE, 0x55
                    };
                    // The array is sent unchanged with report ID 0; unlike stopRead, the two bytes
                    // before the final 0x55 are fixed in the literal rather than computed.
                    device.write(readCmd, readCmd.length, (byte) 0);
                    logger.info("readCmd == {}", readCmd);
                    // Reads up to 64 bytes with a 2000 ms timeout. A non-empty first chunk is
                    // followed by two more reads, so the result holds up to three chunks (at most
                    // 192 bytes), and the device is closed before returning.
                    List<Byte> bytes = new ArrayList<>(Arrays.asList(device.read(64, 2000)));
                    if (!bytes.isEmpty()) {
                        device.open();
                        bytes.addAll(Arrays.asList(device.read(64, 2000)));
                        Thread.sleep(300);
                        bytes.addAll(Arrays.asList(device.read(64, 2000)));
                        Thread.sleep(100);
                        device.close();
                        return bytes;
                    } else {
                        // An empty first chunk retries recursively: count rises on each retry, and
                        // the method returns null once count has reached 3, so at most three
                        // retries follow when count starts at 0.
                        if (count >= 3) {
                            return null;
                        }
                        count++;
                        return readDevice();
                    }
                }
            } catch (Exception e) {
                logger.error("readDevice failed", e);
            }
        }
        // Reached when there is no device, open() returns false, or an exception was logged.
        return null;
    }

    /**
     * 手动停止
     */
    public static void stopRead() {
        if (device != null) {
            try {
                logger.info("device.open == " + device.open());
                if (device.open()) {
                    byte[] readCmd = {
                            (byte) 0xAA, 0x03, 0x00, 0x0F, 0x00, 0x01, 0x78, 0x56, 0x34, 0x12,
                            0x08, 0x00, (byte) 0x8D, (byte) 0xBE, 0x55
                    };
                    List<Byte> cmdList = new ArrayList<>();
                    // The CRC covers every byte except the last three; its two result bytes
                    // replace the two before the final 0x55, so the checksum in the literal is
                    // overwritten. No reply is read.
                    for (int i = 0; i < readCmd.length - 3; i++) {
                        cmdList.add(readCmd[i]);
                    }
                    byte[] cs = ByteUtil.crcCalc(cmdList);
                    readCmd[readCmd.length - 3] = (byte) (cs[0] & 0xFF);
                    readCmd[readCmd.length - 2] = (byte) (cs[1] & 0xFF);
                    logger.info("stopRead cmd  == {}", readCmd);
                    device.write(readCmd, readCmd.length, (byte) 0);
                }
            } catch (Exception e) {
                logger.error("stopRead failed", e);
            }
        }
    }

    public static Map<String, Object> readTotal() {
        if (device != null) {
            Map<String, Object> map = new HashMap<>();
            try {
                // The frame's checksum bytes are fixed in the literal. After a 300 ms wait, a
                // single read of up to 60 bytes is taken, and the device is closed before parsing.
                device.open();
                byte[] readCmd = {
                        (byte) 0xAA, 0x01, 0x00, 0x0F, 0x00, 0x01, 0x78, 0x56, 0x34, 0x12,
                        0x02, 0x01, (byte) 0x86, (byte) 0xF6, 0x55
                };
                logger.info("readTotal cmd  == {}", readCmd);
                device.write(readCmd, readCmd.length, (byte) 0);
                Thread.sleep(300);
                List<Byte> bytes = new ArrayList<>(Arrays.asList(device.read(60)));
                logger.info("readTotal bytes  == {}", bytes.stream().map(b -> String.format("%02X", b)).collect(Collectors.joining(",")));
                // 关闭设备
                device.close();
                // Reply layout used here: bytes 12-13 give the record total via
                // ByteUtil.fromBytes, 14 selects the timestamp pattern, 15 is the record width,
                // and 16-31 and 32-56 are trimmed text fields. A reply shorter than 57 bytes
                // throws, is logged, and null is returned.
                map.put("total", ByteUtil.fromBytes(bytes.get(12), bytes.get(13)));
                // 0 gives yy/MM/dd, 1 gives dd/MM/yy and any other value MM/dd/yy, each followed
                // by HH:mm:ss.
                map.put("format", (bytes.get(14) == 0 ? "yy/MM/dd" : (bytes.get(14) == 1 ? "dd/MM/yy" : "MM/dd/yy")) + " HH:mm:ss");
                // The byte is sign-extended, so stored values above 127 become negative here.
                map.put("width", (int) bytes.get(15));
                map.put("disk", ByteUtil.byteArrToString(bytes.subList(16, 32)).trim());
                map.put("file", ByteUtil.byteArrToString(bytes.subList(32, 57)).trim());

                logger.info("total  == " + map.get("total"));
                logger.info("format  == " + map.get("format"));
                logger.info("width  == " + map.get("width"));
                logger.info("disk  == " + map.get("disk"));
                logger.info("file  == " + map.get("file"));

                return map;
            } catch (Exception e) {
                logger.error("readTotal failed", e);
            }
        }
        // Reached only with no device or after a failure; the 200 ms pause runs before returning
        // null.
        try {
            Thread.sleep(200);
        } catch (Exception e) {
            logger.error("readTotal sleep failed", e);
        }
        return null;
    }

    public static List<List<String>> readData(int page, int size, int width, int total) {
        List<List<String>> data = new ArrayList<>();
        if (device != null) {
            try {
                device.open();

                // page is 1-based: page 3 with size 10 starts at record 20. The start index goes
                // into the frame as the two bytes from ByteUtil.writeBytes.
                int statIdx = (page - 1) * size;
                byte[] statBs = ByteUtil.writeBytes(statIdx);

                // 最后一页可能不足
                if (statIdx + size > total) {
                    // E.g. total 25, size 10, page 3: statIdx is 20, so size becomes 5. size is
                    // then cast to a single byte in the frame.
                    size = total - statIdx;
                }

                // byte[] 装载数据
                System.out.println("page = " + page + ",size = " + size + ",width = " + width);
                byte[] readCmd = {(byte) 0xAA, 0x01, 0x00, 0x12, 0x00, 0x01, 0x78, 0x56, 0x34, 0x12,
                        0x03, 0x01, (byte) size, statBs[0], statBs[1], (byte) 0xA7, (byte) 0xA4, 0x55};

                List<Byte> cmdList = new ArrayList<>();
                for (int i = 0; i < readCmd.length - 3; i++) {
                    cmdList.add(readCmd[i]);
                }
                // Same scheme as stopRead: all bytes but the last three are checksummed, and the
                // result replaces the literal's two checksum bytes.
                byte[] cs = ByteUtil.crcCalc(cmdList);
                readCmd[readCmd.length - 3] = (byte) (cs[0] & 0xFF);
                readCmd[readCmd.length - 2] = (byte) (cs[1] & 0xFF);

                device.write(readCmd, readCmd.length, (byte) 0);
                Thread.sleep(100);
                List<Byte> bytes = new ArrayList<>(Arrays.asList(device.read(64)));
                // The reply is expected to be 15 header bytes, size*width record bytes and 3
                // trailing bytes. The first read takes 64 bytes and each later read takes up to 64
                // of what remains. E.g. size 13, width 14 gives 200 bytes, read as 64, 64, 64 and
                // 8; size 10, width 10 gives 118, read as 64 and 54.
                if (15 + 3 + size * width > 64) {
                    int readAmount = 15 + 3 + size * width - 64;
                    if (readAmount > 64) {
                        readAmount = 64;
                    }
                    bytes.addAll(Arrays.asList(device.read(readAmount)));
                }
                if (15 + 3 + size * width > 128) {
                    int readAmount = 15 + 3 + size * width - 128;
                    if (readAmount > 64) {
                        readAmount = 64;
                    }
                    bytes.addAll(Arrays.asList(device.read(readAmount)));
                }
                if (15 + 3 + size * width > 192) {
                    bytes.addAll(Arrays.asList(device.read(15 + 3 + size * width - 192)));
                }
                device.close();
                System.out.println(bytes.stream().map(i -> String.valueOf(Byte.valueOf(i))).collect(Collectors.joining(",")));
                // Keeps only the record bytes after the 15-byte header; a short reply makes
                // subList throw, which is logged, and data comes back empty.
                bytes = bytes.subList(15, 15 + width * size);
                for (int i = 0; i < bytes.size(); i += width) {
                    List<String> list = new ArrayList<>();
                    // Each record starts with six date-time bytes (year offset from 2000, month,
                    // day, hour, minute, second), decoded via bcdToInt and stored as yyyy-MM-dd
                    // HH:mm:ss.
                    List<Byte> item = bytes.subList(i, i + width);
                    list.add(TimeTool.formatDb(LocalDateTime
                            .of(ByteUtil.bcdToInt(item.get(0)) + 2000,
                                    ByteUtil.bcdToInt(item.get(1)),
                                    ByteUtil.bcdToInt(item.get(2)),
                                    ByteUtil.bcdToInt(item.get(3)),
                                    ByteUtil.bcdToInt(item.get(4)),
                                    ByteUtil.bcdToInt(item.get(5)))));
                    // Width 10 carries one float in bytes 6-9 and gets an empty second value. Any
                    // other width is read as two floats in bytes 6-9 and 10-13, so it must be at
                    // least 14. Each row holds three strings.
                    if (width == 10) {
                        list.add(String.valueOf(ByteUtil.byteArrToFloat(item.subList(6, 10))));
                        list.add("");
                    } else {
                        list.add(String.valueOf(ByteUtil.byteArrToFloat(item.subList(6, 10))));
                        list.add(String.valueOf(ByteUtil.byteArrToFloat(item.subList(10, 14))));
                    }
                    data.add(list);
                }
            } catch (Exception e) {
                logger.error("readData failed", e);
            }
        }
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            logger.error("readData sleep failed", e);
        }
        // With no device this is an empty list, never null.
        return data;
    }

    public static Byte[] setDevice(List<Byte> list) {
        if (device != null) {
            try {
                // The CRC is taken over the caller's bytes; two CRC bytes and 0x55 are then
                // appended to that same list, so the caller's list is changed.
                byte[] cbs = ByteUtil.crcCalc(list);
                // 加入校验位
                list.add((byte) (cbs[0] & 0xFF));
                list.add((byte) (cbs[1] & 0xFF));
                list.add((byte) 0x55);

                System.out.println(list.stream().map(i -> String.format("%02X", i)).collect(Collectors.joining(",")));

                device.open();

                // Sent as three writes with report IDs 0, 1 and 2: bytes 0-63, 64-127 and the
                // rest. The list must hold at least 128 bytes after the append (125 before);
                // otherwise subList throws, the trace is printed and the blank array is returned.
                byte[] firstBs = ByteUtil.listToByte(list.subList(0, 64));
                device.write(firstBs, firstBs.length, (byte) 0);
                Thread.sleep(100);
                byte[] secondBs = ByteUtil.listToByte(list.subList(64, 128));
                device.write(secondBs, secondBs.length, (byte) 1);
                Thread.sleep(100);
                byte[] threeBs = ByteUtil.listToByte(list.subList(128, list.size()));
                device.write(threeBs, threeBs.length, (byte) 2);
                // After 1.5 s, up to 16 reply bytes are returned as read.
                Thread.sleep(1500);
                return device.read(16);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no device or after a failure, the caller gets an array of 13 null elements, not
        // null.
        return new Byte[13];
    }
}
