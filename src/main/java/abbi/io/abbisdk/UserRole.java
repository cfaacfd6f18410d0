/*
 * Roles parsed from a user's JSON role names, with UNKNOWN for any other.
 */
package abbi.io.abbisdk;

public enum UserRole {
    ADMIN ("admin"),
    PUBLISHER("publisher"),
    CONTENT_EDITOR ("contentEditor"),
    UNKNOWN("unknown");

    UserRole(String role) {

    }
}
