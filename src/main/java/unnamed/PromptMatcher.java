/*
 * Assigns values to prompt flags from an ordered rule array fixed at construction: processPrompts
 * walks each prompt and matchPrompt copies in the value of the first rule whose name occurs in the
 * prompt's name.
 */
package unnamed;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PromptMatcher {
	private static Log log = LogFactory.getLog (PromptMatcher.class);
	private PromptRule[] patterns;

	public PromptMatcher (PromptRule[] patterns) {
		this.patterns=patterns;
	}
	
	public final void processPrompts (String name, String instruction, NamedFlag[] prompts) {
		// A null array is only logged, and no prompt is changed.
		if (prompts==null) {
			log.debug("Null prompt array supplied");
		} else {
			log.debug("Name='" + name + "',Instruction='" + instruction + "',promptcount=" + prompts.length);
			for (int i=0;i<prompts.length;i++) {
				log.debug("prompt["+i+"]: "+prompts[i].toString());
				matchPrompt(prompts[i]);
			}
		}
	}

	// Case-insensitive substring match; the first matching rule supplies the value.
	private void matchPrompt (NamedFlag prompt) {
		log.debug("Processing prompt="+prompt.name);
		String upperPrompt = prompt.name.toUpperCase();
		// A prompt that no rule matches keeps its existing value.
		for (int i=0;i<patterns.length;i++) {
			// Both sides are uppercased, so the rule name "pass" matches the prompt "Password:".
			if (upperPrompt.indexOf(patterns[i].name.toUpperCase())>=0) {
				log.debug("Matching prompt found for '"+prompt.name+"'");
				prompt.value = patterns[i].value;
				return;
			}
		}
	}


}
