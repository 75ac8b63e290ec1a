/*
 * Registers command options under a short key and, when present, a long key, and answers lookups
 * by either spelling. Names are normalized by length and prefix, so "v", "-v" and "--verbose" can
 * all reach the same option. Lookups hand back option.clone() rather than the registered instance.
 * Short keys of required options are collected in optionNames in registration order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Options are keyed as "-x" for short names and "--name" for long names. Both maps point at the
 * same CommandOption.
 */
public final class OptionParser {
   private Map shortOptions = new HashMap();
   private Map longOptions = new HashMap();
   /**
    * Holds the "-x" keys of required options in the order they were added.
    */
   public List optionNames = new ArrayList();
   private Map handlers = new HashMap();

   public final OptionParser addOption(String shortName, String longName, boolean flag, String description) {
      this.addOption(new CommandOption(shortName, longName, flag, description));
      return this;
   }

   /**
    * Adding an option with an existing short name replaces the map entry, but a required one
    * appends its key to optionNames again, so the list can hold the same key twice.
    */
   public final OptionParser addOption(CommandOption option) {
      String key = "-" + option.shortName;
      if (option.hasLongName()) {
         this.longOptions.put("--" + option.longName, option);
      }

      if (option.required) {
         this.optionNames.add(key);
      }

      this.shortOptions.put(key, option);
      return this;
   }

   /**
    * Options are deduplicated by contains, so one registered under both keys appears once, while
    * an option still held only by longOptions after its short key was replaced is listed too; the
    * result cannot be modified.
    */
   public final Collection allOptions() {
      ArrayList options = new ArrayList(this.shortOptions.values());
      Iterator iterator = this.longOptions.values().iterator();

      while(iterator.hasNext()) {
         Object option = iterator.next();
         if (!options.contains(option)) {
            options.add(option);
         }
      }

      return Collections.unmodifiableCollection(options);
   }

   public final List shortOptionList() {
      return new ArrayList(this.shortOptions.values());
   }

   /**
    * Resolution: a single character "v" becomes "-v"; a name starting with "--" is looked up among
    * long keys; anything else is used as is against short keys, so "-v" works but "verbose"
    * without dashes returns null.
    */
   public final CommandOption getOption(String name) {
      CommandOption option = null;
      if (name.length() == 1) {
         option = (CommandOption)this.shortOptions.get("-" + name);
      } else if (name.startsWith("--")) {
         option = (CommandOption)this.longOptions.get(name);
      } else {
         option = (CommandOption)this.shortOptions.get(name);
      }

      return option == null ? null : (CommandOption)option.clone();
   }

   /**
    * Uses the same name rules as getOption, so both agree on which spellings exist.
    */
   public final boolean hasOption(String name) {
      if (name.length() == 1) {
         return this.shortOptions.containsKey("-" + name);
      } else if (name.startsWith("--")) {
         return this.longOptions.containsKey(name);
      } else {
         return this.shortOptions.containsKey(name);
      }
   }

   public final OptionGroup getHandler(CommandOption option) {
      return (OptionGroup)this.handlers.get(option.shortName);
   }

   @Override
   public final String toString() {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append("[ Options: [ short ");
      buffer.append(this.shortOptions.toString());
      buffer.append(" ] [ long ");
      buffer.append(this.longOptions);
      buffer.append(" ]");
      return buffer.toString();
   }
}
