/*
 * Base for named message handlers that turn text into a Calendar through a private DateParser, and
 * that pass parser options on to that parser after filling any unset formats from the subclass's
 * defaults.
 */
package unnamed;

import java.text.ParseException;
import java.util.Calendar;

public abstract class AbstractCalendarParser 
    extends NamedBase implements MessageHandler
{
    private DateParser calendarParser = new DateParser();
    
    public AbstractCalendarParser(String name) {
        super(name);
    }

    public final Calendar parseCalendar(String text) 
        throws ParseException
    {
        return calendarParser.parse(text);
    }

    /**
     * Does nothing unless the DateParser is also a MessageHandler. When options are given, a null
     * primary or secondary format is filled from getDefaultOptions in place, so the caller's
     * object changes. When options are null, the defaults are passed instead.
     */
    public final void handle(Options options) {
        if (calendarParser instanceof MessageHandler) {
            Options defaultOptions = getDefaultOptions();
            if (options != null) {
                if (null == options.primaryFormat) {
                    options.primaryFormat = defaultOptions.primaryFormat;
                }
                if (null == options.secondaryFormat) {
                    options.secondaryFormat = defaultOptions.secondaryFormat;
                }                
                ((MessageHandler)calendarParser).handle(options);
            } else {
                ((MessageHandler)calendarParser).handle(defaultOptions);
            }
        }
    }

	/**
	 * Return default parser options
	 * 
	 * @return default parser options
	 */
	public abstract Options getDefaultOptions();
}
