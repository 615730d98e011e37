/*
 * Station that also records the two line names it joins and a numeric weight, plus a helper that
 * splits a label of the form name (code). Parceling uses Station's writeToParcel and CREATOR, so
 * only the base fields are written and a plain Station comes back.
 */
package app.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Transfer extends Station {
    public static final Companion Companion = new Companion(null);

    private final String fromLine;

    private final String toLine;

    private final double weight;

    public Transfer(int id, String code, String name, String fromLine, String toLine, double lat, double lng, double weight) {
        // The Station constructor runs first and already rejects a null code or name and trims the
        // code. The checks below repeat that for code and name and add fromLine and toLine.
        super(id, code, name, lat, lng);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(code, "code");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fromLine, "fromLine");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(toLine, "toLine");
        this.fromLine = fromLine;
        this.toLine = toLine;
        this.weight = weight;
    }

    public final String getFromLine() {
        return this.fromLine;
    }

    public final double getWeight() {
        return this.weight;
    }

    public final String getToLine() {
        return this.toLine;
    }

    /**
     * Static shortcut to the Companion method.
     */
    public static String[] splitStationName(String stationNameCode) {
        return Companion.splitStationName(stationNameCode);
    }

    public static final class Companion {
        public final String[] splitStationName(String stationNameCode) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stationNameCode, "stationNameCode");
            // Stays null when the pattern does not match, so callers must handle a null result.
            String[] s = null;
            // The first group is greedy, so the last parenthesised part is split off: "Alpha
            // (Red)" gives Alpha and Red, "A (B) (C)" gives "A (B)" and C, and "Alpha" gives null.
            // The pattern is compiled again on every call.
            Pattern expr = Pattern.compile("^(.*) \\((.*)\\)$");
            Matcher m = expr.matcher(stationNameCode);

            if (m.find()) {
                s = new String[2];
                String str = m.group(1);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(str, "m.group(1)");
                s[0] = str;
                str = m.group(2);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(str, "m.group(2)");
                s[1] = str;
            }
            return s;
        }

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
