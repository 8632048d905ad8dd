package tormedor.chart;

/**
 * IndicatorParameter Class holds Indicator parameters and their values. (TA_baseIndicator.java).
 */
public class IndicatorParameter {
    /**
     * name is returned as the prompt text shown in the dialog.
     */
    private String name; // the 'prompt' of the parameter
    private String valueList; // comma delimited values in the case the type is a list

    private double maxValue; // the max value that this parameter can hold
    private double minValue;
    private double defaultValue;
    private double value;

    /**
     * The type picks the input control: 0 gives a TextField, 1 gives a Choice filled from
     * valueList.
     */
    private int type; // 0 for a numeric input, 1 for a list

    /**
     * The argument order here (max, min, type) differs from how subclasses call AddParam, which
     * passes the type first.
     */
    IndicatorParameter(String name, double maxValue, double minValue, int type, double defaultValue, double value, String possibleValues) {
        this.name = name;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.type = type;
        this.defaultValue = defaultValue;
        // value is the current setting. For a list parameter it is the index of the selected item,
        // not the item text.
        this.value = value;
        this.valueList = possibleValues;
    }

    public String getPrompt() {
        return name;
    }

    public double getValue() {
        return (value);
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public int getType() {
        return type;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public String getValueList() {
        return valueList;
    }

}
