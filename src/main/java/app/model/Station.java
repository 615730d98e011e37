/*
 * Station record with an id, code, name and coordinates that can be passed between Android
 * components as a Parcel. The main constructor stores a trimmed copy of the code. writeToParcel
 * and the Parcel constructor use the same field order, and the CREATOR field lets Android rebuild
 * a Station from a parcel.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Station implements Parcelable{
    /**
     * Android looks up the parcel creator through a public static field named CREATOR, so this
     * name must stay.
     */
    public static final StationCreator CREATOR = new StationCreator(null);

    private String code;

    private int id;

    private double lat;

    private double lng;

    private String name;

    public Station(int id, String code, String name, double lat, double lng) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(code, "code");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
        this.id = id;
        // Trim leading and trailing whitespace and control characters from the code
        int end = code.length() - 1;
        int start = 0;
        boolean startFound = false;
        // The loop has two phases: start first moves past characters at or below a space, then end
        // moves back past them. For "  AB \n", start stops at 2 and end at 3, which gives "AB". An
        // empty or all-blank code leaves start past end and yields an empty string.
        while (start <= end) {
            boolean isBlank = code.charAt(!startFound ? start : end) <= ' ';
            if (!startFound) {
                if (!isBlank) {
                    startFound = true;
                    continue;
                }
                start++;
                continue;
            }
            if (!isBlank) {
                break;
            }
            end--;
        }
        // Adds one to end because subSequence excludes its end index.
        this.code = code.subSequence(start, end + 1).toString();
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }

    public final String getCode() {
        return this.code;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public final int getId() {
        return this.id;
    }

    public final double getLat() {
        return this.lat;
    }

    public final double getLng() {
        return this.lng;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * The write order (id, code, name, lat, lng) must match the read order in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dest, "dest");
        dest.writeInt(this.id);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
    }

    /**
     * Takes the code exactly as read, without trimming it again.
     */
    protected Station(Parcel in) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(in, "in");
        this.id = in.readInt();
        this.code = in.readString();
        this.name = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
    }

    public static final class StationCreator implements Parcelable.Creator {
        @Override
        public Station createFromParcel(Parcel parcel) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new Station(parcel);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }

        private StationCreator() {
        }

        public StationCreator(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
