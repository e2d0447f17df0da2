/*
 * Verifies a SHA256withRSA signature over a text string against a list of Base64-encoded X.509
 * certificates. isValidSignature() tries each certificate in list order and stops at the first one
 * whose public key verifies the signature, so a single matching certificate is enough.
 * verifySignature() decodes the certificate and encodes the text as UTF-8. It strips trailing zero
 * bytes from both the text bytes and the decoded signature, and it reports false for any
 * exception. Since the list is public and mutable, entries added by other code are also tried on
 * later calls.
 */
package at.lineapp.lineapplib.security;

import at.lineapp.lineapplib.utils.text.Base64;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;

public class SignatureHandler {

    /**
     * isValidSignature() tries these in this order; if the list is empty, every check returns
     * false.
     */
    public static final ArrayList<String> certificates = new ArrayList<String>() {{
        add("MIICLDCCAZWgAwIBAgIBATANBgkqhkiG9w0BAQ0FADBcMQswCQYDVQQGEwJBVDEPMA0GA1UECBMGVmllbm5hMQ8wDQYDVQQHEwZWaWVubmExFTATBgNVBAoTDExJTkVBUFAgR21iSDEUMBIGA1UECxMLSGVhZHF1YXJ0ZXIwHhcNMTQwODE1MDgwMDAwWhcNMTUxMTE1MDgwMDAwWjBcMQswCQYDVQQGEwJBVDEPMA0GA1UECBMGVmllbm5hMQ8wDQYDVQQHEwZWaWVubmExFTATBgNVBAoTDExJTkVBUFAgR21iSDEUMBIGA1UECxMLSGVhZHF1YXJ0ZXIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBALORXeYfenA+NQiwnrKVf+CWllnOKfVFgydWel0KbKRLzY04WgZJhKuseyRFshFlUDqe1zXW+nRHImeIXhT+yL7f13d3ujuS5tQByqh42/TUm53ReEIOIhHiBRFsYiP6Mk0/mVh5Tulp/887oR6NCuk41MI8I2oQdrtzP3hpkua7AgMBAAEwDQYJKoZIhvcNAQENBQADgYEAK5LQ0Pr8mB1I8WmvTVOq0BdTHKwkU7bC8KT4ZnpuT2kaXk7kwWGWT9pK0AErtTH45+BgB7z3bCgHqSyV4wgoMGOKxxMmfDhTv1LniRON5fMQo3sNeAOa4wDD4dY9zeK1pIRuHNiUR+1miJ1aHfpJ3fGzIcaS1f0eAdBLVv1uSUs=");
        add("MIICQTCCAaqgAwIBAgIBBTANBgkqhkiG9w0BAQ0FADBcMQswCQYDVQQGEwJBVDEPMA0GA1UECBMGVmllbm5hMQ8wDQYDVQQHEwZWaWVubmExFTATBgNVBAoTDExJTkVBUFAgR21iSDEUMBIGA1UECxMLSGVhZHF1YXJ0ZXIwHhcNMTUwODE1MDgwMDAwWhcNMTYxMTE1MDgwMDAwWjBxMQswCQYDVQQGEwJBVDEPMA0GA1UECBMGVmllbm5hMQ8wDQYDVQQHEwZWaWVubmExFTATBgNVBAoTDExJTkVBUFAgR21iSDEUMBIGA1UECxMLSGVhZHF1YXJ0ZXIxEzARBgNVBAMTCkxJTkVBUFAgSVQwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBANbdW4/gLTMZvL6LPlv6p1Naz9na6U+BeUmm8yk/WsMRvvU3SScFSLY5MHyaj5tza//gGXuTU6bU6keHtefLhQxwow4tfADQhqVeVVxj+MvjpZzzgMRpOhUBDWD8uXR0+U0gDSS9k5ZvAwrXuYghMvJFTFkeC7Df/O3IoJlKnH15AgMBAAEwDQYJKoZIhvcNAQENBQADgYEAbQ5UIb/cf5unfqgJXHqxe9uTFT9JAK2ORoLtedtOajnsdDtX+FNEn8KC5rcveikFzhHHIxJefYEJte+mOgnj5ZDM+j6vXrKh267uS0HuydD5XVMzHtyIwusyV4JQjLBi/TjOB9n4xc67ImotLTiuzAYeQFT7Ary1Nzi1qfrxfos=");
        add("MIICQTCCAaqgAwIBAgIBBzANBgkqhkiG9w0BAQ0FADBcMQswCQYDVQQGEwJBVDEPMA0GA1UECBMGVmllbm5hMQ8wDQYDVQQHEwZWaWVubmExFTATBgNVBAoTDExJTkVBUFAgR21iSDEUMBIGA1UECxMLSGVhZHF1YXJ0ZXIwHhcNMTYwNzI5MDgwMDAwWhcNMTcxMTI5MDgwMDAwWjBxMQswCQYDVQQGEwJBVDEPMA0GA1UECBMGVmllbm5hMQ8wDQYDVQQHEwZWaWVubmExFTATBgNVBAoTDExJTkVBUFAgR21iSDEUMBIGA1UECxMLSGVhZHF1YXJ0ZXIxEzARBgNVBAMTCkxJTkVBUFAgSVQwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAN3I6gEZWdIOqvWU2r+2r1wSGGnugztCPhcUeUOcj7SaFoO9Nf1MngNeePQCBwK7+yXr2glxx95/iUB5XxSC46BRHa2NqFkqzQ26ybxk/61OIN2/GJacmNVvLdTMUGksUdZmUqH3MY2r2KnHg6dAJdfFmbXKparpb4eAyQ2JxRS3AgMBAAEwDQYJKoZIhvcNAQENBQADgYEAH6UUueltf+Sh2JdDoxIXHwc7D6Hc1ALqPDhqjoHG/PY/vvFHDX6k1HJFznsUGra+Ff2p8HbC38E7sJ49AAw0TBnkrcsxTvqk8nLCwc2Ukv8OFQ1EEtrs8T1FHZOxc4vXL3PhdNK3BgceHi8h5/wHTWjQTyEaDdQdSvDS9UEby/g=");
    }};

