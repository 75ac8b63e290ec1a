package unnamed;

/**
 * A CDATA section: character data that is written unescaped.
 */
public final class CDATAText extends TextValue {

    /**
     * Adds no state; only the type marks the text as CDATA.
     */
    public CDATAText(String value) {
        super(value);
    }
}
