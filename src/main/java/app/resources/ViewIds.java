/*
 * Three fixed int constants in an abstract class that serves only to hold them.
 */
package app.resources;

public abstract class ViewIds {
    public static final int primaryId = 2131296439;

    public static final int secondaryId = 2131296648;

    public static final int tertiaryId = 2131296735;
}
