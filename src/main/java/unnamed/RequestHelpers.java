package unnamed;

import android.net.Uri;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

public final class RequestHelpers {
    /** POSTs body to url through reader and returns the answer's bytes; any failure is a DrmRequestException. */
    public static DrmResponse executePost(DataReader reader, String url, byte[] body, Map headers)
            throws DrmRequestException {
        // Flag 1 allows a gzip-compressed answer.
        DataSpec spec = new DataSpec(Uri.parse(url), 2, body, headers, 0L, -1L, null, 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            readAll(reader, spec, out);
        } catch (IOException e) {
            throw new DrmRequestException(spec, reader.getUri(), reader.getResponseHeaders(), out.size(), e);
        }
        return new DrmResponse(out.toByteArray());
    }

    /** Opens the spec through the reader and copies the whole answer into out; the reader is closed on every path. */
    static void readAll(DataReader reader, DataSpec spec, ByteArrayOutputStream out) throws IOException {
        try {
            reader.open(spec);
            byte[] buffer = new byte[8192];
            for (int n; (n = reader.read(buffer, 0, buffer.length)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            reader.close();
        }
    }

    /** An RSA key pair from its private key in PKCS#8 and its public key in SPKI. */
    public static KeyPair decodeKeyPair(byte[] pkcs8, byte[] spki) throws GeneralSecurityException {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        return new KeyPair(factory.generatePublic(new X509EncodedKeySpec(spki)),
                factory.generatePrivate(new PKCS8EncodedKeySpec(pkcs8)));
    }
}
