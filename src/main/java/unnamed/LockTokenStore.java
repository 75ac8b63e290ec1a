/*
 * Maps servlet paths to lock tokens and also keeps a list of the distinct tokens for getTokens.
 * The add and remove methods keep both collections in step, and UnlockRequest drops a token here
 * after a successful unlock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class LockTokenStore extends CommandContext {

  public HashMap tokenMap = new HashMap();
  public ArrayList tokenList = new ArrayList();
  public String activeToken = null;
  private static final String [] EMPTY_STRING_ARRAY = new String [0];

  public final void addToken(String servletPath, String token) {
    if (token == null) return;
    // A token that is already listed is ignored, so a second path cannot be mapped to it.
    if (tokenList.contains(token)) return;
    tokenMap.put(servletPath, token);
    tokenList.add(token);
  }

  /**
   * Removes the path's entry and the given token separately, so the token need not be the one
   * mapped to that path.
   */
  public final void removeToken(String servletPath, String token) {
    tokenMap.remove(servletPath);
    int index = tokenList.indexOf(token);
    if (index != -1) tokenList.remove(index);
  }

  public final void removeByKey(String servletPath) {
    String token = (String)tokenMap.remove(servletPath);
    if (token != null) {
      int index = tokenList.indexOf(token);
      if (index != -1) tokenList.remove(index);
    }
  }

  public final String getToken(String servletPath) {
    return (String)tokenMap.get(servletPath);
  }
  
  public final String[] getTokens() {
    // With the empty array as a type hint, toArray returns a String[] of the right size, and an
    // empty store gives a zero-length array.
    return (String[])tokenList.toArray(EMPTY_STRING_ARRAY);
  }

}
