/*
 * Stand-in for com.samsung.android.knox.keystore.CertificateProvisioning of the Samsung Knox SDK,
 * which no registry here serves. Its keystores are kept in memory: a certificate installed (an
 * X.509 certificate, or the certificates of a PKCS12 file opened with its password) is listed
 * in its keystore until deleted.
 */
package com.samsung.android.knox.keystore;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CertificateProvisioning {

    private final Map<Integer, List<CertificateInfo>> keystores = new HashMap<>();

    private List<CertificateInfo> keystore(int keystoreType) {
        List<CertificateInfo> list = keystores.get(keystoreType);
        if (list == null) {
            list = new ArrayList<>();
            keystores.put(keystoreType, list);
        }
        return list;
    }

    /**
     * Installs the certificates in data: type "PKCS12" is a PKCS12 file opened with password,
     * any other type X.509 certificate data. False when the data can't be read.
     */
    public synchronized boolean installCertificateToKeystore(String type, byte[] data, String alias, String password, int keystoreType) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (data == null) {
            return false;
        }
        try {
            List<Certificate> certificates = new ArrayList<>();
            if ("PKCS12".equalsIgnoreCase(type)) {
                KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
                pkcs12.load(new ByteArrayInputStream(data), password == null ? new char[0] : password.toCharArray());
                for (String entry : Collections.list(pkcs12.aliases())) {
                    if (pkcs12.getCertificate(entry) != null) {
                        certificates.add(pkcs12.getCertificate(entry));
                    }
                }
            } else {
                certificates.addAll(CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data)));
            }
            if (certificates.isEmpty()) {
                return false;
            }
            for (Certificate certificate : certificates) {
                keystore(keystoreType).add(new CertificateInfo(certificate));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized List<CertificateInfo> getCertificatesFromKeystore(int keystoreType) {
        return new ArrayList<>(keystore(keystoreType));
    }

    /**
     * Deletes every entry of the keystore that holds the same certificate.
     */
    public synchronized boolean deleteCertificateFromKeystore(CertificateInfo certificateInfo, int keystoreType) {
        KnoxEnterpriseLicenseManager.enforceLicense();
        if (certificateInfo == null || certificateInfo.getCertificate() == null) {
            return false;
        }
        boolean removed = false;
        for (Iterator<CertificateInfo> it = keystore(keystoreType).iterator(); it.hasNext(); ) {
            if (certificateInfo.getCertificate().equals(it.next().getCertificate())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
