package unnamed;

/**
 * A DNS question: name, type (255 = any) and class.
 */
public final class QuestionRecord extends BaseLease {
    public QuestionRecord(String name, int type, int clazz) {
        super(name, type, clazz);
    }

    /** True when the record answers this question. */
    public final boolean answeredBy(Lease rec) {
        // Type 255 matches any record type, but class and key must still be equal.
        return clazz == rec.clazz && (type == rec.type || type == 255) && key == rec.key;
    }

    public String toString() {
        return wrap("question", null);
    }
}
