package com.selleto.android;

/**
 * How the policy data is protected before it leaves the device.
 * The value is what {@link SelletoProperties} stores.
 */
public enum SelletoPolicyEncryptor {
    MD5(0),
    SHA1(1),
    SHA256(2),
    AES(3);

    private final int value;

    SelletoPolicyEncryptor(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SelletoPolicyEncryptor valueOf(int value) {
        for (SelletoPolicyEncryptor encryptor : values()) {
            if (encryptor.value == value) {
                return encryptor;
            }
        }
        return MD5;
    }
}
