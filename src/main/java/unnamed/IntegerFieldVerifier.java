/*
 * Checks Swing text fields for integer input. Blank text passes, negative numbers fail, and zero
 * fails only when rejectZero is set. Text that does not parse fails and turns the field background
 * to the highlight colour. Each check first resets the background to a colour taken from the first
 * field ever checked. shouldYieldFocus uses the same check, so focus stays in a failing field.
 */
package unnamed;

import java.awt.Color;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
* Simple verifier for integer values.
*/
public final class IntegerFieldVerifier extends InputVerifier
{
    public boolean rejectZero = false;
    /**
     * Static, so it is shared by every verifier: the first JTextField that is checked sets the
     * reset colour for all fields.
     */
    public static Color defaultBackground = null;

    /**
    * Initializes the verifier; negative values are always rejected and zero is rejected as well if rejectZeroValue is true.
    */
    public IntegerFieldVerifier(boolean rejectZeroValue)
    {
        rejectZero = rejectZeroValue;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public final boolean verify(JComponent obj)
    {
        Object ret = null;
        JTextField tf = null;
        if (obj instanceof JTextField)
        {
            tf = (JTextField)obj;
            if (IntegerFieldVerifier.defaultBackground == null)
            {
                IntegerFieldVerifier.defaultBackground = tf.getBackground();
            }

            // get the value
            String value = tf.getText();

            // reset the background color
            tf.setBackground(IntegerFieldVerifier.defaultBackground);
            // Blank or all-whitespace text passes, so an empty field is allowed.
            if (value.trim().equals(""))
            {
                return true;
            }
            
            // parse the value
            try
            {
                // The untrimmed text is parsed, so " 5" throws and is highlighted. Negative or
                // rejected zero values fail without the highlight colour.
                int i = Integer.parseInt(value);
                if (i < 0)
                {
                    return false;
                }
                if (rejectZero && (i == 0) )
                {
                    return false;
                }
            }
            catch (NumberFormatException e)
            {
                tf.setBackground(AppContext.highlightColor);
                return false;
            }
        }
        // Components that are not JTextField always pass.
        return true;
    }
    
    /**
    * {@inheritDoc}
    */
    @Override
    public final boolean shouldYieldFocus(JComponent input)
    {
        return verify(input);
    }
}
