package abbi.io.abbisdk;

/**
 * Basically this is tag interface to mark classes
 */
public interface Marker {
}
