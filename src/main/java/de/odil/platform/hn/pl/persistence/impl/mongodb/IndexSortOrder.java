/*
 * Sort directions for MongoDB indexes, with the number used in the index key.
 */
package de.odil.platform.hn.pl.persistence.impl.mongodb;

public enum IndexSortOrder {
    ASC(1);

    final int value;

    IndexSortOrder(int value) {
        this.value = value;
    }
}
