/*
 * Builds a human-readable report of the device's android.os.Build values when constructed. Each
 * value is stored in a public field with a label, some labels in Chinese, and the fields are
 * joined into a newline-separated text that toString returns. The text is assembled once in the
 * constructor, so changing a field afterwards does not change toString, while appending to the
 * public stringBuilder does.
 */
package com.talrolix.sdk.uitl;

import android.os.Build;

public class GetEquipmentInfo {
    public StringBuilder stringBuilder;

    public String product;
    public String cpu;
    public String tags;
    public String version_codes_base;
    public String model;
    public String sdk;
    public String androidversion;
    public String device;
    public String display;
    public String brand;
    public String board;
    public String sign;
    public String id;
    public String maker;
    public String user;
    public String cpu2;
    public String hardware;
    public String host;

    public String unknown;

    public String type;
    public String time;

    public String romversion;
    public String romname;

    public String radio;
    public String serial;

    public GetEquipmentInfo() {
        stringBuilder = new StringBuilder("");
        product = "产品 : " + Build.PRODUCT;
        cpu = " CPU_ABI : " + Build.CPU_ABI;
        tags = " 标签 : " + Build.TAGS;
        // A fixed label with the literal value 1, not read from Build.
        version_codes_base = " VERSION_CODES.BASE: 1";
        model = " 型号 : " + Build.MODEL;
        sdk = " SDK : " + Build.VERSION.SDK;
        androidversion = " Android 版本 : " + Build.VERSION.RELEASE;
        device = " 驱动 : " + Build.DEVICE;
        display = " DISPLAY: " + Build.DISPLAY;
        brand = " 品牌 : " + Build.BRAND;
        board = " 基板 : " + Build.BOARD;
        sign = " 设备标识 : " + Build.FINGERPRINT;
        id = " 版本号 : " + Build.ID;
        maker = " 制造商 : " + Build.MANUFACTURER;
        user = " 用户 : " + Build.USER;
        cpu2 = " CPU_ABI2 : " + Build.CPU_ABI2;
        hardware = " 硬件 : " + Build.HARDWARE;
        host = " 主机地址 :" + Build.HOST;
        // Fixed text with no device value behind it.
        unknown = " 未知信息 : " + "unknown";
        type = " 版本类型 : " + Build.TYPE;
        time = " 时间 : " + Build.TIME;
        radio = " Radio : " + Build.RADIO;
        serial = " 序列号 : " + Build.SERIAL;

        // Appends 23 entries with a newline between each pair and none after the last, in the
        // order of the assignments above.
        stringBuilder.append(product);
        stringBuilder.append("\n");
        stringBuilder.append(cpu);
        stringBuilder.append("\n");
        stringBuilder.append(tags);
        stringBuilder.append("\n");
        stringBuilder.append(version_codes_base);
        stringBuilder.append("\n");
        stringBuilder.append(model);
        stringBuilder.append("\n");
        stringBuilder.append(sdk);
        stringBuilder.append("\n");
        stringBuilder.append(androidversion);
        stringBuilder.append("\n");
        stringBuilder.append(device);
        stringBuilder.append("\n");
        stringBuilder.append(display);
        stringBuilder.append("\n");
        stringBuilder.append(brand);
        stringBuilder.append("\n");
        stringBuilder.append(board);
        stringBuilder.append("\n");
        stringBuilder.append(sign);
        stringBuilder.append("\n");
        stringBuilder.append(id);
        stringBuilder.append("\n");
        stringBuilder.append(maker);
        stringBuilder.append("\n");
        stringBuilder.append(user);
        stringBuilder.append("\n");
        stringBuilder.append(cpu2);
        stringBuilder.append("\n");
        stringBuilder.append(hardware);
        stringBuilder.append("\n");
        stringBuilder.append(host);
        stringBuilder.append("\n");
        stringBuilder.append(unknown);
        stringBuilder.append("\n");
        stringBuilder.append(type);
        stringBuilder.append("\n");
        stringBuilder.append(time);
        stringBuilder.append("\n");
        stringBuilder.append(radio);
        stringBuilder.append("\n");
        stringBuilder.append(serial);
    }

    @Override
    public String toString() {
        // Returns the builder's current contents, including anything a caller has appended to the
        // public stringBuilder.
        return stringBuilder.toString();
    }
}
