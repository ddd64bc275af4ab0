package a.b.a.d.b.l;

import java.nio.charset.StandardCharsets;

/**
 * Header values as OkHttp sends them: it refuses control characters and anything past ASCII, so
 * those go as %XX of their UTF-8 bytes.
 */
public class d {
    public static String e(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); ) {
            int codePoint = value.codePointAt(i);
            // Tab and printable ASCII from 0x20 to 0x7e pass through unchanged.
            if (codePoint == '\t' || (codePoint > 0x1f && codePoint < 0x7f)) {
                out.append((char) codePoint);
            } else {
                for (byte b : new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8)) {
                    // Masking with 0xff keeps negative bytes as two hex digits. Example: U+5F20
                    // gives %E5%BC%A0.
                    out.append(String.format("%%%02X", b & 0xff));
                }
            }
            // Steps past both chars of a surrogate pair so the pair is encoded once.
            i += Character.charCount(codePoint);
        }
        return out.toString();
    }
}
