package unnamed;

/**
 * <p>A prompt that waits for the user to enter the account password.</p>
 */

public final class PasswordPrompt extends PromptRule {

    /**
     * @param password The password
     */
    public PasswordPrompt(final String password) {
        // Uses the fixed prompt text "Password:" with the given password.
        super("Password:", password);
    }

}
