/*
 * writeValue passes plain data to the standard codec and turns any other object into an
 * identifier, and readValueOfType turns identifiers back into those objects through the
 * registrar's instance manager. identifierOf is the only place here where new host objects enter
 * that manager.
 */
package js.bridge;

import android.os.Message;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import app.webview.pigeon.PigeonMessageHandler;
import io.flutter.plugins.webviewflutter.SslErrorType;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import messaging.MessageChannel;
import messaging.StandardMessageCodec;

/**
 * Standard values as usual; SslErrorType as type 129 with its index; any other object as type 128
 * with its instance identifier. A host object seen for the first time is added to the instance
 * manager and, for the kinds Dart builds on its side, announced with pigeon_newInstance.
 */
public class PigeonCodec extends StandardMessageCodec {
    private static final String PREFIX = "dev.flutter.pigeon.webview_flutter_android.";
    private final PigeonRegistrar registrar;

    public PigeonCodec(PigeonRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        // These are the types the standard codec handles itself; anything else, including arrays
        // other than byte[], falls through to the identifier branch.
        if (value == null || value instanceof Boolean || value instanceof Number || value instanceof CharSequence
                || value instanceof byte[] || value instanceof List || value instanceof Map) {
            super.writeValue(stream, value);
        } else if (value instanceof SslErrorType) {
            // Dart maps the index back by position, so the enum's declaration order must match the
            // Dart side; reordering it changes what each number means.
            stream.write(129);
            super.writeValue(stream, ((SslErrorType) value).ordinal());
        } else {
            stream.write(128);
            super.writeValue(stream, identifierOf(value));
        }
    }

    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        if (type == (byte) 128) {
            // The identifier may arrive as an Integer or a Long, hence the Number cast; an
            // identifier that was never added gives null.
            return registrar.instanceManager.getInstance(((Number) readValue(buffer)).longValue());
        }
        if (type == (byte) 129) {
            Object index = readValue(buffer);
            // An index outside the enum's range throws ArrayIndexOutOfBoundsException.
            return index == null ? null : SslErrorType.values()[((Number) index).intValue()];
        }
        return super.readValueOfType(type, buffer);
    }

    private long identifierOf(Object value) {
        Long known = registrar.instanceManager.getIdentifierForStrongReference(value);
        // A known object keeps its identifier and is not announced again.
        if (known != null) return known;
        // In a fresh manager the first host object gets 65536, the next 65537, and so on.
        long identifier = registrar.instanceManager.addHostCreatedInstance(value);
        String kind = null;
        int caseId = 0;
        if (value instanceof Message) { kind = "AndroidMessage"; caseId = 22; }
        else if (value instanceof Certificate) { kind = "Certificate"; caseId = 24; }
        else if (value instanceof ClientCertRequest) { kind = "ClientCertRequest"; caseId = 26; }
        else if (value instanceof ConsoleMessage) { kind = "ConsoleMessage"; caseId = 27; }
        else if (value instanceof CookieManager) { kind = "CookieManager"; caseId = 28; }
        else if (value instanceof WebChromeClient.CustomViewCallback) { kind = "CustomViewCallback"; caseId = 29; }
        if (kind != null) {
            // Example: a first-seen ConsoleMessage sends the one-element list holding its
            // identifier on PREFIX + "ConsoleMessage.pigeon_newInstance"; that Long goes through
            // the standard branch, so this send does not come back into identifierOf.
            new MessageChannel<>(registrar.binaryMessenger, PREFIX + kind + ".pigeon_newInstance", this)
                    .send(Collections.singletonList(identifier), new PigeonMessageHandler(new ReplyCallback(1), caseId));
        }
        return identifier;
    }
}
