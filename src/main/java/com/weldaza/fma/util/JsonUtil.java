package com.weldaza.fma.util;

import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.server.api.json.factories.ModelFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * JSON value helpers. The opt* readers return null or a fallback on bad input instead of throwing.
 * Only throwExceptionIfError throws.
 */
public class JsonUtil {
	private static final String SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	private static final String UNEXPECTED_SERVER_RESPONSE = "Unexpected server response";
	private static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("UTC");

	/**
	 * Returns the JSON object as an int array. Will return a single element int
	 * array if given a non-JSON array value; if that value cannot be read as an
	 * integer, the element is 0.
	 * <p/>
	 * A {@code null} will be returned if the object is {@code null}.
	 * 
	 * @param o
	 *        the object from which to retrieve an array of integers
	 * @return an int array or {@code null} if the object is {@code null}
	 */
	public static int[] optIntArray(Object o) {
		int[] list = null;
		if (o instanceof JSONArray) {
			list = optIntArray((JSONArray) o);
		} else if (o != null) {
			int[] array = new int[1];
			// A non-array value goes through getIntValue, so "12" gives {12}, while "abc" or a
			// Boolean gives {0}.
			array[0] = getIntValue(o, 0);
			list = array;
		}
		return list;
	}

	/**
	 * Returns the JSON array as an array of integers. If a value cannot be
	 * extracted from the array position a 0 will be added in its place.
	 * <p/>
	 * Will return a {@code null} if the given JSONArray is {@code null}.
	 * 
	 * @param jsonArray
	 *        the JSONArray to get integer values from
	 * @return an int array from the JSONArray
	 */
	public static int[] optIntArray(JSONArray jsonArray) {
		int[] list = null;
		if (jsonArray != null) {
			int numItems = jsonArray.length();
			list = new int[numItems];
			for (int i = 0; i < numItems; i++) {
				// The result keeps the array's length. A missing or non-numeric element becomes 0,
				// which cannot be told apart from a real 0.
				list[i] = jsonArray.optInt(i);
			}
		}

		return list;
	}

	/**
	 * Returns the JSON object as a long array. Will return a single element long
	 * array if given a non-JSON array value; if that value cannot be read as a
	 * long, the element is 0.
	 * <p/>
	 * A {@code null} will be returned if the object is {@code null}.
	 * 
	 * @param o
	 *        the object from which to retrieve an array of longs
	 * @return a long array or {@code null} if the object is {@code null}
	 */
	public static long[] optLongArray(Object o) {
		long[] list = null;
		if (o instanceof JSONArray) {
			list = optLongArray((JSONArray) o);
		} else if (o != null) {
			long[] array = new long[1];
			// A non-array value goes through getLongValue, so "7" gives {7} and "abc" gives {0}.
			array[0] = getLongValue(o, 0);
			list = array;
		}
		return list;
	}

	/**
	 * Returns the JSON array as an array of longs. If a value cannot be
	 * extracted from the array position a 0 will be added in its place.
	 * <p/>
	 * Will return a {@code null} if the given JSONArray is {@code null}.
	 * 
	 * @param jsonArray
	 *        the JSONArray to get long values from
	 * @return a long array from the JSONArray
	 */
	public static long[] optLongArray(JSONArray jsonArray) {
		long[] list = null;
		if (jsonArray != null) {
			int numItems = jsonArray.length();
			list = new long[numItems];
			for (int i = 0; i < numItems; i++) {
				list[i] = jsonArray.optLong(i);
			}
		}

		return list;
	}

