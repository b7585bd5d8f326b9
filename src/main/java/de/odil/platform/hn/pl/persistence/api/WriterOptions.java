/*
 * Settings for a writer, chained through setters that return this: the permissions recorded with
 * each stored document and whether referenced messages are written as well.
 */
package de.odil.platform.hn.pl.persistence.api;

import de.odil.platform.hn.pl.persistence.api.permission.Permissions;

import java.util.ArrayList;
import java.util.List;

public class WriterOptions {

    /**
     * Written by enum name into each stored document's _permissions array; empty unless added to.
     */
    private final List<Permissions> permissions = new ArrayList<>();

    private boolean persistReferences;

    public WriterOptions addPermissions(Permissions... permissions) {
        this.permissions.addAll(List.of(permissions));
        return this;
    }

    public WriterOptions doPersistReferences(boolean persistReferences) {
        this.persistReferences = persistReferences;
        return this;
    }

    public List<Permissions> getPermissions() {
        return permissions;
    }

    public boolean isPersistReferences() {
        return persistReferences;
    }
}
