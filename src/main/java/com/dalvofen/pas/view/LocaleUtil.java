package com.dalvofen.pas.view;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * Converts parameters, such as dates and numbers, into formatted strings for the specific locale.
 * This utility should only be used on objects that do not know about the locale themselves.
 *
 */
public class LocaleUtil {

    private Locale locale;
    private DateFormat shortDateFormat;
    private DateFormat shortTimeFormat;
    private DateFormat mediumDateFormat;
    private DateFormat longDateFormat;
    private NumberFormat numberFormat;
    private NumberFormat currencyFormat;


    /**
     * Constructs a Locale with the specified locale language code and country code for the default variant.
     * @param language language code as defined by ISO-639.
     * @param country country code as defined by ISO-3166.
     */
    public LocaleUtil(String language, String country) {
        locale = new Locale(language, country);
    }

    /**
     * Constructs a LocaleUtil with the specified object
     * @param locale the locale to format with.
     */
    public LocaleUtil(Locale locale) {
        this.locale = locale;
    }

    /**
     * Prints a <code>java.util.Date</code> as a SHORT String
     *
     * @param date The Date to be converted to a String.
     * @return String with formatted representation of the Date. Returns an 
     * empty string if the date is null.
     */
    public String formatDate(java.util.Date date) {
        if (date == null)
            return "";
        if (shortDateFormat == null) {
            shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        }
        return shortDateFormat.format(date);
    }

    /**
     * Prints a <code>java.util.Date</code> as a MEDIUM String
     *
     * @param date The Date to be converted to a String.
     * @return String with formatted representation of the Date. Returns an 
     * empty string if the date is null.
     */
    public String formatDateMedium(java.util.Date date) {
        if (date == null)
            return "";
        if (mediumDateFormat == null) {
            mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        }
        return mediumDateFormat.format(date);
    }

    /**
     * Prints a <code>java.util.Date</code> as a LONG String
     *
     * @param date The Date to be converted to a String.
     * @return String with formatted representation of the Date. Returns an 
     * empty string if the date is null.
     */
    public String formatDateLong(java.util.Date date) {
        if (date == null)
            return "";
        if (longDateFormat == null) {
            longDateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
        }
        return longDateFormat.format(date);
    }

    /**
     * Prints the time of a <code>java.util.Date</code> as a SHORT String
     *
     * @param date The Date to be converted to a String.
     * @return String with formatted representation of the time. Returns an 
     * empty string if the date is null.
     */
    public String formatTime(java.util.Date date) {
        if (date == null)
            return "";
        if (shortTimeFormat == null) {
            shortTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        }
        return shortTimeFormat.format(date);
    }

    /**
     * Parses a <code>String</code> to a java.util.Date and return a time
     * representation of it. The time returned only contains time, not date.
     *
     * @param time string representing a time
     * @return The Date representation of the input time, or null if the input
     * is null or empty. Time zone is not adjusted.
     */
    public Date parseTime(String time) throws ParseException {
        if (time != null && time.length() != 0) {
            if (shortTimeFormat == null) {
                shortTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
            }
            return shortTimeFormat.parse(time);
        }
        return null;
    }

    /**
     * Prints a primitive double as a number with a specific number of decimals.
     * Rounding is done according to the rules defined by the <code>DecimalFormat</code>
     *
     * @param doubleValue Number to be formatted.
     * @param precision Number of decimals
     * @param isGrouped  The <code>boolean </code>  indicating whether a separator of the 
     * symbol for the current locale should be used to group thousands
     * @return String with formatted representation of the <code>double</code>
     */
    public String formatNumber(double doubleValue, int precision, boolean isGrouped) {
        if (numberFormat == null) {
            numberFormat = NumberFormat.getNumberInstance(locale);
        }
        numberFormat.setMinimumFractionDigits(precision);
        numberFormat.setMaximumFractionDigits(precision);
        numberFormat.setGroupingUsed(isGrouped);
        return numberFormat.format(doubleValue);
    }
    
    /**
     * @see formatNumber(double value, int precision, boolean isGrouped)
     * @param doubleValue Number to be formatted with 2 decimals, grouped
     * @return String with formatted representation of the <code>double</code> 
     */
    public String formatNumber(double doubleValue) {
        return formatNumber(doubleValue, 2, true);
    }
    
    /**
     * Prints a Number as a String with a specific number of decimals.
     * Rounding is done according to the rules defined by the <code>DecimalFormat</code>
     *
     * @param number Number object to be printed.
     * @param precision Number of decimals
     * @param isGrouped  The <code>boolean </code>  indicating whether a separator of the 
     * symbol for the current locale should be used to group thousands
     * @return String with formatted representation of the Number object,
     * or an empty string if number is null
     */
    public String formatNumber(Number number, int precision, boolean isGrouped) {
        if (number == null)
            return "";
        if (numberFormat == null) {
            numberFormat = NumberFormat.getNumberInstance(locale);
        }
        numberFormat.setMinimumFractionDigits(precision);
        numberFormat.setMaximumFractionDigits(precision);
        numberFormat.setGroupingUsed(isGrouped);
        return numberFormat.format(number);
    }
    
    /**
     * @param number The number to be formatted, grouped
     * @param precision  The number of decimals
     * @return The String
     */
    public String formatNumber(Number number, int precision) {
        return formatNumber(number, precision, true);
    }
    
    /**
     * @param number The number to be formatted with 2 decimals, grouped
     * @return The String
     */
    public String formatNumber(Number number) {
        return formatNumber(number, 2, true);
    }

    /**
     * Prints a double as a Currency with a specific number of decimals.
     * Rounding is done according to the rules defined by the <code>java.text.DecimalFormat</code>
     *
     * @param doubleValue Number to be printed.
     * @param precision number of decimals to be printed
     * @param isGrouped The <code>boolean </code>  indicating whether a separator of the 
     * symbol for the current locale should be used to group thousands
     * @return String with formatted representation of the number
     */
    public String formatCurrency(double doubleValue, int precision, boolean isGrouped) {
        if (currencyFormat == null) {
            currencyFormat = NumberFormat.getCurrencyInstance(locale);
        }
        currencyFormat.setMinimumFractionDigits(precision);
        currencyFormat.setMaximumFractionDigits(precision);
        currencyFormat.setGroupingUsed(isGrouped);
        return currencyFormat.format(doubleValue);
    }

}
