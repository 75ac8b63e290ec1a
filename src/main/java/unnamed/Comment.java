/*
 * Holds a comment text that has to pass Validator before it is stored. The no-argument constructor
 * leaves text null.
 */
package unnamed;

public final class Comment extends BaseConfig {
    
    public Comment() {
    }
    
    public Comment(String comment) {
        setText(comment);
    }

    private Comment setText(String text) {
        String s;
        // A non-null result is the rejection reason, and it is thrown before text is assigned, so
        // a rejected value never gets stored.
        if((s=Validator.validate(text))!=null) {
            throw new InvalidValueException(text, "comment", s);
        }
        this.text = text;
        return this;
    }

    public final String toString() {
        return (new StringBuffer()).append("[Comment: ").append((new ToStringHelper()).describe(this)).append("]").toString();
    }
    
    public String text;
}
