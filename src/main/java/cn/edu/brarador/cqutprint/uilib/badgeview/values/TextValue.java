package cn.edu.brarador.cqutprint.uilib.badgeview.values;

/**
 * A badge showing text, e.g. a count.
 */
public class TextValue implements IValue {
    private final CharSequence value;

    public TextValue(CharSequence value) {
        this.value = value;
    }

    public CharSequence getValue() {
        return value;
    }
}
