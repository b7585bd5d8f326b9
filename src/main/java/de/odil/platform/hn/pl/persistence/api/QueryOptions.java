/*
 * Collects proto field paths, such as height.value, that a query leaves out of the documents it
 * returns.
 */
package de.odil.platform.hn.pl.persistence.api;

import java.util.ArrayList;
import java.util.List;

public class QueryOptions {

    private final List<String> deselectedAttributes = new ArrayList<>();

    public QueryOptions deselectAttributes(String... attributes) {
        // Appends, so repeated calls add up; List.of throws on a null element.
        deselectedAttributes.addAll(List.of(attributes));
        return this;
    }

    public List<String> getDeselectedAttributes() {
        return deselectedAttributes;
    }
}