	/**
	 * Returns the JSON object as a double array. Will return a single element
	 * double array if given a non-JSON array value; if that value cannot be
	 * read as a double, the element is NaN.
	 * <p/>
	 * A {@code null} will be returned if the object is {@code null}.
	 * 
	 * @param o
	 *        the object from which to retrieve an array of doubles
	 * @return a double array or {@code null} if the object is {@code null}
	 */
	public static double[] optDoubleArray(Object o) {
		double[] list = null;
		if (o instanceof JSONArray) {
			list = optDoubleArray((JSONArray) o);
		} else if (o != null) {
			double[] array = new double[1];
			// The fallback is NaN rather than 0, so an unreadable value such as "abc" can be told
			// apart from a real 0.0.
			array[0] = getDoubleValue(o, Double.NaN);
			list = array;
		}
		return list;
	}

	/**
	 * Returns the JSON array as an array of doubles. If a value cannot be
	 * extracted from the array position a NaN will be added in its place.
	 * <p/>
	 * Will return a {@code null} if the given JSONArray is {@code null}.
	 * 
	 * @param jsonArray
	 *        the JSONArray to get double values from
	 * @return a double array from the JSONArray
	 */
	public static double[] optDoubleArray(JSONArray jsonArray) {
		double[] list = null;
		if (jsonArray != null) {
			int numItems = jsonArray.length();
			list = new double[numItems];
			for (int i = 0; i < numItems; i++) {
				// An element that cannot be read as a number becomes NaN. The result keeps the
				// array's length.
				list[i] = jsonArray.optDouble(i);
			}
		}

		return list;
	}

	public static String[] optStringArray(Object o) {
		String[] list = null;
		if (o instanceof JSONArray) {
			list = optStringArray((JSONArray) o);
		} else if (o != null) {
			// Any non-array value is stored as its toString(). A JSONObject becomes one element
			// holding its JSON text, and 5 becomes "5".
			String stringObject = o.toString();
			if (stringObject != null) {
				String[] array = new String[1];
				array[0] = stringObject;
				list = array;
			}
		}
		return list;
	}

    public static List<String> optStringArrayAsList(Object o) {
        // return empty array list instead of null to save users from null pointer exceptions
        String[] stringArray = optStringArray(o);
        // This never returns null. A null input gives an empty list the caller may modify.
        List<String> stringList = new ArrayList<>();
        if (stringArray != null) {
            for (String string : stringArray) {
                stringList.add(string);
            }
        }
        return stringList;
    }

    /**
     * Returns the JSON array as a {@link String} array. If a value cannot be
     * extracted from the array position an empty string will be added in its place.
     * <p/>
     * Will return a {@code null} if the given JSONArray is {@code null}.
     *
     * @param jsonArray the JSONArray to get string values from
     * @return a string array from the JSONArray
     */
    public static String[] optStringArray(JSONArray jsonArray) {
        String[] list = null;
        if (jsonArray != null) {
            int numItems = jsonArray.length();
            list = new String[numItems];
            for (int i = 0; i < numItems; i++) {
                list[i] = jsonArray.optString(i);
            }
        }

        return list;
    }

