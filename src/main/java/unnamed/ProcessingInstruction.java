/*
 * Holds a processing instruction's target and data; null data is stored as an empty string.
 */
package unnamed;

/**
 * A processing instruction: &lt;?target data?&gt;.
 */
public final class ProcessingInstruction extends BaseConfig {

    public String target;

    public String data;

    public ProcessingInstruction(String target, String data) {
        this.target = target;
        this.data = data == null ? "" : data;
    }
}
