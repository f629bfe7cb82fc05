package com.weldaza.fma.model.views.createaccount;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;
import com.weldaza.fma.model.views.ValidateField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Valid when the field holds a birth date ("yyyy-MM-dd", as the date field stores it).
 */
public class ValidateBirthDate implements ValidateField<CreateAccountFieldInfo> {

    /** Youngest age allowed to hold an account */
    private static final int MINIMUM_AGE = 13;

    @Override
    public boolean validate(CreateAccountFieldInfo field) {
        return parse(field) != null;
    }

    /**
     * @return true if the birth date is a date at least {@link #MINIMUM_AGE} years ago
     */
    public static boolean validateAge(CreateAccountFieldInfo field) {
        Date birthDate = parse(field);
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.YEAR, -MINIMUM_AGE);
        return birthDate != null && !birthDate.after(latest.getTime());
    }

    private static Date parse(CreateAccountFieldInfo field) {
        if (field.getValue() == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        formatter.setLenient(false);
        try {
            return formatter.parse(field.getValue());
        } catch (ParseException e) {
            return null;
        }
    }
}
