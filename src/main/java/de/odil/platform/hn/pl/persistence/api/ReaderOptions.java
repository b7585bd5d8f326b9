/*
 * Settings for a reader, chained through setters that return this.
 */
package de.odil.platform.hn.pl.persistence.api;

import de.odil.platform.hn.pl.persistence.api.permission.Permissions;

public class ReaderOptions {

    // ANY, the only permission there is, matches every document.
    private Permissions permission = Permissions.ANY;

    /**
     * False by default, so referenced messages come back holding only their id.
     */
    private boolean expandReferences;

    public ReaderOptions forPermissions(Permissions permission) {
        this.permission = permission;
        return this;
    }

    public ReaderOptions doExpandReferences(boolean expandReferences) {
        this.expandReferences = expandReferences;
        return this;
    }

    public boolean isExpandReferences() {
        return expandReferences;
    }
}
