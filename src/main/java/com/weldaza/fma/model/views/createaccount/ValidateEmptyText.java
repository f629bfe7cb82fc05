package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

/**
 * Valid when the field holds some text other than blanks.
 */
public class ValidateEmptyText implements ValidateField<CreateAccountFieldInfo> {

    @Override
    public boolean validate(CreateAccountFieldInfo field) {
        return field.getValue() != null && !field.getValue().trim().isEmpty();
    }
}
