package unnamed;

/**
 * A command-line parser whose subclasses split the raw arguments into option and value tokens
 * (splitArgs) before CommandLineParser reads them.
 */
public abstract class AbstractArgumentSplitter extends CommandLineParser implements ArgumentParser {
}
