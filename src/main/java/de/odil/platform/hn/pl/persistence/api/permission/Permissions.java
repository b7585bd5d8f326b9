/*
 * Permission names that a writer records in each stored document.
 */
package de.odil.platform.hn.pl.persistence.api.permission;

public enum Permissions {
    ANY
}
