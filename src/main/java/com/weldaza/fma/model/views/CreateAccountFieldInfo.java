package com.weldaza.fma.model.views;

/**
 * The state of one create-account / update-profile field: its label and hint resources, the
 * parameter name sent to the server and the value entered.
 */
public class CreateAccountFieldInfo {

    private int label;
    private int hint;
    private String parameterName;
    private String value;

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    public int getHint() {
        return hint;
    }

    public void setHint(int hint) {
        this.hint = hint;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
