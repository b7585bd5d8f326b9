package de.odil.platform.hn.pl.persistence.impl.mongodb.query;

import de.odil.platform.hn.pl.query.TranslationOp;

import java.util.List;

import org.bson.conversions.Bson;

/** A FIQL operator that turns a comparison on a message field into a MongoDB filter. */
public abstract class ProtoToMongoTranslationOp implements TranslationOp {

    private final String symbol;

    public ProtoToMongoTranslationOp(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public boolean hasMultiValueArgs() {
        // Single-valued by default, so the parser gives translate exactly one argument.
        return false;
    }

    /** {@code args} are converted to the Java type of the queried field. */
    public abstract Bson translate(Context context, List<Object> args);

    public static class Context {

        /**
         * The stored field path, e.g. height.value, or _id for the storelet's id field.
         */
        private final String jsonFieldName;

        /**
         * Only code in this package, such as SupportedOps, builds contexts.
         */
        Context(String jsonFieldName) {
            this.jsonFieldName = jsonFieldName;
        }

        public String getJsonFieldName() {
            return jsonFieldName;
        }
    }
}
