/*
 * Holds a base64-encoded public key as a constant and hands it out unchanged through a static
 * getter; nothing else in the class computes or checks it.
 */
package com.talrolix.sdk.huawei.common;

/**
 * 服务器端公钥: base64 publickey
 */
public class Key {

    private final static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjpZRqixzgr1Si/8XxYzAmKtZHCaOPiCHUQaSKuXmdtXls863UNAKv4Sqo5OagJae5K30h1v4RheAm83doHWynbXRxyf3ctpsLPB2y4G3uBXKPWHuiiICIizDU3r/C8CFAZxQtsx2eEYpvJ9gKWa8fw3NVvMlviENRrRTisg4ykFOwE5ojtNciAjbGGBmiRWtTuaC4R/2tiwKKX7d9fr8MRDL3AKCy8sc8C5jqFcxNdCuqmBGAFfrSBwukDPliGEbSAFHwZqTSfrqCEP11tfLwYM5bnJdm9s+427FBim9sQYfx3Mc9Ya94dz16qNRX+YXRH3wBAUKch0bqaJbKOXQiQIDAQAB";
    public static String getPublicKey() {
        return publicKey;
    }
}
