/*
 * Keeps one map per database from a datatype name to its alias names: addAlias fills the map
 * chosen by a section label, and getDatatypeAliases reads it by DBType.
 */
package com.zoho.dbanalyzer.model.schema;

import com.zoho.dbanalyzer.model.DBType;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Aliase
{
  private Map<String, List<String>> mssqlAliases;
  private Map<String, List<String>> mysqlAliases;
  private Map<String, List<String>> postgresAliases;

  public Aliase()
  {
    mssqlAliases = new HashMap<String, List<String>>();
    mysqlAliases = new HashMap<String, List<String>>();
    postgresAliases = new HashMap<String, List<String>>();
  }

  /**
   * Any label other than the three listed is ignored. The key is stored as given, so it must
   * already be lowercase with no spaces to be found later.
   */
  public void addAlias(String dbType, String key, List<String> values)
  {
    switch (dbType) {
      case "postgres-aliases":
        postgresAliases.put(key, values);
        break;

      case "mysql-aliases":
        mysqlAliases.put(key, values);
        break;

      case "mssql-aliases":
        mssqlAliases.put(key, values);
        break;

      default:
        break;
    }
  }

  public List<String> getDatatypeAliases(DBType dbType, String dataType)
  {
    if (dataType != null) {
      // For example, "Double Precision" becomes "doubleprecision"; a name with no entry yields
      // null, not an empty list.
      dataType = dataType.replace(" ", "").toLowerCase();
      switch (dbType) {
        case POSTGRES:
          return postgresAliases.get(dataType);

        case MYSQL:
          return mysqlAliases.get(dataType);

        case MSSQL:
          return mssqlAliases.get(dataType);

        default:
          return Collections.emptyList();
      }
    }
    return Collections.emptyList();
  }
}
