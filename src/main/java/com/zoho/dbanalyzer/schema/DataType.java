/*
 * Turns column default values into Java objects and normalizes default strings read from database
 * metadata, with one DefaultValueTransformer per database chosen by getInstance. Each transformer
 * switches on an uppercase datatype name and hands parsing to the shared static convert. That
 * method yields Float, Double, Date, Time or Timestamp values, or passes ${...} placeholders
 * through. Transformers map an empty result to null, and a conversion failure caught by a
 * transformer is logged and leaves the raw string in place.
 */
package com.zoho.dbanalyzer.schema;

import com.zoho.dbanalyzer.model.DBType;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataType
{
  private static final Logger LOGGER = Logger.getLogger(DataType.class.getName());

  /**
   * The switches and convert compare these type names case-sensitively, so callers must pass
   * uppercase names.
   */
  private static final String DATE = "DATE";
  private static final String TIME = "TIME";
  private static final String FLOAT = "FLOAT";
  private static final String DOUBLE = "DOUBLE";
  private static final String DECIMAL = "DECIMAL";
  private static final String BOOLEAN = "BOOLEAN";
  private static final String DATETIME = "DATETIME";
  private static final String TIMESTAMP = "TIMESTAMP";

  /**
   * getDefaultValue turns a value string into a typed object; getDefaultValueFromMetaDataString
   * strips database-specific decoration from a metadata default.
   */
  public interface DefaultValueTransformer
  {
    public Object getDefaultValue(String datatype, String valueString);

    public String getDefaultValueFromMetaDataString(String metaString, String dataType);
  }

  public static class Postgres implements DefaultValueTransformer
  {
    @Override
    public Object getDefaultValue(String datatype, String valueString)
    {
      // Starts as the raw string, so a failure below returns the input unchanged, except that an
      // empty string becomes null.
      Object defValue = valueString;
      try {
        // A null datatype makes this switch throw NullPointerException, which the catch logs
        // before the raw value is returned.
        switch (datatype) {
          case DATE:
          case TIME:
            defValue = valueString != null && valueString.length() > 0 ? convert(valueString, datatype) : valueString;
            break;
          // A null or empty value breaks out, and the final line returns null for it; a parsed
          // value has its fraction of a second cleared.
          case TIMESTAMP:
            if (valueString == null || valueString.equals("")) {
              break;
            }
            Timestamp ts = (Timestamp) convert(valueString, datatype);
            if (ts != null) {
              ts.setNanos(0);
            }
            return ts;
          // Maps text booleans to the strings "1" or "0", so "TRUE" gives "1"; any other text
          // passes through unchanged.
          case "BOOL":
            defValue = valueString != null ?
                (valueString.equalsIgnoreCase("true") ?
                    "1" :
                    (valueString.equalsIgnoreCase("false") ?
                        "0" :
                        valueString
                    )
                ) :
                null;
            break;
          case "FLOAT4":
            defValue = valueString != null && valueString.length() > 0 ? convert(valueString, FLOAT) : valueString;
            break;
          case "FLOAT8":
            defValue = valueString != null && valueString.length() > 0 ? convert(valueString, DOUBLE) : valueString;
            break;
          case "NUMERIC":
            // An empty string throws here; the catch logs it, and the final line turns the
            // leftover empty string into null.
            defValue = valueString != null ? Double.parseDouble(valueString) : null;
            break;
          default:
            break;
        }
      }
      catch (Exception e) {
        LOGGER.severe(e.getMessage());
      }
      return (defValue != null && defValue.equals("")) ? null : defValue;
    }

    @Override
    public String getDefaultValueFromMetaDataString(String metaString, String dataType)
    {
      // For BOOLEAN, quotes and parentheses are removed and the text is parsed, so "('true')"
      // gives "true", and anything other than true, ignoring case, gives "false".
      if (dataType.equals(BOOLEAN) && metaString != null) {
        return Boolean
            .toString(Boolean.parseBoolean(metaString.replace("'", "").replace("(", "").replace(")", "")));
      }
      if (metaString != null) {
        // Drops a trailing type cast, then the surrounding single quotes, so "'abc'::character
        // varying" becomes "abc".
        metaString = metaString.replaceAll("::.*$", "");
        if (metaString.startsWith("'") && metaString.endsWith("'")) {
          metaString = metaString.substring(1, metaString.length() - 1);
        }
      }
      return metaString == null || !(dataType.equals(BOOLEAN)) ? metaString : Boolean.toString(metaString.equals("1"));
    }
  }

  public static class Mysql implements DefaultValueTransformer
  {
    @Override
    public Object getDefaultValue(String datatype, String valueString)
    {
      Object defValue = valueString;
      try {
        switch (datatype) {
          case DATE:
            // An all-zero date becomes null instead of being parsed.
            defValue = "0000-00-00".equals(valueString) ?
                null :
                (valueString != null && valueString.length() > 0 ? convert(valueString, DATE) : valueString);
            break;
          // These five types share one branch: the all-zero datetime string becomes null, and
          // other values go to convert under their own type, so a DOUBLE default of "2.5" becomes
          // a Double.
          case TIMESTAMP:
          case TIME:
          case DATETIME:
          case DOUBLE:
          case FLOAT:
            defValue = "0000-00-00 00:00:00".equals(valueString) ?
                null :
                (valueString != null && valueString.length() > 0 ? convert(valueString, datatype) : valueString);
            break;
          case DECIMAL:
            // A malformed number throws NumberFormatException, which the catch logs, leaving the
            // raw string as the result.
            defValue = valueString != null && !(valueString.equals("")) ?
                Double.parseDouble(valueString) :
                valueString;
            break;
          default:
            break;
        }
      }
      catch (Exception e) {
        LOGGER.severe(e.getMessage());
      }
      return (defValue != null && defValue.equals("")) ? null : defValue;
    }

    @Override
    public String getDefaultValueFromMetaDataString(String metaString, String dataType)
    {
      String defVal = null;
      if (metaString != null) {
        // For BOOLEAN, "1" gives "true" and any other value gives "false".
        defVal = !(dataType.equals(BOOLEAN)) ? metaString : Boolean.toString(metaString.equals("1"));
      }
      // CURRENT_TIMESTAMP in any case is an expression, not a literal, so it yields null.
      return (defVal == null ? null : (defVal.equalsIgnoreCase("CURRENT_TIMESTAMP") ? null : defVal));
    }
  }

  public static class Mssql implements DefaultValueTransformer
  {
    @Override
    public Object getDefaultValue(String datatype, String valueString)
    {
      Object defValue = valueString;
      // Unlike the other transformers, this switch has no enclosing try, so a null datatype or a
      // malformed DECIMAL value throws to the caller.
      switch (datatype) {
        case DECIMAL:
          defValue = valueString != null ? Double.parseDouble(valueString) : null;
          break;
        case DATETIME:
          // Falls back through DATE, TIMESTAMP and TIME parsing when the value is not a DATETIME
          try {
            defValue = valueString != null && valueString.length() > 0 ? convert(valueString, datatype) : valueString;
          }
          catch (Exception e) {
            try {
              // Reached only after the first attempt threw, so valueString is non-null here; a
              // yyyy-mm-dd string fails as a timestamp and succeeds as a DATE.
              defValue = valueString.length() > 0 ? convert(valueString, DATE) : valueString;
            }
            catch (Exception e1) {
              try {
                defValue = valueString.length() > 0 ? convert(valueString, TIMESTAMP) : valueString;
              }
              catch (Exception e2) {
                try {
                  defValue = valueString.length() > 0 ? convert(valueString, TIME) : valueString;
                }
                catch (Exception e3) {
                  // When every format fails, the raw string is kept as the default.
                  LOGGER.severe(e3.getMessage());
                  break;
                }
              }
            }
          }
          break;
        // REAL maps to a Java Float, and FLOAT below maps to a Double.
        case "REAL":
          try {
            defValue = valueString != null && valueString.length() > 0 ? convert(valueString, FLOAT) : valueString;
          }
          catch (Exception e) {
            LOGGER.severe(e.getMessage());
          }
          break;
        case FLOAT:
          try {
            defValue = valueString != null && valueString.length() > 0 ? convert(valueString, DOUBLE) : valueString;
          }
          catch (Exception e) {
            LOGGER.severe(e.getMessage());
          }
          break;
        default:
          break;
      }
      return (defValue != null && defValue.equals("")) ? null : defValue;
    }

    @Override
    public String getDefaultValueFromMetaDataString(String metaString, String dataType)
    {
      String defVal = null;
      if (metaString != null) {
        String replacedStr = null;
        // Because && binds tighter than ||, "((...))" is unwrapped only for BIT, while "('...')"
        // is unwrapped for any type: "((1))" gives "1" and "('abc')" gives "abc". Any other shape
        // leaves replacedStr null, so the result is null.
        if (dataType.equalsIgnoreCase("BIT") && metaString.startsWith("((") && metaString.endsWith("))") ||
            metaString.startsWith("('") && metaString.endsWith("')")) {
          replacedStr = metaString.substring(2, metaString.length() - 2);
        }
        defVal = replacedStr == null || !(dataType.equals(BOOLEAN)) ? replacedStr : Boolean.toString(replacedStr.equals("1"));
      }
      // A trailing ".0" is cut for DATETIME and DOUBLE, so "2.0" becomes "2".
      return defVal == null ?
          null :
          (defVal.endsWith(".0") && (dataType.equalsIgnoreCase(DATETIME) || dataType.equalsIgnoreCase(DOUBLE)) ?
              defVal.substring(0, defVal.length() - 2) :
              defVal
          );
    }
  }

  /**
   * Returns a new transformer on each call; an unlisted DBType raises IllegalArgumentException.
   */
  public static DefaultValueTransformer getInstance(DBType dbType)
  {
    switch (dbType) {
      case POSTGRES:
        return new Postgres();
      case MSSQL:
        return new Mssql();
      case MYSQL:
        return new Mysql();
      default:
        throw new IllegalArgumentException("Unknown DBType [" + dbType + "] specified.");
    }
  }

  /**
   * Returns null for a null value and also for a dataType it does not recognize; dataType itself
   * must be non-null.
   */
  public static Object convert(String value, String dataType) throws Exception
  {
    if (value == null) {
      return null;
    }

    Object retVal = null;
    // Placeholders of the form ${...} are passed through unchanged
    if (value.startsWith("${") && value.indexOf("}", 2) == value.length() - 1) {
      retVal = value;
    }
    else if (dataType.equals(FLOAT)) {
      try {
        retVal = Float.parseFloat(value);
      }
      catch (NumberFormatException nfe) {
        throw new Exception("Illegal value specified for a FLOAT column: " + value, nfe);
      }
    }
    else if (dataType.equals(DOUBLE)) {
      try {
        retVal = Double.parseDouble(value);
      }
      catch (NumberFormatException nfe) {
        throw new Exception("Illegal value specified for a DOUBLE column: " + value, nfe);
      }
    }
    else if (dataType.equals(DATE)) {
      // A numeric string is read as milliseconds since the epoch, otherwise as yyyy-mm-dd. The
      // exception thrown carries the first NumberFormatException as its cause, not the error from
      // the second attempt.
      try {
        retVal = new Date(Long.parseLong(value));
      }
      catch (NumberFormatException nfe) {
        try {
          retVal = Date.valueOf(value);
        }
        catch (IllegalArgumentException iae) {
          LOGGER.log(Level.FINER,
              "Invalid default value specified for Date column.\n It has to be either a 'long' value or a yyyy-mm-dd value"
          );
          throw new Exception("Illegal value specified for a Date column: " + value, nfe);
        }
      }
    }
    else if (dataType.equals(TIME)) {
      try {
        // Uses the same two-step parse: milliseconds first, then hh:mm:ss.
        retVal = new Time(Long.parseLong(value));
      }
      catch (NumberFormatException nfe) {
        try {
          retVal = Time.valueOf(value);
        }
        catch (IllegalArgumentException iae) {
          LOGGER.log(Level.FINER,
              "Invalid default value specified for TIME column.\n It has to be either a 'long' value or a hh:mm:ss value"
          );
          throw new Exception("Illegal value specified for a TIME column: " + value, nfe);
        }
      }
    }
    else if (dataType.equals(TIMESTAMP) || dataType.equals(DATETIME)) {
      try {
        retVal = new Timestamp(Long.parseLong(value));
        // Zero is accepted and only logged; any other value below 1000, negatives included, is
        // rejected, so "500" throws while "1000" passes. This exception is not a
        // NumberFormatException, so it reaches the caller directly.
        if (Long.parseLong(value) == 0) {
          LOGGER.log(Level.FINE,
              "ZERO is an invalid value to timestamp which is internally converted to 0000-00-00 00:00:00 by database. Instead we are converting to '1970-01-01 05:30:00'"
          );
        }
        else if (Long.parseLong(value) < 1000) {
          throw new Exception("TIMESTAMP value out of range. Given value : " + value);
        }
      }
      catch (NumberFormatException nfe) {
        try {
          // Text must follow yyyy-mm-dd hh:mm:ss with optional fractional seconds.
          retVal = Timestamp.valueOf(value);
        }
        catch (IllegalArgumentException iae) {
          LOGGER.log(Level.FINER,
              "Invalid default value specified for TIMESTAMP column.\n It has to be either a 'long' value or a yyyy-mm-dd hh:mm:ss.fffffffff value"
          );
          throw new Exception("Illegal value specified for a TIMESTAMP column: " + value, nfe);
        }
      }
      // DATETIME values keep whole seconds only.
      if (dataType.equals(DATETIME)) {
        ((Timestamp) retVal).setNanos(0);
      }
    }
    return retVal;
  }
}
