/*
 * Record of one edges-table row: id, name, length, travel time, and start and end node ids.
 * Nothing changes the fields after construction. Equality and hashing cover all six fields, so
 * Lines with the same row data behave as one key in sets and maps.
 */
package app.model;

public final class Line {

    private int id;

    private String name;

    private double length;

    private double travelTime;

    private int fromNodeId;

    private int toNodeId;

    public Line(int id, String name, double length, double travelTime, int fromNodeId, int toNodeId) {
        this.id = id;
        this.name = name;
        this.length = length;
        this.travelTime = travelTime;
        this.fromNodeId = fromNodeId;
        this.toNodeId = toNodeId;
    }

    public final int getFromNodeId() {
        return fromNodeId;
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final int getToNodeId() {
        return toNodeId;
    }

    public final double getTravelTime() {
        return travelTime;
    }

    /**
     * Doubles are compared as boxed values, so NaN equals NaN while 0.0 and -0.0 differ;
     * Double.hashCode in hashCode follows the same rule, which keeps the two methods consistent.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Line)) return false;
        Line that = (Line) other;
        if (this.id != that.id) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.name, that.name)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Double) this.length, (Double) that.length)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual((Double) this.travelTime, (Double) that.travelTime)) return false;
        if (this.fromNodeId != that.fromNodeId) return false;
        if (this.toNodeId != that.toNodeId) return false;
        return true;
    }

    /**
     * Folds the fields in the same order as equals with the usual 31 multiplier. For example, id 1
     * with a null name gives 1 and then 31*1+0 = 31 before the doubles are mixed in. Overflow
     * simply wraps.
     */
    @Override
    public int hashCode() {
        int result = this.id;
        result = 31 * result + ((this.name != null) ? this.name.hashCode() : 0);
        result = 31 * result + Double.hashCode(this.length);
        result = 31 * result + Double.hashCode(this.travelTime);
        result = 31 * result + Integer.hashCode(this.fromNodeId);
        result = 31 * result + Integer.hashCode(this.toNodeId);
        return result;
    }

    @Override
    public String toString() {
        return "Line(id=" + this.id + ", name=" + this.name + ", length=" + this.length + ", travelTime=" + this.travelTime + ", fromNodeId=" + this.fromNodeId + ", toNodeId=" + this.toNodeId + ")";
    }
}
