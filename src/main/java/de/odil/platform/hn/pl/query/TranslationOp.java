package de.odil.platform.hn.pl.query;

/** A FIQL comparison operator as the query parser sees it. */
public interface TranslationOp {

    String getSymbol();

    /**
     * True lets the parser accept a parenthesized list of arguments.
     */
    boolean hasMultiValueArgs();
}
