/*
 * A single-field index: the proto field and its sort direction, as used by ensureIndex.
 */
package de.odil.platform.hn.pl.persistence.impl.mongodb.index;

import com.google.protobuf.Descriptors.FieldDescriptor;

import de.odil.platform.hn.pl.persistence.impl.mongodb.IndexSortOrder;

public record StdIndex(FieldDescriptor field, IndexSortOrder order) {
}
