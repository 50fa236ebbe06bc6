package whitebalance;

/**
 * One white-balance choice: the Camera.Parameters mode string and the label shown for it.
 */
public class WhiteBalanceOption {
    private final String value;
    private final String label;

    public WhiteBalanceOption(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
