/*
 * Static helpers for the BLE code: byte and hex-text conversion, CRC-16 and MD5 checksums,
 * readable labels for Android Bluetooth constants and GATT status codes, and indented text dumps
 * of a GATT tree. Hex text becomes bytes in three steps: nomalize2HexStr turns binary tokens into
 * hex pairs, nomalizeHexStr strips the prefix and whitespace, and toByteArray(String) parses the
 * pairs. Bytes go back to text through toHexString. The dump overloads walk gatt, service,
 * characteristic and descriptor, each appending lines to one caller-supplied StringBuilder. The
 * only shared mutable state is the main-thread Handler, which is created on first use.
 */
package com.aliyun.iot.ble.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.iot.ble.BleDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class Util {
    /**
     * Uppercase digits indexed by nibble value 0 to 15, so HEXDIGIT[n / 16] and HEXDIGIT[n % 16]
     * give the two characters of an unsigned byte n.
     */
    public static final char[] HEXDIGIT = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    public static final String TAG = "Util";

    /**
     * Filled in by uiThreadHandler on its first call; the static reference keeps that one Handler
     * alive for the life of the class.
     */
    public static Handler sUiHandler;

    public static final byte[] append(byte[] a, byte[] b) {
        // The result is a new array holding all of a followed by all of b, so {1,2} and {3} give
        // {1,2,3}; a null argument throws NullPointerException when its length is read.
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * 追加s到StringBuilder buff中, 并在结尾处添加换行符
     */
    public static final void appendln(StringBuilder buff, String s) {
        buff.append(s);
        buff.append("\n");
    }

    /**
     * 以给定初始值和多项式计算crc16
     */
    public static final long crc16ccitt(byte[] bytes, int crc, int polynomial) {
        // Bits are fed most significant first. When the bit leaving position 15 differs from the
        // input bit, the polynomial is XORed into the shifted register. There is no bit reflection
        // and no final XOR.
        for (byte b : bytes) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                // The int keeps growing above bit 16 with each shift, but only bit 15 is ever
                // tested and the final mask drops the rest, so the upper bits never affect the
                // result.
                crc <<= 1;
                if (c15 ^ bit) crc ^= polynomial;
            }
        }

        // Reduces the result to 16 bits. An empty array returns the initial value masked, so
        // crc16ccitt_0xFFFF(new byte[0]) is 0xFFFF.
        crc &= 0xffff;
        return (long) crc;
    }

    /**
     * 计算出初识值为0xFFFF时的crc16
     */
    public static final long crc16ccitt_0xFFFF(byte[] bytes) {
        int crc = 0xFFFF;          // initial value
        // With initial value 0xFFFF and polynomial 0x1021, the standard check string "123456789"
        // yields 0x29B1.
        int polynomial = 0x1021;   // 0001 0000 0010 0001  (0, 5, 12) 

        return crc16ccitt(bytes, crc, polynomial);
    }

    /**
     * dump BluetoothGatt
     */
    public static final void dump(StringBuilder buff, int indent, BluetoothGatt gatt) {
        // A null gatt writes nothing. Each service is dumped one level deeper than the indent
        // given, and its own fields go one level deeper still.
        if (gatt == null)
            return;

        List<BluetoothGattService> serviceList = gatt.getServices();
        for (int i = 0; i < serviceList.size(); i++) {
            BluetoothGattService service = serviceList.get(i);
            dump(buff, indent + 1, service);
        }
    }

    /**
     * 查找特征值
     *
     * @param gatt              gatt服务
     * @param serviceUuidStr    service uuid
     * @param characteristicStr characteristic uuid
     * @return 返回BluetoothGattCharacteristic或者null
     */
    public static final BluetoothGattCharacteristic find(BluetoothGatt gatt, UUID serviceUuidStr, UUID characteristicStr) {
        BluetoothGattCharacteristic characteristic = null;
        // Any exception from the lookup, such as the NullPointerException from a null gatt, is
        // logged and swallowed, leaving characteristic null.
        try {
            BluetoothGattService service = gatt.getService(serviceUuidStr);
            if (service == null) {
                Log.w(TAG, "get service fail :" + BtUuid.toShortUuid(serviceUuidStr) + " gatt:" + gatt);
            } else {
                characteristic = service.getCharacteristic(characteristicStr);
            }
        } catch (Exception e) {
            Log.w(TAG, "find characteristic failed. service uuid:" +
                    BtUuid.toShortUuid(serviceUuidStr) +
                    " character uuid:" +
                    BtUuid.toShortUuid(characteristicStr));
        }

        // Also reached when the service was missing, so that case logs two warnings before null is
        // returned.
        if (characteristic == null) {
            Log.w(TAG, "get character fail service:" +
                    BtUuid.toShortUuid(serviceUuidStr) +
                    " character:" +
                    BtUuid.toShortUuid(characteristicStr) +
                    " gatt:" + gatt);
        }

        return characteristic;
    }

    /**
     * 判断当前是否运行在主线程
     */
    public static boolean isMainThread() {
        boolean isMain;
        // A thread without a Looper gets null from myLooper, which never equals the main Looper,
        // so the result is false. Every call writes a debug log line.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            isMain = true;
        } else {
            isMain = false;
        }

        Log.d(TAG, "isMainThread :" + isMain);
        return isMain;
    }

    /**
     * 判断定位服务是否开启
     *
     * @return true 已开启
     */
    public static boolean locationServiceEnabled(Context context) {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean gps = false;
        boolean network = false;
        // Each provider is queried separately, and an exception counts as disabled. Either
        // provider alone being on is enough for true.
        try {
            gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        try {
            network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return gps || network;
    }

    public static final String makeIndent(int indent) {
        // Gives one space per level, so 3 gives "   "; zero or a negative indent gives "". The
        // dump methods build each line's prefix with it.
        String s = "";
        for (int i = 0; i < indent; i++) {
            s += " ";
        }
        return s;
    }

    public static final String md5(byte[] bytes) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            // An MD5 digest is always 16 bytes, below the group size of 100, so toHexString adds
            // no spaces. substring(2) drops the "0x" prefix, which leaves 32 uppercase hex
            // characters.
            return toHexString(md5.digest(), 100).substring(2);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when the MD5 algorithm is unavailable; callers then get an empty string
        // instead of a digest.
        return "";
    }

    /**
     * 生成一个描述符 (默认WRITE权限)
     */
    public static final BluetoothGattDescriptor newDescriptor(UUID uuidStr) {
        return new BluetoothGattDescriptor(uuidStr, BluetoothGattDescriptor.PERMISSION_WRITE);
    }

    /**
     * 将字节二进制字符串转换为16进制字符串
     */
    public static final String nomalize2HexStr(final String src) {
        // The search runs on an uppercased copy so "0b_" and "0B_" both match, while the
        // substrings are cut from src to keep the original case elsewhere. A token counts only
        // when a space precedes it, so a "0b_" at index 0 is left as it is.
        String s = src.toUpperCase();
        int next = 0;
        int current = 0;

        String tar = "";
        while (true) {
            current = s.indexOf(" 0B_", next);

            if (current == -1) {
                break;
            }

            int prev = next;
            // The token runs up to the next space, or to the end of the text. For "0x12
            // 0b_0000_1111 34", current is 4 and next is 16.
            next = src.indexOf(" ", current + 1);
            if (next == -1) {
                next = src.length();
            }

            // substring(3) skips the space, '0' and 'b', and the replace removes every underscore.
            // In the example, " 0b_0000_1111" becomes "00001111".
            String byteBinaryStr = src.substring(current, next).substring(3).replace("_", "");

            if (byteBinaryStr.length() > 8) {
                // More than 8 binary digits cannot fit in one byte, so the whole conversion fails
                // with RuntimeException. Integer.parseInt also throws on any non-binary digit.
                throw new RuntimeException("invalid byte binary str:" + byteBinaryStr);
            }

            // Formats the value as two uppercase hex digits, so 15 becomes "0F".
            String hexStr = String.format("%1$02X", Integer.parseInt(byteBinaryStr, 2));
            // Copies the text between the previous token and this one, then the converted byte
            // with its leading space.
            tar += src.substring(prev, current);

            tar += " " + hexStr;
        }

        // next stays 0 only when no token was found, and then the input is returned unchanged.
        // Otherwise the tail after the last token is appended, so the example ends as "0x12 0F
        // 34".
        if (next > 0) {
            tar += src.substring(next, src.length());
        } else {
            tar = src;
        }
        return tar;
    }

    /**
     * 对hex文本字符进行归一化处理， 只保留16进制数字， 比如："0xaabbcc" -> "aabbcc"
     *
     * @param src 原始文本字符
     * @return 处理好的文本字符
     */
    public static final String nomalizeHexStr(String src) {
        // A missing "0x" prefix is only logged. The first two characters are still dropped below,
        // whatever they are.
        if (!src.toLowerCase().startsWith("0x")) {
            Log.e(TAG, "invalid format must start with 0x. hexStr:" + src);
        }

        String tar = src.trim();
        // Removes all whitespace, including spaces inside the text, so "0x aa bb" becomes "0xaabb"
        // and then "aabb".
        tar = tar.replaceAll("\\s", "");
        return tar.substring(2);
    }

    /**
     * 随机获取hex字符串
     *
     * @param numbytes hex字符的长度 = numbytes * 2
     */
    public static final String randomHexString(int numbytes) {
        Random random = new Random();
        String result = "";
        for (int i = 0; i < numbytes * 2; i++) {
            // 80 is five times 16, so the remainder gives each of the 16 digits the same chance.
            // The result has numbytes * 2 characters, and 0 gives "".
            result += HEXDIGIT[random.nextInt(80) % 16];
        }
        return result;
    }

    public static final String toBondState(int bondState) {
        // Values outside the three bond states keep the fallback label that embeds the raw number.
        String s = "unknown state[" + bondState + "]";
        switch (bondState) {
            case BluetoothDevice.BOND_BONDED:
                s = "BOND_BONDED";
                break;
            case BluetoothDevice.BOND_BONDING:
                s = "BOND_BONDING";
                break;
            case BluetoothDevice.BOND_NONE:
                s = "BOND_NONE";
                break;
        }
        return s;
    }

    public static final byte[] toBreezeByte(String s) {
        byte[] bytes;
        try {
            // Encodes as UTF-8, where "é" becomes two bytes. The platform default charset is used
            // only if UTF-8 is reported as unsupported.
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            bytes = s.getBytes();
        }
        return bytes;
    }

    /**
     * 转换设备类型为字符串
     */
    public static final String toBtDeviceTypeString(int deviceType) {
        // Any value that matches no listed constant is reported as "unknown type[n]" with the
        // number kept for logs.
        String s = "unknown type[" + deviceType + "]";
        switch (deviceType) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                s = "DEVICE_TYPE_CLASSIC";
                break;
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                s = "DEVICE_TYPE_DUAL";
                break;
            case BluetoothDevice.DEVICE_TYPE_LE:
                s = "DEVICE_TYPE_LE";
                break;
            case BluetoothDevice.DEVICE_TYPE_UNKNOWN:
                s = "DEVICE_TYPE_UNKNOWN";
                break;
        }
        return s;
    }

    public static final String toBtProfileStateString(int state) {
        String s = "unknown state[" + state + "]";
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                s = "STATE_CONNECTED";
                break;
            case BluetoothProfile.STATE_CONNECTING:
                s = "STATE_CONNECTING";
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                s = "STATE_DISCONNECTED";
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                s = "STATE_DISCONNECTING";
                break;

            // 自定义状态: 服务已发现
            case BleDevice.STATE_SERVICE_DISCOVERED:
                s = "X-SERVICE_DISCOVERED";
                break;
        }
        return s;
    }

    public static final byte[] toByteArray(File file) {
        // The array is sized from file.length() before reading. A missing or unreadable file, or
        // an I/O error while reading, returns null.
        byte[] result = new byte[(int) file.length()];
        try {
            // The finally block closes the stream whether reading ends normally or throws, and the
            // outer catches then turn the failure into null.
            FileInputStream input = null;
            try {
                int totalBytesRead = 0;
                input = new FileInputStream(file);
                int bytesRead;
                byte[] buffer = new byte[1024];
                while ((bytesRead = input.read(buffer)) != -1) {
                    // Each chunk is copied to the running offset, so after reads of 1024 and 300
                    // bytes the second chunk lands at index 1024.
                    System.arraycopy(buffer, 0, result, totalBytesRead, bytesRead);
                    totalBytesRead += bytesRead;
                }
            } finally {
                if (input != null) {
                    input.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    public static final String toCharacterPermissionStr(int permission) {
        String s = "unknown permission[" + permission + "]";
        // Only exact single flags are named. A combined mask such as READ plus WRITE (1 | 0x10 =
        // 17) gives "unknown permission[17]".
        switch (permission) {
            case BluetoothGattCharacteristic.PERMISSION_READ:
                s = "READ";
                break;
            case BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED:
                s = "READ_ENCRYPTED";
                break;
            case BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED_MITM:
                s = "READ_ENCRYPTED_MITM";
                break;
            case BluetoothGattCharacteristic.PERMISSION_WRITE:
                s = "WRITE";
                break;
            case BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED:
                s = "WRITE_ENCRYPTED";
                break;
            case BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM:
                s = "WRITE_ENCRYPTED_MITM";
                break;
            case BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED:
                s = "WRITE_SIGNED";
                break;
            case BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED_MITM:
                s = "WRITE_SIGNED_MITM";
                break;
            default:
                break;
        }

        return s;
    }

    public static final String toConnectionPriority(int connectionPriority) {
        String s = "unknown priority[" + connectionPriority + "]";

        switch (connectionPriority) {
            case BluetoothGatt.CONNECTION_PRIORITY_BALANCED:
                s = "CONNECTION_PRIORITY_BALANCED";
                break;
            case BluetoothGatt.CONNECTION_PRIORITY_HIGH:
                s = "CONNECTION_PRIORITY_HIGH";
                break;
            case BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER:
                s = "CONNECTION_PRIORITY_LOW_POWER";
                break;
        }
        return s;
    }

    public static final String toDescriptorPermissionStr(int permission) {
        // Descriptors are labelled with the characteristic permission names, so the same
        // exact-single-flag rule applies.
        return toCharacterPermissionStr(permission);
    }

    public static final String toGattConnectStatusString(int status) {
        // Codes that are not listed here are reported with their decimal value, for example
        // "unknown status[7]".
        String s = "unknown status[" + status + "]";
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                s = "GATT_SUCCESS";
                break;
            case 0x13:
                s = "GATT_CONN_TERMINATE_PEER_USER";
                break;
            case 0x16:
                s = "GATT_CONN_TERMINATE_LOCAL_HOST";
                break;
            case 0x22:
                s = "GATT_CONN_LMP_TIMEOUT";
                break;
            case 0x08:
              s = "GATT_CONN_TIMEOUT";
              break;
            case 0x3E:
                s = "GATT_CONN_FAIL_ESTABLISH";
                break;
            case 0x100:
                s = "GATT_CONN_CANCEL";
                break;
            case 0x85:
                s = "GATT_ERROR";
                break;
            case 0x01:
                s = "GATT_CONN_L2C_FAILURE";
                break;
        }

        return s;
    }

    public static final String toGattOperateStatusString(int status) {
        String s = "unknown status[" + status + "]";
        // First pass: the framework's named status constants. A status that matches none of them
        // keeps the "unknown" label, which triggers the second lookup below.
        if (status == BluetoothGatt.GATT_FAILURE) {
            s = "GATT_FAILURE";
        } else if (status == BluetoothGatt.GATT_SUCCESS) {
            s = "GATT_SUCCESS";
        } else if (status == BluetoothGatt.GATT_READ_NOT_PERMITTED) {
            s = "GATT_READ_NOT_PERMITTED";
        } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
            s = "GATT_WRITE_NOT_PERMITTED";
        } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
            s = "GATT_INSUFFICIENT_AUTHENTICATION";
        } else if (status == BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED) {
            s = "GATT_REQUEST_NOT_SUPPORTED";
        } else if (status == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION) {
            s = "GATT_INSUFFICIENT_ENCRYPTION";
        } else if (status == BluetoothGatt.GATT_INVALID_OFFSET) {
            s = "GATT_INVALID_OFFSET";
        } else if (status == BluetoothGatt.GATT_CONNECTION_CONGESTED) {
            s = "GATT_CONNECTION_CONGESTED";
        } else if (status == BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH) {
            s = "GATT_INVALID_ATTRIBUTE_LENGTH";
        }

        // No label set above contains "unknown", so this test picks out exactly the unmatched
        // statuses.
        if (s.contains("unknown")) {
            String ss = "unknown";
            switch (status) {
                case 0x0001:
                    ss = "GATT_INVALID_HANDLE";
                    break;
                case 0x0002:
                    ss = "GATT_READ_NOT_PERMIT";
                    break;
                case 0x0003:
                    ss = "GATT_WRITE_NOT_PERMIT";
                    break;
                case 0x0004:
                    ss = "GATT_INVALID_PDU";
                    break;
                case 0x0005:
                    ss = "GATT_INSUF_AUTHENTICATION";
                    break;
                case 0x0006:
                    ss = "GATT_REQ_NOT_SUPPORTED";
                    break;
                case 0x0007:
                    ss = "GATT_INVALID_OFFSET";
                    break;
                case 0x0008:
                    ss = "GATT_INSUF_AUTHORIZATION";
                    break;
                case 0x0009:
                    ss = "GATT_PREPARE_Q_FULL";
                    break;
                case 0x000a:
                    ss = "GATT_NOT_FOUND";
                    break;
                case 0x000b:
                    ss = "GATT_NOT_LONG";
                    break;
                case 0x000c:
                    ss = "GATT_INSUF_KEY_SIZE";
                    break;
                case 0x000d:
                    ss = "GATT_INVALID_ATTR_LEN";
                    break;
                case 0x000e:
                    ss = "GATT_ERR_UNLIKELY";
                    break;
                case 0x000f:
                    ss = "GATT INSUF ENCRYPTION";
                    break;
                case 0x0010:
                    ss = "GATT_UNSUPPORT_GRP_TYPE";
                    break;
                case 0x0011:
                    ss = "GATT_INSUF_RESOURCE";
                    break;
                case 0x003A:
                    ss = "GATT CONTROLLER BUSY";
                    break;
                case 0x0022:
                    ss = "GATT_CONN_LMP_TIMEOUT ";
                    break;
                case 0x80:
                    ss = "GATT_NO_RESOURCES";
                    break;
                case 0x81:
                    ss = "GATT_INTERNAL_ERROR";
                    break;
                case 0x82:
                    ss = "GATT_WRONG_STATE";
                    break;
                case 0x83:
                    ss = "GATT_DB_FULL";
                    break;
                case 0x84:
                    ss = "GATT_BUSY";
                    break;
                // For example 0x85 misses every framework constant in the first pass and ends as
                // "GATT_ERROR[133 0x0085]".
                case 0x85:
                    ss = "GATT_ERROR";
                    break;
                case 0x86:
                    ss = "GATT_CMD_STARTED";
                    break;
                case 0x87:
                    ss = "GATT_ILLEGAL_PARAMETER";
                    break;
                case 0x88:
                    ss = "GATT_PENDING";
                    break;
                case 0x89:
                    ss = "GATT_AUTH_FAIL";
                    break;
                case 0x8a:
                    ss = "GATT_MORE";
                    break;
                case 0x8b:
                    ss = "GATT_INVALID_CFG";
                    break;
                case 0x8c:
                    ss = "GATT_SERVICE_STARTED";
                    break;
                case 0x8d:
                    ss = "GATT_ENCRYPED_NO_MITM";
                    break;
                case 0x8e:
                    ss = "GATT_NOT_ENCRYPTED";
                    break;
                case 0x8f:
                    ss = "GATT CONGESTED";
                    break;
                case 0x13:
                    ss = "GATT_CONN_TERMINATE_PEER_USER";
                    break;
                case 0x16:
                    ss = "GATT_CONN_TERMINATE_LOCAL_HOST";
                    break;
                case 0x3E:
                    ss = "GATT_CONN_FAIL_ESTABLISH";
                    break;
                case 0x100:
                    ss = "GATT_CONN_CANCEL";
                    break;
                case 0x101:
                    ss = "TOO MANY OPEN CONNECTIONS";
                    break;
                default:
                    // An unlisted code such as 512 gives "unknown status[512][0x0200]" here, and
                    // the line after the switch appends "[512 0x0200]" again.
                    ss = s + "[0x" + String.format("%1$04X", status) + "]";
                    break;
            }

            // Every second-pass result gets the decimal and four-digit hex value, so 0x84 becomes
            // "GATT_BUSY[132 0x0084]".
            s = ss + "[" + status + " 0x" + String.format("%1$04X", status) + "]";
        }
        return s;
    }

    public static final String toHexString(byte[] bytes) {
        // Four bytes per space-separated group.
        return toHexString(bytes, 4);
    }

    public static final String toPropertiesStr(int properties) {
        String packed = "";
        // Tests each of the 32 bits on its own, lowest first, and keeps the names of known flags.
        // 0x12 (READ 0x02 plus NOTIFY 0x10) gives "READ NOTIFY"; 0 or only unknown bits give "".
        for (int i = 0; i < 32; i++) {
            int one = properties & (1 << i);
            String s = toSinglePropertiesStr(one);
            if (!TextUtils.isEmpty(s)) {
                packed += s + " ";
            }
        }

        return packed.trim();
    }

    public static String toScanFailedReason(int errorCode) {
        String s = "unknown error[" + errorCode + "]";
        switch (errorCode) {
            case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                s = "SCAN_FAILED_ALREADY_STARTED";
                break;
            case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                s = "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED";
                break;
            case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                s = "SCAN_FAILED_FEATURE_UNSUPPORTED";
                break;
            case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                s = "SCAN_FAILED_INTERNAL_ERROR";
                break;
        }
        return s;
    }

    public static final String toServiceType(int type) {
        String s = "unknown type[" + type + "]";
        // Only the primary and secondary service types have names here.
        if (type == BluetoothGattService.SERVICE_TYPE_PRIMARY) {
            s = "PRIMARY";
        } else if (type == BluetoothGattService.SERVICE_TYPE_SECONDARY) {
            s = "SECONDARY";
        }

        return s;
    }

    public static final UUID toUuid(String uuidStr) {
        // A 4-character short id is placed into the Bluetooth base UUID, so "180d" becomes
        // "0000180d-0000-1000-8000-00805f9b34fb". Any other length goes to UUID.fromString as it
        // is, which throws IllegalArgumentException on malformed text.
        if (uuidStr.length() == 4) {
            uuidStr = "0000" + uuidStr + "-" + "0000-1000-8000-00805f9b34fb";
        }
        return UUID.fromString(uuidStr);
    }

    public static final String toWriteTypeStr(int writeType) {
        String s = "unknown type[" + writeType + "]";

        switch (writeType) {
            case BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE:
                s = "WRITE_TYPE_NO_RESPONSE";
                break;
            case BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT:
                s = "WRITE_TYPE_DEFAULT";
                break;
            case BluetoothGattCharacteristic.WRITE_TYPE_SIGNED:
                s = "WRITE_TYPE_SIGNED";
                break;
        }
        return s;
    }

    /**
     * 获取主线程的handler, 保证引用不被gc
     */
    public static Handler uiThreadHandler() {
        // Created lazily on the first call and reused afterwards. It posts to the main Looper
        // whichever thread asks for it.
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        return sUiHandler;
    }

    /**
     * 转换为字符串
     *
     * @param bytes 需要进行转换的字节数组
     * @param group 用于设置每隔多少字节加一空格
     */
    public static final String toHexString(byte[] bytes, int group) {
        // Null and empty input both return the literal "empty data." instead of hex, so dump
        // output shows that text for an unset value.
        if (bytes == null || bytes.length == 0) {
            return "empty data.";
        }
        String hexStr = "";
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            // The mask turns the signed byte into 0 to 255. 0xAB is 171, giving HEXDIGIT[10] = 'A'
            // and HEXDIGIT[11] = 'B'.
            int n = bytes[i] & 0x000000FF;
            hexStr += HEXDIGIT[n / 16];
            hexStr += HEXDIGIT[n % 16];

            // group 1 puts a space after every byte. Otherwise a space follows each complete
            // group, so {1,2,3,4,5} with group 4 gives "0x01020304 05". group 0 throws
            // ArithmeticException from the modulo.
            if (group == 1 || (((i + 1) % group == 0 || group == 1) && i > 0)) {
                hexStr += " ";
            }
        }
        // trim removes the space left after the last group, and the "0x" prefix matches what
        // nomalizeHexStr expects to strip.
        return "0x" + hexStr.trim();
    }

    /**
     * dump BluetoothGattService
     */
    public static final void dump(StringBuilder buff, int indent, BluetoothGattService service) {
        // The service header uses the indent as passed. Its fields and its characteristics go one
        // level deeper, and each characteristic nests its descriptors one more level.
        if (service == null)
            return;

        appendln(buff, makeIndent(indent) + "Service:" + service);
        indent++;
        appendln(buff, makeIndent(indent) + "uuid       :" + BtUuid.toShortUuid(service.getUuid()));
        appendln(buff, makeIndent(indent) + "type       :" + toServiceType(service.getType()));
        appendln(buff, makeIndent(indent) + "instance id:" + service.getInstanceId());

        List<BluetoothGattCharacteristic> characters = service.getCharacteristics();
        for (int i = 0; i < characters.size(); i++) {
            BluetoothGattCharacteristic character = characters.get(i);
            dump(buff, indent, character);
        }
    }

    public static final String md5(File file) {
        // A missing or unreadable file yields "" rather than a digest, because toByteArray(File)
        // returns null on errors.
        byte[] bytes = toByteArray(file);
        if (bytes == null) {
            return "";
        }
        return md5(bytes);
    }

    public static final byte[] toByteArray(String hexStr) {
        // Binary tokens become hex pairs first, then the prefix and all whitespace are removed.
        // "0x0102 0b_1" becomes "010201".
        String hex = nomalizeHexStr(nomalize2HexStr(hexStr));
        int len = hex.length();
        // An odd count of hex digits cannot form whole bytes, so null is returned instead of a
        // partial array.
        if (len % 2 != 0) {
            return null;
        }

        byte[] bs = new byte[len / 2];

        int ix = 0;
        for (ix = 0; ix < bs.length; ix++) {
            String s = hex.substring(ix * 2, ix * 2 + 2);
            // Each pair is parsed as 0 to 255 and narrowed to a byte, so "FF" is stored as -1. A
            // non-hex character throws NumberFormatException.
            bs[ix] = (byte) Integer.parseInt(s, 16);
        }

        return bs;
    }

    /**
     * 通过UUID查找描述符, 不存在时新建并添加
     *
     * @param descriptorUUid 描述符uuid
     */
    public static final BluetoothGattDescriptor find(BluetoothGattCharacteristic characteristic, UUID descriptorUUid) {
        BluetoothGattDescriptor des = characteristic.getDescriptor(descriptorUUid);
        // A missing descriptor is not reported as absent. A new one with write permission is
        // attached to the characteristic, which changes that characteristic object.
        if (des == null) {
            des = Util.newDescriptor(descriptorUUid);
            characteristic.addDescriptor(des);
            Log.w(TAG, "create new descriptor.");
        }
        return des;
    }

    public static final void dump(StringBuilder buff, int indent, BluetoothGattCharacteristic ch) {
        if (ch == null)
            return;

        // Values print as hex in groups of 4 bytes, or as "empty data." when unset. Permissions
        // and properties use the label helpers above.
        appendln(buff, makeIndent(indent) + "Character:" + ch);
        indent++;
        appendln(buff, makeIndent(indent) + "uuid       :" + BtUuid.toShortUuid(ch.getUuid()));
        appendln(buff, makeIndent(indent) + "values     :" + Util.toHexString(ch.getValue(), 4));
        appendln(buff, makeIndent(indent) + "writeType  :" + toWriteTypeStr(ch.getWriteType()));
        appendln(buff, makeIndent(indent) + "permission :" + toCharacterPermissionStr(ch.getPermissions()));
        appendln(buff, makeIndent(indent) + "properties :" + toPropertiesStr(ch.getProperties()));
        appendln(buff, makeIndent(indent) + "instance id:" + ch.getInstanceId());

        List<BluetoothGattDescriptor> descriptors = ch.getDescriptors();
        for (int i = 0; i < descriptors.size(); i++) {
            BluetoothGattDescriptor des = descriptors.get(i);
            dump(buff, indent, des);
        }
    }

    public static final void dump(StringBuilder buff, int indent, BluetoothGattDescriptor des) {
        if (des == null) {
            return;
        }

        // Descriptors are the leaves of the dump; the header uses the indent given and the fields
        // go one level deeper.
        appendln(buff, makeIndent(indent) + "descriptor:" + des);
        indent++;
        appendln(buff, makeIndent(indent) + "uuid      :" + BtUuid.toShortUuid(des.getUuid()));
        appendln(buff, makeIndent(indent) + "values    :" + Util.toHexString(des.getValue(), 4));
        appendln(buff, makeIndent(indent) + "permission:" + toDescriptorPermissionStr(des.getPermissions()));
    }

    public static final void dump(String tag, Intent intent) {
        // Builds the whole intent dump first, then writes it as one debug log entry under the
        // caller's tag.
        StringBuilder buff = new StringBuilder();
        dump(buff, 0, intent);
        Log.d(tag, buff.toString());
    }

    public static final void dump(StringBuilder buff, int indent, Intent intent) {
        appendln(buff, makeIndent(indent) + "intent:" + intent);
        indent++;

        appendln(buff, makeIndent(indent) + "action:" + intent.getAction());
        appendln(buff, makeIndent(indent) + "type:" + intent.getType());
        appendln(buff, makeIndent(indent) + "extra:");

        // With no extras the output ends at the "extra:" line. Otherwise each key and value goes
        // on its own line one level below it.
        Bundle b = intent.getExtras();
        if (b == null) {
            return;
        }
        Iterator<String> it = b.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            appendln(buff, makeIndent(indent + 1) + key + ":" + b.get(key));
        }
    }

    public static final String toSinglePropertiesStr(int property) {
        String s;
        // Matches exact single flag values only. Combined or unknown values return "", which
        // toPropertiesStr skips.
        switch (property) {
            case BluetoothGattCharacteristic.PROPERTY_READ:
                s = "READ";
                break;

            case BluetoothGattCharacteristic.PROPERTY_WRITE:
                s = "WRITE";
                break;

            case BluetoothGattCharacteristic.PROPERTY_NOTIFY:
                s = "NOTIFY";
                break;

            case BluetoothGattCharacteristic.PROPERTY_BROADCAST:
                s = "BROADCAST";
                break;

            case BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE:
                s = "SIGNED_WRITE";
                break;

            case BluetoothGattCharacteristic.PROPERTY_INDICATE:
                s = "INDICATE";
                break;

            case BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS:
                s = "EXTENDED_PROPS";
                break;

            case BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE:
                s = "WRITE_NO_RESPONSE";
                break;

            default:
                s = "";
                break;
        }

        return s;
    }
}
