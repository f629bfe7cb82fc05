package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * Valid when the field is checked ("true"), e.g. the liability release was agreed to.
 */
public class ValidateBoolean implements ValidateField<CreateAccountFieldInfo> {

    @Override
    public boolean validate(CreateAccountFieldInfo field) {
        return Boolean.parseBoolean(field.getValue());
    }
}
