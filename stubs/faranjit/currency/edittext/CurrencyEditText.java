/*
 * Stand-in for CurrencyEditText of currency-edittext (faranjit.currency.edittext), which is not served.
 * A decimal-number EditText whose amount reads back as a double, grouping separators ignored.
 */
package faranjit.currency.edittext;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An amount field; getCurrencyDouble() gives the typed or set amount. It extends the platform EditText
 * (whose getText() is not marked nullable) because callers use getText() without a null check.
 */
public class CurrencyEditText extends EditText {

    public CurrencyEditText(Context context) {
        this(context, null);
    }

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /** The amount in the field, e.g. 1234.5 for "1,234.50"; 0 when it is empty or not a number. */
    public double getCurrencyDouble() {
        CharSequence text = getText();
        if (text == null) {
            return 0;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c) || c == '.' || c == '-') {
                digits.append(c);
            }
        }
        try {
            return digits.length() == 0 ? 0 : Double.parseDouble(digits.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
