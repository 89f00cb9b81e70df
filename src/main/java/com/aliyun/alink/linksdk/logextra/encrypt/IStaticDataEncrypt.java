package com.aliyun.alink.linksdk.logextra.encrypt;

/** Encrypts the logs kept on disk, and decrypts them. */
public interface IStaticDataEncrypt {
    String staticSafeEncrypt(String data);

    String staticSafeDecrypt(String data);
}