    /**
     * Returns true only if the certificate parses and its public key verifies the signature over
     * the text passed as key. Decoding, certificate and crypto errors all end in the empty catch,
     * which leaves the result false.
     */
    private static boolean verifySignature(String key, String signature, String certificate) {
        boolean verified = false;

        try {
            // The Base64 text is decoded to DER bytes and parsed as one X.509 certificate.
            Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.decode(certificate)));
            if (cert == null) {
                // A null certificate is sent to the catch block, so the method returns false.
                throw new CertificateException("asdf");
            }

            PublicKey pk = cert.getPublicKey();
            Signature sig = Signature.getInstance("SHA256withRSA");

            sig.initVerify(pk);

            // the encoded buffer may carry zero padding beyond the actual text
            byte[] kbytes = Charset.forName("UTF-8").encode(key).array();

            // Trimming removes trailing zeros; for example the bytes 61 62 00 00 become 61 62
            // before they are fed to the verifier.
            sig.update(trimTrailingZeros(kbytes));

            // The decoded signature bytes are trimmed the same way before verification.
            verified = sig.verify(trimTrailingZeros(Base64.decode(signature)));
        } catch (Exception e) {
        }


        return verified;
    }

    /**
     * Returns a copy that ends at the last non-zero byte; for example, 5 bytes ending in two zeros
     * give a 3-byte copy.
     */
    private static byte[] trimTrailingZeros(byte[] data) {
        int length = 0;

        // Scans backwards from the end, and length stays 0 if no non-zero byte is found.
        for (int i = data.length - 1; i >= 0; i--) {
            if (data[i] != 0) {
                length = i + 1;
                break;
            }
        }

        return Arrays.copyOf(data, length);
    }

    /**
     * Returns false when no certificate verifies. Because verified is reassigned on each pass, the
     * loop must break on success to keep the true result.
     */
    public static boolean isValidSignature(String key, String signature) {
        boolean verified = false;

        for (String cert : certificates) {
            verified = verifySignature(key, signature, cert);

            if (verified) {
                break;
            }
        }

        return verified;
    }

}
