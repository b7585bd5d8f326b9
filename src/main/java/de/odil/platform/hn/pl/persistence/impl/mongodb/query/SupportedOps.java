/*
 * Parses FIQL query strings with an RSQL parser that knows only the registered operator symbols,
 * then walks the parse tree into a MongoDB filter. Selectors are resolved against the storelet's
 * message type, arguments are converted to the Java type of the last field on the path, and the
 * operator found by symbol builds the filter for the field's document path. Instances come from
 * defaults() or extendWith.
 */
package de.odil.platform.hn.pl.persistence.impl.mongodb.query;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.mongodb.client.model.Filters;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.ComparisonOperator;
import cz.jirutka.rsql.parser.ast.LogicalNode;
import cz.jirutka.rsql.parser.ast.Node;

import de.odil.platform.hn.pl.persistence.impl.mongodb.MongoStorelet;
import de.odil.platform.hn.pl.query.TranslationOp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.bson.conversions.Bson;

/** The FIQL operators a storelet accepts, and the translation of a query into a MongoDB filter. */
public class SupportedOps {

    /**
     * Keyed by symbol in insertion order; a later op with the same symbol replaces the earlier
     * one.
     */
    private final Map<String, TranslationOp> ops = new LinkedHashMap<>();

    private final RSQLParser parser;

    private SupportedOps(List<TranslationOp> ops) {
        ops.forEach(op -> this.ops.put(op.getSymbol(), op));
        // A symbol outside this set makes parse throw RSQLParserException, e.g. =like= with the
        // defaults.
        parser = new RSQLParser(ops.stream()
                .map(op -> new ComparisonOperator(op.getSymbol(), op.hasMultiValueArgs()))
                .collect(Collectors.toSet()));
    }

    public static SupportedOps defaults() {
        return new SupportedOps(List.of(op("==", Filters::eq), op("!=", Filters::ne), op("=lt=", Filters::lt),
                op("=le=", Filters::lte), op("=gt=", Filters::gt), op("=ge=", Filters::gte)));
    }

    private static TranslationOp op(String symbol, BiFunction<String, Object, Bson> filter) {
        return new ProtoToMongoTranslationOp(symbol) {
            @Override
            public Bson translate(Context context, List<Object> args) {
                // Only the first argument is used, as these ops take a single value.
                return filter.apply(context.getJsonFieldName(), args.get(0));
            }
        };
    }

    /**
     * Returns a new instance and leaves this one unchanged.
     */
    public SupportedOps extendWith(List<TranslationOp> extraOps) {
        List<TranslationOp> all = new ArrayList<>(ops.values());
        all.addAll(extraOps);
        return new SupportedOps(all);
    }

    public Bson toFilter(String query, MongoStorelet storelet) {
        return toFilter(parser.parse(query), storelet);
    }

    private Bson toFilter(Node node, MongoStorelet storelet) {
        if (node instanceof LogicalNode logical) {
            List<Bson> children = logical.getChildren().stream().map(child -> toFilter(child, storelet)).toList();
            // ';' yields AND nodes and ',' yields OR, with AND binding tighter:
            // a=gt=9;a=lt=100,b==d becomes (a>9 and a<100) or b==d.
            return logical instanceof AndNode ? Filters.and(children) : Filters.or(children);
        }
        ComparisonNode comparison = (ComparisonNode) node;
        List<FieldDescriptor> fields = storelet.fieldPath(comparison.getSelector());
        // Arguments are converted by the last field on the path, e.g. value in height.value.
        FieldDescriptor field = fields.get(fields.size() - 1);
        List<Object> args = comparison.getArguments().stream().map(arg -> convert(field, arg)).toList();
        // Every op must be a ProtoToMongoTranslationOp or this cast throws; the lookup cannot
        // miss, because the parser accepts only known symbols.
        ProtoToMongoTranslationOp op = (ProtoToMongoTranslationOp) ops.get(comparison.getOperator().getSymbol());
        return op.translate(new ProtoToMongoTranslationOp.Context(storelet.jsonName(fields)), args);
    }

    private static Object convert(FieldDescriptor field, String arg) {
        // Example: height.value=gt=4 on an int field passes Integer 4, so MongoDB compares
        // numbers; a non-number throws NumberFormatException, Boolean.valueOf gives false for
        // anything but "true" in any letter case, and other types stay text.
        return switch (field.getJavaType()) {
            case INT -> Integer.valueOf(arg);
            case FLOAT, DOUBLE -> Double.valueOf(arg);
            case BOOLEAN -> Boolean.valueOf(arg);
            default -> arg;
        };
    }
}
