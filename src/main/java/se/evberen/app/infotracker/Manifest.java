package se.evberen.app.infotracker;

/**
 * Declares the C2D message permission name for this package.
 */
public final class Manifest {
    /**
     * Nested like the platform's Manifest.permission, so the name reads as
     * Manifest.permission.C2D_MESSAGE.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "se.evberen.app.infotracker.permission.C2D_MESSAGE";
    }
}
