package com.weldaza.fma.model.views;

/**
 * Validates the value of a form field.
 */
public interface ValidateField<T> {

    boolean validate(T field);
}
