/*
 * Stand-in endpoints of the Telrolia servers for the SDK core: activation of an install and the
 * update check (grit), and the password certificate (marble). The RSA key of the certificate is
 * made once per run with the JDK's keytool; decrypt() and encryptPrivate() are the server's side
 * of the SDK's password encryption, for the endpoints that receive or return passwords.
 * Settings: "activations" counts the activations received; "update" = "1" makes the update check
 * answer version "update.version" (default 2), "update.force" = "1" forced, "update.model"
 * (0 browser, else in-game).
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Base64;

import javax.crypto.Cipher;

import org.json.JSONObject;

public final class CoreEndpoints {
    private static PrivateKey privateKey;
    private static Certificate certificate;

    public static void register(StubServer s) {
        s.route("/operation/client/activate.action", (p, ex) -> {
            s.settings.merge("activations", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
            return StubServer.ok(null);
        });
        s.route("/operation/client/check-update.action", (p, ex) -> {
            JSONObject data = new JSONObject();
            boolean update = "1".equals(s.settings.get("update"));
            data.put("clientVersion", update ? Integer.parseInt(s.settings.getOrDefault("update.version", "2")) : 0);
            if (update) {
                data.put("updateUrl", s.baseUrl() + "/download/game.apk");
                data.put("updateModel", Integer.parseInt(s.settings.getOrDefault("update.model", "0")));
                data.put("isForce", Integer.parseInt(s.settings.getOrDefault("update.force", "0")));
                data.put("updateContent", "新版本\\n修复问题");
            }
            return StubServer.ok(data);
        });
        s.route("/uc/player/password-cer.action", (p, ex) -> {
            JSONObject data = new JSONObject();
            data.put("cer", Base64.getMimeEncoder().encodeToString(certificate().getEncoded()));
            return StubServer.ok(data);
        });
    }

    /** Opens a password the SDK encrypted with the certificate's public key (Base64). */
    public static String decrypt(String base64) throws Exception {
        certificate();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** Encrypts a password with the private key (Base64), as the SDK expects returned passwords. */
    public static String encryptPrivate(String text) throws Exception {
        certificate();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The self-signed certificate, made with keytool on first use. */
    public static synchronized Certificate certificate() throws Exception {
        if (certificate == null) {
            File store = File.createTempFile("stubserver", ".p12");
            store.delete();
            store.deleteOnExit();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process proc = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                    "-keysize", "2048", "-dname", "CN=stand-in", "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "stubpass", "-keypass", "stubpass")
                    .redirectErrorStream(true).start();
            StubServer.readAll(proc.getInputStream());
            if (proc.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, "stubpass".toCharArray());
            }
            privateKey = (PrivateKey) ks.getKey("stub", "stubpass".toCharArray());
            certificate = ks.getCertificate("stub");
        }
        return certificate;
    }
}
