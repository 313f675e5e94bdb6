// Stand-in for the SDK's account and payment server (a sign-in and billing service), used by the tests and the start: a tiny JSON writer.
package stubs.server;

import java.util.List;

/** Builds one JSON object by hand; values are String, Number, Boolean, Json, List of those, or null. */
final class Json {
    private final StringBuilder sb = new StringBuilder("{");

    static Json obj() {
        return new Json();
    }

    static Json error(int code, String msg) {
        return obj().put("error_code", code).put("error_msg", msg);
    }

    Json put(String key, Object value) {
        sb.append(sb.length() > 1 ? "," : "");
        str(sb, key);
        sb.append(':');
        value(sb, value);
        return this;
    }

    @Override
    public String toString() {
        return sb + "}";
    }

    private static void value(StringBuilder sb, Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean || v instanceof Json) {
            sb.append(v);
        } else if (v instanceof List) {
            sb.append('[');
            for (Object o : (List<?>) v) {
                value(sb, o);
                sb.append(',');
            }
            sb.setLength(sb.length() - (((List<?>) v).isEmpty() ? 0 : 1));
            sb.append(']');
        } else {
            str(sb, v.toString());
        }
    }

    /** A quoted JSON string: quote, backslash and control characters escaped. */
    private static void str(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }
}
