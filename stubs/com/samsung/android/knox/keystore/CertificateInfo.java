/*
 * Stand-in for com.samsung.android.knox.keystore.CertificateInfo of the Samsung Knox SDK, which no
 * registry here serves: one certificate of a device keystore.
 */
package com.samsung.android.knox.keystore;

import java.security.cert.Certificate;

public class CertificateInfo {

    private final Certificate certificate;

    public CertificateInfo(Certificate certificate) {
        this.certificate = certificate;
    }

    public Certificate getCertificate() {
        return certificate;
    }
}