    /**
     * Returns a list of Model Objects from an object that is either a
     * JSONArray or a JSONObject. Uses the factory provided to build a single
     * Model Object if given object is a JSONObject. If a model object cannot
     * be made from the JSONObject then it is left out of the list.
     * <p/>
     * An empty list will be returned if the JSON object could not create a
     * model object or if the JSONObject is null.
     *
     * @param obj     the JSONObject or JSONArray to get a model object list from
     * @param factory the factory to create the individual model objects
     * @param <T>     the type of the model objects to return in the list
     * @return a list of model objects of type T that represent the JSONObject.
     */
    public static <T> List<T> optModelObjectList(Object obj, ModelFactory<T> factory) {

        List<T> list = null;
        if (obj instanceof JSONArray) {
            list = optModelObjectList((JSONArray) obj, factory);
        } else {
            // Null, and any value that is neither JSONArray nor JSONObject, gives an empty list,
            // never null.
            list = new ArrayList<T>();
            if (obj instanceof JSONObject) {
                T item = factory.create((JSONObject) obj);
                // add that model object into the list
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Returns a list of Model Objects from a JSONArray. Uses the factory
     * provided to build each individual Model Object. If a model object cannot
     * be made from a JSONObject then it is left out of the list.
     * <p/>
     * An empty list will be returned if the JSON array is null, contains no
     * items, or no model objects could be created from the JSONObjects within
     * the array.
     *
     * @param jsonArray the JSONArray to get a model object list from
     * @param factory   the factory to create the individual model objects
     * @param <T>       the type of the model objects to return in the list
     * @return a list of model objects of type T that represent the JSONArray.
     */
    public static <T> List<T> optModelObjectList(JSONArray jsonArray, ModelFactory<T> factory) {
        List<T> list = new ArrayList<T>();
        if (jsonArray != null) {
            for (int i = 0, max = jsonArray.length(); i < max; i++) {
                // get the JSONObject from the array, if it is null ignore
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject == null)
                    continue;

                // get the Model object and add it to the list so long as it is not
                // null
                T item = factory.create(jsonObject);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }
	
	public static <T> T optModelObject(JSONObject obj, ModelFactory<T> factory){
		T object = null;
		if(obj != null){
			// This can still be null if the factory returns null for the object.
			object = factory.create(obj);
		}
		return object;
	}
	
	public static String optStringOrNull(JSONObject jsonObject, String key){
		String value = null;
		// jsonObject must be non-null. A missing key and an explicit JSON null both give null.
		// Other values are converted to text, so 5 becomes "5".
		if(!jsonObject.isNull(key))
		{
			value = jsonObject.optString(key);
		}
		return value;
	}
	
	public static boolean optBoolean(JSONObject jsonObject, String key){
		return optBoolean(jsonObject, key, false);
	}
	
	public static boolean optBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
		// opt returns null for a missing key, which yields defaultValue.
		Object tempValue = jsonObject.opt(key);
		return getBooleanValue(tempValue, defaultValue);
	}

	public static boolean getBooleanValue(Object tempValue, boolean defaultValue) {
		// A null value, and any value that matches neither branch below (such as "yes" or 2),
		// returns defaultValue unchanged.
		if(tempValue != null)
		{
			// The false test runs first. Number values go through intValue(), which truncates, so
			// 0.7 counts as false and 1.9 counts as true.
			if(tempValue.equals(Boolean.FALSE) 
					|| (tempValue instanceof String && "false".equalsIgnoreCase((String)tempValue)) || ("0".equals(tempValue))
					|| (tempValue instanceof Number && ((Number)tempValue).intValue() == 0))
			{
				defaultValue = false;
			}
			else if(tempValue.equals(Boolean.TRUE) 
					|| (tempValue instanceof String && ("true".equalsIgnoreCase((String)tempValue) || "1".equals(tempValue)))
					|| (tempValue instanceof Number && ((Number)tempValue).intValue() == 1))
			{
				defaultValue = true;
			}
		}
		return defaultValue;
	}
	
	public static double getDoubleValue(Object tempValue, double defaultValue) {
		try
		{
			if(tempValue instanceof Number)
			{
				defaultValue = ((Number) tempValue).doubleValue();
			}
			else
			{
				// A null, or a value that is neither Number nor String, makes the cast or the
				// parse throw. The empty catch then returns defaultValue. A string such as "1e3"
				// parses to 1000.0.
				defaultValue = Double.parseDouble((String)tempValue);
			}
		}
		catch(Exception ex){}
		
		return defaultValue;
	}

	public static long getLongValue(Object tempValue, long defaultValue) {
		try
		{
			if(tempValue instanceof Number)
			{
				// longValue() truncates toward zero, so 2.9 becomes 2. A String must be a plain
				// integer: "2.9" fails to parse and defaultValue is kept.
				defaultValue = ((Number) tempValue).longValue();
			}
			else
			{
				defaultValue = Long.parseLong((String)tempValue);
			}
		}
		catch(Exception ex){}
		
		return defaultValue;
	}
	
	public static int getIntValue(Object tempValue, int defaultValue) {
		try
		{
			if(tempValue instanceof Number)
			{
				// intValue() truncates and wraps out-of-range longs: 4294967297L becomes 1.
				// Integer.parseInt rejects "12.0", which leaves defaultValue.
				defaultValue = ((Number) tempValue).intValue();
			}
			else
			{
				defaultValue = Integer.parseInt((String)tempValue);
			}
		}
		catch(Exception ex){}
		
		return defaultValue;
	}
	
	/**
	 * Safely parse a timestamp to Date value.
	 * @param timestamp field from JSON object
	 * @return constructed Date object
	 */
	public static Date optDate(long timestamp) {
		Date date = null;
		try {
			date = new Date(timestamp);
		} catch (Exception e) {
			Timber.e(e, "Error while parsing timestamp: %1$d, exception %2$s", timestamp, e.getMessage());
		}
		return date;
	}
	
	public static Date optDate(String formattedDate) {
		Date date = null;
		if (formattedDate != null) {
			
			// Each call gets a new formatter, because SimpleDateFormat holds mutable state and
			// must not be shared between threads.
			SimpleDateFormat sdf = createSimpleDateFormat();
			try {

				date =  sdf.parse(formattedDate);
			} catch (ParseException e) {
				// A parse failure is logged and returns null, the same result as a null input.
				Timber.e(e, "Error while formatting date field: %s", formattedDate);
			}
		}
		return date;
	}
	
	protected static SimpleDateFormat createSimpleDateFormat(){
		// Locale.US keeps parsing independent of the device locale. The 'Z' is matched as a
		// literal letter, not as an offset. Times read as UTC only because of setTimeZone, and
		// text ending in an offset such as +02:00 fails to parse.
		SimpleDateFormat sdf = new SimpleDateFormat(SERVER_DATE_TIME_FORMAT, Locale.US);
		sdf.setTimeZone(UTC_TIME_ZONE);
		return sdf;
	}
	
	/**
	 * Will throw an ApplicationException for the given JSON object if it is
	 * null or contains a result field with a true value.
	 * 
	 * @param jsonObject
	 *            the JSON object to test
	 * @throws ApplicationException
	 *             if any of the conditions above are met
	 */
	public static void throwExceptionIfError(JSONObject jsonObject) throws ApplicationException {
		// If the result field in JSON is evaluated to true then it is a
		// server error.
		boolean throwException = false;;
		String exceptionCode = null;
		String exceptionMessage = null;

		if(jsonObject == null) {
			throwException = true;
			exceptionCode = "FMA.UnexpectedServerResponse";
			exceptionMessage = UNEXPECTED_SERVER_RESPONSE;
		} else if (jsonObject.has("result") && optBoolean(jsonObject,"result")){
			throwException = true;
			exceptionCode = "FMA.UnexpectedServerResponse";
			// This is null when "message" is missing or JSON null, so the exception may carry no
			// message.
			exceptionMessage = optStringOrNull(jsonObject, "message");
		}

		if(throwException) {
			throw new ApplicationException(null, exceptionCode, exceptionMessage);
		}
	}

	/**
	 * Will throw an ApplicationException for the given JSON object if it is
	 * a JSONObject that contains a result field with a true value, or if it
	 * is neither a JSONObject nor a JSONArray (including null).
	 * 
	 * @param object
	 *            the JSON object or array to test
	 * @throws ApplicationException
	 *             if any of the conditions above are met
	 */
	public static void throwExceptionIfError(Object object) throws ApplicationException {
		// If the JSON is instance of JSONObject it may contain a result field marking an error
		if (object instanceof JSONObject) {
            throwExceptionIfError((JSONObject) object);
		}
		// Anything other than a JSONObject or a JSONArray is unexpected.
		else if (!(object instanceof JSONArray)) {
			throw new ApplicationException(null, "FMA.UnexpectedServerResponse", UNEXPECTED_SERVER_RESPONSE);
		}
	}	
}
