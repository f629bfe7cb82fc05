/*
 * Runs each create-account validator on a CreateAccountFieldInfo holding only a value. It pins
 * what each validator accepts: non-blank text, any non-null value, the string "true", an email
 * address, a real yyyy-MM-dd date, and an age of at least thirteen.
 */
package com.weldaza.fma.model.views.createaccount;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.model.views.CreateAccountFieldInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountValidatorsTest {

    private static CreateAccountFieldInfo field(String value) {
        CreateAccountFieldInfo info = new CreateAccountFieldInfo();
        info.setValue(value);
        return info;
    }

    @Test
    public void textMustNotBeBlank() {
        assertTrue(new ValidateEmptyText().validate(field("Ann")));
        // Whitespace-only text counts as blank, and so does null on the next line.
        assertFalse(new ValidateEmptyText().validate(field("  ")));
        assertFalse(new ValidateEmptyText().validate(field(null)));
    }

    @Test
    public void valueMustBeSetEvenIfEmpty() {
        // ValidateNull accepts an empty string; only a null value fails.
        assertTrue(new ValidateNull().validate(field("")));
        assertFalse(new ValidateNull().validate(field(null)));
    }

    @Test
    public void agreementMustBeChecked() {
        assertTrue(new ValidateBoolean().validate(field("true")));
        assertFalse(new ValidateBoolean().validate(field("false")));
    }

    @Test
    public void emailMustBeAnAddress() {
        assertTrue(new ValidateTextEmail().validate(field("ann@example.com")));
        assertFalse(new ValidateTextEmail().validate(field("ann@")));
    }

    @Test
    public void birthDateMustBeADate() {
        assertTrue(new ValidateBirthDate().validate(field("1990-02-28")));
        // February 30 is refused, so the date is not rolled over into March.
        assertFalse(new ValidateBirthDate().validate(field("1990-02-30")));
        assertFalse(new ValidateBirthDate().validate(field("")));
    }

    @Test
    public void clientMustBeThirteenOrOlder() {
        // Locale.US keeps the formatted digits and layout fixed whatever the default locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -13);
        // The date is taken from today, so the test sits on the boundary whenever it runs. A birth
        // date exactly thirteen years ago passes.
        assertTrue(ValidateBirthDate.validateAge(field(format.format(date.getTime()))));
        date.add(Calendar.DAY_OF_MONTH, 1);
        // One day later the client is still twelve, so the check fails.
        assertFalse(ValidateBirthDate.validateAge(field(format.format(date.getTime()))));
    }
}
