package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * Valid when the field has a value at all (check boxes and spinners, whose values may be empty).
 */
public class ValidateNull implements ValidateField<CreateAccountFieldInfo> {

    @Override
    public boolean validate(CreateAccountFieldInfo field) {
        return field.getValue() != null;
    }
}
