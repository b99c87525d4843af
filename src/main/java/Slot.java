/**
 * Plain package-visible slot data; clearTexts drops the option, hint and extra text arrays so they
 * can be collected, while every scalar field keeps its value.
 */
public final class Slot {
    boolean enabled = false;
    short code;
    String name;
    byte level;
    String[] optionTexts;
    byte kind;
    String[] hintTexts;
    int sequence;
    byte flagA;
    byte flagB;
    String[] extraTexts;
    byte flagC;
    int valueA;
    int valueB;

    
    public final void clearTexts() {
        if (this.optionTexts != null) {
            this.optionTexts = null;
        }
        if (this.hintTexts != null) {
            this.hintTexts = null;
        }
        if (this.extraTexts != null) {
            this.extraTexts = null;
        }
    }
}
